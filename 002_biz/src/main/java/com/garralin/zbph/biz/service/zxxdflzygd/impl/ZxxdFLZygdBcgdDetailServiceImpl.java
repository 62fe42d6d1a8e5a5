/*
 * Reads ZxxdFLZygdBcgdDetail rows through the repository and adds no filtering or mapping of its
 * own.
 */
package com.garralin.zbph.biz.service.zxxdflzygd.impl;

import com.garralin.zbph.biz.dao.zxxd.ZxxdFLZygdBcgdDetailRepository;
import com.garralin.zbph.biz.domain.zxxdflzygd.ZxxdFLZygdBcgdDetail;
import com.garralin.zbph.biz.service.zxxdflzygd.ZxxdFLZygdBcgdDetailService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ZxxdFLZygdBcgdDetailServiceImpl implements ZxxdFLZygdBcgdDetailService {
    @Autowired
    private ZxxdFLZygdBcgdDetailRepository zxxdFlZygdBcgdDetailRepository;

    @Override
    public List<ZxxdFLZygdBcgdDetail> findByXmbh(String xmbh) {
        // The xmbh argument is matched against the repository's xmid query, so callers must pass
        // the value that is stored in xmid.
        List<ZxxdFLZygdBcgdDetail> list = zxxdFlZygdBcgdDetailRepository.findByXmid(xmbh);
        return list;
    }
}
