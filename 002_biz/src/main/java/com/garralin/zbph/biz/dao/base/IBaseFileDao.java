/*
 * Manages BaseFile records attached to other records through relationId and relationType. Most
 * deletes remove every file of one owner or of a list of owners, optionally narrowed by type. The
 * lookups return an owner's files, optionally of one type.
 */
package com.garralin.zbph.biz.dao.base;

import com.garralin.zbph.biz.domain.base.BaseFile;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface IBaseFileDao extends CrudRepository<BaseFile, String>,
        JpaSpecificationExecutor<BaseFile> {

    BaseFile findBaseFileById(String id);

    /**
     * A derived delete, so Spring Data loads the matching entities and removes them one by one,
     * unlike the JPQL bulk deletes below.
     */
    @Modifying
    void deleteByRelationIdAndRelationType(String relationId, String relationType);

    @Modifying
    @Query("delete from BaseFile where relationId=?1")
    void deleteByRelationId(String relationId);

    @Modifying
    @Query("delete from BaseFile where relationId in ?1")
    void deleteByRelationIds(List<String> xmids);

    /**
     * Overloads the list delete above. The extra relationType argument narrows the removal to
     * files of that one type.
     */
    @Modifying
    @Query("delete from BaseFile where relationId in ?1 and relationType = ?2")
    void deleteByRelationIds(List<String> xmids, String relationType);

    /**
     * Derived query on both properties. An owner with no files of that type yields an empty list.
     */
    List<BaseFile> findByRelationIdAndRelationType(String xmid, String type);
    List<BaseFile> findByRelationId(String relationId);

    /**
     * Removes only the listed types for the owner, so files of other types attached to the same
     * relationId remain.
     */
    @Modifying
    @Query("delete from BaseFile u where u.relationId = ?1 and u.relationType in ?2")
    void deleteByRelationIdAndRelationTypes(String xmid, List<String> types);
}
