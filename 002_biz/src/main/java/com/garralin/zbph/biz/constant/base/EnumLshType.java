/*
 * Types of serial numbers, each with a prefix code and a label; fromValue maps an exact code, and
 * fromLsh resolves a full number by its prefix.
 */
package com.garralin.zbph.biz.constant.base;

public enum EnumLshType implements BaseEnum {
    YJ("YJ","YJ"),
    BCGDLX("P","P"),
    BCGDYS_Z("Z","自然资源部整治项目"),
    BCGDYS_G("G","农业农村部高标准项目"),
    BCGDYS_J("J","增减挂结余指标"),
    BCGDYS_K("K","工矿废弃地复垦项目"),
    BCGDYS_Q("Q","其他类型项目"),

    LSH("LSH","LSH"),
    ZGCK("ZGCK","ZGCK"),

    ZBKJ("KJ","KJ"),
    ZBHZ("HZ","HZ"),
    ZBDJ("DJ","DJ"),
    ZBHJ("HJ","HJ"),
    ZBCNDX("CNDX","CNDX"),
    ZBJY("ZBJY","ZBJY"),
    ZBJDRK("JDRK","解冻入库"),
    ZBGHCKJG("GHCKJG","挂钩出库解挂入库"),
    /**
     * ZBK has an empty code, so fromValue("") returns it, and a plain startsWith test would match
     * every number.
     */
    ZBK("",""),

    BCGDXXQRD("QRD","QRD");



    private final String value;
    private final String desc;


    EnumLshType(String value, String desc) {
        this.desc = desc;
        this.value = value;
    }

    public static EnumLshType fromValue(String value) {
        for (EnumLshType type : EnumLshType.values()) {
            if (type.toValue().equals(value)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Prefixes are tried in declaration order and the longest matching prefix wins, so moving ZBK
     * changes which type a number resolves to. A null lsh throws NullPointerException. No match
     * returns null.
     */
    public static EnumLshType fromLsh(String lsh) {
        // Example: "ZGCK01" first matches Z, then ZGCK is longer and replaces it; "KJ5" goes from
        // K to KJ.
        EnumLshType best = null;
        for (EnumLshType type : EnumLshType.values()) {
            if (type == ZBK) {
                // Reached only when no earlier prefix matched: an 18-character number such as
                // "123456789012345678" yields ZBK, while a 10-digit number falls through and
                // returns null.
                if (best == null && lsh.length() == 18) {
                    return ZBK;
                }
            } else if (lsh.startsWith(type.value)
                    && (best == null || type.value.length() > best.value.length())) {
                // A longer match replaces a shorter one; a match of equal length keeps the earlier
                // type.
                best = type;
            }
        }
        return best;
    }

    @Override
    public String toValue() {
        return this.value;
    }

    public String toDesc() {
        return this.desc;
    }
}
