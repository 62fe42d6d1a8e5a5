/*
 * Reads Zbkdltj data from a fixed view through EntityServiceUtil, not a repository. Each lookup
 * builds a filter string from its arguments, gets the matching rows as maps and copies them into
 * Zbkdltj beans with Hutool's BeanUtil. The four-argument find returns a single row for one gddb
 * value, while the three-argument find totals every gddb row that matches into one bean.
 */
package com.garralin.zbph.biz.service.zbktj.impl;

import cn.hutool.core.bean.BeanUtil;

import com.garralin.zbph.biz.domain.zbktj.Zbkdltj;
import com.garralin.zbph.biz.service.base.impl.EntityServiceUtil;
import com.garralin.zbph.biz.service.zbktj.ZbkdltjService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ZbkdltjServiceImpl implements ZbkdltjService {
    /**
     * A new EntityServiceUtil is built on each call, so no query state is kept between lookups.
     */
    private EntityServiceUtil getEntityServiceUtil() {
        return new EntityServiceUtil("v_zbph_zbk_zbtj_dl");
    }
    @Override
    public Zbkdltj find(String xzqdm, String zblx, String dlbm,int gddb) {
        EntityServiceUtil entityServiceUtil = this.getEntityServiceUtil();

        // Each value is inserted verbatim into a semicolon-separated Q_field_type_EQ list:
        // find("a","b","c",2) gives
        // ";Q_zbxzqdm_S_EQ=a;Q_zblx_S_EQ=b;Q_dlbm_S_EQ=c;Q_gddb_N_EQ=2;", and a null argument
        // becomes the text null.
        String filterParam = String.format(";Q_zbxzqdm_S_EQ=%s;Q_zblx_S_EQ=%s;Q_dlbm_S_EQ=%s;Q_gddb_N_EQ=%s;", xzqdm, zblx,dlbm,gddb);
        List<HashMap> result = entityServiceUtil.findByFilter(filterParam);

        if (result == null || result.size() == 0) {
            return  null;
        }
        Zbkdltj zbkdltj = new Zbkdltj();
        // Only the first row is used if the filter matches more than one.
        BeanUtil.copyProperties(result.get(0),zbkdltj);
        return zbkdltj;
    }

    @Override
    public Zbkdltj find(String xzqdm, String zblx, String dlbm) {
        String filterParam = String.format(";Q_zbxzqdm_S_EQ=%s;Q_zblx_S_EQ=%s;Q_dlbm_S_EQ=%s;",xzqdm,zblx,dlbm);
        EntityServiceUtil entityServiceUtil = getEntityServiceUtil();
        List<HashMap> queryResult = entityServiceUtil.findByFilter(filterParam);
        List<Zbkdltj> list = new ArrayList<>();
        // Returning early on no rows is what lets list.get(0) below always find an element.
        if (queryResult == null || queryResult.size() == 0) {
            return  null;
        }
        queryResult.forEach( f -> {
            Zbkdltj temp = new Zbkdltj();
            BeanUtil.copyProperties(f,temp);
            list.add(temp);
        });
        // The first row supplies the descriptive fields, and the gddb field is cleared because the
        // total spans every gddb value.
        Zbkdltj result = new Zbkdltj();
        BeanUtil.copyProperties(list.get(0),result);
        result.setGddb(null);
        // Each of the twelve quantity fields is the sum over all rows: two rows with sygd 1.5 and
        // 2.0 give a sygd of 3.5.
        result.setSygd(list.stream().mapToDouble(f -> f.getSygd()).sum());
        result.setSyst(list.stream().mapToDouble(f->f.getSyst()).sum());
        result.setRkgd(list.stream().mapToDouble(f-> f.getRkgd()).sum());
        result.setRkst(list.stream().mapToDouble(f->f.getRkst()).sum());
        result.setCkgd(list.stream().mapToDouble(f -> f.getCkgd()).sum());
        result.setCkst(list.stream().mapToDouble(f -> f.getCkst()).sum());
        result.setSdgd(list.stream().mapToDouble(f -> f.getSdgd()).sum());
        result.setSdst(list.stream().mapToDouble(f -> f.getSdst()).sum());
        result.setSycn(list.stream().mapToDouble(f -> f.getSycn()).sum());
        result.setSdcn(list.stream().mapToDouble(f -> f.getSdcn()).sum());
        result.setCkcn(list.stream().mapToDouble(f -> f.getCkcn()).sum());
        result.setRkcn(list.stream().mapToDouble(f -> f.getRkcn()).sum());

        return  result;
    }
}
