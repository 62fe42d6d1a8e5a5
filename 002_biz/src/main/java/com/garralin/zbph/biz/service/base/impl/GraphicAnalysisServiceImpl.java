/*
 * Turns an uploaded boundary file into a geometry map for later land analysis, and checks block
 * geometries for overlaps through the remote analysis service. analysis saves the upload under a
 * random UUID folder inside the upload directory. A .txt file is parsed straight into GeoJSON,
 * while a .zip is unpacked, its first .shp, .prj and .cpg files are located, the projection is
 * checked, and the shapefile attributes are mapped into the block field names. Any failure during
 * parsing is rethrown as a RuntimeException whose message is shown to the user. queryRepeatBlocks
 * wraps WKT strings as blocks and posts them to a configured verify service.
 */
package com.garralin.zbph.biz.service.base.impl;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.garralin.zbph.biz.constant.base.ConfigConstant;
import com.garralin.zbph.biz.dto.base.GraphicAnalysisDTO;
import com.garralin.zbph.biz.dto.base.TaskBlockDTO;
import com.garralin.zbph.biz.service.base.GraphicAnalysisService;
import com.garralin.zbph.biz.supoort.ExceptionCustomUtil;
import com.garralin.zbph.biz.supoort.GeoserverUtil;
import com.garralin.zbph.biz.supoort.ShpUtils;
import com.garralin.zbph.sys.support.FileUnZipRar;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 *@description 图形分析  service  impl
*/
@Service
public class GraphicAnalysisServiceImpl implements GraphicAnalysisService {

    /**
     * Comma-separated attribute names. When empty, no property list is passed to the shapefile
     * reader.
     */
    @Value("${project.xzgdfw.field:}")
    protected String xzgdfwField;

    @Autowired
    private GeoserverUtil geoserverUtil;

    @Override
    public GraphicAnalysisDTO analysis(MultipartFile mfile,String type) throws Exception {
        GraphicAnalysisDTO dto = new GraphicAnalysisDTO();
        ExceptionCustomUtil.isNull(mfile, "上传文件不能为空！");
        String fileName = FileUtil.getName(mfile.getOriginalFilename());
        // The suffix is the text after the last dot and is compared case-sensitively, so "A.ZIP"
        // is rejected. A name with no dot gives the whole name as the suffix.
        String suf = fileName.substring(fileName.lastIndexOf(".") + 1);
        String tempFileName = ConfigConstant.FileConfig.uploadDir + File.separator +
                "txjx" + File.separator + UUID.randomUUID() + File.separator + fileName;
        File tempFile = new File(tempFileName);
        // Rejects a name whose canonical path falls outside its UUID folder or resolves to the
        // folder itself, so the file is written only inside that folder.
        if (!tempFile.getCanonicalFile().toPath().startsWith(tempFile.getParentFile().getCanonicalFile().toPath())
                || tempFile.getCanonicalFile().equals(tempFile.getParentFile().getCanonicalFile())) {
            throw new RuntimeException("上传文件名不合法！");
        }
        tempFile.getParentFile().mkdirs();

        try {
            mfile.transferTo(tempFile);
            Map map = new HashMap();
            if("txt".equals(suf)) {
                map = txtManage(ShpUtils.readTxt2WKT(tempFile));
            } else if ("zip".equals(suf)) {
                // For "a.zip" the contents are unpacked into a sibling folder named "a" within the
                // same UUID folder.
                String destName = tempFileName.substring(0, tempFileName.lastIndexOf(".zip"));
                FileUnZipRar.unZipFiles(tempFileName, destName);
                File dir = new File(destName);
                //查询到的第一个shp
                String shpPath = FileUnZipRar.seachFirstFileBySuffix(dir);
                //查询到的第一个prj，一般变量dir下应该仅包含一个prj文件
                String prjPath = FileUnZipRar.seachFirstPrjBySuffix(dir);
                //查询到的第一个cpg，一般变量dir下应该仅包含一个cpg文件
                String cpgPath = FileUnZipRar.seachFirstCpgBySuffix(dir);
                ExceptionCustomUtil.isNull(shpPath, "压缩包中没找到有效 .shp 文件！");
                ExceptionCustomUtil.isNull(prjPath, "压缩包中缺少空间定义 .prj 文件！！");
                //验证prjd文件坐标系
                verifyProjcs(prjPath);

                // For example, "dkbh, dkmc" becomes [dkbh, dkmc] once spaces are stripped and the
                // string is split on commas.
                List<String> propList = null;
                if(StrUtil.isNotEmpty(xzgdfwField)){
                    propList = Arrays.asList(xzgdfwField.replaceAll(" ", "").split(","));
                }
                map = shpManage(ShpUtils.readValidShp2WKT2(shpPath,prjPath,cpgPath,propList), type);
                // The unpacked folder is removed only after parsing succeeds; the uploaded archive
                // itself remains in place.
                FileUtil.del(dir);
            } else {
                throw new RuntimeException("暂不支持该文件类型！");
            }
            dto.setGeoJsonMap(map);
        } catch (Exception e) {
            e.printStackTrace();
            String errMsg = e.getMessage();
            // Geometry errors that mention LinearRing after the first character are replaced with
            // a message about unclosed polygon coordinates. Other messages pass through unchanged,
            // including a null one.
            if (errMsg != null && errMsg.indexOf("LinearRing") > 0) {
                errMsg = "面状图形坐标有不封闭情况，请核实！";
            }
            throw new RuntimeException(errMsg);
        }

        dto.setFileName(fileName);
        dto.setFileType(suf);
        // Stores the path relative to the upload root by cutting off as many leading characters as
        // the upload dir string has.
        dto.setCreatePath(tempFile.getAbsolutePath().substring(ConfigConstant.FileConfig.uploadDir.length()));
        return dto;
    }

    @Override
    public List<JSONObject> queryRepeatBlocks(List<String> wkts) {
        return queryRepeatBlocks(wkts, "zygd");
    }

    @Override
    public List<JSONObject> queryRepeatBlocks(List<String> wkts,String type) {
        // When duplicate checking is switched off in config, no remote call is made and an empty
        // list is returned.
        if(!ConfigConstant.TbrkConfig.blockRepeatVerify){
            return Collections.emptyList();
        }

        String serviceName = getServiceName(type);

        // The counter is incremented before each use, so three WKTs get dk_id values "2", "3" and
        // "4". Every block is sent with wkid 4490.
        AtomicInteger index = new AtomicInteger(1);
        HashMap<String, Object> map = new HashMap<String, Object>() {{
            put("Blocks", wkts.stream().map(m-> TaskBlockDTO.builder()
                    .wkt(m)
                    .wkid("4490")
                    .dk_id(String.valueOf(index.incrementAndGet())).build()).collect(Collectors.toList()));
            put("ApplicationGUID", ConfigConstant.GeoServerConfig.Service_Key);
        }};

        JSONObject object = geoserverUtil.httpCreateByType(serviceName, "yzfx", map);
        // Expects a Results array in the reply; without one, the result of getJSONArray would be
        // null and the conversion would fail.
        return object.getJSONArray("Results").toJavaList(JSONObject.class);
    }

    private String getServiceName(String type) {
        // Returns the same configured verify service name whatever type is passed.
        return ConfigConstant.GeoServerConfig.Block_verify_zgck;
    }

    private Map txtManage(Map<String, JSONObject> map) {
        return map.get("geoJsonMap");
    }

    /**
     * Type "zygdfw" reads lowercase attribute names, and every other type reads the uppercase set.
     * For "xmq", BZ is stored as bz and the land-type and grade fields are skipped; for the other
     * uppercase types, BZ goes to yuliu. The returned map wraps the list as geometries alongside
     * fixed CGCS2000 3-degree zone header fields.
     */
    private Map shpManage(Map<String, Object> map, String type) {
       Map resultMap = new HashMap();
        List<HashMap<String, Object>> result = new ArrayList();
        List<Map<String, String>> list = (List<Map<String, String>>) map.get("properties");
        for (Map<String, String> res : list) {
            HashMap<String, Object> hashMap = new HashMap<>();
            if("zygdfw".equals(type)) {
                hashMap.put("wkt", res.get("wkt"));
                hashMap.put("dkmj", toDouble(res.get("dkmj")));
                hashMap.put("dkbh", res.get("dkbh"));
                hashMap.put("dkmc", res.get("dkmc"));
                hashMap.put("tfh", res.get("tfh"));
                hashMap.put("yuliu", res.get("tbdlmj"));
                hashMap.put("gddb", res.get("gjlyd"));
                hashMap.put("tblx", res.get("dlmc"));
                hashMap.put("dkyt", res.get("dkyt"));
                hashMap.put("jzds", res.get("jzds"));
                hashMap.put("txsx", res.get("txsx"));
                hashMap.put("DKAREA", res.get("DKAREA"));
                hashMap.put("dlbm", res.get("dlbm"));
                hashMap.put("gzqpjzldb", toInt(res.get("gddb")));
                hashMap.put("gzhpjzldb", toInt(res.get("gdpdjb")));
            } else {
                hashMap.put("wkt", res.get("wkt"));
                hashMap.put("dkbh",res.get("DIKUAI_NO"));
                hashMap.put("dkmc",res.get("PL_NAME"));
                hashMap.put("dkmj",toDouble(res.get("DIKUAIAREA")));
                hashMap.put("dkyt",res.get("PURPOSE"));
                hashMap.put("tfh",res.get("MAP_NO"));
                hashMap.put("txsx",res.get("TXSX"));
                hashMap.put("xmq".equals(type) ? "bz" : "yuliu",res.get("BZ"));
                if(!"xmq".equals(type)){
                    hashMap.put("tblx",res.get("PATCHTYPE"));
                    hashMap.put("dlbm",res.get("LANDTYPE"));
                    hashMap.put("gzqpjzldb", toInt(res.get("AVGGRADE1")));
                    hashMap.put("gzhpjzldb", toInt(res.get("AVGGRADE2")));
                }
            }
            result.add(hashMap);
        }

        resultMap.put("geometries",result);
        resultMap.put("坐标系","2000国家大地坐标系");
        resultMap.put("几度分带","3");
        resultMap.put("计量单位",null);
        resultMap.put("数据产生单位",null);
        resultMap.put("转换参数",null);
        resultMap.put("精度",null);
        resultMap.put("格式版本号",null);
        resultMap.put("投影类型",null);
        resultMap.put("带号",null);
        resultMap.put("数据产生日期",null);
        resultMap.put("尺度","1.0");
        return resultMap;
    }

    /**
     * Null gives 0.0 and strings are parsed. Any type other than Double, String or BigDecimal
     * throws ClassCastException.
     */
    private Double toDouble(Object obj){
        if(obj == null){
            return 0D;
        }
        if(obj instanceof Double) {
            return (Double) obj;
        }
        if(obj instanceof String) {
            return Double.valueOf((String) obj);
        }
        return ((BigDecimal)obj).doubleValue();
    }

    /**
     * Null and empty strings give 0. Doubles are truncated, so 2.9 becomes 2, while a string such
     * as "2.9" throws NumberFormatException.
     */
    private Integer toInt(Object obj){
        if(obj == null){
            return 0;
        }
        if(obj instanceof Double) {
            return ((Double) obj).intValue();
        }
        if(obj instanceof String) {
            if(StringUtils.isEmpty((String)obj)) {
                return 0;
            }
            return Integer.valueOf((String)obj);

        }
        return ((BigDecimal)obj).intValue();
    }

    /**
     * Passes when any line of the .prj contains "PROJC", as in the PROJCS keyword that WKT uses
     * for projected systems. A file with only GEOGCS is rejected, and the check is skipped when
     * disabled in config.
     */
    private void verifyProjcs(String filePath){
        if(!ConfigConstant.TbrkConfig.verifyProjcs){
            return;
        }

        try {
            // 使用 Paths.get 方法将字符串路径转换为 Path 对象
            Path path = Paths.get(filePath);
            // 读取文件的所有行
            List<String> lines = Files.readAllLines(path);
            for(String l:lines){
                if(l.contains("PROJC")){
                    return;
                }
            }
        } catch (IOException e) {
            // A read failure is rethrown unchecked, with the IOException kept as its cause.
            throw new RuntimeException(e);
        }
        throw new RuntimeException("上传失败，请上传平面直角坐标格式文件！");
    }
}
