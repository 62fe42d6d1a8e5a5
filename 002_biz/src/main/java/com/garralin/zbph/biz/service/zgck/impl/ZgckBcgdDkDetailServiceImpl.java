/*
 * Enriches ZgckBcgdDkDetail rows from the repository with the ZBKDKDetail each zbid points to. In
 * findByzbId it also attaches the ZgckXmxx each xmid points to. Both are loaded in bulk and joined
 * in memory through id maps. The class also maps a project number to its distinct project ids and
 * counts distinct projects per number, going from number to ZBKDKDetail ids to detail rows.
 */
package com.garralin.zbph.biz.service.zgck.impl;

import com.garralin.zbph.biz.dao.fnzygd.ZgckBcgdDkDetailRepository;
import com.garralin.zbph.biz.domain.base.AbstractXmxx;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKDKDetail;
import com.garralin.zbph.biz.domain.zgck.ZgckBcgdDkDetail;
import com.garralin.zbph.biz.domain.zgck.ZgckXmxx;
import com.garralin.zbph.biz.service.base.impl.BaseXmglxxServiceImpl;
import com.garralin.zbph.biz.service.zbkmanager.ZBKDKDetailService;
import com.garralin.zbph.biz.service.zgck.ZgckBcgdDkDetailService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ZgckBcgdDkDetailServiceImpl extends BaseXmglxxServiceImpl<ZgckBcgdDkDetail> implements ZgckBcgdDkDetailService {
    @Autowired
    private ZgckBcgdDkDetailRepository bcgdDetailRepository;
    @Autowired
    private ZBKDKDetailService zbkdkDetailService;

    @Autowired
    private ZgckXmxxServiceImpl zgckXmxxService;

    @Override
    public List<ZgckBcgdDkDetail> findByzbId(String zbId) {
        List<ZgckBcgdDkDetail> details = bcgdDetailRepository.findByZbid(zbId);

        // Loads all referenced projects and ZBKDKDetail entries with one call each instead of one
        // per row.
        List<ZgckXmxx> zgckXmxxes = zgckXmxxService.findByIds(details.stream().map(m -> m.getXmid()).collect(Collectors.toList()));
        List<ZBKDKDetail> zbkdkDetails = zbkdkDetailService.findByIds(details.stream().map(m -> m.getZbid()).collect(Collectors.toList()));
        // Collectors.toMap throws IllegalStateException on a repeated key, so the returned
        // projects must have distinct xmids; a row whose xmid or zbid matched nothing gets null
        // attached.
        Map<String, ZgckXmxx> map = zgckXmxxes.stream().collect(Collectors.toMap(AbstractXmxx::getXmid, Function.identity()));
        Map<String, ZBKDKDetail> zbkDkDetailMap = zbkdkDetails.stream().collect(Collectors.toMap(ZBKDKDetail::getId, Function.identity()));
        details.forEach(f -> {
            f.setZbkDetail(zbkDkDetailMap.get(f.getZbid()));
            f.setXmxx(map.get(f.getXmid()));
        });
        return details;
    }

    @Override
    public List<String> findXmIdByXmbh(String xmbh) {
        List<ZBKDKDetail> listByXmbh = zbkdkDetailService.findListByXmbh(xmbh);
        List<String> zbids = listByXmbh.stream().map(m -> m.getId()).collect(Collectors.toList());
        // Chains number to ZBKDKDetail ids to detail rows; distinct drops repeats, so one project
        // linked to three zbids of that number is returned once.
        List<ZgckBcgdDkDetail> details = bcgdDetailRepository.findByZbids(zbids);
        return details.stream().map(m -> m.getXmid()).distinct().collect(Collectors.toList());
    }

    @Override
    public Map<String, Integer> countByXmbhs(List<String> xmbhs) {
        Map<String,Integer> result = new HashMap<>();
        // Holds the xmids already counted across all numbers, so a project is counted once, under
        // whichever number its first row maps to. Rows (A→N1, P1), (B→N2, P1), (C→N1, P2) give
        // {N1=2} and no N2 entry.
        ArrayList<String> record = new ArrayList<>();
        List<ZBKDKDetail> list = zbkdkDetailService.findListByXmbhs(xmbhs);
        // zbid：xmbh的映射关系
        Map<String, String> map = list.stream().collect(
                Collectors.toMap(ZBKDKDetail::getId, m -> m.getXmbh()));
        List<ZgckBcgdDkDetail> dkDetails = bcgdDetailRepository.findByZbids(map.keySet().stream().collect(Collectors.toList()));
        dkDetails.forEach(f -> {
            if (!record.contains(f.getXmid())) {
                String xmbh = map.get(f.getZbid());
                Integer count = result.get(xmbh);
                // A number with no matching project never gets a key, so callers see a missing
                // entry rather than 0.
                result.put(xmbh, count == null? 1: count+1 );
                record.add(f.getXmid());
            }
        });
        return result;
    }

    @Override
    public void updateBatch(List<ZgckBcgdDkDetail> bcgdDetails) {
        // Persists the whole list through the repository's saveAll in one call.
        bcgdDetailRepository.saveAll(bcgdDetails);
    }

    @Override
    public List<ZgckBcgdDkDetail> findByXmid(String xmid) {
        List<ZgckBcgdDkDetail> list = super.findByXmid(xmid);
        // Unlike findByzbId, only the ZBKDKDetail is attached here; xmxx is left as the inherited
        // lookup returned it.
        List<ZBKDKDetail> zbkdkDetails = zbkdkDetailService.findByIds(list.stream().map(m -> m.getZbid()).collect(Collectors.toList()));
        Map<String, ZBKDKDetail> zbkDkDetailMap = zbkdkDetails.stream().collect(Collectors.toMap(ZBKDKDetail::getId, Function.identity()));
        list.forEach(f -> {
            f.setZbkDetail(zbkDkDetailMap.get(f.getZbid()));
        });
        return list;
    }


}
