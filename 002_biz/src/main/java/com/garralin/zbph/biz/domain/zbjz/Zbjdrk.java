/*
 * A concrete record on tb_zbph_zbk_jdrk that adds only its table name and ZBJDRK serial type to
 * the inherited BaseZbjzXmxx accessors.
 */
package com.garralin.zbph.biz.domain.zbjz;

import com.garralin.zbph.biz.constant.base.EnumLshType;

/**
 * 集地入库头表
 */
public class Zbjdrk extends BaseZbjzXmxx {
    private static final String tableName = "tb_zbph_zbk_jdrk";

    public static String getTableName() {
        return tableName;
    }
    
    @Override
    public EnumLshType getLshType() {
    	return EnumLshType.ZBJDRK;
    }
}
