package com.garralin.zbph.biz.domain.zbktj;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A row of v_zbph_zbk_zbtj_dl (read through EntityServiceUtil): the balance of one region and
 * indicator type narrowed to a land class (dlbm) and grade (gddb). It is a Zbkgltj so that callers
 * holding a region balance can take either.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class Zbkdltj extends Zbkgltj {
    private String dlbm;
    private String dlmc;
    private Integer gddb;
}
