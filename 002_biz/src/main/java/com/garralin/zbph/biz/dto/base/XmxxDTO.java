/*
 * Pairs one project record of a caller-chosen AbstractXmxx subtype with a map of string keys to
 * untyped lists.
 */
package com.garralin.zbph.biz.dto.base;

import com.garralin.zbph.biz.domain.base.AbstractXmxx;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class XmxxDTO<T extends AbstractXmxx> {
    /**
     * 项目信息
     */
    private T xmxx;
    /**
     * 项目管理信息
     */
    private Map<String,List> kzglxx;
}
