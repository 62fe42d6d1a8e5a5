/*
 * Manages a tree of file and catalog records kept through FileRepository, along with the disk
 * files those records point to. Query methods turn filter strings into QuerySpecification objects.
 * Some of them first narrow the rows to those under a named level-1 entry, and some link the
 * results into parent-child trees in memory using pid and level. Uploads write bytes into a dated
 * folder below the uploadFile-dir system setting. deleteOne removes the rows first and then their
 * stored files. exportExcel streams a list of maps to the HTTP response as an xlsx download.
 */
package com.garralin.zbph.sys.service;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.poi.excel.BigExcelWriter;
import cn.hutool.poi.excel.ExcelUtil;
import cn.hutool.poi.excel.StyleSet;

import com.garralin.base.support.QueryParamUtil;
import com.garralin.base.support.QuerySpecification;
import com.garralin.zbph.sys.dao.FileRepository;
import com.garralin.zbph.sys.dao.SysConfigRepository;
import com.garralin.zbph.sys.domain.FileData;
import com.garralin.zbph.sys.domain.SysConfig;
import com.garralin.zbph.sys.domain.SysUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.StringUtils;
import org.apache.pdfbox.io.IOUtils;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * Every public method runs in a transaction that also rolls back on checked exceptions, so an
 * Exception thrown later in the same call undoes earlier saves or deletes.
 */
@Slf4j
@Transactional(rollbackFor = Exception.class)
@Service
public class FileService extends BaseService {
    @Value("${project.uploadDir}")
    protected String workDir;

    @Autowired
    SysConfigRepository sysConfigDao;

    @Autowired
    FileRepository fileDao;

    /**
     * start goes to PageRequest.of as the zero-based page number, not a row offset, and limit is
     * the page size.
     */
    public Page<FileData> queryByFilter(String filterParam, String sortParam, int start, int limit) throws Exception
    {
        Page<FileData> pager = fileDao.findAll(new QuerySpecification(filterParam),
                PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));
        return pager;
    }

    public List<FileData> queryByFilter(String filterParam, String sortParam) throws Exception {
        List<FileData> list = new ArrayList<>();
        list=fileDao.findAll(new QuerySpecification(filterParam),QueryParamUtil.parseSortParams(sortParam));
        return list;
    }
    /**
     * With a non-blank name, the method finds the level-1 entry of that name and returns only the
     * rows that queryAllDataById yields for its id; an unknown name gives an empty list, not the
     * unfiltered result.
     */
    public List<FileData> queryByFilter(String filterParam, String sortParam,String name) throws Exception {
        List<FileData> list = new ArrayList<>();
        if (StrUtil.isNotBlank(name)){
            FileData fileData = fileDao.findOne(new QuerySpecification<FileData>("Q_level_N_EQ=1;Q_name_S_EQ="+name)).orElse(null);
            if (ObjectUtil.isNotNull(fileData)&&ObjectUtil.isNotNull(fileData.getId())){
                list = queryAllDataById(fileData.getId(), filterParam, sortParam);
            }
        }else {
            list = fileDao.findAll(new QuerySpecification(filterParam),QueryParamUtil.parseSortParams(sortParam));
        }
        return  list;
    }

    public List<FileData> queryTreeByFilter(String filterParam, String sortParam)
    {
        List<FileData> results =  fileDao.findAll(new QuerySpecification(filterParam),QueryParamUtil.parseSortParams(sortParam));
        return constructCatalogTree(results);
    }

    /**
     * Uses the same name narrowing as the three-argument list query, then links the matching rows
     * into a tree.
     */
    public List<FileData> queryTreeByFilter(String filterParam, String sortParam,String name)
    {
        List<FileData> results = new ArrayList<>();
        if (StrUtil.isNotBlank(name)){
            FileData fileData = fileDao.findOne(new QuerySpecification<FileData>("Q_level_N_EQ=1;Q_name_S_EQ="+name)).orElse(null);
            if (ObjectUtil.isNotNull(fileData)&&ObjectUtil.isNotNull(fileData.getId())){
                results = queryAllDataById(fileData.getId(), filterParam, sortParam);
            }
        }else {
            results =  fileDao.findAll(new QuerySpecification(filterParam),QueryParamUtil.parseSortParams(sortParam));
        }
        return constructCatalogTree(results);
    }

    /**
     * Builds the tree in place. Rows are grouped by pid, and an empty pid or "-1" is not a parent.
     * Each group is sorted by FileData's natural order and set as the children of the row with
     * that id. Only rows at the smallest level present are returned. For levels 1, 2, 2 where both
     * level-2 rows point at the level-1 row, the result is that one row holding two sorted
     * children. Empty input gives an empty list.
     */
    private List<FileData> constructCatalogTree(List<FileData> catalogs){
        // Starts as a sentinel so the first row's level becomes the minimum.
        int minLevel = 999999;
        Map<String, List<FileData>> mapParam = new HashMap<>();
        for(FileData catalog : catalogs) {
            String key = catalog.getPid();
            if(!StringUtils.isEmpty(key) && !key.equals("-1")){
                if(mapParam.containsKey(key))
                    mapParam.get(key).add(catalog);
                else{
                    List<FileData> initCatalog = new ArrayList<>();
                    initCatalog.add(catalog);
                    mapParam.put(key, initCatalog);
                }
            }
            if(catalog.getLevel() < minLevel)
                minLevel = catalog.getLevel();
        }
        for(String key: mapParam.keySet()){
            List<FileData> myCatalogs = mapParam.get(key);
            Collections.sort(myCatalogs);
        }
        List<FileData> results = new ArrayList<>();
        // Children lists hold the same row objects, so nested levels link up whatever order the
        // rows arrive in. A row whose parent is absent from the input appears in the result only
        // if it sits at the smallest level.
        for(FileData catalog: catalogs) {
            String key = catalog.getId();
            if(!StringUtils.isEmpty(key) && mapParam.containsKey(key))
                catalog.setChildren(mapParam.get(key));
        }
        for(FileData catalog: catalogs) {
            if(catalog.getLevel() == minLevel)
                results.add(catalog);
        }
        return results;
    }

    /**
     * Builds the tree with constructFileTree, so children keep the order the query returned.
     */
    public List<FileData> queryAll(String filterParam) throws Exception {
        List<FileData> results =  fileDao.findAll(new QuerySpecification(filterParam));
        return constructFileTree(results);
    }

    /**
     * Same grouping and root selection as constructCatalogTree, but without sorting each children
     * list.
     */
    private List<FileData> constructFileTree(List<FileData> lists){
        int minLevel = 999999;
        Map<String, List<FileData>> mapParam = new HashMap<>();
        for(FileData file : lists) {
            String key = file.getPid();
            if(!StringUtils.isEmpty(key) && !key.equals("-1")){
                if(mapParam.containsKey(key))
                    mapParam.get(key).add(file);
                else{
                    List<FileData> initFile = new ArrayList<>();
                    initFile.add(file);
                    mapParam.put(key, initFile);
                }
            }
            if(file.getLevel() < minLevel)
                minLevel = file.getLevel();
        }
        List<FileData> results = new ArrayList<>();
        for(FileData file: lists) {
            String key = file.getId();
            if(!StringUtils.isEmpty(key) && mapParam.containsKey(key))
                file.setChildren(mapParam.get(key));
        }
        for(FileData file: lists) {
            if(file.getLevel() == minLevel)
                results.add(file);
        }
        return results;
    }
    /**
     * 增加文件
     */
    public FileData addFile(FileData fileData, SysUser user) throws Exception{

        // Only root entries (pid null or "-1") get a sort number: the current maximum plus one,
        // where a missing or non-positive maximum counts as 0, so the first root gets 1.
        if((ObjectUtil.isNull(fileData.getPid()))||"-1".equals(fileData.getPid())) {
            Integer maxSort = fileDao.queryMaxSortByParentId(fileData.getPid());
            if (ObjectUtil.isEmpty(maxSort)||maxSort<=0)
                maxSort = 0;
            fileData.setSort(maxSort + 1);
        }
        if(ObjectUtil.isNull(fileData.getName())){
            String message="名称不能为空";
            throw new Exception(message);
        }
        // The duplicate check always matches on name, and adds pid, level and filetype only when
        // each is set. Leaving one out widens the check, so a blank pid compares against names
        // under every parent.
        String filterParam="Q_name_S_EQ="+fileData.getName();
        if(StringUtils.isNotBlank(fileData.getPid())) {
            filterParam +=";Q_pid_S_EQ="+fileData.getPid();
        }
        if(ObjectUtil.isNotEmpty(fileData.getLevel())) {
            filterParam +=";Q_level_N_EQ="+fileData.getLevel();
        }

        if(ObjectUtil.isNotEmpty(fileData.getFiletype())) {
            filterParam +=";Q_filetype_N_EQ="+fileData.getFiletype();
        }
        long nameCount = fileDao.count(new QuerySpecification(filterParam));
        if(nameCount > 0){
            String message="同一级目录下名称不能重复，名称【" + fileData.getName() + "】已存在!";
            throw new Exception(message);
        }
        fileData.setUsername(user.getUsername());
        fileData.setUserid(user.getId());
        return  (FileData) fileDao.save(fileData);
    }

    /**
     * 删除文件
     */
    public void deleteOne(String id) throws Exception {

        // Collects the ids and both stored paths (absoluteurl and absoluteimgurl) of every row
        // queryFileDataByByParentId returns for id. A missing value becomes the string "null",
        // which the disk loop skips.
        List<FileData> mapList = fileDao.queryFileDataByByParentId(id);
        List<String> ids= new ArrayList<>();
        List<String> absoluteUrls= new ArrayList<>();
        for (FileData map :mapList){
            ids.add(ObjectUtil.isNotNull(map.getId())?map.getId():"null");
            absoluteUrls.add(ObjectUtil.isNotNull(map.getAbsoluteurl())?map.getAbsoluteurl():"null");
            absoluteUrls.add(ObjectUtil.isNotNull(map.getAbsoluteimgurl())?map.getAbsoluteimgurl():"null");
        }
        if (ObjectUtil.isNull(ids)){
            return;
        }
        // Rows are deleted before the disk files. The existence check below keeps deleteFile from
        // throwing for a file that is already gone, which would otherwise roll back the row
        // deletion.
        fileDao.deleteFileDataByIds(ids);
        if (ObjectUtil.isNotNull(absoluteUrls)){
            for (String absoluteurl:absoluteUrls ) {
                if (ObjectUtil.isNotNull(absoluteurl)&&!"null".equals(absoluteurl)&&new File(absoluteurl).exists()){
                    deleteFile(absoluteurl);
                }
            }

        }
    }

    /**
     * Optional.get throws NoSuchElementException when no row has this id; findOneImage behaves the
     * same way.
     */
    public FileData findOne(String id)
    {
        FileData ruleData = fileDao.findById(id).get();
        return ruleData;
    }

    public void saveFileData(FileData fileData)
    {
        fileDao.save(fileData);
    }
    /**
     * Throws for a null path or a missing file, and otherwise returns normally whatever
     * File.delete reports.
     */
    public void deleteFile(String absoluteurl) throws Exception {
        if (ObjectUtil.isNull(absoluteurl)){
            String message="文件不存在，请联系管理员!";
            throw new Exception(message);
        }
        File file =new File(absoluteurl);
        if (!file.exists()){
            String message="文件不存在，请联系管理员!";
            throw new Exception(message);
        }
        file.delete();
    }

    public long count(String filterParam) {
        return fileDao.count(new QuerySpecification(filterParam));
    }

    public FileData findOneImage(String id) {
        return fileDao.findById(id).get();
    }
    /**
     * Reads the whole file at the row's url, not absoluteurl, into memory. On any IOException,
     * including a missing file, it prints the stack trace and returns null, so callers must check
     * for null.
     */
    public byte[] getFile(FileData file) {
        byte[] fileStream=null ;
        try {
            String path = file.getUrl();
            File file1=new File(path);
            InputStream input = new FileInputStream(file1);
            try {
                fileStream= IOUtils.toByteArray(input);
            } finally {
                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileStream;
    }
    /**
     * Appends to filterParam a restriction to the ids queryIdsByParentId returns for id. One id
     * adds a ";Q_id_S_EQ=" clause, and several ids add a comma-separated ";Q_id_S_IN=" clause. No
     * ids gives an empty list without running a query.
     */
    public List<FileData> queryAllDataById(String id,String filterParam,String sortParam){
        List<FileData> fileDataList=new ArrayList<>();
        List<String> ids=fileDao.queryIdsByParentId(id);
        if (ids!=null&&ids.size()>0){
            StringBuffer stringBuffer=new StringBuffer();
            stringBuffer.append(filterParam);
            if (ids.size()==1){
                stringBuffer.append(";Q_id_S_EQ="+ids.get(0));
            }else if (ids.size()>1){
                for (int i=0;i<ids.size();i++){
                    if (i==0){
                        stringBuffer.append(";Q_id_S_IN="+ids.get(i));
                    }
                    stringBuffer.append(","+ids.get(i));
                }
            }
            fileDataList = fileDao.findAll(new QuerySpecification(stringBuffer.toString()), QueryParamUtil.parseSortParams(sortParam));
            return fileDataList;
        }
        return fileDataList;
    }

    /**
     * Paged form of the method above. When no ids come back it returns null instead of an empty
     * page, so callers must handle null.
     */
    public Page<FileData> queryAllDataById(String id,String filterParam,String sortParam, int start, int limit){
        List<String> ids=fileDao.queryIdsByParentId(id);
        if (ids!=null&&ids.size()>0){
            StringBuffer stringBuffer=new StringBuffer();
            stringBuffer.append(filterParam);
            if (ids.size()==1){
                stringBuffer.append(";Q_id_S_EQ="+ids.get(0));
            }else if (ids.size()>1){
                for (int i=0;i<ids.size();i++){
                    if (i==0){
                        stringBuffer.append(";Q_id_S_IN="+ids.get(i));
                    }
                    stringBuffer.append(","+ids.get(i));
                }
            }
            Page<FileData> file = fileDao.findAll(new QuerySpecification(stringBuffer.toString()),
                    PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));
            return file;
        }
        return null;
    }
    /**
     * 按键查询系统配置值
     */
    public String querySysConfig(String key) {
        // A missing config row and a blank value both give the empty string, never null.
        SysConfig config = sysConfigDao.queryByKey(key);
        if (config!=null&& !org.apache.commons.lang3.StringUtils.isBlank(config.getValue())){
            return config.getValue();
        }
        return "";
    }
    /**
     * 上传文件
     */
    public String uploadFile(MultipartFile file, FileData fileData) throws Exception {

        // The base name is fileData.getName() when set, otherwise the original filename before its
        // last dot; the extension keeps its dot. "report.pdf" gives "report" + ".pdf", a set name
        // "summary" gives "summary.pdf", and "README" gives "README" with no extension.
        String sourceFileName=file.getOriginalFilename();
        int dotIndex = sourceFileName.lastIndexOf(".");
        String uploadFileName = ObjectUtil.isNotNull(fileData.getName()) ? fileData.getName():(dotIndex >= 0 ? sourceFileName.substring(0,dotIndex) : sourceFileName);
        String uploadFileType = dotIndex >= 0 ? sourceFileName.substring(dotIndex) : "";
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        StringBuffer sysConfig=new StringBuffer();
        // The target is uploadFile-dir/fileResource/yyyy-MM-dd/name+ext. mkdir creates only one
        // level, so the configured base directory must already exist for the folders and the write
        // to succeed.
        sysConfig.append(querySysConfig("uploadFile-dir")+File.separator+"fileResource");
        File file1=new File(sysConfig.toString());
        if (!file1.exists()){
            file1.mkdir();
        }
        sysConfig.append(File.separator+sdf.format(new Date()));
        file1=new File(sysConfig.toString());
        if (!file1.exists()){
            file1.mkdir();
        }
        // Uploading the same name twice on one day overwrites the earlier file, because
        // FileOutputStream truncates an existing file.
        sysConfig.append(File.separator+uploadFileName+uploadFileType);
        String tempFileName= sysConfig.toString();
        //保存的文件对象
        File uploadFileSave=new File(tempFileName);
        // A name that resolves anywhere other than directly inside the dated folder is rejected
        // before any bytes are written. This covers a name containing a path separator or "..".
        if (!isDirectChild(file1, uploadFileSave)){
            String message="文件名称不合法!";
            throw new Exception(message);
        }
        //数据区
        InputStream in= file.getInputStream();
        //文件区
        FileOutputStream out=new FileOutputStream(uploadFileSave);
        int len ;
        // Copies in 1 MB chunks. On failure the partial file is closed and deleted before the
        // exception is rethrown, and the finally block then closes both streams.
        try{
            byte[] buffer =new byte[1024*1024];
            while((len=in.read(buffer))>0)
            {
                out.write(buffer,0,len);
            }
        }catch(Exception e){
            e.printStackTrace();
            out.close();
            uploadFileSave.delete();
            throw e;
        }
        finally {          // 关闭文件流
            in.close();
            out.close();
        }
        // Returns the absolute path of the written file, not a path relative to the upload
        // directory.
        return uploadFileSave.getAbsolutePath();
    }
    /**
     * 上传文件
     */
    public String uploadFile(MultipartFile file, String fileName) throws Exception {

        String sourceFileName=file.getOriginalFilename();
        // A non-null fileName replaces the base name, and the original extension is still kept.
        String uploadFileName = ObjectUtil.isNotNull(fileName)
                ? fileName
                :sourceFileName.substring(0,sourceFileName.lastIndexOf("."));
        // The original filename needs a dot: with none, lastIndexOf gives -1 and substring throws
        // StringIndexOutOfBoundsException, unlike the FileData overload.
        String uploadFileType = sourceFileName.substring(sourceFileName.lastIndexOf("."));
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        StringBuffer sysConfig=new StringBuffer();
        sysConfig.append(querySysConfig("uploadFile-dir")+File.separator+"fileResource");
        File file1=new File(sysConfig.toString());
        if (!file1.exists()){
            file1.mkdir();
        }
        sysConfig.append(File.separator+sdf.format(new Date()));
        file1=new File(sysConfig.toString());
        if (!file1.exists()){
            file1.mkdir();
        }
        sysConfig.append(File.separator+uploadFileName+uploadFileType);
        String tempFileName= sysConfig.toString();
        //保存的文件对象
        File uploadFileSave=new File(tempFileName);
        if (!isDirectChild(file1, uploadFileSave)){
            String message="文件名称不合法!";
            throw new Exception(message);
        }
        //数据区
        InputStream in= file.getInputStream();
        //文件区
        OutputStream out;
        // If the output file cannot be opened, the input stream is closed before rethrowing.
        try {
            out=new FileOutputStream(uploadFileSave);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        int len ;
        try{
            byte[] buffer =new byte[1024*1024];
            while((len=in.read(buffer))>0)
            {
                out.write(buffer,0,len);
            }
        }catch(Exception e){
            e.printStackTrace();
            out.close();
            uploadFileSave.delete();
            throw e;
        }
        finally {          // 关闭文件流
            in.close();
            out.close();
        }
        return uploadFileSave.getAbsolutePath();
    }
    /**
     * Canonical paths resolve "." and ".." segments and symbolic links before the compare. A name
     * like "../x" in the dated folder becomes fileResource/x, whose parent is not the dated
     * folder, so the check fails. A target with no parent returns false.
     */
    private static boolean isDirectChild(File dir, File target) throws IOException {
        File parent = target.getCanonicalFile().getParentFile();
        return parent != null && parent.equals(dir.getCanonicalFile());
    }

    /**
     * Throws IllegalAccessException when mapList is null or empty. templateTitleArray holds the
     * map keys, and templateNameArray holds the header text at the same index, so the second array
     * must be at least as long as the first.
     */
    public void exportExcel(HttpServletResponse response, List<Map<String, Object>> mapList,String[] templateTitleArray,String[] templateNameArray) throws Exception{

        if (mapList!=null&&mapList.size()>0){
            // The big writer streams rows through POI's SXSSF workbook, so long lists are not held
            // in full in memory.
            BigExcelWriter bigWriter = ExcelUtil.getBigWriter();
            for (int i=0;i<templateTitleArray.length;i++) {
                bigWriter.addHeaderAlias(templateTitleArray[i],templateNameArray[i]);
            }

            //获取或创建样式对象
            final StyleSet style = bigWriter.getStyleSet();

            // 获取头样式对象
            CellStyle headCellStyle = style.getHeadCellStyle();

            // 创建字体
            Font font = bigWriter.createFont();
            // 设置为加粗
            font.setBold(true);
            // 设置字体大小
            font.setFontHeightInPoints((short)12);
            headCellStyle.setFont(font);

            //设置默认列宽
            bigWriter.setColumnWidth(-1,20);
            //设置默认行高
            bigWriter.setDefaultRowHeight(20);
            // The first row is this title, merged across one column per templateTitleArray entry.
            // The row count is appended only to the download name, after writing: 25 rows give
            // "在线查询导出结果：25条.xlsx", URL-encoded in the header.
            String fileName="在线查询导出结果";
            //合并单元格后的标题行，使用默认标题样式
            bigWriter.merge(templateTitleArray.length-1, fileName);
            // Only keys that have an alias become columns; other map entries are left out of the
            // sheet.
            bigWriter.setOnlyAlias(true);
            //一次性写出内容，使用默认样式，强制输出标题
            bigWriter.write(mapList, true);
            fileName+="："+mapList.size()+"条";
            //response为HttpServletResponse对象
            ServletOutputStream out=null;
            try {
                response.setContentType("application/vnd.ms-excel;charset=utf-8");
                response.setHeader("Content-Disposition", "attachment;Filename=" + URLEncoder.encode(fileName, "UTF-8") + ".xlsx");
                response.setHeader("Content-Transfer-Encoding", "binary");
                out = response.getOutputStream();
                // flush with true writes the workbook and closes the response stream; the finally
                // block closes the writer and the stream regardless.
                bigWriter.flush(out, true);
                System.out.println("导出成功");
            } catch (Exception e) {
                log.error(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss") + "######导出，Excel异常：" + e.getMessage());
                String errMsg = StrUtil.nullToEmpty(e.getMessage());
                // Failures are rethrown as IllegalAccessException, and a non-empty message loses
                // its final character before being wrapped.
                throw new IllegalAccessException("######导出，Excel异常：" + (errMsg.isEmpty() ? errMsg : errMsg.substring(0, errMsg.length()-1)));
            } finally {
                bigWriter.close();
                IoUtil.close(out);
            }
        }else {
            log.error(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss") + "导出的数据为空，请联系管理官！");
            throw new IllegalAccessException("导出的数据为空，请联系管理官！");
        }
    }
}
