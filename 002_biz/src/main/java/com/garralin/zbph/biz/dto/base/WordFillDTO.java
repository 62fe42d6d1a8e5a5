/*
 * Pairs a Word template placeholder key with the text segments written in its place.
 */
package com.garralin.zbph.biz.dto.base;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;

/**
 * Word 模板中占位符 ${key} 的填写内容（可由多段文字组成）
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class WordFillDTO {

    private String key;

    /**
     * Starts as an empty list so segments can be added without a null check; the all-args
     * constructor replaces it with whatever is passed.
     */
    private List<WordValDTO> values = new ArrayList<>();
}
