/*
 * Stores uploaded multipart files and turns stored paths into download URLs, using MinioUtil when
 * ConfigConstant.FileConfig.type is "minio" and local disk plus a share endpoint otherwise. Local
 * uploads go into a fresh random folder under "temp" inside the configured upload directory. The
 * path it returns is relative to that directory and is the value that downloadUrl and
 * batchDownloadUrl expect later. Every public method catches any exception and rethrows a
 * RuntimeException that carries only the cause's message.
 */
package com.garralin.zbph.biz.supoort;

import cn.hutool.core.util.StrUtil;

import com.garralin.zbph.biz.constant.base.ConfigConstant;
import com.garralin.zbph.sys.service.RedisService;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * 文件上传通用类
 */
@Component
public class FileUploadUtil {

    @Autowired
    private MinioUtil minioUtil;

    @Autowired
    RedisService redisService;

    /**
     * 上传文件，不指定文件名
     * @return
     */
    public String upload(MultipartFile mfile) {
        // An empty name is blank to StrUtil.isBlank, so local storage falls back to the client's
        // original file name.
        return upload(mfile,"");
    }

    /**
     * 上传文件
     * @return
     */
    public String upload(MultipartFile mfile,String fileName) {
        String path=null;
        try {
            // The storage type is read on every call, so uploads and URL lookups follow whatever
            // the static config holds at that moment.
            if("minio".equals(ConfigConstant.FileConfig.type)){
                path = minioUtil.uploadFileWithFileName(mfile,fileName);
            }else{
                path = uploadFile(mfile,fileName);
            }
            // This normalises Windows separators, so a local result like "\temp\<uuid>\a.pdf" is
            // returned as "/temp/<uuid>/a.pdf".
            return path.replace("\\","/");
        } catch (Exception e) {
            // Exceptions of any kind end up here, including the IOException thrown for a name that
            // escapes its folder; only the message is kept.
            throw new RuntimeException("文件上传失败："+e.getMessage());
        }
    }

    /**
     * 获取文件
     * @param path
     * @return
     */
    public File getFile(String path){
        try {
            if("minio".equals(ConfigConstant.FileConfig.type)){
                //todo 实现该方法
            }else{
                return null;
            }
            return null;
        } catch (Exception e) {
            throw new RuntimeException("获取附件文件失败："+e.getMessage());
        }
    }

    /**
     *  获取下载地址
     * @param path
     * @return
     */
    public String downloadUrl(String path) {
        String url=null;
        try {
            if("minio".equals(ConfigConstant.FileConfig.type)){
                url = minioUtil.getUrl(path);
            }else{
                url = getUrl(path);
            }
            return url;
        } catch (Exception e) {
            throw new RuntimeException("获取文件地址失败："+e.getMessage());
        }
    }

    /**
     * 批量获取下载地址
     * @param map
     * @return
     */
    public Map<String,String> batchDownloadUrl(Map<String,String> map) {
        try {
            // Putting to a key that already exists only replaces its value, so a HashMap can be
            // updated while its entry set is iterated.
            for(Map.Entry<String,String> entry:map.entrySet()){
                String url=null;
                if("minio".equals(ConfigConstant.FileConfig.type)){
                    url = minioUtil.getUrl(entry.getValue());
                }else{
                    url = getUrl(entry.getValue());
                }
                // The caller's map is changed in place: each stored path is replaced by its URL,
                // and the same map object is returned.
                map.put(entry.getKey(),url);
            }
            return map;
        } catch (Exception e) {
            throw new RuntimeException("获取文件地址失败："+e.getMessage());
        }
    }


    private String uploadFile(MultipartFile mfile, String fileName) throws IOException {
        // 通过UUID生成唯一目录
        String relFolder =  File.separator + "temp"
                + File.separator + UUID.randomUUID();
        // For example, with uploadDir "/data" this gives "/data/temp/<uuid>", a folder unique to
        // this upload, so files with the same name never collide.
        String destDir = ConfigConstant.FileConfig.uploadDir + relFolder;
        new File(destDir).mkdirs();

        // 最终文件名
        if(StrUtil.isBlank(fileName)){
            fileName = mfile.getOriginalFilename();
        }

        String fileFullName = destDir + File.separator + fileName;
        File dest = new File(fileFullName);
        // A name such as "../../x.sh" resolves to a file outside destDir and is rejected before
        // any bytes are written.
        if (!isInsideDir(new File(destDir), dest)) {
            throw new IOException("非法文件名：" + fileName);
        }
        mfile.transferTo(dest);

        //返回相对uploadDir的文件相对路径
        return relFolder + File.separator + fileName;
    }

    private String getUrl(String path){
        // Plain concatenation with no separator added, so it relies on the stored path already
        // starting with one.
        return ConfigConstant.FileConfig.Share_Endpoint + path;
    }

    private boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Appending the separator stops a sibling such as "/data/temp/ab" from matching
        // "/data/temp/a". It also rejects a name that resolves to the folder itself.
        return filePath.startsWith(dirPath + File.separator);
    }

}
