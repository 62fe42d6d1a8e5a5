/*
 * Declares the generic entity service: queries driven by a filter string, single and batch
 * save-or-update tied to a SysUser, required-field checks that return an EntityCheckResult,
 * paging, grouped statistics, Excel and shp export written to an HttpServletResponse, and Excel
 * and shp import from an uploaded MultipartFile that yields an ImportResult. It extends
 * AbstractObjectService, so every implementation also inherits the reflection-based map-to-entity
 * defaults. Several operations come as overloads whose longer forms take extra options.
 */
package com.garralin.zbph.biz.service.base;

import com.garralin.base.metadata.domain.ModelFields;
import com.garralin.zbph.biz.constant.base.EnumStatType;
import com.garralin.zbph.biz.domain.base.EntityCheckResult;
import com.garralin.zbph.biz.domain.base.ExcelMergeRule;
import com.garralin.zbph.biz.domain.base.ImportOptions;
import com.garralin.zbph.biz.domain.base.ImportResult;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.data.domain.Page;
import org.springframework.web.multipart.MultipartFile;

/**
 * 入库和处理审核中间抽象类接口
 * @param <T>
 */
public interface AbstractEntityService<T> extends AbstractObjectService<T>{

    String getTableName();

    /**
     * 条件查询
     * @param filterParam
     * @return
     */
    List<T> findByFilter(String filterParam);

    List<T> findByFilter(String filterParam, List<String> ids);

    /**
     * tableName and geoField are both plain Strings, so swapping them still compiles; only their
     * position tells them apart.
     */
    List<T> findByFilter(String filterParam, String tableName, String geoField);

    /**
     * 保存或修改数据
     * @param entity
     * @param user
     */
    void saveOrUpdate(T entity, SysUser user);

    /**
     * 批量保存或修改数据
     * @param entities
     * @param user
     */
    void batchSaveOrUpdate(Iterable<T> entities, SysUser user);

    /**
     * Only this overload takes the importMode flag; entities arrive as an Iterable, so
     * implementations can only iterate them, not index them.
     */
    void batchSaveOrUpdate(Iterable<T> entities, SysUser user, boolean importMode);

    /**
     * 必填逻辑校验
     * @param entity
     */
    EntityCheckResult checkValid(T entity);

    /**
     * 必填逻辑校验
     * @param entity
     */
    EntityCheckResult checkValid(T entity, List<ModelFields> fields);

    /**
     * 分页查询
     * @param filterParam
     * @param sortParam
     * @param page
     * @param size
     * @return
     */
    Page<T> findPageByFilter(String filterParam, String sortParam, String xmLx, int page, int size);

    /**
     * 根据id查找
     * @param id
     * @return
     */
    T findOne(String id);

    T findById(String id);

    /**
     * 获取所有可用于分组的字段数据
     * @param hjlx
     * @return
     */
    List<ModelFields> findGroupFields(String hjlx);

    /**
     * 获取实体所有字段信息
     * @return
     */
    List<ModelFields> findFields();

    /**
     * 分组统计
     * @param filterParam
     * @param columnMap
     * @param groupFields
     * @return
     */
    List<Map<String,Object>> stat(String filterParam, Map<String, EnumStatType> columnMap, String ... groupFields);

    /**
     * 导出excel
     * @param response
     * @param filterParam
     * @param columns
     * @param sheetName
     */
    void exportExcel(HttpServletResponse response, String fileName, String title, String headerRowName, String filterParam, Map<String, Map> columns, String sheetName);

    /**
     * The properties map is a LinkedHashMap, so its entries keep the order in which the caller
     * inserted them.
     */
    void exportExcel(HttpServletResponse response, String fileName, String title, String headerRowName, String filterParam, Map<String, Map> columns, String sheetName, LinkedHashMap<String, String> properties);

    /**
     * Same arguments as the previous overload plus an ExcelMergeRule.
     */
    void exportExcel(HttpServletResponse response, String fileName, String title, String headerRowName, String filterParam, Map<String, Map> columns, String sheetName, LinkedHashMap<String, String> properties, ExcelMergeRule excelMergeRule);

    /**
     * tianbBuym, shenhy and dat are three trailing Strings, so only their position, not the
     * compiler, keeps them apart.
     */
    void exportExcelYunnan(HttpServletResponse response, String fileName, String title, String headerRowName, String filterParam, Map<String, Map> columns, String sheetName, String tianbBuym, String shenhy, String dat);

    /**
     * Same as the previous overload with the properties map placed before the three trailing
     * strings.
     */
    void exportExcelYunnan(HttpServletResponse response, String fileName, String title, String headerRowName, String filterParam, Map<String, Map> columns, String sheetName, LinkedHashMap<String, String> properties, String tianbBuym, String shenhy, String dat);

    /**
     * 导出shp
     * @param response
     * @param fileName
     * @param filterParam
     * @param sheetName
     * @param fields
     */
    void exportShp(HttpServletResponse response, String fileName, String tbLx, String filterParam, String sheetName, Map<String,Map> fields);

    /**
     * Adds a String-to-String geoText map after the field map.
     */
    void exportShp(HttpServletResponse response, String fileName, String tbLx, String filterParam, String sheetName, Map<String,Map> fields, Map<String, String> geoText);

    Long queryTotal(String filterParam);

    /**
     * Takes a filter, a sort and an id, and returns a list of id strings.
     */
    List<String> findPreCurNextIds(String filterParam, String sortParam, String id);

    void deleteByFilter(String filterParam);

    void deleteByid(String id);

    /**
     * Each import has a form without ImportOptions and one with it; both take the uploaded file
     * and the acting user.
     */
    ImportResult importExcel(MultipartFile file, SysUser user);

    ImportResult importExcel(MultipartFile file, SysUser user, ImportOptions importOptions);

    /**
     * importShp mirrors importExcel's two forms for shp uploads.
     */
    ImportResult importShp(MultipartFile file, SysUser user);

    ImportResult importShp(MultipartFile file, SysUser user, ImportOptions importOptions);
}
