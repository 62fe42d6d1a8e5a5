/*
 * Declares overloads of generateLsh, each returning a String lsh built from a different mix of
 * inputs: an xmpId, an EnumLshType, a Date, codes such as dwdm or regionCode, a gjz and integer
 * lengths or sequence numbers.
 */
package com.garralin.zbph.biz.service.base;

import com.garralin.zbph.biz.constant.base.EnumLshType;

import java.util.Date;

public interface BaseLshService {

    /**
     * @param xmpId 项目ID/项目批次ID
     */
    public String generateLsh(String xmpId);

    public String generateLsh(String xmpId, EnumLshType en);

    public String generateLsh(String xmpId, EnumLshType en, Date date);

    public String generateLsh(EnumLshType en, String tbbh, String dwdm, int sxh);

    public String generateLsh(String dwdm, String fjlb, Date date, String gjz, int len);

    public String generateLsh(EnumLshType en, String type, Date date, String gjz, int len);

    public String generateLsh(String key, String regionCode, String format, int sxhLen);

    public String generateLsh(String key, String regionCode, Date date, String gjz, int len,int initTail);
}
