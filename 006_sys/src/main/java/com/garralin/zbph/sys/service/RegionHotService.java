/*
 * Spring service for administrative-region lookups. Most methods pass straight through to
 * RegionHotRepository or RegionOriginRepository. The rest turn flat rows into parent/child trees:
 * constructRegionTree groups rows by pcode, and queryAllRegionsByPcode links rows in list order.
 * Point lookups build a WKT point, parse it with JTS and stamp an SRID chosen from the database
 * product name, which is cached in a field after the first read. Name and chain lookups walk
 * upward through pcode, making one repository call per ancestor.
 */
package com.garralin.zbph.sys.service;

import com.garralin.zbph.sys.dao.RegionHotRepository;
import com.garralin.zbph.sys.dao.RegionOriginRepository;
import com.garralin.zbph.sys.domain.RegionHot;
import com.garralin.zbph.sys.domain.RegionOrigin;
import com.garralin.zbph.sys.dto.RegionDTO;
import com.garralin.zbph.sys.dto.RegionOriginResponse;
import com.garralin.zbph.sys.support.WKTUtil;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every public method runs in a transaction that rolls back on any Exception, checked ones
 * included, not only on runtime exceptions.
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class RegionHotService {

	@Autowired
	RegionHotRepository regionDao;
	@Autowired
	private RegionOriginRepository regionDetailDao;
	
	@Autowired
	private JdbcTemplate jdbcTemplate;
	/**
	 * Cached database product name, read lazily by parseGeometry. While it is null, the next parse
	 * opens a connection to fetch it.
	 */
	private String databaseTypeName = null;
	
	
	/**
	 * 通过PCode 查询所有pcode对应的数据信息
	 * @param pCode
	 * @return
	 */
	public List<RegionHot> queryRegionByPCode(String pCode) {
		return regionDao.queryRegionByPCode(pCode);
	};
	
	/**
	 * 通过PCode 递归查询所有pcode对应的数据信息
	 * @param pCode
	 * @return
	 */
	public List<RegionHot> queryRegionTreeByPCode(String pCode) {
		List<RegionHot> regions = regionDao.queryAllRegionsByPCode2(pCode);
		return regions;
	}
	
	/**
	 * 指定省级和地级行政区域树 
	 * @return
	 */
	public List<RegionHot> queryRegionTreeLevel12() {
		List<RegionHot> regions = regionDao.queryRegionLevel1andLevel2();
		return constructRegionTree(regions);
	}
	
	/**
	 * 通过code查询图形
	 * @param code
	 */
	public Geometry queryShapeByCode(String code) {
		return regionDao.queryShapeByCode(code);
	}
	
	/**
	 * 构造行政区树
	 * @param regions
	 * @return
	 */
	private List<RegionHot> constructRegionTree(List<RegionHot> regions){
		// 9 is the starting ceiling for the lowest level seen. An empty list gives an empty
		// result, and rows whose levels are all above 9 give no roots.
		int minLevel = 9;
		Map<String, List<RegionHot>> mapParam = new HashMap<String, List<RegionHot>>();
		for (RegionHot region : regions) {
			String key = region.getPcode();
			// Rows with an empty pcode or "-1" are never filed as anyone's child, but they still
			// count toward minLevel.
			if (!StringUtils.isEmpty(key) && !key.equals("-1")) {
				if (mapParam.containsKey(key)) {
					mapParam.get(key).add(region);
				} else {
					List<RegionHot> initRegions = new ArrayList<RegionHot>();
					initRegions.add(region);
					mapParam.put(key, initRegions);
				}
			}
			if (region.getLevel() < minLevel) {
				minLevel = region.getLevel();
			}
		}
		for (RegionHot region : regions) {
			String key = region.getCode();
			if (StringUtils.isNotBlank(key) && mapParam.containsKey(key)) {
				List<RegionHot> children = mapParam.get(key);
				// Children are attached only when the parent's level is below the first child's
				// level; the other children's levels are not checked. For example, a level-1 row
				// with code "11" receives its level-2 rows whose pcode is "11".
				if(region.getLevel() < children.get(0).getLevel()) {
					region.setChildrens(children);
				}
			}
		}
		List<RegionHot> results = new ArrayList<RegionHot>();
		// Only rows at the lowest level found become roots. Deeper rows whose parent is absent
		// from the list are reachable from no root and drop out.
		for (RegionHot region : regions) {
			if (region.getLevel() == minLevel) {
				results.add(region);
			}
		}

		return results;
	}
	
	/**
	 * 加载指定顶级行政区下全部行政区，并构造行政区树
	 * @param pCode
	 * @return
	 */
	public List<RegionHot> queryAllRegionsByPcode(String pCode){
		
		List<RegionHot> list= regionDao.queryAllRegionsByPCode(pCode);
		List<RegionHot> listresult=new ArrayList<RegionHot>();
		
		
		
		// PRG is the current parent, so the result depends on row order. A row whose pcode equals
		// PRG's code goes under PRG. Any other row makes the method search the tree built so far,
		// and if no match is found the row becomes a new top-level entry. Example: A(code 11),
		// B(pcode 11), D(pcode 1101 = B's code) gives A→B→D.
		RegionHot PRG=null;
		for(int i=0;i<list.size();i++)
		{
			RegionHot rg=list.get(i);
			if(PRG==null)
			{
				PRG=rg;
				if(listresult.size()==0 ||listresult.get(listresult.size()-1).getId()!=PRG.getId())
				{
					listresult.add(PRG);
				}
				
			}
			else if(!PRG.getCode().equals(rg.getPcode()))
			{
				
				PRG=GetPRegionByPCode(listresult,rg.getPcode());
				if(PRG==null)
				{
					PRG=rg;
					if(listresult.size()==0 ||listresult.get(listresult.size()-1).getId()!=PRG.getId())
					{
						listresult.add(PRG);
					}
				}
				
			}
			// Every row except the one just promoted to current parent is appended to that
			// parent's children, and the child list is created on first use.
			if(PRG.getId()!=rg.getId())
			{
				if(PRG.getChildrens()==null)
				{
					List<RegionHot> child=new ArrayList<RegionHot>();
					PRG.setChildrens(child);
				}
				PRG.getChildrens().add(rg);
			}
			

		}
		
		
		return listresult;
	}
	/**
	 * Depth-first search through the tree built so far. It returns the first region whose code
	 * equals PCode, or null if none matches.
	 */
	private RegionHot GetPRegionByPCode(List<RegionHot> list,String PCode)
	{
		for(int i=0;i<list.size();i++)
		{
			RegionHot rg=list.get(i);
			if(rg.getCode().equals(PCode))
			{
				return rg;
			}
			else if(rg.getChildrens()!=null && rg.getChildrens().size()>0)
			{
				RegionHot subrg=GetPRegionByPCode(rg.getChildrens(),PCode);
				if(subrg!=null)
				{
					return subrg;
				}
			}
		}
		return null;
	}

	/**
	 * 根据pCode 查询省、市、区三级数据信息
	 * @param pCode
	 * @return
	 */
	public List<RegionHot> queryPACRegionByPCode(String pCode){
		// The same pCode fills both parameters of the repository query.
		return regionDao.queryPACRegionByPCode(pCode, pCode);
	};
	
	/**
	 * 根据code 查询地理数据信息
	 * @param code
	 * @return
	 */
	public RegionHot queryRegionByCode(String code){
		return regionDao.queryRegionByCode(code);
	};
	/**
	 * 根据pcode查询省的地理数据信息
	 * @param pCode
	 * @return
	 */
	public List<RegionHot> queryProviceBypCode(String pCode){
		return regionDao.queryProviceBypCode(pCode);
	};
	
	/**
	 * 根据关键字、pcode查询该项数据地理数据
	 * @param pCode
	 * @param q
	 * @return
	 */
	public List<RegionHot> queryProviceBypKeyWord(String pCode,String q){
		return regionDao.queryProviceBypKeyWord(pCode, q);
	};
	
	/**
	 * 根据关键字、级别查询从省、市、县地理数据
	 * @param q
	 * @param levelList
	 * @return
	 */
	public List<RegionHot> queryAllData(String q,List<Integer> levelList){
		// A null or blank keyword falls back to the level-only query.
		if(StringUtils.isBlank(q)) {
			return regionDao.queryAllData(levelList);
		}
		return regionDao.queryAllDataBypKeyWord(q,levelList);
	};

	
	/**
	 * 根据给定的位置地理点，查询所在的指定级别行政区
	 * @param longitude
	 * @param latitude
	 * @param level
	 * @return
	 * @throws Exception 
	 */
	public RegionOriginResponse queryRegionByGeom(double longitude, double latitude, int level) throws Exception {
		// WKT takes x then y, so longitude comes first. For example, 116.4 and 39.9 give
		// "POINT(116.4 39.9)".
		String wkt="POINT("+longitude+" "+latitude+")";
		Geometry geometry;
		try {
			geometry = parseGeometry(wkt);
			RegionOriginResponse result = new RegionOriginResponse();
			RegionOrigin region = regionDetailDao.queryRegionByGeomAndLevel(geometry, level);
			result.setRegion(region);
			return result;
		} catch (ParseException e) {
			// The parse error propagates unchanged, and rollbackFor = Exception makes the
			// transaction roll back.
			throw e;
		}
	}
	
	/**
	 * A trimmed, lowercased product name equal to "oracle" gives SRID 8307, and any other name
	 * gives 4326. If reading the metadata throws SQLException, the error is printed, the geometry
	 * is returned without an SRID being set, and databaseTypeName stays null so the next call
	 * retries.
	 */
	private Geometry parseGeometry(String wkt) throws RuntimeException, ParseException {
		if (StringUtils.isEmpty(wkt)) {
			throw new IllegalArgumentException("参数wkt不能为空！");
		} else {
			WKTReader reader = new WKTReader();
			Geometry geo = reader.read(wkt); 
			Connection myConn=null;
	    	try {
	    		if (null == databaseTypeName) {
	    			myConn = jdbcTemplate.getDataSource().getConnection();
	    			DatabaseMetaData dmd = myConn.getMetaData();
	    			databaseTypeName = dmd.getDatabaseProductName();
	    		}
	    		if (databaseTypeName.trim().toLowerCase().equals("oracle")) {
	    			geo.setSRID(8307);
		    	} else {
		    		geo.setSRID(4326);
		    	}
		   } catch (SQLException e) {
			e.printStackTrace();
		   } finally {
			   if (myConn != null) {
				   try {
					myConn.close();
					 } catch (SQLException e) {
						e.printStackTrace();
					 }
			   }
		   }
			return geo;
		}
	}
	
	/**
	 * 获取行政区域树
	 * @param pCode
	 * @return
	 */
	public List<RegionHot> queryTreeData(String pCode) {
		List<RegionHot> regions = null;
		// An empty code or "-1" means the whole region table, not a subtree.
		if(StringUtils.isEmpty(pCode) || pCode.equals("-1")) {
			regions = regionDao.queryAllRegion();
		}else {
			RegionHot pRegion = regionDao.queryRegionByCode(pCode);
			if(pRegion == null) {
				return new ArrayList<RegionHot>();
			}
			String pCodeLike = pCode;
			// The prefix length depends on the parent's level: 1→2, 2→4, 3→6, 4→9 characters, and
			// any other level keeps the full code. For example, a level-2 code "110100" becomes
			// "1101". A code shorter than its prefix length throws
			// StringIndexOutOfBoundsException.
			if(pRegion.getLevel() == 1) {
				pCodeLike = pCode.substring(0, 2);
			}else if(pRegion.getLevel() == 2) {
				pCodeLike = pCode.substring(0, 4);
			}else if(pRegion.getLevel() == 3) {
				pCodeLike = pCode.substring(0, 6);
			}else if(pRegion.getLevel() == 4) {
				pCodeLike = pCode.substring(0, 9);
			}
			regions = regionDao.queryAllRegionsByPCode2(pCodeLike);
		}
		return constructRegionTree(regions);
	}
	
	/**
	 * 获取所属行政区树
	 * @param pCode
	 * @return
	 */
	public List<RegionHot> querySsxTreeData(String pCode) {
		List<RegionHot> regions = null;
		if(StringUtils.isEmpty(pCode) || pCode.equals("-1")) {
			regions = regionDao.querySsxRegion();
		}else {
			// Same level-to-prefix rules as queryTreeData, applied to the ssx queries.
			RegionHot pRegion = regionDao.querySsxRegionByCode(pCode);
			if(pRegion == null) {
				return new ArrayList<RegionHot>();
			}
			String pCodeLike = pCode;
			if(pRegion.getLevel() == 1) {
				pCodeLike = pCode.substring(0, 2);
			}else if(pRegion.getLevel() == 2) {
				pCodeLike = pCode.substring(0, 4);
			}else if(pRegion.getLevel() == 3) {
				pCodeLike = pCode.substring(0, 6);
			}else if(pRegion.getLevel() == 4) {
				pCodeLike = pCode.substring(0, 9);
			}
			regions = regionDao.querySsxRegionsByPCode(pCodeLike);
		}
		return constructRegionTree(regions);
	}
	/**
	 * 递归创建树形结构
	 * @param pCode
	 * @param region
	 * @return
	 */
	private List<RegionHot> createTree(String pCode,RegionHot region) {
		List<RegionHot> list = regionDao.queryRegionByPCode(pCode);
		if(list != null && list.size() > 0) {
			for (RegionHot temp : list) {
				String code = temp.getCode();
				region.setChildrens(list);
				createTree(code,temp);
			}
		}else {
			region.setChildrens(null);
		}
		return list;
	}
    
	/**
	 * 通过PCode查询pCode下有行政区数量
	 * @param pCode
	 * @return
	 */
	public int getCountChilds(String pCode){
		return regionDao.queryCountByPcode(pCode);
	};
	
	/**
	 * 通过省编码查询所有市、区
	 * @param code
	 * @return
	 */
	public List<RegionDTO> queryAllSimpleShapeByProvince(String code) {
		// Only the first two characters are kept, with "%" appended, for example "110000" → "11%".
		// A code shorter than two characters throws.
		String preCode = code.substring(0, 2)+"%";
		List<RegionOrigin> regionList = regionDetailDao.queryAllSimpleShapeByProvince(preCode);
		List<RegionDTO> regionDTOList = new ArrayList<RegionDTO>();
		RegionDTO dto = null;
		for(RegionOrigin r : regionList) {
			dto = new RegionDTO();
			dto.setName(r.getName());
			dto.setCode(r.getCode());
			dto.setPcode(r.getPcode());
			// A region without geometry gets an empty WKT, and its area and centre stay unset.
			String wkt = r.getGeometry()==null?"":r.getGeometry().toText();
			dto.setWkt(wkt);
			dto.setLevel(r.getLevel());
			if(r.getGeometry()!=null) {
				dto.setArea(r.getGeometry().getArea());
				dto.setCenterX(r.getGeometry().getCentroid().getX());
				dto.setCenterY(r.getGeometry().getCentroid().getY());
			}
			String geojson = WKTUtil.wktToJson(wkt);
			dto.setGeoJson(geojson);
			regionDTOList.add(dto);
		}
		return regionDTOList;
	}

	/**
	 * 根据名称查询行政区
	 * @param name
	 * @return
	 */
	public List<RegionHot> queryByName(String name) {
		// Prefix match on the name, for example "Bei" → "Bei%". mapCache is shared by all rows of
		// this call, so each ancestor is fetched at most once.
		List<RegionHot> list = regionDao.queryByName(name+"%");
		Map<String, String> mapCache = new HashMap<String, String>();
		for(RegionHot xzq:list) {
			String allName = queryAllName(xzq,mapCache);
			xzq.setAllName(allName);
		}
		return list;
	}
	
	/**
	 * Builds the region's own name plus level-1 ancestor names by following pcode upward. The
	 * cache keeps each ancestor's name under its code and its parent code under code + "#pcode".
	 * If an ancestor is not found, lastPcode does not move, so later steps retry the same code and
	 * add nothing. Example: a level-3 region C under B under A gives "A/B/C".
	 */
	public String queryAllName(RegionHot xzq,Map<String, String> mapCache) {
		List<String> names = new ArrayList<String>();
		String lastPcode = null;
    	int level = xzq.getLevel();
    	for(int i=0;i<level;i++) {
    		if(i==0) {
    			names.add(xzq.getName());
    			lastPcode = xzq.getPcode();
    		}else {
    			if(!mapCache.containsKey(lastPcode)) {
    				RegionHot txzq = regionDao.queryRegionByCode(lastPcode);
        			if(txzq!=null) {
        				mapCache.put(lastPcode, txzq.getName());
        				mapCache.put(lastPcode + "#pcode", txzq.getPcode());
        				lastPcode = txzq.getPcode();
        				names.add(txzq.getName());
        			}
    			}else {
    				names.add(mapCache.get(lastPcode));
    				lastPcode = mapCache.get(lastPcode + "#pcode");
    			}
    		}
    	}
    	// Names were gathered child-first, and reversing them puts the top-level ancestor first.
    	Collections.reverse(names);
    	String allName = StringUtils.join(names, "/");
    	return allName;
	}

	/**
	 * Follows pcode upward until the code is a sentinel or no region is found. The list is then
	 * reversed so the top-level region comes first and the given code comes last.
	 */
	public List<RegionHot> queryRegionChainByCode(String code) {
		List<RegionHot> regionChains=new ArrayList<RegionHot>();
		
		String qCode=code;
		RegionHot region=null;
		while(isValidRegionCode(qCode)) {
			region=queryRegionByCode(qCode);
			if(region==null) {
				break;
			}
			regionChains.add(region);
			qCode=region.getPcode();
		}
		
		Collections.reverse(regionChains);
		return regionChains;
	}
	
	/**
	 * A blank code, "-1" or "0" means there is no parent, which ends the upward walk.
	 */
	private boolean isValidRegionCode(String code) {
		if(StringUtils.isBlank(code)) {
			return false;
		}else if(code.equals("-1")) {
			return false;
		}else if(code.equals("0")) {
			return false;
		}else {
			return true;
		}
	}


}
