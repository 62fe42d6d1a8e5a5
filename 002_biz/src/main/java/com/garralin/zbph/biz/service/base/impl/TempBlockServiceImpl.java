/*
 * Passes TempBlock batches and zbIds lists straight to TempBlockRepository for save-all,
 * delete-by-ids and find-by-ids, with no checks or changes of its own.
 */
package com.garralin.zbph.biz.service.base.impl;

import com.garralin.zbph.biz.dao.base.TempBlockRepository;
import com.garralin.zbph.biz.domain.base.TempBlock;
import com.garralin.zbph.biz.service.base.TempBlockService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TempBlockServiceImpl implements TempBlockService {
    @Autowired
    private TempBlockRepository tempBlockRepository;

    @Override
    public void saves(List<TempBlock> list) {
            tempBlockRepository.saveAll(list);
    }


    @Override
    public void deletes(List<String> zbIds) {
        // Nothing here checks for a null or empty zbIds; the repository query decides what happens
        // then.
        tempBlockRepository.deleteByIds(zbIds);
    }

    @Override
    public List<TempBlock> findTempByZbids(List<String> zbIds) {
        return tempBlockRepository.findByIds(zbIds);
    }
}
