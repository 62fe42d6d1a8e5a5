/*
 * Bundles a project record of type XfsbcgdLxXmxx, held by the generic XmxxDTO parent, with its
 * range parcels, new cultivated land parcels, attachments and review records. One object therefore
 * carries the whole project, and equality includes the parent's fields.
 */
package com.garralin.zbph.biz.dto.xfsbcgdlx;

import com.garralin.zbph.biz.domain.base.BaseCheckDetail;
import com.garralin.zbph.biz.domain.base.BaseFile;
import com.garralin.zbph.biz.domain.xfsbcgdlx.XfsbcgdLxXmfw;
import com.garralin.zbph.biz.domain.xfsbcgdlx.XfsbcgdLxXmxx;
import com.garralin.zbph.biz.domain.xfsbcgdlx.XfsbcgdLxXzgdfw;
import com.garralin.zbph.biz.dto.base.XmxxDTO;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 补充耕地立项项目（项目信息、项目范围、新增耕地范围、附件、审核记录）
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class XfsbcgdlxDTO extends XmxxDTO<XfsbcgdLxXmxx> {
    private List<XfsbcgdLxXmfw> xmfwList;
    private List<XfsbcgdLxXzgdfw> xzgdfwList;
    private List<BaseFile> fjList;
    private List<BaseCheckDetail> checkList;
}
