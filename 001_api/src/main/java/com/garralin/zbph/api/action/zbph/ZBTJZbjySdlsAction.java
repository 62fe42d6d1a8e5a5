/*
 * Exposes the indicator-trading lock ledger (ZbjySdls) under /zbph/zbjy/sdls. It declares no
 * handlers of its own, so any mapped operation comes from BaseXmxxController, bound here to the
 * ZbjySdls entity, DTO and two service types.
 */
package com.garralin.zbph.api.action.zbph;

import com.garralin.zbph.biz.domain.zbjy.ZbjySdls;
import com.garralin.zbph.biz.dto.zbjy.ZbjySdlsDTO;
import com.garralin.zbph.biz.service.zbtj.jy.ZbjySdlsManageService;
import com.garralin.zbph.biz.service.zbtj.jy.ZbjySdlsService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.PropertySource;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 指标交易锁定流水Action类
 *
 */
@PropertySource("classpath:application-project.properties")
@RestController
@RequestMapping("/zbph/zbjy/sdls")
public class ZBTJZbjySdlsAction extends BaseXmxxController<ZbjySdls, ZbjySdlsService, ZbjySdlsDTO, ZbjySdlsManageService> {
    private static final Logger log = LoggerFactory.getLogger(ZBTJZbjySdlsAction.class);

    /**
     * Spring passes both injected services straight to the parent.
     */
    public ZBTJZbjySdlsAction(ZbjySdlsService xmxxService, ZbjySdlsManageService managerService) {
        super(xmxxService, managerService);
    }
}
