/*
 * Reads and writes key/value system settings through SysConfigRepository. The numeric getters look
 * a key up, parse its text value as a double and fall back to a fixed default when the key is
 * missing or blank. Filter and sort strings are turned into a QuerySpecification and a PageRequest
 * for listing. New records with a blank id get the current maximum id plus one.
 */
package com.garralin.zbph.sys.service;

import com.garralin.base.support.QueryParamUtil;
import com.garralin.base.support.QuerySpecification;
import com.garralin.zbph.sys.dao.SysConfigRepository;
import com.garralin.zbph.sys.domain.SysConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = Exception.class)
public class SysConfigService {
    @Autowired
    SysConfigRepository sysConfigDao;

    public SysConfig findOne(String key) {
        SysConfig config = sysConfigDao.queryByKey(key);
        return config;
    }

    public List<SysConfig> queryByFilterParam(String filterParam) {
        List<SysConfig> list = sysConfigDao.findAll(new QuerySpecification(filterParam));
        return list;
    }

    public SysConfig saveOne(SysConfig config) {
        return sysConfigDao.save(config);
    }

    public List<SysConfig> findAll(Integer type) {
        List<SysConfig> config = sysConfigDao.queryAllByType(type);
        return config;
    }

    /**
     * 查询地图最小图斑面积
     *
     * @return 默认0.3
     */
    public double queryYbMinGeometrySize() {
        // 0.3 is used when the key is missing or its value is blank; a non-numeric value throws
        // NumberFormatException.
        double ybMinGeometrySize = 0.3;
        SysConfig config = sysConfigDao.queryByKey("ybMinGeometrySize");
        if (config != null && StringUtils.isNotBlank(config.getValue())) {
            ybMinGeometrySize = Double.parseDouble(config.getValue());
        }

        return ybMinGeometrySize;
    }

    /**
     * 查询地图最大图斑面积
     *
     * @return 默认15
     */
    public double queryYbMaxGeometrySize() {
        // Same lookup as the minimum, with 15 as the default.
        double ybMaxGeometrySize = 15;
        SysConfig config = sysConfigDao.queryByKey("ybMaxGeometrySize");
        if (config != null && StringUtils.isNotBlank(config.getValue())) {
            ybMaxGeometrySize = Double.parseDouble(config.getValue());
        }

        return ybMaxGeometrySize;
    }

    /**
     * A blank argument leaves its stored value untouched; values are stored as given and are not
     * checked to be numbers.
     */
    public void editYbGeometrySize(String min, String max) {
        if (StringUtils.isNotBlank(min)) {
            sysConfigDao.updateValueByKey(min, "ybMinGeometrySize");
        }
        if (StringUtils.isNotBlank(max)) {
            sysConfigDao.updateValueByKey(max, "ybMaxGeometrySize");
        }
    }

    /**
     * 查询系统配置中 数据、影像导入文件大小
     */
    public Map<String, Double> queryWebImportSize() {
        Map<String, Double> map = new HashMap<>();
        // -1 marks a size with no configured value; the results are returned under the keys "jzb"
        // and "image".
        double dataSize = -1;
        double imageSize = -1;
        SysConfig config = sysConfigDao.queryByKey("importDataSize");
        if (config != null && StringUtils.isNotBlank(config.getValue())) {
            dataSize = Double.parseDouble(config.getValue());
        }
        config = sysConfigDao.queryByKey("importImageSize");
        if (config != null && StringUtils.isNotBlank(config.getValue())) {
            imageSize = Double.parseDouble(config.getValue());
        }
        map.put("jzb", dataSize);
        map.put("image", imageSize);
        return map;
    }

    public Page<SysConfig> queryByFilter(String filterParam, String sortParam, int start, int limit) {
        Page<SysConfig> results = sysConfigDao.findAll(new QuerySpecification(filterParam),
                PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));
        return results;
    }

    public void addOrUpdate(SysConfig sysConfig, String desc) throws Exception {
        if (StringUtils.isBlank(sysConfig.getId())) {
            // A blank id is replaced by the current maximum id plus one as text, e.g. a maximum of
            // 41 gives "42"; desc is not used.
            sysConfig.setId((sysConfigDao.queryMaxId().longValue() + 1L) + "");
        }
        sysConfigDao.save(sysConfig);
    }

    public void deleteOne(String id) throws Exception {
        sysConfigDao.deleteById(id);
    }

}
