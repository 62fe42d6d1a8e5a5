package com.garralin.zbph.biz.service.zbkmanager.impl;

import com.garralin.zbph.biz.domain.zbkmanager.ZBKDKDetail;
import com.garralin.zbph.biz.dto.zbkmanager.ZBKOutputDTO;
import com.garralin.zbph.biz.service.zbkmanager.ZBKDKDetailService;
import com.garralin.zbph.sys.support.SpringContextUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Picks ledger plots for an output and splits the requested amounts over them: plots are taken in
 * the given order (or the order of each param's sortParam), each gives up to its remaining paddy
 * (stmjsy, at most its gdmjsy), farmland that is not paddy (gdmjsy - stmjsy) and grain capacity (cnzbsy) until the
 * request is met; paddy is part of farmland, so a draw of gdmj with stmj takes stmj paddy and
 * gdmj - stmj other farmland.
 * A plot drawn by several params appears once, with the sum of its parts.
 */
public final class ZBKOutputUtil {
    private static final double EPS = 1e-6;

    private ZBKOutputUtil() {
    }

    /**
     * One draw: which plots (filterParam, in sortParam order) and how much cultivated land and paddy.
     * A param asking for neither is a grain-capacity draw.
     */
    @Data
    public static class ZBKOutputParam {
        private String filterParam;
        private String sortParam;
        private double gdmj;
        private double stmj;
    }

    /**
     * Draws gdmj and stmj from the given plots in their order; refused when they hold too little.
     */
    public static List<ZBKOutputDTO> getZBKOutputDTOs(List<ZBKDKDetail> plots, double gdmj, double stmj) {
        Allocation allocation = new Allocation();
        double[] rest = allocation.take(plots.iterator(), gdmj, stmj, 0);
        allocation.refuseShortfall(rest);
        return allocation.result();
    }

    /**
     * Draws every param in turn; the grain capacity lscn is drawn by the capacity params (those
     * asking for no area). Refused when the ledger holds too little for any part.
     */
    public static List<ZBKOutputDTO> getZBKOutputDTOs(List<ZBKOutputParam> params, double lscn) {
        Allocation allocation = new Allocation();
        double[] shortfall = new double[3];
        double cnRest = lscn;
        // capacity draws are the area-less params sorted by cnzbsy (any area-less param when none is)
        boolean capacitySorted = params.stream().anyMatch(ZBKOutputUtil::capacitySorted);
        for (ZBKOutputParam param : params) {
            boolean capacity = param.getGdmj() <= EPS && param.getStmj() <= EPS
                    && (!capacitySorted || capacitySorted(param));
            if (capacity ? cnRest <= EPS : param.getGdmj() <= EPS && param.getStmj() <= EPS) {
                continue;
            }
            double[] rest = allocation.take(plots(param), param.getGdmj(), param.getStmj(), capacity ? cnRest : 0);
            shortfall[0] += rest[0];
            shortfall[1] += rest[1];
            if (capacity) {
                cnRest = rest[2];
            }
        }
        shortfall[2] = Math.max(cnRest, 0);
        allocation.refuseShortfall(shortfall);
        return allocation.result();
    }

    /**
     * Draws at most gdmjMax and stmjMax from the plots the filter selects, in sort order; takes what
     * there is when the ledger holds less.
     */
    public static List<ZBKOutputDTO> getZBKOutputDTOs(String filterParam, String sortParam, double gdmjMax, double stmjMax) {
        ZBKOutputParam param = new ZBKOutputParam();
        param.setFilterParam(filterParam);
        param.setSortParam(sortParam);
        Allocation allocation = new Allocation();
        allocation.take(plots(param), gdmjMax, stmjMax, 0);
        return allocation.result();
    }

    private static boolean capacitySorted(ZBKOutputParam param) {
        return param.getGdmj() <= EPS && param.getStmj() <= EPS
                && param.getSortParam() != null && param.getSortParam().contains("cnzbsy");
    }

    private static Iterator<ZBKDKDetail> plots(ZBKOutputParam param) {
        return SpringContextUtil.getBean(ZBKDKDetailService.class).queryByFilter(param.getFilterParam(), param.getSortParam(), false);
    }

    private static final class Allocation {
        private final Map<String, ZBKOutputDTO> dtos = new LinkedHashMap<>();

        /**
         * Takes up to the given amounts from the plots; returns what could not be had. Paddy is part of
         * farmland: stmj comes from the plots' remaining paddy (never more than their remaining farmland),
         * the rest of gdmj from their remaining farmland that is not paddy.
         */
        double[] take(Iterator<ZBKDKDetail> plots, double gdmj, double stmj, double cnzb) {
            double st0 = Math.max(stmj, 0);
            double[] rest = {Math.max(gdmj - st0, 0), st0, Math.max(cnzb, 0)};
            while (plots.hasNext() && (rest[0] > EPS || rest[1] > EPS || rest[2] > EPS)) {
                ZBKDKDetail plot = plots.next();
                ZBKOutputDTO dto = dtos.get(plot.getId());
                double gdTaken = dto == null ? 0 : dto.getGdmj(), stTaken = dto == null ? 0 : dto.getStmj();
                double st = Math.min(rest[1], Math.min(plot.getStmjsy() - stTaken, plot.getGdmjsy() - gdTaken));
                double fd = Math.min(rest[0], plot.getGdmjsy() - plot.getStmjsy() - (gdTaken - stTaken));
                double cn = Math.min(rest[2], plot.getCnzbsy() - (dto == null ? 0 : dto.getCnzb()));
                st = st > EPS ? st : 0;
                fd = fd > EPS ? fd : 0;
                cn = cn > EPS ? cn : 0;
                if (st == 0 && fd == 0 && cn == 0) {
                    continue;
                }
                if (dto == null) {
                    dto = new ZBKOutputDTO();
                    dto.setZbid(plot.getId());
                    dto.setZbkdkDetail(plot);
                    dtos.put(plot.getId(), dto);
                }
                dto.setGdmj(dto.getGdmj() + fd + st);
                dto.setStmj(dto.getStmj() + st);
                dto.setCnzb(dto.getCnzb() + cn);
                rest[0] -= fd;
                rest[1] -= st;
                rest[2] -= cn;
            }
            return new double[]{rest[0] + rest[1], rest[1], rest[2]};
        }

        void refuseShortfall(double[] rest) {
            if (rest[0] > EPS || rest[1] > EPS || rest[2] > EPS) {
                throw new RuntimeException(String.format("指标库剩余指标不足，耕地缺%.4f公顷，水田缺%.4f公顷，产能缺%.4f公斤，无法出库，请核查！",
                        rest[0], rest[1], rest[2]));
            }
        }

        List<ZBKOutputDTO> result() {
            return new ArrayList<>(dtos.values());
        }
    }
}
