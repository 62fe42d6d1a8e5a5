package com.garralin.zbph.server;

import com.garralin.zbph.sys.domain.DictValue;
import com.garralin.zbph.sys.domain.SysConfig;
import com.garralin.zbph.sys.service.DictService;
import com.garralin.zbph.sys.service.SysConfigService;
import com.garralin.zbph.sys.support.SpringContextUtil;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Job 4: DictService by dict key and SysConfigService by key, from the shipped rows. */
class DictAndConfigTest {

    @BeforeAll
    static void start() throws Exception {
        WebProgram.start();
    }

    @Test
    void dictValuesAndConfigByKey() {
        DictService dicts = SpringContextUtil.getBean(DictService.class);
        List<DictValue> values = dicts.queryDictValuesByDictKey("projectType-bcgd");
        assertEquals(List.of("Z", "G", "J", "K", "Q"), values.stream().map(DictValue::getItemValue).collect(Collectors.toList()));
        assertEquals("农业农村部高标准项目", values.get(1).getItemText());
        assertEquals(5, dicts.queryDictValuesByDictKeys("projectType-bcgd,no-such-key", 1).get(0).getDictValues().size());

        SysConfigService configs = SpringContextUtil.getBean(SysConfigService.class);
        assertEquals("http://127.0.0.1:18010", configs.findOne("oauth.UISURL").getValue());
        assertEquals(0.3, configs.queryYbMinGeometrySize(), "default when the key is not configured");
    }

    @Test
    void newConfigTakesTheNextId() throws Exception {
        SysConfigService configs = SpringContextUtil.getBean(SysConfigService.class);
        SysConfig config = new SysConfig();
        config.setKey("importDataSize");
        config.setValue("200");
        configs.addOrUpdate(config, null);
        assertEquals("7", configs.findOne("importDataSize").getId());
        assertEquals(200.0, configs.queryWebImportSize().get("jzb"));
    }
}
