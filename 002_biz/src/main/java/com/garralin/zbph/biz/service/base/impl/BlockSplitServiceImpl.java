/*
 * Cuts index-library parcels into a used part of a requested area by sending their WKT to an
 * analysis service through GeoserverUtil, converting hectares to square metres on the way out and
 * back. blockSplit starts from each parcel's current shape, which is the leftover from an earlier
 * cut when one is recorded and the stored library shape otherwise. It returns the cut parts keyed
 * by DK_ID and saves the leftovers as temp blocks so the next cut continues from them.
 * blockReduction deletes those leftovers, blockSplitFromSytjdk cuts a caller-given shape without
 * recording anything, and blockSplitForOutputDk fills cut shapes into output parcels.
 */
package com.garralin.zbph.biz.service.base.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.zbph.biz.domain.base.TempBlock;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKDKDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKSpatialDetail;
import com.garralin.zbph.biz.dto.base.SplitDTO;
import com.garralin.zbph.biz.dto.base.TaskBlockDTO;
import com.garralin.zbph.biz.dto.zbkmanager.ZBKOutputDTO;
import com.garralin.zbph.biz.service.base.BlockSplitService;
import com.garralin.zbph.biz.service.base.TempBlockService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKDKDetailService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKDKSpatialDetailService;
import com.garralin.zbph.biz.supoort.GeoserverUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.locationtech.jts.geom.Geometry;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 破图斑：按面积（公顷）从指标库地块中切出所用部分（分析服务 /rest/tools/splitByRatio）。
 * 地块切过后剩余部分记在临时地块表（tb_zbph_zbk_rkdk_temp），下次从剩余部分继续切；还原即删除剩余记录。
 */
@Service
public class BlockSplitServiceImpl implements BlockSplitService {

    @Autowired
    private GeoserverUtil geoserverUtil;
    @Autowired
    private ZBKDKDetailService zbkdkDetailService;
    @Autowired
    private ZBKDKSpatialDetailService spatialDetailService;
    @Autowired
    private TempBlockService tempBlockService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Map<String, SplitDTO> blockSplit(List<SplitDTO> dks) {
        // All shapes are resolved before the service is called, so a parcel without geometry
        // aborts the split with nothing sent.
        Map<String, Geometry> shapes = currentShapes(dks.stream().map(SplitDTO::getZbid).collect(Collectors.toList()));
        Map<String, SplitDTO> result = new LinkedHashMap<>();
        List<TempBlock> remains = new ArrayList<>();
        // The service returns one part per block; LinkedHashMap keeps its order, and a repeated
        // zbid leaves only the last part in the result.
        for (JSONObject part : split(dks.stream().map(f -> block(f.getZbid(), shapes.get(f.getZbid()), f.getMj())).collect(Collectors.toList()))) {
            String id = part.getString("DK_ID");
            result.put(id, toSplitDTO(part));
            TempBlock remain = new TempBlock(id);
            // The leftover area arrives in square metres and is stored in hectares, e.g. 25000
            // becomes 2.5; fastjson's getDoubleValue yields 0 when MJ_REMAIN is absent.
            remain.setSymj(part.getDoubleValue("MJ_REMAIN") / 10000);
            // When WKT_REMAIN is absent the temp row is saved with a null shape. currentShapes
            // then neither uses that row nor falls back to the library shape, so a later split of
            // the parcel throws.
            remain.setShape(part.getString("WKT_REMAIN") == null ? null : GeoserverUtil.wktToGeo(part.getString("WKT_REMAIN")));
            if (remain.getShape() != null) {
                // WKT carries no SRID, so the leftover takes the SRID of the shape it was cut
                // from.
                remain.getShape().setSRID(shapes.get(id).getSRID());
            }
            remains.add(remain);
        }
        // Leftovers are saved only after every part is processed; a failure anywhere rolls the
        // whole split back.
        tempBlockService.saves(remains);
        return result;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void blockReduction(List<SplitDTO> dks) {
        // With the temp rows gone, currentShapes falls back to the library shape for these
        // parcels.
        tempBlockService.deletes(dks.stream().map(SplitDTO::getZbid).collect(Collectors.toList()));
    }

    @Override
    public Map<String, SplitDTO> blockSplitFromSytjdk(List<SplitDTO> dks, String sytjdk) {
        // The same geometry is cut once for each entry, each to its own area, and no leftover is
        // recorded.
        Geometry shape = GeoserverUtil.wktToGeo(sytjdk);
        Map<String, SplitDTO> result = new LinkedHashMap<>();
        for (JSONObject part : split(dks.stream().map(f -> block(f.getZbid(), shape, f.getMj())).collect(Collectors.toList()))) {
            result.put(part.getString("DK_ID"), toSplitDTO(part));
        }
        return result;
    }

    @Override
    public List<ZBKOutputDTO> blockSplitForOutputDk(List<ZBKOutputDTO> dks) {
        Map<String, Geometry> shapes = currentShapes(dks.stream().map(ZBKOutputDTO::getZbid).collect(Collectors.toList()));
        for (ZBKOutputDTO dk : dks) {
            Geometry shape = shapes.get(dk.getZbid());
            // Both cuts start from the same current shape rather than from each other's leftover,
            // and no leftover is saved. When cnzb is positive the cnzb shape is the very object
            // used for gd.
            Geometry gd = cut(dk.getZbid(), shape, dk.getGdmj());
            dk.setGdShape(gd);
            dk.setStShape(dk.getStmj() > 0 ? cut(dk.getZbid(), shape, dk.getStmj()) : null);
            dk.setCnzbShape(dk.getCnzb() > 0 ? gd : null);
        }
        return dks;
    }

    private Geometry cut(String id, Geometry shape, double area) {
        // Only the first returned part is used; an empty response throws
        // IndexOutOfBoundsException.
        JSONObject part = split(java.util.Collections.singletonList(block(id, shape, area))).get(0);
        return GeoserverUtil.wktToGeo(part.getString("WKT"));
    }

    /**
     * 地块当前图形：切过的取剩余部分，否则取指标库入库地块的图形。
     */
    private Map<String, Geometry> currentShapes(List<String> zbids) {
        Map<String, Geometry> shapes = new HashMap<>();
        List<TempBlock> temps = tempBlockService.findTempByZbids(zbids);
        temps.stream().filter(t -> t.getShape() != null)
                .forEach(t -> shapes.put(t.getId(), t.getShape()));
        // Any zbid with a temp row is left out of the fallback, even when that row's shape is
        // null.
        List<String> rest = zbids.stream().filter(id -> temps.stream().noneMatch(t -> id.equals(t.getId())))
                .collect(Collectors.toList());
        if (!rest.isEmpty()) {
            // Maps dkid to zbid so spatial rows, which are keyed by dkid, can be stored under the
            // zbid; a repeated dkid keeps its first zbid.
            Map<String, String> dkids = zbkdkDetailService.findByIds(rest).stream()
                    .collect(Collectors.toMap(ZBKDKDetail::getDkid, ZBKDKDetail::getId, (a, b) -> a));
            for (ZBKSpatialDetail spatial : spatialDetailService.findByDkIds(new ArrayList<>(dkids.keySet()))) {
                shapes.put(dkids.get(spatial.getDkid()), spatial.getShape());
            }
        }
        for (String id : zbids) {
            // Every requested zbid must have a geometry by now, whether from a temp row or from
            // the library.
            if (shapes.get(id) == null) {
                throw new RuntimeException("指标库地块【" + id + "】没有图形，无法破图斑！");
            }
        }
        return shapes;
    }

    private TaskBlockDTO block(String id, Geometry shape, Double areaHa) {
        TaskBlockDTO block = new TaskBlockDTO();
        block.setDk_id(id);
        block.setWkt(shape.toText());
        // An unset SRID (0) is sent as wkid 4490.
        block.setWkid(String.valueOf(shape.getSRID() == 0 ? 4490 : shape.getSRID()));
        Map<String, Object> attributes = new HashMap<>();
        // Hectares are sent as square metres, e.g. 1.5 becomes 15000; a null area is sent as 0.
        attributes.put("area", (areaHa == null ? 0 : areaHa) * 10000);
        block.setAttributes(attributes);
        return block;
    }

    private List<JSONObject> split(List<TaskBlockDTO> blocks) {
        JSONArray results = geoserverUtil.httpSplitByRatios(blocks);
        List<JSONObject> parts = new ArrayList<>();
        // Each array element is cast to JSONObject, so a non-object element fails with
        // ClassCastException.
        for (Object o : results) {
            parts.add((JSONObject) o);
        }
        return parts;
    }

    private SplitDTO toSplitDTO(JSONObject part) {
        // MJ comes back in square metres and is reported in hectares, e.g. 12000 becomes 1.2.
        SplitDTO dto = new SplitDTO(part.getString("DK_ID"), part.getDouble("MJ") / 10000);
        dto.setWkt(part.getString("WKT"));
        return dto;
    }
}
