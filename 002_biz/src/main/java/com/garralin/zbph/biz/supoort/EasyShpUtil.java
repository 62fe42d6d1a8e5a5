/*
 * Reads zipped or loose shapefiles into iterators of typed objects or of Feature records, and
 * writes object lists to shapefiles, optionally zipping the result into a download on an
 * HttpServletResponse. Upload reads first copy the MultipartFile to a TempFileUtil temp file and
 * unzip it with GBK entry names. They then find a path through FileUnZipRar and pass it to
 * read(String) or read(String, Class). read(String, Class) delegates to ShpUtils, while
 * read(String) walks the GeoTools features itself. Every write method puts a .cpg file beside the
 * .shp. Response writes build their files in a TempFileUtil temp directory, then delete it and the
 * zip once the bytes are sent.
 */
package com.garralin.zbph.biz.supoort;

import cn.hutool.core.util.ZipUtil;

import com.alibaba.excel.util.IoUtils;
import com.garralin.base.metadata.domain.ModelFields;
import com.garralin.zbph.biz.constant.base.ConfigConstant;
import com.garralin.zbph.sys.support.FileUnZipRar;
import com.garralin.zbph.sys.support.SpringContextUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jodd.io.FileUtil;

import lombok.Data;

import org.apache.tomcat.util.collections.CaseInsensitiveKeyMap;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.shapefile.ShapefileDataStoreFactory;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.data.simple.SimpleFeatureSource;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKTReader;
import org.opengis.feature.Property;
import org.opengis.feature.simple.SimpleFeature;
import org.springframework.web.multipart.MultipartFile;

/// ShpUtil的易用版本
public class EasyShpUtil <T>{
    private static final String DEFAULT_CHARSET = "gb2312";

    /**
     * The search starts from the parent of the File that ZipUtil.unzip returns, unlike readByFile,
     * which searches that File itself; any failure is rethrown as a RuntimeException.
     */
    public Iterator<T> read(MultipartFile mfile, Class classT) {
        try {
            TempFileUtil tempFileUtil = SpringContextUtil.getBean(TempFileUtil.class);
            File tempFile = tempFileUtil.getTempFile(mfile.getOriginalFilename());
            mfile.transferTo(tempFile);
            // GBK is used to decode the entry names stored in the archive.
            File file = ZipUtil.unzip(tempFile.getPath(), Charset.forName("GBK"));
            File dir = file.getParentFile();
            String shpPath = FileUnZipRar.seachFirstFileBySuffix(dir);
            return this.read(shpPath, classT);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the ShpUtils result, but the .cpg is written whatever that result is, with the same
     * base name: 'out' in '/data' gives '/data/out.shp' and '/data/out.cpg'.
     */
    public boolean write(List<T> objs, String fileName,String tempfilePath) throws Exception {
        String filePath = tempfilePath +File.separator+fileName + ".shp";
        ShpUtils easyShpUtil = new ShpUtils();
        boolean result = easyShpUtil.writeToShpFromGeoJSON(objs, filePath);

        this.addShapeCpg(tempfilePath+File.separator+fileName + ".cpg");
        return result;
    }

    /**
     * Same flow as write(List, String, String), except that precision is also passed to
     * ShpUtils.writeToShpFromGeoJSONPrcision, which gives it its meaning.
     */
    public boolean writeWithPrecision(List<T> objs, String fileName,String tempfilePath,int precision) throws Exception {
        String filePath = tempfilePath +File.separator+fileName + ".shp";
        ShpUtils easyShpUtil = new ShpUtils();
        boolean result = easyShpUtil.writeToShpFromGeoJSONPrcision(objs, filePath,precision);

        this.addShapeCpg(tempfilePath+File.separator+fileName + ".cpg");
        return result;
    }

    // 导出shp路由
    public boolean write(List<T> objs, String fileName, HttpServletResponse response) throws Exception {
        // Everything in the directory getTempDir returns is zipped and then deleted, so it should
        // hold only this export's files.
        TempFileUtil tempFileUtil = SpringContextUtil.getBean(TempFileUtil.class);
        File tempFile = tempFileUtil.getTempDir();
        // 写入shp文件
        String filePath = tempFile.getPath() + File.separator + fileName + ".shp";
        ShpUtils<T> easyShpUtil = new ShpUtils<>();
        boolean result = easyShpUtil.writeToShpFromGeoJSON(objs, filePath);
        this.addShapeCpg(tempFile.getPath()+File.separator+fileName + ".cpg");
        // 压缩并下载
        File zipFile = ZipUtil.zip(tempFile.getPath(), tempFile.getPath() + fileName+".zip", Charset.forName("UTF-8"), false);
        response.setContentType("application/zip");
        response.setCharacterEncoding("utf-8");
        // URL-encoding keeps non-ASCII names such as Chinese in the header; URLEncoder turns
        // spaces into '+'.
        String utf8fileName = URLEncoder.encode(fileName, "UTF-8");
        response.setHeader("Content-disposition", "attachment;filename=" + utf8fileName+".zip");
        OutputStream myout = response.getOutputStream();
        try (InputStream input = new FileInputStream(zipFile)) {
            // The whole zip is loaded into memory before writing. The response stream is closed
            // here, so nothing more can be written to it after this method.
            myout.write(IoUtils.toByteArray(input));
            myout.flush();
            myout.close();
        } finally {
            // 清空文件
            FileUtil.deleteDir(tempFile);
            // The zip lies outside tempFile, so it needs its own delete; both deletes run even
            // when streaming fails.
            FileUtil.deleteFile(tempFile.getPath() + fileName + ".zip");
        }
        return result;
    }

    //导出shp
    public boolean write(List<Map<String, Object>> objs, String geometryField, List<ModelFields> fields,Map<String, String> fieldMap, String fileName, HttpServletResponse response) throws Exception {
        // Map-row variant of the response export: rows, geometryField, fields and fieldMap go
        // unchanged to the matching ShpUtils overload, and zipping, headers and cleanup follow the
        // generic response write step for step.
        TempFileUtil tempFileUtil = SpringContextUtil.getBean(TempFileUtil.class);
        File tempFile = tempFileUtil.getTempDir();
        // 写入shp文件
        String filePath = tempFile.getPath() + File.separator + fileName + ".shp";
        ShpUtils easyShpUtil = new ShpUtils<>();
        boolean result = easyShpUtil.writeToShpFromGeoJSON(objs,geometryField,fields,fieldMap,filePath);
        this.addShapeCpg(tempFile.getPath()+File.separator+fileName + ".cpg");
        // 压缩并下载
        File zipFile = ZipUtil.zip(tempFile.getPath(), tempFile.getPath() + fileName+".zip", Charset.forName("UTF-8"), false);
        response.setContentType("application/zip");
        response.setCharacterEncoding("utf-8");
        String utf8fileName = URLEncoder.encode(fileName, "UTF-8");
        response.setHeader("Content-disposition", "attachment;filename=" + utf8fileName+".zip");
        OutputStream myout = response.getOutputStream();
        try (InputStream input = new FileInputStream(zipFile)) {
            myout.write(IoUtils.toByteArray(input));
            myout.flush();
            myout.close();
        } finally {
            // 清空文件
            FileUtil.deleteDir(tempFile);
            FileUtil.deleteFile(tempFile.getPath() + fileName + ".zip");
        }
        return result;
    }







    /**
     * Writes ConfigConstant.TbrkConfig.cpgText into the file, replacing any existing content; a
     * .cpg names the code page that shapefile readers apply to the .dbf attributes. IOExceptions
     * are printed and swallowed, so callers still return the ShpUtils result.
     */
    private void addShapeCpg(String path){
        File file = new File(path);
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(path))) {
            writer.write(ConfigConstant.TbrkConfig.cpgText);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    /**
     * Delegates to ShpUtils.readShp with the builder that useDefaultBuilder makes for classT; any
     * exception becomes a RuntimeException.
     */
    public Iterator<T> read(String shpPath, Class classT) {
        try {
            ShpUtils easyShpUtil = new ShpUtils();
            return easyShpUtil.readShp(shpPath, easyShpUtil.useDefaultBuilder(classT));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * One shapefile record as produced by read(String): attributes keyed by lowercased field name,
     * plus the geometry parsed from the_geom. The case-insensitive map lets callers look up 'NAME'
     * or 'name' alike.
     */
    @Data
    public static class Feature{
        private Map<String, Object> attrs = new CaseInsensitiveKeyMap<>();
        private Geometry geometry;
    }
    /**
     * Feature variant of the upload read: the same temp file, unzip and parent-directory search,
     * then read(String).
     */
    public Iterator<Feature> read(MultipartFile mfile) {
        try {
            TempFileUtil tempFileUtil = SpringContextUtil.getBean(TempFileUtil.class);
            File tempFile = tempFileUtil.getTempFile(mfile.getOriginalFilename());
            mfile.transferTo(tempFile);
            File file = ZipUtil.unzip(tempFile.getPath(), Charset.forName("GBK"));
            File dir = file.getParentFile();
            String shpPath = FileUnZipRar.seachFirstFileBySuffix(dir);
            return this.read(shpPath);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unzips an archive already on disk and searches the directory ZipUtil.unzip returns, not its
     * parent. Unzip errors propagate unwrapped because they happen outside the try. Extracted
     * files stay on disk; deleteReadFile(path) targets the same path with its extension removed.
     */
    public Iterator<Feature> readByFile(String path) throws Exception {
        File file = ZipUtil.unzip(path, Charset.forName("GBK"));
        File dir = file;
        try {
            String shpPath = FileUnZipRar.seachFirstFileBySuffix(dir);
            return this.read(shpPath);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Strips the last extension and deletes that path, so '/up/a.zip' gives '/up/a'. File.delete
     * fails on a non-empty directory, which triggers the recursive delete. A path with no '.'
     * gives lastIndexOf -1, and substring then throws, which surfaces as the wrapped
     * RuntimeException naming the path.
     */
    public void deleteReadFile(String path){
        try {
            int index = path.lastIndexOf(".");
            String dir = path.substring(0, index);
            File file = new File(dir);
            //先删除文件，如果删除失败再考虑文件夹删除
            boolean delete = file.delete();
            if(!delete){
                deleteDirectory(file);
            }
        } catch (Exception e) {
            throw new RuntimeException("【"+path+"】文件删除失败！"+e.getMessage());
        }
    }

    /**
     * Depth-first: children are removed before their directory, because File.delete only removes
     * empty directories. Results of child deletes are ignored; the return value reports only
     * whether the top directory itself was deleted, and is false when it did not exist.
     */
    public static boolean deleteDirectory(File directory) {
        if (directory.exists()) {
            File[] files = directory.listFiles();
            if (null != files) {
                // 遍历文件夹中的所有文件和子文件夹
                for (File file : files) {
                    if (file.isDirectory()) {
                        deleteDirectory(file); // 递归删除子文件夹
                    } else {
                        file.delete(); // 删除文件
                    }
                }
            }
        }
        return directory.delete(); // 删除文件夹
    }


    /**
     * Parses WKT with JTS and stamps SRID 4490 on the result, whatever the source data's
     * coordinate system; parse errors become RuntimeExceptions.
     */
    public static Geometry getGeo(String wkt) {
        WKTReader reader = new WKTReader();
        try {
            Geometry geometry = reader.read(wkt);
            geometry.setSRID(4490);//CGCS2000
            return geometry;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Opens the .shp through GeoTools with the charset that ShpUtils.getShapeFileCharsetName
     * chooses, and returns a lazy iterator over its features. The feature iterator and data store
     * are released only when hasNext returns false, so callers must loop until the end.
     */
    public Iterator<Feature> read(String shpPath) {
        try {
            // 读取shape文件
            ShapefileDataStoreFactory dataStoreFactory = new ShapefileDataStoreFactory();
            File shpFile = new File(shpPath);
            ShapefileDataStore shpDataStore = (ShapefileDataStore) dataStoreFactory.createDataStore(shpFile.toURI().toURL());
            shpDataStore.setCharset(ShpUtils.getShapeFileCharsetName(shpPath));
            SimpleFeatureSource featureSource = shpDataStore.getFeatureSource();
            SimpleFeatureIterator itertor = featureSource.getFeatures().features();
            return new Iterator<Feature>() {
                // Set once the GeoTools iterator is exhausted, so later hasNext calls return false
                // without touching the closed iterator.
                private boolean closed;
                @Override
                public boolean hasNext() {
                    if (closed) {
                        return false;
                    }
                    boolean has = itertor.hasNext();
                    if (!has) {
                        closed = true;
                        itertor.close();
                        shpDataStore.dispose();
                    }
                    return has;
                }
                @Override
                public Feature next() {
                    Feature feature = new Feature();
                    // Pulls straight from the GeoTools iterator without checking closed, so next
                    // must follow a true hasNext.
                    SimpleFeature simpleFeature = itertor.next();
                    // 1.属性可以直接用 simpleFeature.getAttribute("name");取
                    // 2.Geometry 需要用这种方式取
                    Collection<Property> properties = simpleFeature.getProperties();
                    Iterator<Property> iterator = properties.iterator();
                    while (iterator.hasNext()) {
                        Property property = iterator.next();
                        // Lowercasing makes the geometry check and the attrs keys independent of
                        // field case in the .dbf: 'THE_GEOM' and 'Area' become 'the_geom' and
                        // 'area'.
                        String propName=property.getName().getLocalPart().toLowerCase();
                        if(propName.equals( "the_geom")){
                            // The geometry is turned into its WKT text by toString and parsed
                            // back, which yields a new Geometry carrying SRID 4490.
                            Geometry shape = EasyShpUtil.getGeo(property.getValue().toString());
                            feature.setGeometry(shape);
                            continue;
                        }
                        // Null attributes become an empty string and every other value becomes its
                        // toString, so a numeric 12.5 is stored as the String '12.5'.
                        Object propvalue=property.getValue()== null?"":property.getValue().toString();
                        feature.attrs.put(propName, propvalue);
                    }
                    return feature;
                }
            };
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }


}
