/*
 * Saves operation log entries and pages through them, using the filter and sort string syntax that
 * QuerySpecification and QueryParamUtil parse.
 */
package com.garralin.zbph.sys.service;

import com.garralin.base.support.QueryParamUtil;
import com.garralin.base.support.QuerySpecification;
import com.garralin.zbph.sys.dao.OperateLogRepository;
import com.garralin.zbph.sys.domain.OperateLog;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Rollback covers checked exceptions as well as unchecked ones.
 */
@Transactional(rollbackFor = Exception.class)
@Service
public class OperateLogService {
    @Autowired
    OperateLogRepository opLogDao;

    public void save(OperateLog opLog)
    {
        opLogDao.save(opLog);
    }

    /**
     * start is the zero-based page number passed to PageRequest.of, not a row offset, and limit is
     * the page size.
     */
    public Page<OperateLog> queryByFilter(String filterParam, String sortParam, int start, int limit) {

        Page<OperateLog> results = opLogDao.findAll(new QuerySpecification(filterParam),
                PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));
        return results;
    }
}
