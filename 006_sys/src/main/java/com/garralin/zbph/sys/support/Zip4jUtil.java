/*
 * Zips a file or a directory with zip4j into a sibling archive named after the source with .zip
 * appended, and returns that archive's path. A non-empty password turns on ZIP_STANDARD encryption
 * for every added entry. zip4j failures come out as IllegalStateException, and other I/O errors as
 * UncheckedIOException.
 */
package com.garralin.zbph.sys.support;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * 用 zip4j 压缩文件或目录
 */
public class Zip4jUtil {

    /**
     * 把 src（文件或目录）压缩为同级的 src.zip；isCreateDir 为 true 时压缩包内保留目录本身，
     * password 非空时加密。返回压缩包路径。
     */
    public static String zip(String src, boolean isCreateDir, String password) {
        File srcFile = new File(src);
        // Trailing slashes or backslashes are stripped before .zip is appended, so the archive
        // lands beside the source rather than inside it.
        String zipPath = srcFile.getAbsolutePath().replaceAll("[/\\\\]+$", "") + ".zip";
        ZipParameters parameters = new ZipParameters();
        char[] pwd = null;
        if (password != null && !password.isEmpty()) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
            pwd = password.toCharArray();
        }
        // pwd stays null when there is no password; try-with-resources closes the ZipFile even
        // when adding fails.
        try (ZipFile zipFile = new ZipFile(zipPath, pwd)) {
            if (srcFile.isDirectory()) {
                if (isCreateDir) {
                    zipFile.addFolder(srcFile, parameters);
                } else {
                    // Without isCreateDir each top-level child is added on its own, so the archive
                    // has no enclosing folder; listFiles gives null on an I/O error, and then
                    // nothing is added.
                    File[] children = srcFile.listFiles();
                    if (children != null) {
                        for (File child : children) {
                            if (child.isDirectory()) {
                                zipFile.addFolder(child, parameters);
                            } else {
                                zipFile.addFile(child, parameters);
                            }
                        }
                    }
                }
            } else {
                zipFile.addFile(srcFile, parameters);
            }
        } catch (ZipException e) {
            // In zip4j ZipException extends IOException, so it has to be caught before the broader
            // IOException handler.
            throw new IllegalStateException("压缩失败：" + e.getMessage(), e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return zipPath;
    }
}
