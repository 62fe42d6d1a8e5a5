/*
 * Creates scratch locations under uploadDir/cache/yyyy-MM-dd/<random UUID>, using a fresh UUID
 * directory on every call.
 */
package com.garralin.zbph.biz.supoort;

import java.io.File;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class TempFileUtil {
    @Value("${project.uploadDir}")
    protected String uploadDir;

    /**
     * 获得临时目录
     */
    public File getTempDir(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String uuid = UUID.randomUUID().toString();
        String tempFileName = uploadDir + File.separator + "cache"
                + File.separator + sdf.format(new Date()) + File.separator + uuid;
        File tempFile = new File(tempFileName);
        tempFile.mkdirs();
        return tempFile;
    }

    /**
     * The name is resolved inside the new directory and normalized. A name that escapes it, such
     * as ../a.txt, throws IllegalArgumentException, while sub/a.txt is accepted. Only the parent
     * directories are created, not the file itself.
     */
    public File getTempFile(String fileName){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String uuid = UUID.randomUUID().toString();
        String tempDirName = uploadDir + File.separator + "cache"
                + File.separator + sdf.format(new Date()) + File.separator + uuid;
        String tempFileName = tempDirName + File.separator + fileName;
        File tempFile = new File(tempFileName);
        Path dirPath = new File(tempDirName).toPath().toAbsolutePath().normalize();
        Path filePath = tempFile.toPath().toAbsolutePath().normalize();
        if (!filePath.startsWith(dirPath)) {
            throw new IllegalArgumentException("Invalid file name: " + fileName);
        }
        tempFile.getParentFile().mkdirs();
        return tempFile;
    }
}
