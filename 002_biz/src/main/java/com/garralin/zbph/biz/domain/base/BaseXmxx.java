package com.garralin.zbph.biz.domain.base;

/**
 * 业务项目信息基类（表行映射），各业务项目（登记、核增、交易等）继承它并给出流水号类型。
 */
public abstract class BaseXmxx extends AbstractXmxx {
}
