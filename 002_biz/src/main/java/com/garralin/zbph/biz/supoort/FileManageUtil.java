/*
 * Static file helpers for storing uploads, streaming downloads, forced deletion, zipping,
 * unzipping and content-type lookup. Spring creates the component once to inject project.uploadDir
 * into the static uploadDir. saveFile and zip(String, List) build their paths on uploadDir, so
 * they depend on that bean existing first; the other methods take full paths. Failures in
 * saveFile, downloadFile, deleteForceFile, createFiles and unZip are rethrown as RuntimeException
 * carrying a Chinese prefix and only the cause's message.
 */
package com.garralin.zbph.biz.supoort;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ZipUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.system.ApplicationHome;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

@Component
public class FileManageUtil {

    /**
     * Null until Spring calls the setter below; read by saveFile and zip(String, List).
     */
    public static String uploadDir;

    /**
     * Setter injection on an instance method is what lets a Spring value reach this static field.
     */
    @Value("${project.uploadDir:''}")
    public void setStaticProperty(String uploadDir){
        FileManageUtil.uploadDir= uploadDir;
    }

    /**
     * Stores the upload under uploadDir/type/yyyy-MM-dd/ with the current millis inserted before
     * every '.'. For example, 'map.zip' becomes 'map-<millis>.zip' and 'a.b.zip' becomes
     * 'a-<millis>.b-<millis>.zip', while a name with no dot gets '-<millis>' appended.
     * FileUtil.getName drops any directory part of the client's name; the full stored path is
     * returned.
     */
    public static String saveFile(MultipartFile multipartFile, String type) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String name = FileUtil.getName(multipartFile.getOriginalFilename());
            name = name.contains(".") ? name.replace(".", "-" + DateTime.now().getTime() +".") : name + "-" + DateTime.now().getTime();
            String path = File.separator+type + File.separator + sdf.format(new Date()) + File.separator + name;
            // 设置要保存的文件路径
            String filePath = uploadDir+path;
            File file = new File(filePath);
            InputStream inputStream = multipartFile.getInputStream();
            if( !FileUtil.exist(file) ){
                file = FileUtil.file(filePath);
            }
            FileUtil.writeFromStream(inputStream, file);
            return filePath;
        } catch (Exception e) {
            throw new RuntimeException("文件处理失败："+e.getMessage());
        }
    }

    /**
     * Reads the whole file into one buffer sized by available() and writes it in one go, so the
     * file is held fully in memory. The name in Content-Disposition is URL-encoded and the content
     * type comes from getContentType. Streams are closed in finally, where a close failure is
     * itself wrapped in a RuntimeException.
     */
    public static void downloadFile(String filePath, HttpServletResponse response) {

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // 构造输入流
            File file = new File(filePath);
            String fileName = file.getName();
            FileInputStream fileInputStream = new FileInputStream(file);
            inputStream = new BufferedInputStream(fileInputStream);
            // 读取文件字节流
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            // 文件下载 并制定为附件下载
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName,"UTF-8"));
            response.setHeader("Content-Length", "" + file.length());
            response.setCharacterEncoding("UTF-8");
            response.setContentType(FileManageUtil.getContentType(fileName));
            outputStream = new BufferedOutputStream(response.getOutputStream());
            outputStream.write(buffer);
            outputStream.flush();
        } catch(Exception e){
            throw new RuntimeException("文件下载异常："+e.getMessage());
        } finally {
            try {
                // 关闭流
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Tries File.delete on the path first; when that fails, e.g. for a non-empty directory, it
     * recursively deletes the path with its extension removed. The extension is stripped only if
     * the last '.' follows the last separator: '/up/a.zip' gives '/up/a', while '/up/v1.2/data'
     * keeps the full path.
     */
    public static void deleteForceFile(String path) {
        try {
            int index = path.lastIndexOf(".");
            String dir = index > Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) ? path.substring(0, index) : path;
            File file = new File(path);
            //先删除文件，如果删除失败再考虑文件夹删除
            boolean delete = file.delete();
            if(!delete){
                deleteDirectory(new File(dir));
            }
        } catch (Exception e) {
            throw new RuntimeException("【"+path+"】文件删除失败！"+e.getMessage());
        }
    }

    public static void createFiles(InputStream is, String path){
        try{
            // Replaces any existing file at path; Files.copy does not close is, so the caller
            // still owns it.
            Files.copy(is, Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
        }catch (Exception e){
            throw new RuntimeException("文件流写入失败："+e.getMessage());
        }
    }

    /**
     * Names the archive zipPath/fileName-<random UUID>.zip so that repeated exports with the same
     * fileName don't collide, then zips without the source directory names.
     */
    public static String zip(String fileName, String zipPath, List<String> filePath) {
        zipPath = zipPath + File.separator + fileName + "-" +  UUID.randomUUID() + ".zip";
        return zip(zipPath, filePath,false);
    }

    /**
     * Places the archive under uploadDir/zip/yyyyMMdd/ with the same UUID naming, so it relies on
     * uploadDir having been injected.
     */
    public static String zip(String fileName, List<String> filePath) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String path = uploadDir + File.separator +"zip"+ File.separator + sdf.format(new Date()) + File.separator + fileName + "-" +  UUID.randomUUID() + ".zip";
        return zip(path, filePath,false);
    }

    /**
     * Passes every path as a source to hutool ZipUtil; withSrcDir decides whether a directory
     * source keeps its own name as the top entry folder. Returns zipPath unchanged.
     */
    public static String zip(String zipPath, List<String> filePath, boolean withSrcDir) {
        List<File> list = new ArrayList<>();
        for (String file : filePath) {
            list.add(new File(file));
        }
        ZipUtil.zip(new File(zipPath), withSrcDir, list.toArray(new File[list.size()]));
        return zipPath;
    }

    /**
     * Copies the stream to user.dir/name.zip, extracts it into user.dir/name and returns that
     * directory path. The stream is closed after a successful copy, and the temporary zip is
     * deleted in finally even when extraction fails.
     */
    public static String unZip(InputStream is, String name) {
        String filePath = System.getProperty("user.dir")+File.separator+name+".zip";
        String fileDir = System.getProperty("user.dir")+File.separator+name;
        File zipFile = new File(filePath);
        try {
            try (OutputStream out = new FileOutputStream(zipFile)) {
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                out.flush();
                is.close();
            }
            ZipUtil.unzip(filePath, fileDir);
            return fileDir;
        } catch (Exception e) {
            throw new RuntimeException("请求文件解析失败："+e.getMessage());
        } finally {
            FileUtil.del(zipFile);
        }

    }

    /**
     * Removes children before their directory because File.delete fails on non-empty directories;
     * only the top directory's result is returned.
     */
    private static boolean deleteDirectory(File directory) {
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
     * Maps the text after the last '.' to a MIME type and matches lowercase suffixes only, so
     * 'A.PDF' falls to application/octet-stream. With no '.', lastIndexOf gives -1, the index
     * becomes 0 and the whole name is the suffix, so a file named just 'zip' maps to
     * application/zip.
     */
    public static String getContentType(String fileName) {
        int index = fileName.lastIndexOf(".");
        index = index +1;
        String fix = fileName.substring(index);
        switch (fix){
            case "txt":
                return "text/plain";
            case "pdf":
                return "application/pdf";
            case "png":
                return "image/png";
            case "jpeg":
            case "jpg":
                return "image/jpeg";
            case "xlsx":
            case "xls":
                return "application/vnd.ms-excel";
            case "docx":
            case "doc":
                return "application/msword";
            case "pptx":
            case "ppt":
                return "application/vnd.ms-powerpoint";
            case "rar":
                return "application/x-rar-compressed";
            case "zip":
                return "application/zip";
            default:
                return "application/octet-stream";
        }
    }

    public static String getTempPath (){
        // Returns the folder that holds the location ApplicationHome reports as this class's
        // source, such as the directory containing the running jar.
        ApplicationHome applicationHome = new ApplicationHome(FileManageUtil.class);
        return applicationHome.getSource().getParentFile().toString();
    }
    /**
     * 读取大文件到字节数组
     */
    public static byte[] readLargeFileToByteArray(String filePath) throws IOException {
        // Copies the file in 1 KB chunks into a growing ByteArrayOutputStream, so the result still
        // holds the whole file in memory; IOException propagates to the caller.
        File file = new File(filePath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        try (FileInputStream fis = new FileInputStream(file)) {
            while ((len = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
        }
        return baos.toByteArray();
    }


}
