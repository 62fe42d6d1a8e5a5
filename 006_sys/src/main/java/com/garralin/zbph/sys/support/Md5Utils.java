/*
 * Computes MD5 digests as lower-case hex: of a string in a named charset, as its 16-character
 * middle slice, and of a file read in 8 KB blocks. Each call gets its own MessageDigest from
 * md5(), so no digest state is shared between calls or threads.
 */
package com.garralin.zbph.sys.support;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要（32 位、16 位小写十六进制，文件摘要）
 */
public class Md5Utils {

    /**
     * MD5 is a required JDK algorithm, so the checked exception is wrapped instead of declared.
     */
    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff keeps negative bytes unsigned, so byte -1 prints as "ff" and not
            // as a sign-extended value; %02x pads 10 to "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** 32 位 MD5 */
    public static String getMD5Str(String str, String charset) {
        return hex(md5().digest(str.getBytes(Charset.forName(charset))));
    }

    /** 16 位 MD5（32 位结果的第 9 至 24 位） */
    public static String getMD5Str16(String str, String charset) {
        return getMD5Str(str, charset).substring(8, 24);
    }

    /** 文件的 32 位 MD5 */
    public static String getFileMd5Str(File file) throws IOException {
        MessageDigest digest = md5();
        try (InputStream in = Files.newInputStream(file.toPath())) {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of stream and, with a non-empty buffer, blocks until at least
            // one byte is available, so the loop ends only at end of file.
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
        }
        return hex(digest.digest());
    }
}
