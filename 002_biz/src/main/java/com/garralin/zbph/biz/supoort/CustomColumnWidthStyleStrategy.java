/*
 * EasyExcel column-width strategy. It sets each column's width from the byte length of its first
 * header name, with a lower and an upper bound. Data cells never change widths.
 */
package com.garralin.zbph.biz.supoort;

import com.alibaba.excel.metadata.CellData;
import com.alibaba.excel.metadata.Head;
import com.alibaba.excel.write.metadata.holder.WriteSheetHolder;
import com.alibaba.excel.write.style.column.AbstractColumnWidthStyleStrategy;

import java.util.List;

import org.apache.poi.ss.usermodel.Cell;

public class CustomColumnWidthStyleStrategy extends AbstractColumnWidthStyleStrategy {

    /**
     * 设置列宽
     * @param writeSheetHolder
     * @param cellDataList
     * @param cell
     * @param head
     * @param relativeRowIndex
     * @param isHead
     */
    @Override
    protected void setColumnWidth(WriteSheetHolder writeSheetHolder, List<CellData> cellDataList, Cell cell, Head head,
                                  Integer relativeRowIndex, Boolean isHead) {
        // Sheet widths are in 1/256 of a character, so 6400 is 25 characters.
        int minWidth = 6400;
        if (isHead) {
            // 第一行的头
            String headName = head.getHeadNameList().get(0);
            // 按照文字长度设置列宽
            int width = Math.max(headName.getBytes().length * 256, minWidth);
            // 最大255为字符长度，超过为会默认为255
            writeSheetHolder.getSheet().setColumnWidth(cell.getColumnIndex(), Math.min(width, 255 * 256));
        }
    }
}
