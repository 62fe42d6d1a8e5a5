/*
 * One failed validation record from a parcel import, written as an EasyExcel row whose column
 * headers come from the @ExcelProperty values.
 */
package com.garralin.zbph.biz.dto.xfstbrk;

import com.alibaba.excel.annotation.ExcelProperty;

import lombok.Data;

/**
 * 图斑入库数据校验不通过的记录（任务日志）
 */
@Data
public class TbrkInputDataCheckValidInfo {
    @ExcelProperty("时间")
    private String date;
    @ExcelProperty("操作人")
    private String user;
    @ExcelProperty("标识码")
    private String bsm;
    @ExcelProperty("图斑编号")
    private String tbbh;
    @ExcelProperty("问题描述")
    private String msg;
}
