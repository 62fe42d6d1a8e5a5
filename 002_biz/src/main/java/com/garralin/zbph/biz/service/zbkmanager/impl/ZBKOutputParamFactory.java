/*
 * Turns an output request into a list of ZBKOutputUtil.ZBKOutputParam entries, each carrying a
 * filter string, the area to take (gdmj), the paddy-field area (stmj) and a sort string. The
 * breakdown overload splits a request by the per-land-type areas 0101/0102/0103, the paddy area
 * and lscn. It builds one BasicOutputRequest per positive part and feeds each through the basic
 * overload. The basic overload then picks one of several cases from the land code, the indicator
 * type and how gdmj compares with stmj. All filter strings come from buildFilterParam. The nested
 * builders require zblx and zbxzqdm before build() returns.
 */
package com.garralin.zbph.biz.service.zbkmanager.impl;

import cn.hutool.core.util.StrUtil;

import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKType;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.springframework.stereotype.Component;

/**
 * @description 指标库导出参数组装, 负责组装指标库导出所需的各种参数
 */
@Component
public class ZBKOutputParamFactory {

    /**
     * 复杂指标参数构建请求
     */
    @Data
    public static class LandTypeBreakdownRequest {
        /**
         * 指标类型
         */
        private String zblx;
        /**
         * 指标行政区代码
         */
        private String zbxzqdm;
        /**
         * 地类0101面积
         */
        private Double gdmj0101;
        /**
         * 地类0102面积
         */
        private Double gdmj0102;
        /**
         * 地类0103面积
         */
        private Double gdmj0103;
        /**
         * 水田面积
         */
        private Double stmj;
        /**
         * 耕地面积
         */
        private Double gdmj;
        /**
         * 大于0时按产能排序追加一套参数
         */
        private Double lscn;

        public static Builder builder() {
            return new Builder();
        }

        /**
         * 构建时校验指标类型和指标行政区代码不能为空
         */
        public static class Builder {
            /**
             * The builder fills one instance and build() returns that same object, so setters
             * called after build() also change the request already returned.
             */
            private LandTypeBreakdownRequest request = new LandTypeBreakdownRequest();

            public Builder zblx(String zblx) {
                request.zblx = zblx;
                return this;
            }

            public Builder zbxzqdm(String zbxzqdm) {
                request.zbxzqdm = zbxzqdm;
                return this;
            }

            public Builder gdmj0101(Double gdmj0101) {
                request.gdmj0101 = gdmj0101;
                return this;
            }

            public Builder gdmj0102(Double gdmj0102) {
                request.gdmj0102 = gdmj0102;
                return this;
            }

            public Builder gdmj0103(Double gdmj0103) {
                request.gdmj0103 = gdmj0103;
                return this;
            }

            public Builder stmj(Double stmj) {
                request.stmj = stmj;
                return this;
            }

            public Builder gdmj(Double gdmj) {
                request.gdmj = gdmj;
                return this;
            }

            public Builder lscn(Double lscn) {
                request.lscn = lscn;
                return this;
            }

            public LandTypeBreakdownRequest build() {
                // StrUtil.isBlank rejects null, empty and whitespace-only values. zblx is checked
                // first, so when both fields are blank the zblx error is the one thrown.
                if (StrUtil.isBlank(request.zblx)) {
                    throw new IllegalArgumentException("\u6307\u6807\u7c7b\u578b\u4e0d\u80fd\u4e3a\u7a7a");
                }
                if (StrUtil.isBlank(request.zbxzqdm)) {
                    throw new IllegalArgumentException("\u6307\u6807\u884c\u653f\u533a\u4ee3\u7801\u4e0d\u80fd\u4e3a\u7a7a");
                }
                return request;
            }
        }
    }

    /**
     * 基础指标参数构建请求
     */
    @Data
    public static class BasicOutputRequest {
        /**
         * 指标类型
         */
        private String zblx;
        /**
         * 指标行政区代码
         */
        private String zbxzqdm;
        /**
         * 耕地面积
         */
        private Double gdmj;
        /**
         * 水田面积
         */
        private Double stmj;
        /**
         * 地类编码
         */
        private String landTypeCode;
        /**
         * 等别
         */
        private Integer landGrade;
        /**
         * 排序参数
         */
        private String sortParam;

        public static Builder builder() {
            return new Builder();
        }

        /**
         * 构建时校验指标类型和指标行政区代码不能为空
         */
        public static class Builder {
            private BasicOutputRequest request = new BasicOutputRequest();

            public Builder zblx(String zblx) {
                request.zblx = zblx;
                return this;
            }

            public Builder zbxzqdm(String zbxzqdm) {
                request.zbxzqdm = zbxzqdm;
                return this;
            }

            public Builder gdmj(Double gdmj) {
                request.gdmj = gdmj;
                return this;
            }

            public Builder stmj(Double stmj) {
                request.stmj = stmj;
                return this;
            }

            public Builder landTypeCode(String landTypeCode) {
                request.landTypeCode = landTypeCode;
                return this;
            }

            public Builder landGrade(Integer landGrade) {
                request.landGrade = landGrade;
                return this;
            }

            public Builder sortParam(String sortParam) {
                request.sortParam = sortParam;
                return this;
            }

            public BasicOutputRequest build() {
                // Same validation as the breakdown builder. It keeps getZblx() non-null for the
                // contains() checks in buildParams, as long as the request comes from this
                // builder.
                if (StrUtil.isBlank(request.zblx)) {
                    throw new IllegalArgumentException("\u6307\u6807\u7c7b\u578b\u4e0d\u80fd\u4e3a\u7a7a");
                }
                if (StrUtil.isBlank(request.zbxzqdm)) {
                    throw new IllegalArgumentException("\u6307\u6807\u884c\u653f\u533a\u4ee3\u7801\u4e0d\u80fd\u4e3a\u7a7a");
                }
                return request;
            }
        }
    }

    /**
     * 构建复杂输出参数
     * 根据复杂请求构建多套基础输出参数
     *
     * @param request 复杂参数构建请求
     * @return 参数列表
     */
    public List<ZBKOutputUtil.ZBKOutputParam> buildParams(LandTypeBreakdownRequest request) {
        List<ZBKOutputUtil.ZBKOutputParam> results = new ArrayList<>();

        // 空值按0处理
        double gdmj0101 = request.getGdmj0101() != null ? request.getGdmj0101() : 0.0;
        double gdmj0102 = request.getGdmj0102() != null ? request.getGdmj0102() : 0.0;
        double gdmj0103 = request.getGdmj0103() != null ? request.getGdmj0103() : 0.0;
        double stmj = request.getStmj() != null ? request.getStmj() : 0.0;
        double gdmj = request.getGdmj() != null ? request.getGdmj() : 0.0;
        double lscn = request.getLscn() != null ? request.getLscn() : 0.0;

        // 根据地类面积构建不同的地类参数
        if (hasLandTypeBreakdown(gdmj0101, gdmj0102, gdmj0103)) {
            // Each positive land-type area becomes its own request with a landTypeCode. That sends
            // it to the first branch of the basic overload: stmj 0, the default sort, and a filter
            // on that dlbm. In this branch the total gdmj in the request is never used.
            if (gdmj0101 > 0) {
                results.addAll(buildParams(BasicOutputRequest.builder()
                        .zblx(request.getZblx())
                        .zbxzqdm(request.getZbxzqdm())
                        .gdmj(gdmj0101)
                        .landTypeCode("0101")
                        .build()));
            }
            if (gdmj0102 > 0) {
                results.addAll(buildParams(BasicOutputRequest.builder()
                        .zblx(request.getZblx())
                        .zbxzqdm(request.getZbxzqdm())
                        .gdmj(gdmj0102)
                        .landTypeCode("0102")
                        .build()));
            }
            if (gdmj0103 > 0) {
                results.addAll(buildParams(BasicOutputRequest.builder()
                        .zblx(request.getZblx())
                        .zbxzqdm(request.getZbxzqdm())
                        .gdmj(gdmj0103)
                        .landTypeCode("0103")
                        .build()));
            }
            // 添加非地类参数
            if (stmj > 0) {
                // Paddy area is emitted as a separate request with gdmj 0 and no land code.
                // Example: gdmj0101=2, stmj=3 gives a 0101 param with gdmj 2, then this one.
                // Unless zblx matches a special type, it reaches the "gdmj == 0 && stmj > 0"
                // branch (gdmj 0, stmj 3, dlbm ascending).
                results.addAll(buildParams(BasicOutputRequest.builder()
                        .zblx(request.getZblx())
                        .zbxzqdm(request.getZbxzqdm())
                        .stmj(stmj)
                        .build()));
            }
        } else {
            // Without any per-type area, total gdmj and stmj go together into a single basic
            // request. The basic overload may still split this into a paddy part and a dry part.
            results.addAll(buildParams(BasicOutputRequest.builder()
                    .zblx(request.getZblx())
                    .zbxzqdm(request.getZbxzqdm())
                    .gdmj(gdmj)
                    .stmj(stmj)
                    .build()));
        }

        // Only whether lscn is positive matters; its amount is not passed on. The extra request
        // has gdmj and stmj of 0 and a capacity-based sort. In the basic overload it reaches
        // either the special-type branch or the final else branch, and both keep this sortParam.
        if(lscn > 0){
            results.addAll(buildParams(BasicOutputRequest.builder()
                    .zblx(request.getZblx())
                    .zbxzqdm(request.getZbxzqdm())
                    .sortParam("SORT_date_ASC;SORT_cnzbsy_ASC")
                    .build()));
        }

        // Order is fixed: 0101, 0102, 0103, paddy, or the single combined entry; then the lscn
        // entry.
        return results;
    }

    /**
     * 构建基础输出参数
     * 根据基础请求构建基础输出参数
     *
     * @param request 输出参数构建请求
     * @return 参数列表
     */
    public List<ZBKOutputUtil.ZBKOutputParam> buildParams(BasicOutputRequest request) {
        List<ZBKOutputUtil.ZBKOutputParam> results = new ArrayList<>();

        // Nulls become 0, so a request with no areas falls through to the final else branch unless
        // the first branch applies.
        double gdmj = request.getGdmj() != null ? request.getGdmj() : 0.0;
        double stmj = request.getStmj() != null ? request.getStmj() : 0.0;

        // 有地类编码、或属于特定指标类型时，按地类编码和等别过滤，面积直接使用请求面积
        if (StrUtil.isNotBlank(request.getLandTypeCode())
                || request.getZblx().contains(EnumZBKType.YCBKJZZB.toValue())
                || request.getZblx().contains(EnumZBKType.YGJTCZB.toValue())) {
            // This branch is taken when a land code is set or zblx contains either special type
            // value. It makes exactly one param using the request areas as given, and only this
            // branch passes landTypeCode and landGrade into the filter.
            ZBKOutputUtil.ZBKOutputParam param = new ZBKOutputUtil.ZBKOutputParam();

            // 构建过滤参数
            String filterParam = buildFilterParam(
                    request.getZblx(),
                    request.getZbxzqdm(),
                    request.getLandTypeCode(),
                    request.getLandGrade());

            param.setFilterParam(filterParam);
            param.setGdmj(gdmj);
            param.setStmj(stmj);

            // 设置排序规则
            String sortParam = request.getSortParam() != null ?
                    request.getSortParam() :
                    "SORT_date_ASC;SORT_gdmjsy_ASC";
            // A caller-supplied sort wins; otherwise blocks are ordered by date and then by
            // remaining area.
            param.setSortParam(sortParam);

            results.add(param);
        } else {
            // 根据地类和水田的不同情况,生成不同的输出参数
            if (gdmj > stmj && stmj > 0) {
                // 水田地块和旱地地块分别输出
                // 输出水田部分
                ZBKOutputUtil.ZBKOutputParam waterParam = new ZBKOutputUtil.ZBKOutputParam();
                // Reached only when 0 < stmj < gdmj. Example: gdmj 10, stmj 4 gives this paddy
                // param with gdmj 4, stmj 4, dlbm ascending, followed by a dry param with gdmj 6,
                // stmj 0, dlbm descending. Both use the same filter, so the two differ only in
                // amounts and sort direction.
                waterParam.setFilterParam(buildFilterParam(
                        request.getZblx(),
                        request.getZbxzqdm(),
                        null, null));
                waterParam.setGdmj(stmj);
                waterParam.setStmj(stmj);  // 比例为1
                waterParam.setSortParam("SORT_dlbm_ASC;SORT_date_ASC;SORT_gdmjsy_ASC");
                results.add(waterParam);

                // 输出旱地部分
                ZBKOutputUtil.ZBKOutputParam dryParam = new ZBKOutputUtil.ZBKOutputParam();
                dryParam.setFilterParam(buildFilterParam(
                        request.getZblx(),
                        request.getZbxzqdm(),
                        null, null));
                // The dry share is the remainder, so the two params together still add up to the
                // requested gdmj.
                dryParam.setGdmj(gdmj - stmj);
                dryParam.setStmj(0.0);  // 比例为0
                dryParam.setSortParam("SORT_dlbm_DESC;SORT_date_ASC;SORT_gdmjsy_ASC");
                results.add(dryParam);

            } else if (gdmj == stmj && stmj > 0) {
                // 全部作为水田处理
                ZBKOutputUtil.ZBKOutputParam param = new ZBKOutputUtil.ZBKOutputParam();
                // Exact double equality: gdmj 5.0 and stmj 5.0 land here, but any rounding
                // difference sends the values to the split or fallback branch.
                param.setFilterParam(buildFilterParam(
                        request.getZblx(),
                        request.getZbxzqdm(),
                        null, null));
                param.setGdmj(gdmj);
                param.setStmj(stmj);
                param.setSortParam("SORT_dlbm_ASC;SORT_date_ASC;SORT_gdmjsy_ASC");
                results.add(param);

            } else if (stmj == 0 && gdmj > 0) {
                // 全部作为旱地处理
                ZBKOutputUtil.ZBKOutputParam param = new ZBKOutputUtil.ZBKOutputParam();
                // No paddy area, so all gdmj is taken with stmj 0 and dlbm in descending order,
                // the same sort as the dry half of the split.
                param.setFilterParam(buildFilterParam(
                        request.getZblx(),
                        request.getZbxzqdm(),
                        null, null));
                param.setGdmj(gdmj);
                param.setStmj(0.0);
                param.setSortParam("SORT_dlbm_DESC;SORT_date_ASC;SORT_gdmjsy_ASC");
                results.add(param);

            } else if (gdmj == 0 && stmj > 0) {
                // 只有水田
                ZBKOutputUtil.ZBKOutputParam param = new ZBKOutputUtil.ZBKOutputParam();
                // Paddy only: gdmj is forced to 0 while stmj keeps its value, with dlbm in
                // ascending order.
                param.setFilterParam(buildFilterParam(
                        request.getZblx(),
                        request.getZbxzqdm(),
                        null, null));
                param.setGdmj(0.0);
                param.setStmj(stmj);
                param.setSortParam("SORT_dlbm_ASC;SORT_date_ASC;SORT_gdmjsy_ASC");
                results.add(param);

            } else {
                // Catches everything else: gdmj below a positive stmj (e.g. gdmj 3, stmj 5 is
                // passed on as 3 and 5), both zero, or negative values. It is also the only
                // non-special branch that honours request.sortParam, which is what the lscn entry
                // relies on.
                ZBKOutputUtil.ZBKOutputParam param = new ZBKOutputUtil.ZBKOutputParam();
                param.setFilterParam(buildFilterParam(
                        request.getZblx(),
                        request.getZbxzqdm(),
                        null, null));
                param.setGdmj(gdmj);
                param.setStmj(stmj);
                param.setSortParam(request.getSortParam() != null ?
                        request.getSortParam() :
                        "SORT_date_ASC;SORT_gdmjsy_ASC");
                results.add(param);
            }
        }

        return results;
    }

    /**
     * Zero and negative areas both count as absent, so only a strictly positive per-type area
     * triggers the breakdown.
     */
    private boolean hasLandTypeBreakdown(double gdmj0101, double gdmj0102, double gdmj0103) {
        return gdmj0101 > 0 || gdmj0102 > 0 || gdmj0103 > 0;
    }

    /**
     * 构建过滤参数
     *
     * @param zblx         指标类型
     * @param zbxzqdm      指标行政区代码
     * @param landTypeCode 地类编码
     * @param landGrade    等别
     * @return 过滤参数字符串
     */
    private String buildFilterParam(String zblx, String zbxzqdm, String landTypeCode, Integer landGrade) {
        StringBuilder filterParam = new StringBuilder();

        // zblx is matched with IN and zbxzqdm with EQ, fields separated by ';'.
        filterParam.append(String.format("Q_zblx_S_IN=%s;Q_zbxzqdm_S_EQ=%s", zblx, zbxzqdm));
        if (StrUtil.isNotBlank(landTypeCode)) {
            filterParam.append(String.format(";Q_dlbm_S_EQ=%s", landTypeCode));
        }
        // A grade of 0 or below is treated like null and adds no grade filter.
        if (landGrade != null && landGrade > 0) {
            filterParam.append(String.format(";Q_gddb_N_EQ=%s", landGrade));
        }

        // Example: zblx "A", zbxzqdm "B", code "0101", grade 2 gives
        // "Q_zblx_S_IN=A;Q_zbxzqdm_S_EQ=B;Q_dlbm_S_EQ=0101;Q_gddb_N_EQ=2".
        return filterParam.toString();
    }
}
