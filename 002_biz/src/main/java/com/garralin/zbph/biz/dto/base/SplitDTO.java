/*
 * One piece to cut from a parcel: the parcel id, the area wanted and the resulting WKT.
 */
package com.garralin.zbph.biz.dto.base;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 破图斑：按面积从地块中切出的部分
 */
@Data
@NoArgsConstructor
public class SplitDTO {

    //地块id
    private String zbid;

    //需切出的面积
    private Double mj;

    //切出后的图形
    private String wkt;

    /**
     * Leaves wkt null until the cut shape is set.
     */
    public SplitDTO(String zbid, Double mj) {
        this.zbid = zbid;
        this.mj = mj;
    }
}
