/*
 * Unpacks zip or rar archives into a directory and then finds shapefile parts under it. The three
 * public search methods share seachFirst, which returns the absolute path of the first match or
 * null, so callers extract first and search the destination afterwards.
 */
package com.garralin.zbph.sys.support;

import cn.hutool.core.util.ZipUtil;
import com.github.junrar.Junrar;
import com.github.junrar.exception.RarException;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * 解压 zip / rar，并在解压目录中查找第一个 .shp / .prj / .cpg 文件
 */
public class FileUnZipRar {

    /** 解压 zip（无 UTF-8 标记的文件名按 GBK 解析） */
    public static void unZipFiles(String zipPath, String destDir) {
        // GBK is passed to Hutool for decoding entry names.
        ZipUtil.unzip(zipPath, destDir, Charset.forName("GBK"));
    }

    /** 解压 rar */
    public static void unRarFile(String rarPath, String destDir) {
        File dest = new File(destDir);
        // Created before extraction so that Junrar has an existing target directory.
        dest.mkdirs();
        try {
            Junrar.extract(new File(rarPath), dest);
        } catch (RarException e) {
            // Checked rar and I/O errors are rethrown as unchecked exceptions, so callers need no
            // throws clause.
            throw new IllegalStateException("rar解压失败：" + e.getMessage(), e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String seachFirstFileBySuffix(File dir) {
        return seachFirst(dir, ".shp");
    }

    public static String seachFirstPrjBySuffix(File dir) {
        return seachFirst(dir, ".prj");
    }

    public static String seachFirstCpgBySuffix(File dir) {
        return seachFirst(dir, ".cpg");
    }

    /** 深度优先查找第一个扩展名为 suffix 的文件，找不到返回 null */
    private static String seachFirst(File dir, String suffix) {
        // listFiles returns null for a missing path or a plain file, and both end the search with
        // null.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return null;
        }
        // Files at this level are checked before any subdirectory, so a shallower match wins; for
        // example, a/x.shp is found before a/sub/y.shp. The suffix test is case-insensitive, so
        // "ROAD.SHP" matches.
        for (File child : children) {
            if (child.isFile() && child.getName().toLowerCase(Locale.ROOT).endsWith(suffix)) {
                return child.getAbsolutePath();
            }
        }
        // Subdirectories are searched depth-first in listFiles order, which is not sorted, and the
        // first hit is returned.
        for (File child : children) {
            if (child.isDirectory()) {
                String found = seachFirst(child, suffix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
