/*
 * Read queries over RegionHot, a region hierarchy linked by code and pcode, with levels and a
 * bounding box. Most queries build RegionHot with JPQL constructor expressions that hold only the
 * listed fields, so the shape geometry stays out of those results. A few queries return whole
 * entities or the shape alone. Arguments to like queries must carry their own wildcards.
 */
package com.garralin.zbph.sys.dao;

import com.garralin.zbph.sys.domain.RegionHot;
import com.vividsolutions.jts.geom.Geometry;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface RegionHotRepository extends CrudRepository<RegionHot, String>, JpaSpecificationExecutor<RegionHot> {

	/**
	 * Direct children of one parent, ordered by code, with head included.
	 */
	@Query("SELECT new RegionHot(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM RegionHot u where u.pcode = ?1  order by u.code")
	List<RegionHot> queryRegionByPCode(String pcode);

	/**
	 * The argument is a like pattern such as 5001% for one subtree; rows with pcode '-1' are
	 * included as well, while codes 000000 and 000001 are dropped.
	 */
	@Query("SELECT new RegionHot(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax) FROM RegionHot u where ( u.code like ?1 or u.pcode ='-1' ) and u.code !='000000' and u.code !='000001' order by u.code")
	List<RegionHot> queryAllRegionsByPCode(String code);

	/**
	 * Passing the same region as both arguments returns that region together with its children,
	 * sorted by code and then level.
	 */
	@Query("SELECT new RegionHot(u.id,u.name,u.code,u.pcode,u.level) FROM RegionHot u where u.pcode = ?1 or u.code = ?2  order by u.code,u.level")
	List<RegionHot> queryPACRegionByPCode(String pcode, String code);

	/**
	 * Exact code lookup that returns null when absent.
	 */
	@Query("SELECT new RegionHot(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM RegionHot u where u.code = ?1")
	RegionHot queryRegionByCode(String code);

	/**
	 * 根据编码查询行政区，仅限1至3级，不含镇、村级别
	 * @param code
	 * @return
	 */
	@Query("SELECT new RegionHot(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM RegionHot u where u.code = ?1 and u.level in (1,2,3)")
	RegionHot querySsxRegionByCode(String code);
	/**
	 * 查询一级和二级行政区
	 * @return
	 */
	@Query("SELECT new RegionHot(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM RegionHot u where u.level = 1 or u.level = 2 order by u.level,u.code")
	List<RegionHot> queryRegionLevel1andLevel2();

	/**
	 * Like pattern on pcode, unordered, unlike queryAllRegionsByPCode2.
	 */
	@Query("SELECT new RegionHot(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM RegionHot u where u.pcode like ?1")
	List<RegionHot> queryProviceBypCode(String pcode);

	/**
	 * Both arguments are like patterns, and whole entities come back, shape included.
	 */
	@Query("SELECT u FROM RegionHot u where u.pcode like ?1 and u.name like ?2")
	List<RegionHot> queryProviceBypKeyWord(String code,String name);

	/**
	 * Only id, name, code, pcode and level are filled.
	 */
	@Query("SELECT new RegionHot(u.id,u.name,u.code,u.pcode,u.level) FROM RegionHot u where u.level = 1 order by u.code")
	public List<RegionHot> queryallLevel1Region();

	/**
	 * Every region, sorted by level and then code, with bounding box but without head.
	 */
	@Query("SELECT new RegionHot(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax) FROM RegionHot u order by u.level,u.code")
	List<RegionHot> queryAllRegion();

	@Query("SELECT new RegionHot(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax) FROM RegionHot u where u.level in (1,2,3) order by u.level,u.code")
	List<RegionHot> querySsxRegion();

	/**
	 * Returns just the geometry, or null if no region has the code.
	 */
	@Query("SELECT u.shape FROM RegionHot u where u.code = ?1")
	Geometry queryShapeByCode(String code);

	@Query("SELECT u FROM RegionHot u where u.level in (?1) order by u.level,u.code")
	List<RegionHot> queryAllData(List<Integer> levels);

	/**
	 * keyWord is used as the like pattern as given, so the caller adds any %.
	 */
	@Query("SELECT u FROM RegionHot u where u.name like ?1 and u.level in (?2) order by u.level,u.code")
	List<RegionHot> queryAllDataBypKeyWord(String keyWord,List<Integer> levels);
	/**
	 * 获取子级行政区个数
	 * @param pcode
	 * @return
	 */
	@Query("SELECT count(u) FROM RegionHot u where u.pcode = ?1")
	int queryCountByPcode(String pcode);

	@Query("SELECT new RegionHot(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM RegionHot u where u.pcode like ?1 order by u.code")
	List<RegionHot> queryAllRegionsByPCode2(String pcode);

	/**
	 * Same as queryAllRegionsByPCode2 but limited to levels 1 to 3.
	 */
	@Query("SELECT new RegionHot(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM RegionHot u where u.pcode like ?1 and u.level in (1,2,3) order by u.code")
	List<RegionHot> querySsxRegionsByPCode(String pcode);

	@Query("SELECT new RegionHot(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM RegionHot u where u.name like ?1 order by u.code asc")
	List<RegionHot> queryByName(String name);

}
