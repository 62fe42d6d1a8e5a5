/*
 * One text segment for a Word placeholder, with a target width and an optional POI underline
 * style. fillLength is primitive, so a builder that omits it yields 0.
 */
package com.garralin.zbph.biz.dto.base;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.poi.xwpf.usermodel.UnderlinePatterns;

/**
 * Word 中填写的一段文字：不足 fillLength 个字符时两侧以空格补齐，可加下划线
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class WordValDTO {

    private String value;

    //填写长度（字符数），0 表示按原文填写
    private int fillLength;

    //下划线样式，为空时不加
    private UnderlinePatterns underlinePatterns;
}
