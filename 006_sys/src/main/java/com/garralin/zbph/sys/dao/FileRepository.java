/*
 * Repository over tb_biz_file rows mapped as FileData, which form a tree through f_pid. The native
 * recursive queries start at the row whose f_id equals the argument and follow children to every
 * depth, returning that row and all its descendants, either as full rows or as ids only.
 * deleteFileDataByIds removes a list of ids, so the ids returned by the recursion can feed it to
 * remove a whole subtree.
 */
package com.garralin.zbph.sys.dao;

import com.garralin.zbph.sys.domain.FileData;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

/**
 * queryMaxSortByParentId returns null when the parent has no children, because max over no rows is
 * null. In the recursion, folder F with children A and B, where A has child C, yields F, A, B and
 * C. The f_pid links must not form a cycle, or the recursion never ends. The native delete also
 * needs a transaction.
 */
public interface FileRepository extends CrudRepository<FileData, String>,JpaSpecificationExecutor<FileData>   {

	/**
	 * 查询获取父目录下最大的sort
	 * @param pid
	 * @return
	 */
	@Query("select max(u.sort) from FileData u where u.pid = ?1")
	Integer queryMaxSortByParentId(String pid);
	
	/**
	 * 根据父目录递归获取文件
	 * @param pid
	 * @return
	 */
	@Query(value = "WITH RECURSIVE cte AS"
			+ " (SELECT A.f_id,A.f_name,A.f_url,A.f_createtime,A.f_pid,A.f_level,A.f_filesize,A.f_username,A.f_userid,"
			+ "A.f_bigclass,A.f_smallclass,A.f_filetype,A.f_sort,A.f_absoluteurl,A.f_imgurl,A.f_absoluteimgurl"
			+ " FROM tb_biz_file A WHERE A.f_id = ?1"
			+ " UNION ALL"
			+ " SELECT K.f_id,K.f_name,K.f_url,K.f_createtime,K.f_pid,K.f_level,K.f_filesize,K.f_username,K.f_userid,"
			+ "K.f_bigclass,K.f_smallclass,K.f_filetype,K.f_sort,K.f_absoluteurl,K.f_imgurl,K.f_absoluteimgurl"
			+ " FROM tb_biz_file K JOIN cte C ON C.f_id = K.f_pid)"
			+ " SELECT * FROM cte",nativeQuery = true)
	List<FileData> queryFileDataByByParentId(String pid);
	
	/**
	 * 根据父目录递归获取文件id
	 * @param pid
	 * @return
	 */
	@Query(value = "with RECURSIVE cte as ( "
			+ "select a.f_id from tb_biz_file a where a.f_id = ?1"
			+ " union all "
			+ "select k.f_id from tb_biz_file k join cte c on c.f_id = k.f_pid "
			+ ")"
			+ "select f_id from cte",nativeQuery = true)
	List<String> queryIdsByParentId(String pid);
	
	/**
	 * 根据fileId删除附件
	 * @param fileIds
	 */
	@Modifying
	@Query(value = "delete from tb_biz_file t where t.f_id in (?1)",nativeQuery = true)
	void deleteFileDataByIds(List<String> fileIds);
}
