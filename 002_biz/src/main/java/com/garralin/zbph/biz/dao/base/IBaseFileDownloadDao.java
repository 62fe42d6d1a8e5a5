/*
 * Stores BaseFileDownload records, with a lookup by id and removal of every download record that
 * points at a given file id.
 */
package com.garralin.zbph.biz.dao.base;

import com.garralin.zbph.biz.domain.base.BaseFileDownload;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.repository.CrudRepository;

public interface IBaseFileDownloadDao extends CrudRepository<BaseFileDownload, String>,
        JpaSpecificationExecutor<BaseFileDownload> {

    BaseFileDownload findBaseFileDownloadById(String id);

    /**
     * A derived delete on the fileId property: each matching row is loaded and then removed, and
     * zero matches is not an error.
     */
    @Modifying
    void deleteByFileId(String id);

}
