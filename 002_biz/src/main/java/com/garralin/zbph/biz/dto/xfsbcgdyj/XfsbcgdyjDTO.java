/*
 * Groups a pre-check project record with its range and new cultivated land lists. Unlike
 * XfsbcgdlxDTO, it does not extend XmxxDTO and holds the record directly.
 */
package com.garralin.zbph.biz.dto.xfsbcgdyj;

import com.garralin.zbph.biz.domain.xfsbcgdyj.XfsbcgdYjXmfw;
import com.garralin.zbph.biz.domain.xfsbcgdyj.XfsbcgdYjXmxx;
import com.garralin.zbph.biz.domain.xfsbcgdyj.XfsbcgdYjXzgdfw;

import java.util.List;

import lombok.Data;

/**
 * 补充耕地预检（项目信息、项目范围、新增耕地范围）
 */
@Data
public class XfsbcgdyjDTO {
    private XfsbcgdYjXmxx xmxx;
    private List<XfsbcgdYjXmfw> xmfwList;
    private List<XfsbcgdYjXzgdfw> xzgdfwList;
}
