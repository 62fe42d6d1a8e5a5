/*
 * Looks up the action name for a process state in a JSON map stored under the system config key
 * zbph-ywlc-aciton-map.
 */
package com.garralin.zbph.biz.service.base.impl;

import com.alibaba.fastjson.JSONObject;
import com.garralin.zbph.biz.dto.base.ZbphYwlcLogDto;
import com.garralin.zbph.biz.service.base.ZbphYwlcLogService;
import com.garralin.zbph.sys.domain.SysConfig;
import com.garralin.zbph.sys.service.SysConfigService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ZbphYwlcLogServiceImpl implements ZbphYwlcLogService {
    private final static Logger log = LoggerFactory.getLogger(ZbphYwlcLogServiceImpl.class);
    @Autowired
    SysConfigService sysConfigService;
    @Override
    public void saveLog(ZbphYwlcLogDto ywlcDto) {
    }

    @Override
    public List<ZbphYwlcLogDto> findLogsByIds(String xmid) {
        return  null;
    }

    /**
     * Returns the JSON value stored for processstatestr, for example config {"10":"Submit"} with
     * state 10 gives Submit. A missing config or empty value gives an empty string, as does any
     * exception, which is printed; a state absent from the map gives null from getString.
     */
    @Override
    public String getZbphYwlcActionName(String processstatestr) {
        String actionName = "";
        try
        {
            String key = "zbph-ywlc-aciton-map";
            SysConfig sysConfig = sysConfigService.findOne(key);
            if(sysConfig!=null)
            {
                String value = sysConfig.getValue();
                if(value!=null && value.length()>0)
                {
                    JSONObject jsonObject = JSONObject.parseObject(value);
                    actionName = jsonObject.getString(processstatestr);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return  actionName;
    }
}
