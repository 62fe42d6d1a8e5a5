/*
 * Reads UIS connection settings from system configuration rows, with one repository lookup on
 * every call and no caching, so a changed row takes effect on the next call. A missing row falls
 * back to a fixed default instead of failing.
 */
package com.garralin.zbph.sys.service.impl;

import com.garralin.zbph.sys.dao.SysConfigRepository;
import com.garralin.zbph.sys.domain.SysConfig;
import com.garralin.zbph.sys.service.IUISConfigService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = Exception.class)
public class UISConfigServiceImpl  implements IUISConfigService {

    @Autowired
    SysConfigRepository sysConfigDao;

    @Override
    public boolean isUISEnable() {
        // The value enables UIS when it is "true" or "uis" in any case; a missing row disables it.
        SysConfig config = sysConfigDao.queryByKey("oauth.enable");
        String value   = config!=null?config.getValue():"";
        return "true".equalsIgnoreCase(value)|| "uis".equalsIgnoreCase(value);
    }

    @Override
    public String getVersion() {
        SysConfig config = sysConfigDao.queryByKey("oauth.version");
        // A missing oauth.version defaults to "1.0", which the login service treats as the non-2.0
        // path.
        String value   = config!=null?config.getValue():"1.0";
        return value;
    }

    @Override
    public String getXservice() {
        SysConfig config = sysConfigDao.queryByKey("oauth.xservice");
        String value   = config!=null?config.getValue():"";
        return value;
    }
    @Override
    public String getUISURL() {
        // The other keys default to an empty string, so a missing oauth.UISURL leaves callers with
        // bare paths such as /oauth2/access_token.
        SysConfig config = sysConfigDao.queryByKey("oauth.UISURL");
        String value   = config!=null?config.getValue():"";
        return value;
    }
    @Override
    public String getAppkey() {
        SysConfig config = sysConfigDao.queryByKey("oauth.appkey");
        String value   = config!=null?config.getValue():"";
        return value;
    }

    @Override
    public String getAppsecret() {
        SysConfig config = sysConfigDao.queryByKey("oauth.appsecret");
        String value   = config!=null?config.getValue():"";
        return value;
    }
}
