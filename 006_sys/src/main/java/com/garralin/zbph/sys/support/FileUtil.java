/*
 * Reads a whole file into a byte array.
 */
package com.garralin.zbph.sys.support;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * 文件读取
 */
public class FileUtil {

    public static byte[] fileConvertToByteArray(File file) throws IOException {
        // Loads the entire file into memory in one array and lets any IOException propagate.
        return Files.readAllBytes(file.toPath());
    }
}
