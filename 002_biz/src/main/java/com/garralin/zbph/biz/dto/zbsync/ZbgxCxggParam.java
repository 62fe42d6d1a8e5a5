/*
 * Pairs a bcgdqrdbh number with a bz remark as a Lombok data holder.
 */
package com.garralin.zbph.biz.dto.zbsync;

import lombok.Data;

@Data
public class ZbgxCxggParam {

    //补充耕地确认单编号
    private String bcgdqrdbh;

    //备注
    private String bz;
}
