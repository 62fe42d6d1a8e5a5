/*
 * Turns a plot allocation request into detail records. It passes the request's filter, sort order
 * and the two area caps to ZBKOutputUtil.getZBKOutputDTOs. It then copies each returned record's
 * gdmj, stmj and zbid into a new ZgckBcgdDkDetail.
 */
package com.garralin.zbph.biz.supoort.dkcalculate.impl;

import cn.hutool.core.util.StrUtil;

import com.garralin.zbph.biz.domain.zgck.ZgckBcgdDkDetail;
import com.garralin.zbph.biz.dto.zbkmanager.ZBKOutputDTO;
import com.garralin.zbph.biz.service.zbkmanager.impl.ZBKOutputUtil;
import com.garralin.zbph.biz.supoort.dkcalculate.BaseCalculateDTO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class CalcuateServiceImpl extends CalcuateService {

    @Override
    public List<ZgckBcgdDkDetail> calculate(BaseCalculateDTO calculateDTO) {
        // 最终返回的集合
        List<ZgckBcgdDkDetail> result = new ArrayList<>();
        // 先判断是否有指定排序,如没有则默认按日期和剩余耕地面积排序
        String filter = calculateDTO.getFilterParam();
        String sortParam = calculateDTO.getSortParam();
        // A null, empty or whitespace-only sort falls back to ascending date, then ascending
        // gdmjsy, written as semicolon-separated SORT_field_DIR entries.
        if (StrUtil.isBlank(sortParam)) {
            sortParam = "SORT_date_ASC;SORT_gdmjsy_ASC";
        }
        // Both gdmjMax and stmjMax must be set, since calling doubleValue on a null cap throws
        // NullPointerException.
        List<ZBKOutputDTO> zbkOutputDTOS = ZBKOutputUtil.getZBKOutputDTOs(filter,
                sortParam, calculateDTO.getGdmjMax().doubleValue(), calculateDTO.getStmjMax().doubleValue());
        for (ZBKOutputDTO zbkOutputDTO : zbkOutputDTOS) {
            ZgckBcgdDkDetail zgckBcgdDkDetail = new ZgckBcgdDkDetail();
            zgckBcgdDkDetail.setBcgdmj(BigDecimal.valueOf(zbkOutputDTO.getGdmj()).doubleValue());
            zgckBcgdDkDetail.setBcstmj(BigDecimal.valueOf(zbkOutputDTO.getStmj()).doubleValue());
            zgckBcgdDkDetail.setZbid(zbkOutputDTO.getZbid());
            // Details are appended in the order the query returned them, so the result keeps the
            // requested sort.
            result.add(zgckBcgdDkDetail);
        }
        return result;
    }
}
