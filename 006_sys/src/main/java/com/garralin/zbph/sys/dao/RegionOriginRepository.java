/*
 * Queries over RegionOrigin, keyed by a Long, that return either lightweight copies built from
 * name, codes, bounding box, pinyin, head, level and isDirect, or full entities with geometry. The
 * hierarchy is walked from the row with code 000001, through level 1, and then child by child via
 * pcode.
 */
package com.garralin.zbph.sys.dao;

import com.garralin.zbph.sys.domain.RegionOrigin;
import com.vividsolutions.jts.geom.Geometry;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;

public interface RegionOriginRepository extends PagingAndSortingRepository<RegionOrigin, Long>, JpaSpecificationExecutor<RegionOrigin> {
	
	@Query("SELECT new RegionOrigin(u.name,u.code,u.pcode,u.xmin,u.ymin,u.xmax,u.ymax,u.pinyin,u.head,u.level,u.isDirect) FROM RegionOrigin u where u.code='000001'")
	RegionOrigin queryRootLevel();
	
	@Query("SELECT new RegionOrigin(u.name,u.code,u.pcode,u.xmin,u.ymin,u.xmax,u.ymax,u.pinyin,u.head,u.level,u.isDirect) FROM RegionOrigin u where u.level=1 order by u.code")
	List<RegionOrigin> queryTopLevel();

	@Query("SELECT new RegionOrigin(u.name,u.code,u.pcode,u.xmin,u.ymin,u.xmax,u.ymax,u.pinyin,u.head,u.level,u.isDirect) FROM RegionOrigin u where u.pcode=?1 order by u.code")
	List<RegionOrigin> queryNextLevel(String pcode);
	
	@Query("SELECT new RegionOrigin(u.name,u.code,u.pcode,u.xmin,u.ymin,u.xmax,u.ymax,u.pinyin,u.head,u.level,u.isDirect) FROM RegionOrigin u where u.code=?1")
	RegionOrigin queryRegion(String code);
	
	/**
	 * Spatial lookup of the region at the given level whose geometry contains geom; more than one
	 * match makes this single-result call fail, and no match gives null.
	 */
	@Query("SELECT new RegionOrigin(u.name,u.code,u.pcode,u.xmin,u.ymin,u.xmax,u.ymax,u.pinyin,u.head,u.level,u.isDirect) FROM RegionOrigin u where contains(u.geometry,?1)=true and (u.level=?2)")
	RegionOrigin queryRegionByGeomAndLevel(Geometry geom, int level);
	
	/**
	 * Unlike queryRegion, this loads the full entity with its geometry.
	 */
	@Query("SELECT u FROM RegionOrigin u where u.code=?1")
	RegionOrigin queryRegionGeoByCode(String code);
	
	/**
	 * The code argument is a like pattern, for example a province prefix followed by %.
	 */
	@Query("select u from RegionOrigin  u where u.code like ?1")
	List<RegionOrigin> queryAllSimpleShapeByProvince(String code);
}
