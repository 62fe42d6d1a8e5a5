/*
 * Builds a dot-joined display name for an administrative code at province, city or county level,
 * looking up each level through RegionService, and memoises the name in a static map. The province
 * name is prefixed for city and county codes only when project.provinceDisplay is true; Spring
 * injects that flag through the setter into a static field.
 */
package com.garralin.zbph.sys.support;

import com.garralin.zbph.sys.domain.Region;
import com.garralin.zbph.sys.service.RegionService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class RegionServiceUtil {

    /**
     * Process-wide cache keyed by code. Entries never expire, and an empty name is cached too, so
     * a region that was not found is not looked up again.
     */
    public static Map<String, String> cache = new ConcurrentHashMap<>();
    public static Boolean provinceDisplay;

    @Value("${project.provinceDisplay:false}")
    public void setProvinceDisplay(Boolean province) {
        provinceDisplay = province;
    }

    /**
     * The level comes from the end of the code: ending in 0000 is province, ending in 00 is city,
     * anything else is county. Example: 123456 looks up 120000 (only when the flag is set), then
     * 123400, then itself, giving province.city.county; regions that are not found are left out of
     * the join. The flag is read when the name is built, so a cached name keeps the setting in
     * force at that time.
     */
    public static String getFullRegionName(String xzqDm){
        if(cache.containsKey(xzqDm)){
            return cache.get(xzqDm);
        }
        RegionService regionService = SpringContextUtil.getBean(RegionService.class);
        Region userRegion = regionService.queryRegionByCode(xzqDm,null);
        List<String> xzqNames = new ArrayList<>();
        if (xzqDm.endsWith("0000")) {
            if(userRegion != null) {
                xzqNames.add(userRegion.getName()); // 省级默认取省级名称
            }
        }else if(xzqDm.endsWith("00")){ // 市级
            if(provinceDisplay) { // 配置要显示省级名称
                Region sjRegion = regionService.queryRegionByCode(xzqDm.substring(0,2)+"0000",null);
                if(sjRegion != null) {
                    xzqNames.add(sjRegion.getName()); // 省级
                }
            }
            if(userRegion != null) {
                xzqNames.add(userRegion.getName()); // 添加市级
            }
        }else { // 区县级
            if(provinceDisplay) { // 配置要显示省级名称
                Region sjRegion = regionService.queryRegionByCode(xzqDm.substring(0,2)+"0000",null);
                if(sjRegion != null) {
                    xzqNames.add(sjRegion.getName()); // 省级
                }
            }
            Region dsjRegion = regionService.queryRegionByCode(xzqDm.substring(0,4)+"00",null); // 市级
            if(dsjRegion != null) {
                xzqNames.add(dsjRegion.getName());
            }
            if(userRegion != null) {
                xzqNames.add(userRegion.getName());
            }
        }
        String xzqName = String.join(".", xzqNames);
        cache.put(xzqDm,xzqName);
        return xzqName;
    }
}
