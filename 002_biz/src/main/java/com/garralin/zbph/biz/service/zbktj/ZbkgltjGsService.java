/*
 * Declares lookups of ZbkgltjGs rows by xzqhdm and one zblx or a list of them, or by pcode and
 * zblx.
 */
package com.garralin.zbph.biz.service.zbktj;

import com.garralin.zbph.biz.domain.zbktj.ZbkgltjGs;

import java.util.List;

public interface ZbkgltjGsService {

    ZbkgltjGs findByxzqdmAndzblx(String xzqhdm, String zblx);

    List<ZbkgltjGs> findByxzqdmAndzblxs(String Xzqhdm, List<String> zblxs);

    List<ZbkgltjGs> findByPcodeAndZblx(String pcode,String zblx);
}
