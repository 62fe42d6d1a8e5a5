package com.garralin.zbph.biz.service.zbtj.hj;

/**
 * 占补平衡汇集明细服务-。
 */
public interface ZbhjMxService {
}
