/*
 * Holds the string keys that identify the storage libraries for files, such as the plan, audit
 * attachment, formal and temporary libraries.
 */
package com.garralin.zbph.biz.constant.sys;

public class FileConstant {
    // 计划库
    public static final String FILE_JHK = "JHK1";
    // 审核附件库
    public static final String FILE_SHFJ = "SHFJ";
    // 正式库
    public static final String FILE_FHK = "FHK1";
    // 临时库
    public static final String FILE_LSK = "LSK1";

    /**
     * The three entries below have no suffix digit, unlike the library keys above.
     */
    public static final String FILE_RCJG = "RCJG";

    public static final String FILE_CGB = "ZBGL-CGB";

    public static final String FILE_RCJG_CGB = "RCJG-CGB";

}
