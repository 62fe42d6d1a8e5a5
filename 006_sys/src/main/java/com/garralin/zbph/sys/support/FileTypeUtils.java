/*
 * Decides whether a file name has a video extension by looking it up in a fixed set of lower-case
 * extensions.
 */
package com.garralin.zbph.sys.support;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 按扩展名判断文件类型
 */
public class FileTypeUtils {

    private static final Set<String> VIDEO = new HashSet<>(Arrays.asList(
            "mp4", "avi", "mov", "wmv", "flv", "mkv", "rm", "rmvb", "3gp", "mpeg", "mpg", "m4v", "webm", "asf", "vob"));

    public static boolean isVedioFile(String fileName) {
        // A null name or a name without a dot has no extension to test.
        if (fileName == null || fileName.lastIndexOf('.') < 0) {
            return false;
        }
        // Takes the text after the last dot and lower-cases it in the ROOT locale. For example,
        // "clip.MP4" gives "mp4" and true, and "a.tar.gz" gives "gz" and false. A name ending in a
        // dot gives an empty extension and false.
        return VIDEO.contains(fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
    }
}
