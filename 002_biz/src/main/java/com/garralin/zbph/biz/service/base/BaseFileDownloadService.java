/*
 * Spring service that saves, deletes, fetches and pages BaseFileDownload records through
 * IBaseFileDownloadDao, with paging filters built by QuerySpecification from a filter string and
 * sorting parsed by QueryParamUtil.
 */
package com.garralin.zbph.biz.service.base;

import com.garralin.base.support.QueryParamUtil;
import com.garralin.base.support.QuerySpecification;
import com.garralin.zbph.biz.dao.base.IBaseFileDownloadDao;
import com.garralin.zbph.biz.domain.base.BaseFileDownload;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @Description: 文件下载记录Serivce
 */
@Service
public class BaseFileDownloadService {
    @Autowired
    private IBaseFileDownloadDao iBaseFileDownloadDao;

    /**
     * 保存文件下载记录
     * @param baseFileDownload
     * @return
     */
    @Transactional(rollbackFor = Exception.class)
    public BaseFileDownload saveBaseFileDownload(BaseFileDownload baseFileDownload){
        // rollbackFor Exception makes checked exceptions roll back as well.
        return iBaseFileDownloadDao.save(baseFileDownload);
    }

    /**
     *删除文件
     * @param id
     */
    @Transactional(rollbackFor = Exception.class)
    public void delBaseFileDownload(String ... id){
        // Zero ids throws ArrayIndexOutOfBoundsException at id[0]; with several ids every delete
        // runs in one transaction, rolled back on any exception.
        if (id.length > 1){
            for (String tmp : id){
                iBaseFileDownloadDao.deleteById(tmp);
            }
        } else{
            iBaseFileDownloadDao.deleteById(id[0]);
        }
    }

    /**
     * 根据id查找
     * @param id
     * @return
     */
    public BaseFileDownload findById(String id){
        return iBaseFileDownloadDao.findBaseFileDownloadById(id);
    }

    /**
     * 分页查询
     * @param filterParam
     * @param sortParam
     * @param page
     * @param size
     * @return
     */
    public Page<BaseFileDownload> findPages(String filterParam, String sortParam, int page, int size){
        // page is zero-based as in Spring Data's PageRequest.of, which rejects a negative page or
        // a size below one.
        Page<BaseFileDownload> results = iBaseFileDownloadDao.findAll(
                (Specification) new QuerySpecification(filterParam),
                PageRequest.of(page, size,  QueryParamUtil.parseSortParams(sortParam))
        );
        return results;
    }
}
