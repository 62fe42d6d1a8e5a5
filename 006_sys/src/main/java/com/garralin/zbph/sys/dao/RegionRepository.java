/*
 * Spring Data repository for Region rows keyed by String id, mostly JPQL lookups that filter on
 * code, parent code (pcode), level and catalog. Most queries use a "new Region(...)" constructor
 * expression, so they pass only the listed columns to the Region constructor, while the "SELECT u"
 * queries return whole managed entities. Every query except queryRegionByCode1 restricts results
 * to one catalog. Parameters compared with "like" are passed through unchanged, so callers must
 * add any wildcard themselves. Single-Region methods give null when nothing matches and fail if
 * more than one row matches.
 */
package com.garralin.zbph.sys.dao;

import com.garralin.zbph.sys.domain.Region;
import com.vividsolutions.jts.geom.Geometry;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface RegionRepository extends CrudRepository<Region, String>,
		JpaSpecificationExecutor<Region> {

	/**
	 * Lists level-1 rows whose code equals the fixed literal, rather than every level-1 row
	 * (compare queryallLevel1Region), and builds them from five columns only.
	 */
	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level) FROM Region u where u.level = 1 and u.code ='450000' and u.catalog = ?1 order by u.code")
	List<Region> queryLevel1Region(Integer catalog);

	/**
	 * Direct children only: pcode must equal the argument exactly, with no wildcard matching.
	 */
	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM Region u where u.pcode = ?1 and u.catalog = ?2  order by u.code")
	List<Region> queryRegionByPCode(String pcode, Integer catalog);

	/**
	 * The OR sits inside the parentheses, so a row with pcode '-1' is returned even when its code
	 * does not match the pattern. Only the two literal codes after the parentheses are excluded.
	 */
	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax) FROM Region u where ( u.code like ?1 or u.pcode ='-1' ) and u.code !='000000' and u.code !='000001' and u.catalog = ?2 order by u.code")
	List<Region> queryAllRegionsByPCode(String code, Integer catalog);

	/**
	 * Returns the children of pcode together with the row whose code is the second argument.
	 * Ordering by code and then level fixes their relative order.
	 */
	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level) FROM Region u where (u.pcode = ?1 or u.code = ?2) and u.catalog=?3  order by u.code,u.level")
	List<Region> queryPACRegionByPCode(String pcode, String code, Integer catalog);

	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM Region u where u.code = ?1 and u.catalog = ?2")
	Region queryRegionByCode(String code, Integer catalog);

	/**
	 * Same as the two-argument overload, with the level added to the match.
	 */
	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM Region u where u.code = ?1 and u.level = ?2 and u.catalog = ?3")
	Region queryRegionByCode(String code, Integer level, Integer catalog);

	/**
	 * Same as queryRegionByCode, but limited to levels 1 to 3.
	 */
	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM Region u where u.code = ?1 and u.catalog = ?2 and u.level in (1,2,3)")
	Region querySsxRegionByCode(String code, Integer catalog);

	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM Region u where (u.level = 1 or u.level = 2) and u.catalog =?1 order by u.level,u.code")
	List<Region> queryRegionLevel1andLevel2(Integer catalog);

	/**
	 * Wildcard match on pcode. Without wildcards in the argument it behaves like an equality test.
	 */
	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head)  FROM Region u where u.pcode like ?1 and u.catalog = ?2")
	List<Region> queryProviceBypCode(String pcode, Integer catalog);

	/**
	 * Returns full entities, including every mapped column such as shape, not a column subset.
	 */
	@Query("SELECT u FROM Region u where u.pcode like ?1 and u.name like ?2 and u.catalog = ?3")
	List<Region> queryProviceBypKeyWord(String pcode, String name,
			Integer catalog);

	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level) FROM Region u where u.level = 1 and u.catalog = ?1 order by u.code")
	List<Region> queryallLevel1Region(Integer catalog);

	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax) FROM Region u where u.catalog = ?1 order by u.level,u.code")
	List<Region> queryAllRegion(Integer catalog);

	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax) FROM Region u where u.level in (1,2,3) and u.catalog = ?1 order by u.level,u.code")
	List<Region> querySsxRegion(Integer catalog);

	@Query("SELECT u.shape FROM Region u where u.code = ?1 and u.catalog = ?2")
	Geometry queryShapeByCode(String code, Integer catalog);

	/**
	 * The list is bound to the IN clause, so the query matches any of several levels.
	 */
	@Query("SELECT u FROM Region u where u.level in (?1) and u.catalog = ?2 order by u.level,u.code")
	List<Region> queryAllData(List<Integer> level, Integer catalog);

	@Query("SELECT u FROM Region u where u.name like ?1 and u.level in (?2) and u.catalog = ?3 order by u.level,u.code")
	List<Region> queryAllDataBypKeyWord(String name, List<Integer> level,
			Integer catalog);

	/**
	 * The JPQL count yields a Long, which Spring Data converts to the declared int.
	 */
	@Query("SELECT count(u) FROM Region u where u.pcode = ?1 and u.catalog = ?2")
	int queryCountByPcode(String code, Integer catalog);

	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM Region u where u.pcode like ?1 and u.catalog = ?2 order by u.code")
	List<Region> queryAllRegionsByPCode2(String pcode, Integer catalog);

	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM Region u where u.pcode like ?1 and u.level in (1,2,3) and u.catalog = ?2 order by u.code")
	List<Region> querySsxRegionsByPCode(String pcode, Integer catalog);

	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM Region u where u.name like ?1 and u.catalog = ?2 order by u.code asc")
	List<Region> queryByName(String name, Integer catalog);

	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM Region u where u.name like ?1 and u.level=?2 and u.catalog = ?3 order by u.code asc")
	List<Region> queryByNameAndLevel(String name, int level, Integer catalog);

	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM Region u where u.name = ?1 and u.level=?2 and u.pcode=?3 and u.catalog = ?4 order by u.code asc")
	List<Region> queryByNameAndLevelAndPcode(String name, int level,
			String pcode, Integer catalog);

	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM Region u where u.pcode = ?1 and u.catalog = ?2  order by u.code")
	List<Region> queryRegionByPCodeAndCatalogId(String pcode, Integer catalog);

	/**
	 * Same query as queryRegionByCode, but takes a primitive int catalog, so null cannot be
	 * passed.
	 */
	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM Region u where u.code = ?1 and u.catalog = ?2")
	Region queryRegionByCodeAndCatalogId(String code, int catalog);

	/**
	 * Has no catalog filter, so a code stored in more than one catalog matches several rows and
	 * this single-result method fails.
	 */
	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level,u.xmin,u.ymin,u.xmax,u.ymax,u.head) FROM Region u where u.code = ?1  ")
	Region queryRegionByCode1(String code);

	/**
	 * The pattern is applied to code rather than pcode, for example a prefix pattern to pick up a
	 * whole subtree of codes.
	 */
	@Query("SELECT new Region(u.id,u.name,u.code,u.pcode,u.level) FROM Region u where u.code like ?1 and u.catalog = ?2")
	List<Region> queryAllRegionByCode(String code, Integer catalog);

}
