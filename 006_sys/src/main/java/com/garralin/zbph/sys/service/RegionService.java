/*
 * Answers administrative-region queries against a region catalog: single regions, child lists,
 * shapes, full name chains and nested region trees. Most public queries take an optional catalog
 * id, swap a null for the id from regionCatalogDao.getLatest(), and then delegate to
 * RegionRepository. Trees are built in one of two ways: by grouping a flat result by parent code
 * in memory (constructRegionTree, queryAllRegionsByPcode), or by issuing one repository query per
 * node (listAllRegionTree through recursion). Point lookups build WKT, parse it in parseGeometry,
 * which caches the database product name in a field to pick an SRID, and query
 * RegionOriginRepository.
 */
package com.garralin.zbph.sys.service;

import com.garralin.zbph.sys.dao.RegionCatalogRepository;
import com.garralin.zbph.sys.dao.RegionOriginRepository;
import com.garralin.zbph.sys.dao.RegionRepository;
import com.garralin.zbph.sys.domain.Region;
import com.garralin.zbph.sys.domain.RegionCatalog;
import com.garralin.zbph.sys.domain.RegionOrigin;
import com.garralin.zbph.sys.dto.RegionDTO;
import com.garralin.zbph.sys.dto.RegionOriginResponse;
import com.garralin.zbph.sys.support.WKTUtil;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = Exception.class)
public class RegionService {

    @Autowired
    RegionRepository regionDao;


    @Autowired
    private RegionOriginRepository regionDetailDao;

    @Autowired
    private JdbcTemplate jdbcTemplate;
    //redis相关配置
    @Autowired
    RedisTemplate<String, String> redisTemplate;

    @Autowired
    RegionCatalogRepository regionCatalogDao;

    /**
     * Filled by the first parseGeometry call from connection metadata and reused afterwards, so
     * later calls open no connection; it stays null while that lookup keeps throwing SQLException.
     */
    private String databaseTypeName = null;

    public List<Region> queryAllRegionByCode(String code, Integer catalogId) {
        // A null catalogId means the latest catalog; the same fallback is repeated in most public
        // queries below.
        if (catalogId == null) {
            RegionCatalog regionCatalog = regionCatalogDao.getLatest();
            catalogId = regionCatalog.getId();
        }
        return regionDao.queryAllRegionByCode(code, catalogId);
    }

    public List<Region> queryRegionByPCode(String pCode, Integer catalogId) {
        if (catalogId == null) {
            RegionCatalog regionCatalog = regionCatalogDao.getLatest();
            catalogId = regionCatalog.getId();
        }
        return regionDao.queryRegionByPCode(pCode, catalogId);
    }

    public List<Region> queryRegionTreeByPCode(String pCode, Integer catalogId) {

        if (catalogId == null) {
            RegionCatalog regionCatalog = regionCatalogDao.getLatest();
            catalogId = regionCatalog.getId();
        }

        // The flat repository result is returned as is, with no children attached, unlike
        // queryTreeData, which feeds the same query into constructRegionTree.
        List<Region> regions = regionDao.queryAllRegionsByPCode2(pCode, catalogId);

        return regions;
    }

    public List<Region> queryRegionTreeLevel12(Integer catalogId) {
        if (catalogId == null) {
            RegionCatalog regionCatalog = regionCatalogDao.getLatest();
            catalogId = regionCatalog.getId();
        }

        List<Region> regions = regionDao.queryRegionLevel1andLevel2(catalogId);

        // Levels 1 and 2 arrive flat; constructRegionTree hangs the level-2 regions under their
        // level-1 parents and returns only the level-1 regions.
        return constructRegionTree(regions);
    }


    public Geometry queryShapeByCode(String code, Integer catalogId) {
        if (catalogId == null) {
            RegionCatalog regionCatalog = regionCatalogDao.getLatest();
            catalogId = regionCatalog.getId();
        }
        return regionDao.queryShapeByCode(code, catalogId);
    }

    /**
     * 构建树形结构
     *
     * @param regions
     * @return
     */
    private List<Region> constructRegionTree(List<Region> regions) {
        // Starts above any expected level so that the first real level replaces it; with an empty
        // input it stays 9 and the result is empty.
        int minLevel = 9;
        // Groups regions by parent code; regions with an empty pcode or "-1" are not put in any
        // group, so they never become a child.
        Map<String, List<Region>> mapParam = new HashMap();
        for (Region region : regions) {
            String key = region.getPcode();

            if (StringUtils.isEmpty(key) || key.equals("-1")) {
            } else {
                if (mapParam.containsKey(key)) {
                    mapParam.get(key).add(region);
                } else {
                    List<Region> initRegions = new ArrayList<>();
                    initRegions.add(region);
                    mapParam.put(key, initRegions);
                }
            }

            // The minimum is taken over every region, including those without a parent, and
            // decides which regions are returned as roots.
            if (region.getLevel() < minLevel)
                minLevel = region.getLevel();
        }

        for (Region region : regions) {
            String key = region.getCode();
            if (StringUtils.isNotBlank(key)) {
                if (mapParam.containsKey(key)) {
                    //还有下级行政区
                    List<Region> childrens = mapParam.get(key);
                    // Only the first child's level is compared, so a group is attached only when
                    // it sits deeper than the region; a region listed under its own code at the
                    // same level is not nested into itself.
                    if (region.getLevel() < childrens.get(0).getLevel()) {
                        //当前项的子项的级别高于当前项
                        region.setChildrens(childrens);
                    }
                }
            }

        }

        //返回顶级行政区
        List<Region> results = new ArrayList<>();
        // Only regions at the lowest level seen are returned, e.g. levels {2,3,3} yield the
        // level-2 regions carrying their level-3 children; deeper regions whose parent is absent
        // from the input are dropped.
        for (Region region : regions) {
            if (region.getLevel() == minLevel) {
                results.add(region);
            }
        }
        return results;
    }

    public List<Region> queryAllRegionsByPcode(String pCode, Integer catalogId) {
        if (catalogId == null) {
            RegionCatalog regionCatalog = regionCatalogDao.getLatest();
            catalogId = regionCatalog.getId();
        }
        // The loop below relies on the repository order: each region must come after its parent,
        // and siblings should follow one another.
        List<Region> list = regionDao.queryAllRegionsByPCode(pCode, catalogId);

        List<Region> listresult = new ArrayList<>();

        // Current parent candidate; it moves whenever a row's pcode does not match its code.
        Region PRG = null;

        for (int i = 0; i < list.size(); i++) {
            Region rg = list.get(i);

            // The first row becomes a root, and its following rows are checked against it as
            // children.
            if (PRG == null) {
                //当前节点为空，表示下面的节点都是它的父
                PRG = rg;
                // Guards against adding the same region as the last root twice.
                if (listresult.size() == 0 || listresult.get(listresult.size() - 1).getId() != PRG.getId())
                    listresult.add(PRG);
            } else if (!PRG.getCode().equals(rg.getPcode())) {
                //防止最大级别作为查询条件的时候，在listresult中无法查询到数据
                PRG = GetPRegionByPCode(listresult, rg.getPcode());

                // No parent is found anywhere in the tree, so this row starts a new root.
                if (PRG == null) {
                    //当前节点不是它的父
                    PRG = rg;
                    if (listresult.size() == 0 || listresult.get(listresult.size() - 1).getId() != PRG.getId())
                        listresult.add(PRG);
                }

            }

            // The row is attached under PRG unless it has just become PRG itself; the child list
            // is created on first use.
            if (PRG.getId() != rg.getId()) {
                if (PRG.getChildrens() == null) {
                    List<Region> child = new ArrayList<>();
                    PRG.setChildrens(child);
                }
                PRG.getChildrens().add(rg);
            }

        }

        return listresult;
    }

    /**
     * Depth-first search over the given regions and their nested children; it returns the first
     * region whose code equals PCode, or null when none matches.
     */
    private Region GetPRegionByPCode(List<Region> list, String PCode) {
        for (int i = 0; i < list.size(); i++) {
            Region rg = list.get(i);

            if (rg.getCode().equals(PCode)) {
                return rg;
            } else if (rg.getChildrens() != null && rg.getChildrens().size() > 0) {
                Region subrg = GetPRegionByPCode(rg.getChildrens(), PCode);
                if (subrg != null)
                    return subrg;
            }

        }

        return null;
    }

    public List<Region> queryPACRegionByPCode(String pCode, Integer catalogId) {
        if (catalogId == null) {
            RegionCatalog regionCatalog = regionCatalogDao.getLatest();
            catalogId = regionCatalog.getId();
        }
        return regionDao.queryPACRegionByPCode(pCode, pCode, catalogId);
    }

    public Region queryRegionByCode(String code, Integer level, Integer catalogId) {
        if (catalogId == null) {
            RegionCatalog regionCatalog = regionCatalogDao.getLatest();
            catalogId = regionCatalog.getId();
        }
        return regionDao.queryRegionByCode(code, level, catalogId);
    }

    public Region queryRegionByCode(String code, Integer catalogId) {
        if (catalogId == null) {
            RegionCatalog regionCatalog = regionCatalogDao.getLatest();
            catalogId = regionCatalog.getId();
        }
        return regionDao.queryRegionByCode(code, catalogId);
    }

    public Region querySsxRegionByCode(String code, Integer catalogId) {
        if (catalogId == null) {
            RegionCatalog regionCatalog = regionCatalogDao.getLatest();
            catalogId = regionCatalog.getId();
        }
        return regionDao.querySsxRegionByCode(code, catalogId);
    }

    public List<Region> queryProviceBypCode(String pCode, Integer catalogId) {

        if (catalogId == null) {
            RegionCatalog regionCatalog = regionCatalogDao.getLatest();
            catalogId = regionCatalog.getId();
        }
        return regionDao.queryProviceBypCode(pCode, catalogId);
    }

    public List<Region> queryProviceBypKeyWord(String pCode, String q, Integer catalogId) {
        if (catalogId == null) {
            RegionCatalog regionCatalog = regionCatalogDao.getLatest();
            catalogId = regionCatalog.getId();
        }
        return regionDao.queryProviceBypKeyWord(pCode, q, catalogId);
    }

    public List<Region> queryAllData(String q, List<Integer> levelList, Integer catalogId) {
        if (catalogId == null) {
            RegionCatalog regionCatalog = regionCatalogDao.getLatest();
            catalogId = regionCatalog.getId();
        }
        // A null, empty or whitespace-only q lists the regions by level only; otherwise the
        // keyword query is used with the same level filter.
        if (StringUtils.isBlank(q))
            return regionDao.queryAllData(levelList, catalogId);
        else
            return regionDao.queryAllDataBypKeyWord(q, levelList, catalogId);
    }

    /**
     * 工作底图 行政区定位接口
     *
     * @param longitude
     * @param latitude
     * @param level     行政区级别
     * @return
     * @throws Exception
     */
    public RegionOriginResponse queryRegionByGeom(double longitude,
                                                  double latitude, int level)
            throws Exception {
        // Longitude goes first as x and latitude second as y; e.g. 116.4 and 39.9 give
        // "POINT(116.4 39.9)".
        String wkt = "POINT(" + longitude + " " + latitude + ")";
        try {
            Geometry geometry = parseGeometry(wkt);
            RegionOriginResponse result = new RegionOriginResponse();
            // The parsed point, carrying the SRID chosen in parseGeometry, is matched against
            // origin regions of the given level; the region found, or null, is wrapped in the
            // response.
            RegionOrigin region = regionDetailDao.queryRegionByGeomAndLevel(
                    geometry, level);
            result.setRegion(region);
            return result;
        } catch (ParseException e) {
            throw e;
        }
    }

    private Geometry parseGeometry(String wkt) throws RuntimeException,
            ParseException {
        // An empty WKT is rejected before parsing; an unparsable WKT throws ParseException from
        // WKTReader.
        if (StringUtils.isEmpty(wkt)) {
            throw new IllegalArgumentException("参数wkt不能为空！");
        }

        WKTReader reader = new WKTReader();
        Geometry geo = reader.read(wkt);
        Connection myConn = null;
        try {
            // The connection is opened only while the product name is unknown, so normally only
            // the first call pays for it.
            if (databaseTypeName == null) {
                myConn = jdbcTemplate.getDataSource().getConnection();
                databaseTypeName = myConn.getMetaData()
                        .getDatabaseProductName();
            }

            // The product name is trimmed and lower-cased, so "Oracle" gets SRID 8307 and every
            // other database gets 4326.
            if (databaseTypeName.trim().toLowerCase().equals("oracle")) {
                geo.setSRID(8307);
            } else {
                geo.setSRID(4326);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // The connection is closed only if this call opened it; failures to close are printed
            // and do not stop the geometry from being returned.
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

    /**
     * 查询所有顶级行政区
     *
     * @param pCode
     * @return
     */
    public List<Region> queryTreeData(String pCode, Integer catalogId) {
        if (catalogId == null) {
            RegionCatalog regionCatalog = regionCatalogDao.getLatest();
            catalogId = regionCatalog.getId();
        }
        List<Region> regions = null;
        // An empty pCode or "-1" builds the tree from every region in the catalog.
        if (StringUtils.isEmpty(pCode) || pCode.equals("-1")) {
            regions = regionDao.queryAllRegion(catalogId);
        } else {

            Region pRegion = regionDao.queryRegionByCode(pCode, catalogId);
            String pCodeLike = pCode;
            // The parent code is cut to the prefix its level uses: 2, 4, 6 or 9 characters for
            // levels 1 to 4, e.g. a level-2 parent 130100 gives "1301"; other levels keep the
            // whole code.
            if (pRegion == null) {
                // An unknown parent code keeps the whole code.
            } else if (pRegion.getLevel() == 1) {
                pCodeLike = pCode.substring(0, 2);
            } else if (pRegion.getLevel() == 2) {
                pCodeLike = pCode.substring(0, 4);
            } else if (pRegion.getLevel() == 3) {
                pCodeLike = pCode.substring(0, 6);
            } else if (pRegion.getLevel() == 4) {
                pCodeLike = pCode.substring(0, 9);
            }
            // The prefix is passed without a trailing "%", whereas querySsxTreeData appends one.
            regions = regionDao.queryAllRegionsByPCode2(pCodeLike, catalogId);
        }

        return constructRegionTree(regions);
    }

    /**
     * 查询省市县行政区树
     *
     * @param pCode
     * @return
     */
    public List<Region> querySsxTreeData(String pCode, Integer catalogId) {
        if (catalogId == null) {
            RegionCatalog regionCatalog = regionCatalogDao.getLatest();
            catalogId = regionCatalog.getId();
        }
        List<Region> regions = null;
        if (StringUtils.isEmpty(pCode) || pCode.equals("-1")) {
            regions = regionDao.querySsxRegion(catalogId);
        } else {

            Region pRegion = regionDao.querySsxRegionByCode(pCode, catalogId);
            String pCodeLike = pCode;
            if (pRegion == null) {
                // An unknown parent code keeps the whole code.
            } else if (pRegion.getLevel() == 1) {
                pCodeLike = pCode.substring(0, 2);
            } else if (pRegion.getLevel() == 2) {
                pCodeLike = pCode.substring(0, 4);
            } else if (pRegion.getLevel() == 3) {
                pCodeLike = pCode.substring(0, 6);
            } else if (pRegion.getLevel() == 4) {
                pCodeLike = pCode.substring(0, 9);
            }
            // "%" is appended, so every region whose code starts with the prefix is requested.
            regions = regionDao.querySsxRegionsByPCode(pCodeLike + "%", catalogId);
            // The parent itself is added, so it can become the lowest-level root and its
            // descendants hang beneath it in constructRegionTree.
            if (pRegion != null) {
                regions.add(pRegion);
            }
        }

        return constructRegionTree(regions);
    }

    /**
     * Makes one queryRegionByPCode call per node, recursing into each child; a node without
     * children gets null rather than an empty list.
     */
    private List<Region> createTree(String pCode, Region region, Integer catalogId) {
        List<Region> list = regionDao.queryRegionByPCode(pCode, catalogId);
        if (list != null && list.size() > 0) {
            for (Region temp : list) {
                String code = temp.getCode();
                region.setChildrens(list);
                createTree(code, temp, catalogId);
            }
        } else {
            region.setChildrens(null);
        }
        return list;
    }

    /**
     * 校验当前行政区下是否还有行政区
     *
     * @param pCode
     * @return
     */
    public int getCountChilds(String pCode, Integer catalogId) {
        if (catalogId == null) {
            RegionCatalog regionCatalog = regionCatalogDao.getLatest();
            catalogId = regionCatalog.getId();
        }
        // A result of zero means that pCode has no child regions in the catalog.
        int count = regionDao.queryCountByPcode(pCode, catalogId);
        return count;
    }

    /**
     * 根据省编码查询省区域边界
     *
     * @param code 省编码
     */
    public List<RegionDTO> queryAllSimpleShapeByProvince(String code) {
        // The first two characters are used as the province prefix, e.g. "370000" becomes "37%",
        // so code must have at least two characters; no catalog id is applied here.
        String preCode = code.substring(0, 2) + "%";
        List<RegionOrigin> regionList = regionDetailDao.queryAllSimpleShapeByProvince(preCode);
        List<RegionDTO> regionDTOList = new ArrayList<>();
        RegionDTO dto = null;
        for (RegionOrigin r : regionList) {
            dto = new RegionDTO();
            dto.setName(r.getName());
            dto.setCode(r.getCode());
            dto.setPcode(r.getPcode());
            // A region without geometry gets an empty WKT, and its area and centre stay unset.
            String wkt = r.getGeometry() == null ? "" : r.getGeometry().toText();
            dto.setWkt(wkt);
            if (r.getGeometry() != null) {
                dto.setArea(r.getGeometry().getArea());
            }
            dto.setLevel(r.getLevel());
            if (r.getGeometry() != null) {
                dto.setCenterX(r.getGeometry().getCentroid().getX());
                dto.setCenterY(r.getGeometry().getCentroid().getY());
            }
            // GeoJSON is derived from the same WKT text that is stored on the DTO.
            String geojson = WKTUtil.wktToJson(wkt);
            dto.setGeoJson(geojson);

            regionDTOList.add(dto);
        }

        return regionDTOList;
    }


    public List<Region> queryByName(String name, Integer catalogId) {
        if (catalogId == null) {
            RegionCatalog regionCatalog = regionCatalogDao.getLatest();
            catalogId = regionCatalog.getId();
        }
        // A trailing "%" is appended so the name is matched as a prefix.
        List<Region> list = regionDao.queryByName(name + "%", catalogId);

        // One cache is shared by all results, so an ancestor common to several matches is queried
        // only once.
        Map<String, String> mapCache = new HashMap<>();
        for (Region xzq : list) {
            String allName = queryAllName(xzq, mapCache, catalogId);
            xzq.setAllName(allName);
        }
        return list;
    }

    /**
     * 返回完整的行政区名称
     *
     * @param xzq
     * @return
     */
    public String queryAllName(Region xzq, Map<String, String> mapCache, Integer catalogId) {
        // Collects level names by climbing parent codes: a level-n region yields up to n names,
        // starting with its own; they are then reversed and joined, e.g. a level-3 county gives
        // "province/city/county".
        List<String> names = new ArrayList<>();

        String lastPcode = null;
        int level = xzq.getLevel();
        for (int i = 0; i < level; i++) {
            if (i == 0) {
                names.add(xzq.getName());
                lastPcode = xzq.getPcode();
            } else {
                // The cache keeps two entries per ancestor: its name under its code, and its own
                // parent code under the code plus "|pcode".
                if (mapCache.containsKey(lastPcode) == false) {
                    Region txzq = regionDao.queryRegionByCode(lastPcode, catalogId);
                    // When an ancestor is missing, no name is added and lastPcode stays the same,
                    // so each remaining step looks up the same code again and the full name comes
                    // out shorter.
                    if (txzq != null) {
                        mapCache.put(lastPcode, txzq.getName());
                        mapCache.put(lastPcode + "|pcode", txzq.getPcode());
                        lastPcode = txzq.getPcode();
                        names.add(txzq.getName());
                    }
                } else {
                    names.add(mapCache.get(lastPcode));
                    lastPcode = mapCache.get(lastPcode + "|pcode");
                }
            }
        }

        Collections.reverse(names);
        String allName = StringUtils.join(names, "/");
        return allName;
    }

    /**
     * 递归向上查找并构造出区县、地市、省级的行政区集合链
     * 该集合是有序的，即按照 省 市 县顺序排列
     *
     * @param code pcode/adcode
     * @return
     */
    public List<Region> queryRegionChainByCode(String code, Integer catalogId) {
        // A null catalogId is resolved inside queryRegionByCode at every step.
        List<Region> regionChains = new ArrayList<>();
        Region region = null;
        String qCode = code;
        // The climb stops at a blank, "-1" or "0" parent code, or at a code with no region; e.g.
        // county, city, province is reversed to province, city, county.
        while (isValidRegionCode(qCode)) {
            region = queryRegionByCode(qCode, catalogId);
            if (region == null) {
                break;
            }
            regionChains.add(region);
            qCode = region.getPcode();
        }
        Collections.reverse(regionChains);
        return regionChains;
    }

    private boolean isValidRegionCode(String code) {
        if (StringUtils.isBlank(code) || code.equals("-1") || code.equals("0")) {
            return false;
        }
        return true;
    }

    /**
     * 查询区域树
     *
     * @param pCode    起始区域code
     * @param maxLevel 最大层级
     * @return
     */
    public List<Region> listAllRegionTree(String pCode, Integer maxLevel, Integer catalogId) {
        if (catalogId == null) {
            RegionCatalog regionCatalog = regionCatalogDao.getLatest();
            catalogId = regionCatalog.getId();
        }
        // The roots are the direct children of pCode; each one is then expanded with a separate
        // query per node.
        List<Region> results = regionDao.queryRegionByPCodeAndCatalogId(pCode, catalogId);

        // 递归构造行政区划树
        for (Region region : results) {
            // 遍历子节点
            recursion(region, maxLevel, catalogId);
        }

        return results;
    }

    /**
     * Children are queried only while a region's level is below maxLevel, so maxLevel must not be
     * null; e.g. maxLevel 3 from level-1 roots attaches levels 2 and 3, and the level-3 nodes get
     * null children.
     */
    private void recursion(Region region, Integer maxLevel, Integer catalogId) {
        List<Region> children = null;

        // 最大递归深度
        if (region.getLevel() < maxLevel) {
            // 递归查询
            children = regionDao.queryRegionByPCodeAndCatalogId(region.getCode(), catalogId);
            for (Region child : children) {
                recursion(child, maxLevel, catalogId);
            }
        }

        // 设置子集
        region.setChildrens(children);
    }

    /**
     * 根据一级、二级、三级、四级地址名称拼接的字符串，返回对应的
     * areacode
     *
     * @param names     用分隔符拼接的行政区名称,如下所示:
     *                  1、省+市+区
     *                  2、区
     * @param splitChar 分隔符
     * @return
     */
    public String findCodeByNames(String names, String splitChar, int minLevel, Integer catalogId) {
        if (catalogId == null) {
            RegionCatalog regionCatalog = regionCatalogDao.getLatest();
            catalogId = regionCatalog.getId();
        }
        // String.split treats splitChar as a regular expression, so separators such as "|" or "."
        // must be escaped.
        String[] arr = names.split(splitChar);

        // The i-th name is looked up at level minLevel + i; after the first name, each lookup is
        // also restricted to children of the first match of the previous step, e.g. "A,B,C" with
        // minLevel 1 looks for A at level 1, B at level 2 under A and C at level 3 under B.
        int level = minLevel;
        List<Region> parent = null;
        for (int i = 0; i < arr.length; i++) {
            if (i == 0) {
                parent = regionDao.queryByNameAndLevel(arr[i], level, catalogId);
            } else {
                // Once a step finds nothing, later names are skipped and null is returned; when a
                // name matches several regions, only the first is followed.
                if (parent != null && parent.size() > 0) {
                    parent = regionDao.queryByNameAndLevelAndPcode(arr[i], level, parent.get(0).getCode(), catalogId);
                }
            }

            level++;
        }

        if (parent != null && parent.size() > 0) {
            return parent.get(0).getCode();
        } else {
            return null;
        }
    }

    public String getFullXzqmc(String xzqdm){
        List<String> regions = new ArrayList<>();
        String xzqmc = null;
        Region shengRegion = null;
        Region dsjRegion = null;
        Region xianRegion =null;
        // The code is read as a six-digit code by its suffix: ending in "0000" gives the province
        // only, ending in "00" gives province and city, and anything else gives province, city and
        // county, e.g. "130102" looks up 130000, 130100 and 130102.
        if(xzqdm.endsWith("0000")){
            shengRegion = this.queryRegionByCode(xzqdm, null);
            if(Objects.nonNull(shengRegion)){
                regions.add(shengRegion.getName());
            }
        }else if(xzqdm.endsWith("00")){
            shengRegion = this.queryRegionByCode(xzqdm.substring(0,2)+"0000", null);
            if(Objects.nonNull(shengRegion)){
                regions.add(shengRegion.getName());
            }
            dsjRegion = this.queryRegionByCode(xzqdm.substring(0,4)+"00", null);
            if(Objects.nonNull(dsjRegion)){
                regions.add(dsjRegion.getName());
            }
        }else{
            shengRegion = this.queryRegionByCode(xzqdm.substring(0,2)+"0000", null);
            if(Objects.nonNull(shengRegion)){
                regions.add(shengRegion.getName());
            }
            dsjRegion = this.queryRegionByCode(xzqdm.substring(0,4)+"00", null);
            if(Objects.nonNull(dsjRegion)){
                regions.add(dsjRegion.getName());
            }
            xianRegion = this.queryRegionByCode(xzqdm, null);
            if(Objects.nonNull(xianRegion)){
                regions.add(xianRegion.getName());
            }
        }
        // Levels not found are left out, so the result can be shorter than the code implies, or
        // empty.
        xzqmc = String.join("·", regions);
        return xzqmc;
    }

}
