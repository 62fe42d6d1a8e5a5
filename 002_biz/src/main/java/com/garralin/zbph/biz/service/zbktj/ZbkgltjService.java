/*
 * Declares lookups of Zbkgltj rows by xzqhdm and one zblx or a list of them, or by pcode and zblx.
 */
package com.garralin.zbph.biz.service.zbktj;

import com.garralin.zbph.biz.domain.zbktj.Zbkgltj;

import java.util.List;

public interface ZbkgltjService {

    Zbkgltj findByxzqdmAndzblx(String xzqhdm, String zblx);

    List<Zbkgltj> findByxzqdmAndzblxs(String Xzqhdm, List<String> zblxs);

    List<Zbkgltj> findByPcodeAndZblx(String pcode,String zblx);
}
