/*
 * Each public operation reads a batch's output or lock shape rows by sid and calls move for each
 * row with a source and target slot. move loads the indicator's use rows, applies shift to the
 * cultivated, paddy and grain-capacity shapes in turn, and writes all nine shapes back in one
 * repository update. A moved shape is taken out of one slot by difference and added to another by
 * union.
 */
package com.garralin.zbph.biz.service.zbkmanager.impl;

import com.garralin.zbph.biz.dao.zbkmanager.ZBKDkOutputDetailGCRepository;
import com.garralin.zbph.biz.dao.zbkmanager.ZBKDkOutputDetailRepository;
import com.garralin.zbph.biz.dao.zbkmanager.ZBKDkUseDetailRepository;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKDkUseDetail;

import java.util.List;

import org.locationtech.jts.geom.Geometry;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The shape counterpart of ZBKUseDetailService (project.inputZbkSpatial.enable): each batch moves
 * the shapes of its output (ckmx_dk) or lock (ckgcmx_dk) rows between the remaining (sy), used (yy)
 * and locked (sd) shapes of the indicator, for cultivated land, paddy and grain capacity alike.
 */
@Service
public class ZBKDkUseDetailServiceImpl implements com.garralin.zbph.biz.service.zbkmanager.ZBKDkUseDetailService {
    /**
     * Slot indexes into the three-element arrays built in move: 0 is remaining, 1 used, 2 locked.
     * For example, lockDkByLsh moves SY to SD, unLockDkOutputByLsh moves SD to YY, and
     * un0utputDkLockByLsh moves YY back to SD.
     */
    private static final int SY = 0, YY = 1, SD = 2;

    @Autowired
    private ZBKDkUseDetailRepository repository;
    @Autowired
    private ZBKDkOutputDetailRepository outputRepository;
    @Autowired
    private ZBKDkOutputDetailGCRepository lockRepository;

    @Override
    public void outputDkByLsh(String lsh) {
        outputRepository.findListBySid(lsh).forEach(f -> move(f.getZbid(), SY, YY, f.getGdShape(), f.getStShape(), f.getCnzbShape()));
    }

    @Override
    public void lockDkByLsh(String lsh) {
        lockRepository.findListBySid(lsh).forEach(f -> move(f.getZbid(), SY, SD, f.getGdShape(), f.getStShape(), f.getCnzbShape()));
    }

    @Override
    public void unLockDkOutputByLsh(String lsh) {
        lockRepository.findListBySid(lsh).forEach(f -> move(f.getZbid(), SD, YY, f.getGdShape(), f.getStShape(), f.getCnzbShape()));
    }

    @Override
    public void unLockDkNotOutputByLsh(String lsh) {
        lockRepository.findListBySid(lsh).forEach(f -> move(f.getZbid(), SD, SY, f.getGdShape(), f.getStShape(), f.getCnzbShape()));
    }

    @Override
    public void un0utputDkLockByLsh(String lsh) {
        lockRepository.findListBySid(lsh).forEach(f -> move(f.getZbid(), YY, SD, f.getGdShape(), f.getStShape(), f.getCnzbShape()));
    }

    @Override
    public List<ZBKDkUseDetail> findByZbids(List<String> zbids) {
        return repository.findByZbids(zbids);
    }

    private void move(String zbid, int from, int to, Geometry gd, Geometry st, Geometry cn) {
        // Loads the use rows of this one indicator; with none nothing changes, and with several
        // each row gets the same move.
        for (ZBKDkUseDetail u : repository.findByZbids(java.util.Collections.singletonList(zbid))) {
            Geometry[] g = {u.getGdShapeSy(), u.getGdShapeYy(), u.getGdShapeSd()};
            Geometry[] s = {u.getStShapeSy(), u.getStShapeYy(), u.getStShapeSd()};
            Geometry[] c = {u.getCnzbShapeSy(), u.getCnzbShapeYy(), u.getCnzbShapeSd()};
            shift(g, from, to, gd);
            shift(s, from, to, st);
            shift(c, from, to, cn);
            // The repository update takes each shape kind's slots in SD, SY, YY order, not in the
            // arrays' SY, YY, SD order.
            repository.updateZbkDkUseDetailById(u.getId(), g[SD], g[SY], g[YY], s[SD], s[SY], s[YY], c[SD], c[SY], c[YY]);
        }
    }

    private static void shift(Geometry[] shapes, int from, int to, Geometry part) {
        // A null or empty moved shape leaves every slot untouched.
        if (part == null || part.isEmpty()) {
            return;
        }
        if (shapes[from] != null) {
            // The source slot loses the moved area by geometric difference; a null source stays
            // null, while the target still gains the part.
            shapes[from] = shapes[from].difference(part);
        }
        // An empty target takes the moved shape itself, and a non-empty one is unioned with it;
        // e.g. moving plot A from remaining A∪B into used C leaves remaining B and used C∪A.
        shapes[to] = shapes[to] == null ? part : shapes[to].union(part);
        // Both results are stamped with the moved shape's SRID, so the stored shapes carry its
        // spatial reference.
        shapes[to].setSRID(part.getSRID());
        if (shapes[from] != null) {
            shapes[from].setSRID(part.getSRID());
        }
    }
}
