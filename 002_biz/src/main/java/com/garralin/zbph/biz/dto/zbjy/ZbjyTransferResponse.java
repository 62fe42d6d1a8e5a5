package com.garralin.zbph.biz.dto.zbjy;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 完成交易返回实体
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ZbjyTransferResponse {

    /**
     * 用户置换指标公顷
     */
    private Double yhzzbgm;


    /**
     * 指标公顷
     */
    private Double zbgm;

    /**
     * 交易状态
     */
    private String jystate;

    /**
     * 交易状态描述信息
     */
    private String jystateName;
}
