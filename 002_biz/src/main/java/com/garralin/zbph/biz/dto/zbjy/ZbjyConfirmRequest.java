/*
 * Carries the data for confirming a quota trade: a few top-level strings, a list of seller entries
 * and a single buyer, as a plain Lombok bean with no logic of its own.
 */
package com.garralin.zbph.biz.dto.zbjy;

import lombok.Data;

import java.util.List;

@Data
public class ZbjyConfirmRequest {
  private String cjqrsbh;

  private String cjdate;
  private String bz;
  private String tstime;

  /**
   * 卖方信息
   */
  private List<SellerInfo> sellerList;

  /**
   * 买方信息
   */
  private BuyerInfo buyerInfo;

  /**
   * Static nested, so callers and deserializers can create seller entries without an outer request
   * instance.
   */
  @Data
  public static class SellerInfo {
    /**
     * 卖方行政区编码
     */
    private String xzqdm;

    /**
     * 卖方行政区名称
     */
    private String xzqmc;

    /**
     * 供地数量(0101)（资源部通知单上的）
     */
    private Double gdsl;

    /**
     * 供地数量(0101)
     */
    private Double gdsl0101;

    /**
     * 供地数量(0102)
     */
    private Double gdsl0102;

    /**
     * 供地数量(0103)
     */
    private Double gdsl0103;

    /**
     * 储备规模
     */
    private Double stgm;

    /**
     * 临时储备
     */
    private Double lscn;

    /**
     * 指标类型 <br/>
     * 05:增减挂钩<br/>
     * 06:历史流转<br/>
     * 02: 扶贫增减挂钩
     */
    private String zblx;

    /**
     * 金额
     */
    private Double cjje;

    /**
     * 指标购买单价
     */
    private Double zbgmDj;

    private Double stgmDj;

    private Double lscnDj;

    /**
     * 指标购买金额
     */
    private Double zbgmCjzj;

    private Double stgmCjzj;

    private Double lscnCjzj;

    /**
     * 申报中策st接口的流水号
     */
    private String lsh;
  }

  /**
   * Held as one object rather than a list, so each request carries at most one buyer.
   */
  @Data
  public static class BuyerInfo {
    /**
     * 买方单位
     */
    private String mrfdw;

    /**
     * 买方单位行政区代码
     */
    private String mrfxzqdm;

    /**
     * 买方单位行政区名称
     */
    private String mrfxzqmc;

    /**
     * 买方单位社会信用代码
     */
    private String mrfshxydm;
  }

}
