/*
 * Stores files in the MinIO bucket set in ConfigConstant.FileConfig and builds URLs to read them
 * back. The client is created lazily on first use and cached in a static field. Every upload
 * overload builds a dated object key and ends in uploadFile(MultipartFile, String, String), which
 * returns that key rather than a URL. getUrl later turns a stored key into either a presigned link
 * for private buckets or a plain endpoint/bucket/key address.
 */
package com.garralin.zbph.biz.supoort;

import cn.hutool.core.util.StrUtil;

import com.garralin.zbph.biz.constant.base.ConfigConstant;

import io.minio.MinioClient;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Date;

import okhttp3.OkHttpClient;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

@Component
public class MinioUtil {

    /**
     * Static cache shared by all instances; createClient returns it once set.
     */
    public static MinioClient minioClient = null;

    private MinioClient createClient() {
        if (minioClient != null) {
            return minioClient;
        }

        try {

            // HTTPS endpoints use the constructor that takes an explicit OkHttpClient with the
            // secure flag set to true; plain HTTP uses the three-argument constructor.
            if (ConfigConstant.FileConfig.Minio_Api.startsWith("https")) {
                // 使用默认的证书链与主机名校验
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                OkHttpClient okHttpClient = builder.build();
                minioClient = new MinioClient(ConfigConstant.FileConfig.Minio_Api, 0, ConfigConstant.FileConfig.Minio_Key, ConfigConstant.FileConfig.Minio_Secret, null, true, okHttpClient);
            } else {
                minioClient = new MinioClient(ConfigConstant.FileConfig.Minio_Api, ConfigConstant.FileConfig.Minio_Key, ConfigConstant.FileConfig.Minio_Secret);
            }

        } catch (Exception e) {
            // Any construction error surfaces as a RuntimeException whose message contains the
            // original exception's text.
            throw new RuntimeException("Minio连接失败，" + e);
        }
        return minioClient;
    }

    /**
     * Wraps a local File as a MultipartFile so it can reuse the multipart upload path. With a
     * 16-byte threshold and a null repository, content beyond 16 bytes goes to a temporary file in
     * the default temp directory.
     */
    public String uploadFile(File file, String type) {
        DiskFileItemFactory factory = new DiskFileItemFactory(16, null);
        FileItem fileItem = factory.createItem(file.getName(), "multipart/form-data", true, file.getName());
        // 将文件内容写入 FileItem
        try (OutputStream os = fileItem.getOutputStream()) {
            Files.copy(file.toPath(), os);
        } catch (IOException e) {
            throw new RuntimeException("读取文件失败, " + e);
        }
        MultipartFile multipartFile = new CommonsMultipartFile(fileItem);

        // CommonsMultipartFile reports the item name, which is file.getName(), as the original
        // filename.
        String file_name = multipartFile.getOriginalFilename();
        String savePath = getSavePath(file_name, type);
        return uploadFile(multipartFile, type, savePath);
    }

    /**
     * A blank fileName falls back to the upload's own name; with no type, the key lands under
     * "default/".
     */
    public String uploadFileWithFileName(MultipartFile multipartFile, String fileName) {
        if (StrUtil.isBlank(fileName)) {
            fileName = multipartFile.getOriginalFilename();
        }
        String savePath = getSavePath(fileName, null);
        return uploadFile(multipartFile, null, savePath);
    }

    public String uploadFile(MultipartFile multipartFile) {

        String file_name = multipartFile.getOriginalFilename();
        String savePath = getSavePath(file_name, null);
        return uploadFile(multipartFile, null, savePath);
    }

    public String uploadFile(MultipartFile multipartFile, String type) {

        String file_name = multipartFile.getOriginalFilename();
        String savePath = getSavePath(file_name, type);
        return uploadFile(multipartFile, type, savePath);
    }

    public String uploadFile(MultipartFile multipartFile, String type, String savePath) {
        try {
            MinioClient client = createClient();
            // The content type is derived from the original filename, not from savePath, so a
            // custom name does not change it.
            client.putObject(ConfigConstant.FileConfig.Minio_Bucket, savePath, multipartFile.getInputStream(), multipartFile.getSize(), null, null, FileManageUtil.getContentType(multipartFile.getOriginalFilename()));
        } catch (Exception e) {
            throw new RuntimeException("minio对象存储文件上传失败, " + e);
        }
        return savePath;
    }





    public String getUrl(String  path) {

        // 去除路径首尾的斜杠
        String formattedPath = normalizePath(path);
        // endponit holds the normalized bucket name, not an endpoint.
        String endponit = normalizePath(ConfigConstant.FileConfig.Minio_Bucket);
        if (ConfigConstant.FileConfig.Minio_isPrivate) {
            MinioClient client = createClient();

            try {
                //设置minio的预签名链接
                String url = (client.presignedGetObject(endponit, formattedPath, ConfigConstant.FileConfig.Minio_Expires));
                // 将内网地址替换为外网访问地址
                return url.replace(ConfigConstant.FileConfig.Minio_Api, ConfigConstant.FileConfig.Minio_Endpoint);
            } catch (Exception e) {
                throw new RuntimeException("获取临时访问地址失败！");
            }
        }else {
            String formattedEndpoint = normalizePath(ConfigConstant.FileConfig.Minio_Endpoint);
            return formattedEndpoint+"/"+endponit+"/"+formattedPath;
        }


    }

    /**
     * Strips all leading and trailing slashes, e.g. "//a/b//" becomes "a/b"; null or empty input
     * yields "".
     */
    private String normalizePath(String endpoint) {
        if (endpoint == null || endpoint.isEmpty()) {
            return "";
        }
        while (endpoint.startsWith("/")) {
            endpoint = endpoint.substring(1);
        }
        while (endpoint.endsWith("/")) {
            endpoint = endpoint.substring(0, endpoint.length() - 1);
        }
        return endpoint;
    }


    /**
     * The key layout is prefix/type-or-"default"/yyyyMMdd/millis/fileName, e.g.
     * "files/img/<yyyyMMdd>/<millis>/a.png". The millisecond folder separates same-named uploads.
     */
    private String getSavePath(String fileName, String type) {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        String path = simpleDateFormat.format(new Date());
        // The millis come from local time read as UTC+8, so they match true epoch milliseconds
        // only when the JVM zone is UTC+8.
        return ConfigConstant.FileConfig.Minio_Prefix + "/" + (org.apache.commons.lang3.StringUtils.isNotBlank(type) ? (type + "/") : "default/") + path + "/" + LocalDateTime.now().toInstant(ZoneOffset.of("+8")).toEpochMilli() + "/" + fileName;
    }
}
