/*
 * Recursive directory helpers: copying a tree, deleting a file or tree, and collecting files with
 * an exact name. copyDir uses NIO and throws IOException, while delFile and findFiles use
 * java.io.File listings and signal nothing beyond their return value or result list.
 */
package com.garralin.zbph.sys.support;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Stream;

/**
 * 目录复制、删除与按名称查找文件
 */
public class FileUtils2 {

    /**
     * 把 srcDir 下的全部内容复制到 destDir（不存在则创建）
     */
    public static void copyDir(String srcDir, String destDir) throws IOException {
        Path src = Paths.get(srcDir);
        Path dest = Paths.get(destDir);
        try (Stream<Path> paths = Files.walk(src)) {
            // Files.walk yields src itself first. Its relative path is empty, so it maps to dest,
            // which is created before any child.
            for (Path p : (Iterable<Path>) paths::iterator) {
                // Resolving the relative path as a String lets it join dest even when src and dest
                // come from different file system providers.
                Path target = dest.resolve(src.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    // Creates any missing parent directories before copying; existing targets are
                    // overwritten.
                    Files.createDirectories(target.getParent());
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * 删除文件或目录（含其下全部内容）
     */
    public static boolean delFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles is null for a plain file, so the recursion stops at files.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delFile(child);
            }
        }
        // Only the top-level delete result is returned. If a child could not be removed, the
        // directory stays non-empty and this returns false.
        return file.delete();
    }

    /**
     * 在 baseDir 及其子目录中查找名为 fileName 的文件，加入 result
     */
    public static void findFiles(String baseDir, String fileName, List<File> result) {
        // A missing or unreadable base directory adds nothing.
        File[] children = new File(baseDir).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                findFiles(child.getPath(), fileName, result);
            } else if (child.getName().equals(fileName)) {
                result.add(child);
            }
        }
    }
}
