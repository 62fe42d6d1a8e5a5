/*
 * Spring bean bound to properties under zbph.region that rewrites region codes through a string
 * map, which starts with two built-in pairs.
 */
package com.garralin.zbph.sys.config;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "zbph.region")
@Data
@EqualsAndHashCode
@ToString
public class RegionMappingConfig {
    /**
     * Set up front so lookups work even when no mapping is configured; the setter generated by
     * Lombok lets property binding supply the map.
     */
    private Map<String, String> mapping = createDefaultMapping();
    
    private static Map<String, String> createDefaultMapping() {
        Map<String, String> defaultMapping = new HashMap<>();
        defaultMapping.put("500800", "500100");
        defaultMapping.put("500900", "500200");
        return defaultMapping;
    }
    /**
     * 根据给定的regionCode获取映射后的regionCode
     * @param regionCode 输入的区域码
     * @return 映射后的区域码，如果未找到映射则返回原值
     */
    public String getMappedRegionCode(String regionCode) {
        if (regionCode == null) {
            return null;
        }
        // Unmapped codes come back unchanged: 500800 gives 500100, and 500100 itself also gives
        // 500100.
        return mapping.getOrDefault(regionCode, regionCode);
    }
}
