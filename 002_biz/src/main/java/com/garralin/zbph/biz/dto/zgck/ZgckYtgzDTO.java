/*
 * Pairs a finished project name with its sheet number and download address.
 */
package com.garralin.zbph.biz.dto.zgck;

import lombok.Data;

/**
 * 已完成的占用出库项目及其确认单下载地址
 */
@Data
public class ZgckYtgzDTO {
    private String xmmc;
    private String bcgdqrdbh;            // 补充耕地确认单编号
    private String ggqrdurl;             // 确认单下载地址
}
