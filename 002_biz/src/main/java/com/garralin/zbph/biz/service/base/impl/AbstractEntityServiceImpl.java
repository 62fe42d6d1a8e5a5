/*
 * Provides generic read, write, statistics, export and import operations for one database table
 * whose rows are handled as HashMap subclasses; a subclass only supplies getTableName. Each method
 * fetches the metadata and model services from the Spring context on every call. Filter and sort
 * strings pass through praseFilterParam and praseSortParam, which return a where fragment plus
 * bound values that feed the queries, counts, deletes, statistics, neighbour-id lookup and the
 * Excel and shapefile exports. Writes go through the private saveOrUpdate: it updates when the
 * primary key value matches a stored row and otherwise inserts, generating a UUID key when the
 * entity has none. Excel and shapefile imports map column headers or attribute names to field
 * names, build entities through convertFromMap, group them into batches, run an optional row
 * processor, save each row, and throw on the first invalid row.
 */
package com.garralin.zbph.biz.service.base.impl;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.excel.util.DateUtils;
import com.garralin.base.metadata.domain.ModelFields;
import com.garralin.base.metadata.service.ModelFieldsService;
import com.garralin.base.metadata.service.ModelGroupService;
import com.garralin.base.metadata.service.ModelManageService;
import com.garralin.base.metadata.vo.ModelCheckResult;
import com.garralin.base.support.QueryParamManageUtil;
import com.garralin.base.support.QueryParamRes;
import com.garralin.zbph.biz.constant.base.ConfigConstant;
import com.garralin.zbph.biz.constant.base.EnumStatType;
import com.garralin.zbph.biz.domain.base.EntityCheckResult;
import com.garralin.zbph.biz.domain.base.ExcelMergeRule;
import com.garralin.zbph.biz.domain.base.ExcelTemplate;
import com.garralin.zbph.biz.domain.base.ImportFailDetail;
import com.garralin.zbph.biz.domain.base.ImportOptions;
import com.garralin.zbph.biz.domain.base.ImportResult;
import com.garralin.zbph.biz.domain.base.ImportRowContext;
import com.garralin.zbph.biz.service.base.AbstractEntityService;
import com.garralin.zbph.biz.service.base.ExcelTemplateService;
import com.garralin.zbph.biz.supoort.EasyExcelUtil;
import com.garralin.zbph.biz.supoort.EasyShpUtil;
import com.garralin.zbph.sys.domain.Region;
import com.garralin.zbph.sys.domain.SysUser;
import com.garralin.zbph.sys.service.RegionService;
import com.garralin.zbph.sys.support.SpringContextUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * 公共Service实现类（根据表名查询和保存数据）
 *
 */
public abstract class AbstractEntityServiceImpl<T extends HashMap> implements AbstractEntityService<T> {

    /**
     * Every query, export and save here targets the name returned by this method. It is passed to
     * the metadata services and is also spliced straight into SQL text in findPreCurNextIds and
     * stat.
     */
    @Override
    public abstract String getTableName();

    /**
     * Resolves the primary key column through findByTableNamePrimary and delegates to the
     * four-argument overload. When no column is flagged as primary, it throws before any SQL is
     * built.
     */
    @Override
    public List<String> findPreCurNextIds(String filterParam, String sortParam, String curId){
        ModelFieldsService modelFieldsService = SpringContextUtil.getBean(ModelFieldsService.class);
        ModelFields field = modelFieldsService.findByTableNamePrimary(getTableName());
        if (field == null) {
            // The message reads "primary key field not defined". The wrapped empty Exception adds
            // no detail beyond the stack trace.
            throw new RuntimeException("未定义主键字段", new Exception());
        }

        String primaryFieldName = field.getFieldName();
        return findPreCurNextIds(filterParam,sortParam,curId,primaryFieldName);
    }

    /**
     * Passes the raw id with the table name to delObjectById. The primary key column is not looked
     * up here.
     */
    @Override
    public void deleteByid(String xmid) {
        ModelManageService modelManageService = SpringContextUtil.getBean(ModelManageService.class);
        modelManageService.delObjectById(getTableName(), xmid);
    }

    @Override
    public void deleteByFilter(String filter) {
        // Rows to delete are selected by the same praseFilterParam translation that the read
        // methods use. The where fragment and its bound values are passed separately.
        ModelManageService modelManageService = SpringContextUtil.getBean(ModelManageService.class);
        QueryParamRes paramRes = praseFilterParam(filter);
        modelManageService.delObject(getTableName(), paramRes.getWhere(), paramRes.getValues());
    }

    /**
     * Numbers the filtered rows in sort order with a window function, then joins three lookups
     * with union all: the row numbered one below curId, curId itself, and the row numbered one
     * above. Each result row carries only the primary key. For ids ordered A, B, C and curId B,
     * the three parts yield A, B and C. For curId A the first part yields nothing, because row 1
     * minus one matches no row. If the filter excludes curId, all three parts are empty.
     */
    protected List<String> findPreCurNextIds(String filterParam, String sortParam, String curId, String primaryFieldName) {
        QueryParamRes paramRes =  praseFilterParam(filterParam);
        // The parsed order-by clause replaces the raw sort string. When none is given, ordering by
        // the primary key still gives each row a position for row_number.
        sortParam=  praseSortParam(sortParam);

        if(StrUtil.isBlank(sortParam)){
            sortParam = "order by "+primaryFieldName;
        }

        // The constant condition lets the filter fragment always be appended with "and", whether
        // or not one exists.
        String where =  "where 1=1";
        if (StrUtil.isNotBlank(paramRes.getWhere())) {
            where +="  and  " + paramRes.getWhere();
        }

        // This numbered subquery is embedded five times below. The outer queries refer to its
        // unaliased window column as row_number. That works where the database names such a column
        // after the function, as PostgreSQL does.
        String idRowNumberSql = String.format("select %s,row_number() OVER (%s) from  %s %s", primaryFieldName,sortParam, getTableName(),where);

        // The middle part returns curId only if it appears in the filtered, numbered set.
        String curSql = String.format("select %s from (%s) t where %s=? ", primaryFieldName, idRowNumberSql, primaryFieldName);
        // One copy of the numbered set is scanned as s, and a second copy finds curId's position
        // minus one. On the first row that position is 0, which matches nothing.
        String preSql = String.format("select s.%s from (%s) s  where s.row_number in (select row_number-1 as  row_number from (%s) t where t.%s=?)  ", primaryFieldName, idRowNumberSql, idRowNumberSql, primaryFieldName);
        // The mirror of the previous lookup uses position plus one. On the last row no such
        // position exists, so this part is empty.
        String nextSql = String.format("select s.%s from (%s) s where s.row_number in (select row_number+1 as  row_number from (%s) t where t.%s=?) ", primaryFieldName, idRowNumberSql, idRowNumberSql, primaryFieldName);

        String querySql = preSql + "  union  all  " + curSql +"  union all  " + nextSql;

        // 参数顺序：preSql（子查询 2 次 + curId）、curSql（子查询 1 次 + curId）、nextSql（子查询 2 次 + curId）
        List<Object> filterValues = Arrays.stream(paramRes.getValues()).collect(Collectors.toList());
        // Each embedded copy of the numbered subquery repeats the filter's placeholders, so the
        // values are repeated per copy in textual order. Example: a filter with one bound value v
        // yields v, v, curId, v, curId, v, v, curId, which is eight parameters for eight
        // placeholders. Changing the union or the number of embedded copies requires changing this
        // list in step.
        List<Object> objects = new java.util.ArrayList<>();
        objects.addAll(filterValues);
        objects.addAll(filterValues);
        objects.add(curId);
        objects.addAll(filterValues);
        objects.add(curId);
        objects.addAll(filterValues);
        objects.addAll(filterValues);
        objects.add(curId);

        ModelManageService modelManageService = SpringContextUtil.getBean(ModelManageService.class);
        List<Map<String, Object>> results = modelManageService.findList(querySql, objects.toArray());
        // Each result map holds only the primary key column, so its first value is the id. Ids
        // come back as strings in the order the rows are returned.
        return results.stream().map(f -> f.values().stream().findFirst().orElse(null).toString()).collect(Collectors.toList());
    }


    /**
     * An empty LinkedHashMap counts as "no custom fields" below, because every branch tests its
     * size rather than null.
     */
    @Override
    public void exportExcel(HttpServletResponse response, String fileName, String filterParam, String sortParam, String groupCode, Map<String, Map> map,String templateName){
        this.exportExcel(response,fileName,filterParam,sortParam,groupCode,map,templateName,new LinkedHashMap<>());
    }

    /**
     * Passes no merge rule, so the export produces no merged cells.
     */
    @Override
    public void exportExcel(HttpServletResponse response, String fileName, String filterParam, String sortParam,String groupCode,Map<String, Map> map,String templateName,LinkedHashMap<String,String> fieldMap) {
        this.exportExcel(response,fileName,filterParam,sortParam,groupCode,map,templateName,fieldMap,null);
    }

    /**
     * 导出表格
     *
     * @param response    http响应
     * @param fileName    文件名
     * @param filterParam 过滤条件
     * @param sortParam   排序条件
     * @param groupCode   分组编码
     * @param map       字段值转文本值
     * @param templateName       模板名称
     */
    @Override
    public void exportExcel(HttpServletResponse response, String fileName, String filterParam, String sortParam,String groupCode,Map<String, Map> map,String templateName,LinkedHashMap<String,String> fieldMap,ExcelMergeRule mergeRule){

        // Resolves an optional template, queries every matching row, and translates codes to text
        // via resetObjects. It then builds header and data lists from field configuration, or
        // fills the template file with the translated rows.
        try {
            ModelManageService modelManageService = SpringContextUtil.getBean(ModelManageService.class);
            ModelFieldsService modelFieldsService = SpringContextUtil.getBean(ModelFieldsService.class);
            ModelGroupService groupService = SpringContextUtil.getBean(ModelGroupService.class);
            String tableName = getTableName();
            // Without an explicit template name, a file named after the table in templateDir is
            // used automatically. Example: table t with templateDir/t.xlsx present makes
            // templateName "t".
            if(StrUtil.isBlank(templateName)){
                String templatePath =  ConfigConstant.FileConfig.templateDir  + File.separator + tableName + ".xlsx";
                if(FileUtil.exist(templatePath)){
                    templateName = tableName;
                }
            }

            //用户导出配置模板,则导出模板中配置的表头和字段
            if(StrUtil.isNotBlank(templateName)){
                ExcelTemplateService excelTemplateService = SpringContextUtil.getBean(ExcelTemplateService.class);
                // A template record may redirect the query to another table. When the record is
                // missing or its table name is blank, the service's own table is kept. The
                // template file path below still comes from templateName.
                ExcelTemplate excelTemplate =  excelTemplateService.findByName(templateName);
                tableName =  (excelTemplate!=null && StrUtil.isNotBlank(excelTemplate.getTableName())?excelTemplate.getTableName():tableName);
                //使用模板时，字段从模板中获取
                groupCode="";
            }

            // When a template or a custom field map applies, the group code is blanked, so the
            // query is passed an empty group code.
            if(fieldMap!=null && fieldMap.size()>0){
                //自定义字段时，字段从自定义字段获取
                groupCode="";
            }

            QueryParamRes paramRes = praseFilterParam(filterParam);

            // No page size or offset is passed here; the whole filtered, sorted result is
            // exported.
            List<Map<String, Object>> list = modelManageService.findListPage(tableName, groupCode, paramRes.getWhere(), paramRes.getValues(), praseSortParam(sortParam));

            // Code-to-text translation and date formatting happen before either output path, so
            // both see the same display values.
            list = resetObjects(list, map);

            //若无自定义模板，则字段从分组配置或者字段配置中获取
            if(StrUtil.isBlank(templateName)){
                // Column order comes from fieldMap insertion order when fieldMap is given.
                // Otherwise it follows the group's fields, falling back to all table fields when
                // the group yields none.
                List<ModelFields> fields = null;
                if(fieldMap!=null && fieldMap.size()>0){
                    fields = new ArrayList<>();
                    for (Map.Entry<String, String> kv : fieldMap.entrySet()) {
                        ModelFields modelFields = new ModelFields();
                        modelFields.setAlias(kv.getValue());
                        modelFields.setFieldName(kv.getKey());
                        fields.add(modelFields);
                    }
                }else{
                    fields = groupService.findModelFields(tableName, groupCode);
                    if (fields.size() == 0) {
                        fields = modelFieldsService.findByTableName(tableName);
                    }
                }
                List<List<String>> heads = new ArrayList<>();
                List<List<Object>> datas = new ArrayList<>();
                // Each header is a one-element list, which gives a single header row. The text
                // comes from fieldMap when the field name is a key there, otherwise from the
                // field's alias.
                for (ModelFields field : fields) {
                    List<String> temp = new ArrayList<>();

                    if (fieldMap != null && fieldMap.containsKey(field.getFieldName())) {
                        temp.add(fieldMap.get(field.getFieldName()));
                    } else {
                        temp.add(field.getAlias());
                    }

                    if(temp.size()>0){
                        heads.add(temp);
                    }
                }

                // Cells are read in the same field order as the headers, so column i of each row
                // lines up with header i. Keys missing from a row give null cells.
                for (Map<String, Object> objectMap : list) {
                    List<Object> objects = new ArrayList<>();
                    for (ModelFields field : fields) {
                        objects.add(objectMap.get(field.getFieldName()));
                    }
                    datas.add(objects);
                }


                EasyExcelUtil.CellMerge cellMerge = null;

                // Merge and sign field names are turned into column positions; names not among the
                // exported fields give -1 and are dropped. Example: fields [a, b, c], merge [b, x]
                // and sign [a] give merge {1} and sign {0}. Merging is applied only when both
                // arrays are non-empty.
                if (mergeRule != null) {
                    // 根据字段名计算合并列与标识列的索引，未导出的字段忽略
                    List<String> fieldNames = fields.stream()
                            .map(ModelFields::getFieldName).collect(Collectors.toList());

                    int[] mergeColIndexes = mergeRule.getMergeFields().stream()
                            .mapToInt(fieldNames::indexOf)
                            .filter(idx -> idx >= 0).toArray();

                    int[] signColIndexes = mergeRule.getSignFields().stream()
                            .mapToInt(fieldNames::indexOf)
                            .filter(idx -> idx >= 0).toArray();

                    if (mergeColIndexes.length > 0 && signColIndexes.length > 0) {
                        cellMerge = EasyExcelUtil.setCellMerge(mergeColIndexes, signColIndexes);
                    }
                }

                // Header lists, row lists and the optional merge setting are handed to createExcel
                // together with the HTTP response.
                EasyExcelUtil.createExcel(response, fileName, heads, datas, cellMerge);

            }else{

                //模板地址
                String templatePath =  ConfigConstant.FileConfig.templateDir  + File.separator + templateName + ".xlsx";

                // The file is looked up as templateName plus ".xlsx" under templateDir. When it is
                // absent, the message asks the user to contact an administrator. The merge rule is
                // passed on with field names, not column positions.
                if(!FileUtil.exist(templatePath)){
                    throw new RuntimeException("模板不存在,请联系管理员！", new Exception());
                }

                EasyExcelUtil.createExcelWithTemplate(response,fileName,templatePath,list,mergeRule);
            }

        } catch (Exception exception) {
            // Every failure, including the RuntimeExceptions thrown above, is rewrapped. Callers
            // therefore see unchecked exceptions, with the original kept as the cause.
            throw new RuntimeException(exception);
        }
    }


    /**
     * Supplies an empty custom field map, so headers come from the group configuration selected by
     * unit.
     */
    @Override
    public void exportExcelYunnan(HttpServletResponse response, String fileName, String filterParam, String sortParam,String groupCode,Map<String, Map> map,String templateName,String xzqdm, String date,String unit){
        this.exportExcelYunnan(response,fileName,filterParam,sortParam,groupCode,map,templateName,new LinkedHashMap<String,String>(),xzqdm,date,unit);
    }

    /**
     * Builds a three-row header for a regional summary sheet: a title with the region name, the
     * statistics time and a unit label, followed by the field headers. The group code is chosen
     * from unit, and the file name is rebuilt from region, title and date.
     */
    @Override
    public void exportExcelYunnan(HttpServletResponse response, String fileName, String filterParam, String sortParam,String groupCode,Map<String, Map> map,String templateName,LinkedHashMap<String,String> fieldMap, String xzqdm, String date,String unit){
        try {
            ModelManageService modelManageService = SpringContextUtil.getBean(ModelManageService.class);
            ModelFieldsService modelFieldsService = SpringContextUtil.getBean(ModelFieldsService.class);
            ModelGroupService groupService = SpringContextUtil.getBean(ModelGroupService.class);

            String tableName = getTableName();
            if(StrUtil.isBlank(templateName)){
                //模板地址
                String templatePath =  ConfigConstant.FileConfig.templateDir  + File.separator + tableName + ".xlsx";
                if(FileUtil.exist(templatePath)){
                    templateName = tableName;
                }
            }

            if(fieldMap!=null && fieldMap.size()>0){
                //自定义字段时，字段从自定义字段获取
                groupCode="";
            }

            QueryParamRes paramRes =  praseFilterParam(filterParam);

            String unitCodeRes;
            // A unit of "0" (case-insensitive) selects group "project-list-gq". Any other value
            // selects "project-list-m". This overrides both the passed groupCode and the blanking
            // done for a custom fieldMap.
            if(unit.equalsIgnoreCase("0")){
                unitCodeRes = "project-list-gq";
                groupCode = unitCodeRes;
            }else{
                unitCodeRes = "project-list-m";
                groupCode = unitCodeRes;
            }
            List<Map<String, Object>> list = modelManageService.findListPage(tableName, groupCode, paramRes.getWhere(), paramRes.getValues(), praseSortParam(sortParam));

            list = resetObjects(list, map);

            //若无自定义模板，则字段从分组配置或者字段配置中获取
            String  tableNameTemp = tableName;
            // The copies capture the table and group used for the query, and the field lookup
            // below reads them.
            String  groupCodeTemp =groupCode;
            if(StrUtil.isBlank(templateName)){
                List<ModelFields> fields = null;
                if(fieldMap!=null && fieldMap.size()>0){
                    fields = new ArrayList<>();
                    for (Map.Entry<String, String> kv : fieldMap.entrySet()) {
                        ModelFields modelFields = new ModelFields();
                        modelFields.setAlias(kv.getValue());
                        modelFields.setFieldName(kv.getKey());
                        fields.add(modelFields);
                    }
                }else{
                    fields = groupService.findModelFields(tableNameTemp, groupCodeTemp);
                    if (fields.size() == 0) {
                        fields = modelFieldsService.findByTableName(tableNameTemp);
                    }
                }
                List<List<String>> heads = new ArrayList<>();
                List<List<Object>> datas = new ArrayList<>();

                //取行政区名称
                RegionService regionService = SpringContextUtil.getBean(RegionService.class);
                // The region is looked up by its code with a null second argument. When none is
                // found, the title and file name start with an empty region name.
                Region region=regionService.queryRegionByCode(xzqdm,null);
                String xzqmc = region!=null?region.getName():"";
                //取date格式化中文
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
                // num counts columns. Column 0 carries the title and time, column 4 carries a
                // blank and the unit label, and every other column carries two blanks. The field
                // header is then appended, so each column has exactly three header rows.
                int num = 0;
                for (ModelFields field : fields) {
                    List<String> temp = new ArrayList<>();

                    if(num == 0){
                        temp.add(xzqmc+"“大占补”指标剩余情况汇总表");
                        String dataStr = "";
                        String today = DateUtils.format(new Date(), "yyyy-MM-dd");
                        // The date is compared as a yyyy-MM-dd string. When it equals today, the
                        // current time to the minute is shown. Otherwise the given date is
                        // followed by " 24:00" to mark the end of that day.
                        if(date.equalsIgnoreCase(today)){
                            dataStr = DateUtils.format(new Date(), "yyyy-MM-dd HH:mm");
                        }else{
                            dataStr =date+" 24:00";
                        }

                        temp.add("统计时间："+dataStr);
                    }else if(num == 4){
                        temp.add("");

                        if(unit.equalsIgnoreCase("0")){
                            // The unit text names hectares and kilograms for unit "0" and mu and
                            // kilograms otherwise, matching the group chosen above.
                            temp.add("单位：公顷、公斤");
                        }else{
                            temp.add("单位：亩、公斤");
                        }
                    }
                    else{
                        temp.add("");
                        temp.add("");
                    }

                    //标题向下加
                    num++;

                    if (fieldMap != null && fieldMap.containsKey(field.getFieldName())) {
                        temp.add(fieldMap.get(field.getFieldName()));
                    } else {
                        temp.add(field.getAlias());
                    }

                    if(temp.size()>0){
                        heads.add(temp);
                    }
                }

                // Row cells follow the same field order as the header columns.
                for (Map<String, Object> objectMap : list) {
                    List<Object> objects = new ArrayList<>();
                    for (ModelFields field : fields) {

                        Object object = objectMap.get(field.getFieldName());
                        if(fieldMap==null){
                            objects.add(object);
                        }else{
                            objects.add(object);
                        }
                    }
                    datas.add(objects);
                }

                //文件名为行政区名称+标题+日期
                fileName =xzqmc+"“大占补”指标剩余情况汇总表"+date;
                // The caller's fileName has just been replaced by region name, title and date, so
                // the passed value is not used on this path.
                EasyExcelUtil.createExcelForYunnan(response, fileName, heads, datas);
            }else{
                String templatePath =  ConfigConstant.FileConfig.templateDir  + File.separator + templateName + ".xlsx";
                if(!FileUtil.exist(templatePath)){
                    throw new RuntimeException("模板不存在,请联系管理员！", new Exception());
                }

                // This path passes the template path and the translated rows to another
                // createExcel overload. No ExcelTemplate record is read here, so the query stays
                // on this service's own table.
                EasyExcelUtil.createExcel(response, fileName, templatePath, list);
            }

        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }

    }



    /**
     * Returns new maps and leaves the input rows untouched. map holds field name, then stored
     * value, then display value. For a String value, each comma-separated part is replaced when
     * known and kept as-is otherwise. Example: status to {"1": Open}, value "1,3" becomes
     * "Open,3". Other non-null values are replaced only on an exact key match.
     */
    private List<Map<String, Object>> resetObjects(List<Map<String, Object>> list, Map<String, Map> map) {
        List<Map<String, Object>> results = new ArrayList<>();
        for (Map<String, Object> objectMap : list) {
            Map<String, Object> temp = new HashMap<>();
            for (Map.Entry<String, Object> kv : objectMap.entrySet()) {
                Object object = kv.getValue();
                if (ObjectUtil.isNotNull(object) && map != null && map.containsKey(kv.getKey())) {
                    if (object instanceof String) {
                        String[] strs = object.toString().split(",");
                        List<String> repalceResults = new ArrayList<>();
                        for (String str : strs) {
                            if (map.get(kv.getKey()).containsKey(str)) {
                                repalceResults.add(map.get(kv.getKey()).get(str).toString());
                            } else {
                                repalceResults.add(str);
                            }
                        }
                        object = String.join(",", repalceResults);
                    } else {
                        if (map.get(kv.getKey()).containsKey(object)) {
                            object = map.get(kv.getKey()).get(object);
                        }
                    }
                }
                // Dates are formatted after translation, so a translated value that is itself a
                // Date is formatted too.
                if (object instanceof Date) {
                    temp.put(kv.getKey(), DateUtil.format((Date) object, "yyyy-MM-dd HH:mm:ss"));
                } else {
                    temp.put(kv.getKey(), object);
                }
            }
            results.add(temp);
        }
        return results;
    }

    /**
     * 导出shp
     *
     * @param response    http响应
     * @param fileName    文件名
     * @param filterParam 过滤条件
     * @param sortParam   排序条件
     * @param groupCode   分组编码
     */
    @Override
    public void exportShp(HttpServletResponse response, String fileName, String filterParam, String sortParam, String groupCode,Map<String, Map> map) {
        // Passes a null field map, which the full overload replaces with an empty one.
        this.exportShp(response,fileName,filterParam,sortParam,groupCode,map,null);
    }

    /**
     * Unlike the Excel export, values are translated in place on the queried rows. Matching is by
     * exact value with no comma splitting, only for fields in the chosen field list, and no dates
     * are formatted.
     */
    @Override
    public void exportShp(HttpServletResponse response, String fileName, String filterParam, String sortParam,String groupCode,Map<String, Map> valueMap,Map<String,String> fieldMap) {

        try {
            ModelManageService modelManageService = SpringContextUtil.getBean(ModelManageService.class);
            ModelFieldsService modelFieldsService = SpringContextUtil.getBean(ModelFieldsService.class);
            ModelGroupService groupService = SpringContextUtil.getBean(ModelGroupService.class);

            QueryParamRes paramRes =   praseFilterParam(filterParam);

            List<Map<String, Object>> list = modelManageService.findListPage(getTableName(), groupCode, paramRes.getWhere(), paramRes.getValues(), praseSortParam(sortParam));
            List<ModelFields> fields = null;
            // A non-blank groupCode selects the group's fields; a blank one selects all table
            // fields. An empty group also falls back to all fields below.
            if (StringUtils.isNotBlank(groupCode)) {
                fields = groupService.findModelFields(getTableName(), groupCode);
            } else {
                fields = modelFieldsService.findByTableName(getTableName());
            }

            //分组下无字段时，使用表的全部字段
            if (fields.size() == 0) {
                fields = modelFieldsService.findByTableName(getTableName());
            }

            for (Map<String, Object> objectMap : list) {
                for (ModelFields field : fields) {
                    Object object = objectMap.get(field.getFieldName());
                    if (ObjectUtil.isNotNull(object) && valueMap != null && valueMap.containsKey(field.getFieldName()) && valueMap.get(field.getFieldName()).containsKey(object)) {
                        objectMap.put(field.getFieldName(), valueMap.get(field.getFieldName()).get(object));
                    }
                }
            }
            EasyShpUtil easyShpUtil = new EasyShpUtil();
            // The writer always receives a non-null field map.
            if (fieldMap == null) {
                fieldMap = new HashMap<>();
            }
            // The literal column name "wkt" is passed with the rows, so the geometry is read from
            // that key of each row map.
            easyShpUtil.write(list, "wkt", fields,fieldMap, fileName , response);
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * 统计
     *
     * @param filterParam 检索条件
     * @param statFields  统计字段
     * @param groupField  分组字段
     * @return 统计结果
     */
    @Override
    public List<Map<String, Object>> stat(String filterParam, Map<String, EnumStatType> statFields, String... groupField) {
        // Builds one SQL statement with the group fields first, then one aggregate per statFields
        // entry, each aliased with a suffix. Example: {area: Sum} grouped by xzq gives "select
        // xzq,sum(area) as area_sum from <table> where 1=1 group by xzq". Entry keys and group
        // names are inserted into the SQL text as given.
        ModelManageService modelManageService = SpringContextUtil.getBean(ModelManageService.class);
        List<String> selectFields = new ArrayList<>();

        List<String> groupFields = new ArrayList<>();

        // Varargs arrive as an empty array when none are passed, so the group list stays empty and
        // no group by is added.
        if (groupField.length > 0) {
            groupFields = Arrays.stream(groupField).collect(Collectors.toList());
        }
        selectFields.addAll(Arrays.stream(groupField).collect(Collectors.toList()));
        for (Map.Entry<String, EnumStatType> statField : statFields.entrySet()) {
            switch (statField.getValue()) {
                case Count:
                    // The ::int4 cast makes the count column an integer.
                    selectFields.add(String.format("count(%s)::int4 as %s_count", statField.getKey(), statField.getKey()));
                    break;
                case Max:
                    selectFields.add(String.format("max(%s) as %s_max", statField.getKey(), statField.getKey()));
                    break;
                case Min:
                    selectFields.add(String.format("min(%s) as %s_min", statField.getKey(), statField.getKey()));
                    break;
                case Avg:
                    selectFields.add(String.format("avg(%s) as %s_avg", statField.getKey(), statField.getKey()));
                    break;
                case Sum:
                    selectFields.add(String.format("sum(%s) as %s_sum", statField.getKey(), statField.getKey()));
                    break;
                case WeightAvg:
                    String[] fields = statField.getKey().split(",");
                    // The key must hold exactly two comma-separated names: the value first, then
                    // the weight. Example: "a,b" gives sum(a*b)/sum(b), or 0 when sum(b) is 0,
                    // aliased "a,b_weigthavg".
                    if (fields.length != 2) {
                        throw new RuntimeException("加权平均必须得配置两个字段");
                    }
                    selectFields.add(String.format("case sum(%s) when 0 then 0 else sum(%s*%s)/sum(%s) end as \"%s_weigthavg\"", fields[1], fields[0], fields[1], fields[1], statField.getKey()));
                    break;
                // Unhandled stat types add no column.
                default:
                    break;
            }
        }


        QueryParamRes paramRes = praseFilterParam(filterParam);
        String where = "";
        // The fragment gets " and " in front unless it already starts with "and", so it follows
        // "where 1=1" either way.
        if (!StrUtil.isBlank(paramRes.getWhere())) {
            where  = paramRes.getWhere().startsWith("and") ? " "+paramRes.getWhere() : " and "+paramRes.getWhere();
        }

        String sql = "";

        // Blank entries are dropped. For example, stat(filter, fields, "") produces no stray comma
        // and no group by clause.
        selectFields.removeIf(f -> StrUtil.isBlank(f));
        groupFields.removeIf(f -> StrUtil.isBlank(f));
        if (groupFields.size() == 0) {
            sql = String.format("select %s from %s where 1=1 %s", String.join(",", selectFields), getTableName(),where);
        } else {
            sql = String.format("select %s from %s where 1=1 %s group by %s", String.join(",", selectFields), getTableName(),where, String.join(",", groupFields));
        }

        // The bound values follow the placeholder order of the where fragment.
        return modelManageService.findList(sql,paramRes.getValues());
    }

    /**
     * 统计全部数量
     *
     * @param filterParam 检索条件
     * @return 记录数量
     */
    @Override
    public Long queryTotal(String filterParam) {
        ModelManageService modelManageService = SpringContextUtil.getBean(ModelManageService.class);
        QueryParamRes paramRes =   praseFilterParam(filterParam);
        // Counting uses the same parsed where fragment and values as the list queries.
        return modelManageService.countAll(getTableName(),paramRes.getWhere(),paramRes.getValues());
    }

    /**
     * 获取分组信息
     *
     * @param groupCode 分组编码
     * @return 分组信息集合
     */
    @Override
    public List<ModelFields> findGroupFields(String groupCode) {
        // A blank group code returns all table fields. A non-blank one returns the group's fields
        // with no fallback, even when the group is empty.
        if (StrUtil.isNotBlank(groupCode)) {
            ModelGroupService groupService = SpringContextUtil.getBean(ModelGroupService.class);
            return groupService.findModelFields(getTableName(), groupCode);
        } else {
            ModelFieldsService modelFieldsService = SpringContextUtil.getBean(ModelFieldsService.class);
            List<ModelFields> list = modelFieldsService.findByTableName(getTableName());
            return list;
        }
    }


    /**
     * 获取字段信息
     *
     * @return 分组信息集合
     */
    @Override
    public List<ModelFields> findFields() {
        ModelFieldsService modelFieldsService = SpringContextUtil.getBean(ModelFieldsService.class);
        List<ModelFields> list = modelFieldsService.findByTableName(getTableName());
        return list;
    }
    /**
     * 统一参数解析
     *
     * @param filterParam 过滤参数
     * @return 完整where字段和参数值集合
     */
    protected QueryParamRes praseFilterParam(String filterParam) {
        // Every method here parses filters through this call. Because it is protected, a subclass
        // that overrides it changes filtering for queries, deletes, counts, statistics and exports
        // at once.
        return QueryParamManageUtil.parseQueryFilterParams(filterParam);
    }

    /**
     * 统一参数解析
     *
     * @param sortParam 排序参数
     * @return 排序字段
     */
    protected String praseSortParam(String sortParam) {
        // All sort strings pass through this call, so a subclass override affects every sorted
        // query here.
        return QueryParamManageUtil.parseSortParams(sortParam);
    }

    /**
     * With a non-null key that findById finds, the row is updated and the key returned. With a
     * non-null key that is not found, saveModel inserts under that key. With a missing or null
     * key, a random UUID is written into the entity first. The insert result from saveModel is
     * returned as a string.
     */
    private String saveOrUpdate(T xmxx, SysUser sysUser, List<ModelFields> list, String primaryFieldName,Boolean checkValid) {
        try {
            ModelManageService modelManageService = SpringContextUtil.getBean(ModelManageService.class);

            if (xmxx.containsKey(primaryFieldName) && xmxx.get(primaryFieldName) != null) {
                T exsitXmxx = this.findById(xmxx.get(primaryFieldName).toString());
                if (exsitXmxx != null) {
                    modelManageService.updateModel(xmxx, list, getTableName());
                    return xmxx.get(primaryFieldName).toString();
                }
            } else {
                // The generated key is stored in the caller's map, so after the call the caller
                // can read the new id from the entity.
                xmxx.put(primaryFieldName, UUID.randomUUID().toString());

            }
            // sysUser must be non-null on the insert path because its id is passed to saveModel.
            // The update path never reads it.
            Object object = modelManageService.saveModel(xmxx, getTableName(), list, sysUser.getId(),checkValid);

            return object.toString();
        } catch (Exception exception) {
            // The original message is kept so callers can show it directly.
            throw new RuntimeException(exception.getMessage(),exception);
        }
    }

    /**
     * 新增或更新
     *
     * @param xmxx    对象
     * @param sysUser 当前用户
     */
    @Override
    public void saveOrUpdate(T xmxx, SysUser sysUser) {
        // Loads the table's field definitions and picks a field whose isPrimary flag is 1; if
        // several are flagged, findAny may return any of them. Saves with validation off.
        ModelFieldsService modelFieldsService = SpringContextUtil.getBean(ModelFieldsService.class);
        List<ModelFields> list = modelFieldsService.findByTableName(getTableName());
        ModelFields primaryField = list.stream().filter(f -> f.getIsPrimary() == 1).findAny().orElse(null);

        if (primaryField == null) {
            throw new RuntimeException(String.format("【%s】表未配置主键", getTableName()));
        }
        saveOrUpdate(xmxx, sysUser, list, primaryField.getFieldName() ,false);
    }

    @Override
    public void batchSaveOrUpdate(Iterable<T> xmxxs, SysUser sysUser) {
        // Delegates with validation off.
        batchSaveOrUpdate(xmxxs,sysUser, false);
    }

    /**
     * 批量新增或更新
     *
     * @param xmxxs 对象集合
     * @param sysUser 当前用户
     */
    @Override
    public void batchSaveOrUpdate(Iterable<T> xmxxs, SysUser sysUser, boolean checkValid) {
        // Field definitions and the primary key are resolved once and reused for every item. Items
        // are saved in iteration order, and a failure stops the loop after the earlier items have
        // already been passed to saveModel.
        ModelFieldsService modelFieldsService = SpringContextUtil.getBean(ModelFieldsService.class);
        List<ModelFields> list = modelFieldsService.findByTableName(getTableName());

        ModelFields primaryField = list.stream().filter(f -> f.getIsPrimary() == 1).findAny().orElse(null);

        if (primaryField == null) {
            throw new RuntimeException(String.format("【%s】表未配置主键", getTableName()));
        }

        for (T xmxx : xmxxs) {
            this.saveOrUpdate(xmxx, sysUser, list, primaryField.getFieldName(),checkValid);
        }
    }

    @Override
    public EntityCheckResult checkValid(T xmxx) {
        ModelFieldsService modelFieldsService = SpringContextUtil.getBean(ModelFieldsService.class);
        List<ModelFields> list = modelFieldsService.findByTableName(getTableName());
        return this.checkValid(xmxx,list);
    }

    @Override
    public EntityCheckResult checkValid(T xmxx, List<ModelFields> list) {
        EntityCheckResult entityCheckResult = new EntityCheckResult<>();
        ModelManageService modelManageService = SpringContextUtil.getBean(ModelManageService.class);
        ModelCheckResult modelCheckResult = modelManageService.checkValid(getTableName(), xmxx,list);

        entityCheckResult.setData(xmxx);
        entityCheckResult.setMsg(modelCheckResult.getMsg());
        entityCheckResult.setValid(modelCheckResult.isValid());

        return entityCheckResult;
    }

    @Override
    public Page<T> findPageByFilter(String filterParam, String sortParam, String groupCode, int start, int limit) {
        QueryParamRes paramRes =  praseFilterParam(filterParam);
        ModelManageService modelManageService = SpringContextUtil.getBean(ModelManageService.class);
        Page<Map<String, Object>> pageList = modelManageService.findPageList(getTableName(), groupCode, paramRes.getWhere(), paramRes.getValues(), praseSortParam(sortParam), limit, start);

        List<T> convertResult = new ArrayList<>();
        pageList.getContent().forEach(f -> convertResult.add(this.convertFromMap(f)));

        Page<T> pageResult = new PageImpl<>(convertResult, PageRequest.of(pageList.getNumber(), pageList.getSize()), pageList.getTotalElements());
        return pageResult;
    }

    @Override
    public T findOne(String filterParam) {
        // The where fragment is prefixed with " and " here, whereas the findListPage calls receive
        // it bare.
        QueryParamRes paramRes = praseFilterParam( filterParam);
        ModelManageService modelManageService = SpringContextUtil.getBean(ModelManageService.class);
        Map<String, Object> objectMap = modelManageService.findOne(getTableName(), " and "+paramRes.getWhere(), paramRes.getValues());
        return this.convertFromMap(objectMap);
    }

    @Override
    public T findById(String xmid) {
        ModelManageService modelManageService = SpringContextUtil.getBean(ModelManageService.class);
        // A null result means no stored row. saveOrUpdate relies on that to choose between insert
        // and update.
        Map<String, Object> mapObject = modelManageService.findObject(getTableName(), xmid, "");

        if (mapObject == null) {
            return null;
        }
        return this.convertFromMap(mapObject);
    }

    @Override
    public List<T> findByFilter(String filterParam) {

        // A null field list means every table field is selected.
        return this.findByFilter(filterParam,null);
    }

    @Override
    public List<T> findByFilter(String filterParam,List<String> fields) {
        List<T> result = new ArrayList<>();
        ModelFieldsService modelFieldsService = SpringContextUtil.getBean(ModelFieldsService.class);
        ModelManageService modelManageService = SpringContextUtil.getBean(ModelManageService.class);
        List<ModelFields> list = modelFieldsService.findByTableName(getTableName());
        QueryParamRes paramRes =   praseFilterParam(filterParam);
        if (fields != null && fields.size() > 0) {
            list = list.stream().filter(f -> fields.stream().filter(g -> g.toLowerCase().equals(f.getFieldName().toLowerCase())).count() > 0).collect(Collectors.toList());
        }
        List<Map<String, Object>> resultList = modelManageService.findListPage(getTableName(),list, paramRes.getWhere(), paramRes.getValues(),"");

        for (Map<String, Object> mapObject : resultList) {
            result.add(this.convertFromMap(mapObject));
        }

        return result;
    }

    @Override
    public List<T> findByFilter(String filterParam,String sortParam,String groupCode) {
        ModelManageService modelManageService = SpringContextUtil.getBean(ModelManageService.class);
        List<T> result = new ArrayList<>();

        QueryParamRes paramRes =  praseFilterParam(filterParam);
        List<Map<String, Object>> list = modelManageService.findListPage(getTableName(), groupCode, paramRes.getWhere(), paramRes.getValues(),praseSortParam(sortParam));
        for (Map<String, Object> mapObject : list) {
            result.add(this.convertFromMap(mapObject));
        }
        return result;
    }

    // ========== 导入公共方法（Template Method Pattern） ==========

    /**
     * 根据该表的字段配置，
     * 构建「Excel 列头 → 数据库字段名」的映射关系。
     * <p>
     * 优先使用 excel_header 字段获取列头，若为空则回退使用 alias 字段。
     *
     * @param tableName 表名
     * @return 列头 → 数据库字段名 映射
     */
    private Map<String, String> buildHeaderMapping(String tableName) {
        ModelFieldsService modelFieldsService = SpringContextUtil.getBean(ModelFieldsService.class);
        List<ModelFields> fields = modelFieldsService.findByTableName(tableName);

        // 使用有序 Map，按定义顺序遍历
        Map<String, String> mapping = new LinkedHashMap<>();

        for (ModelFields field : fields) {
            String effectiveHeader = null;
            if (StringUtils.isNotBlank(field.getExcelHeader())) {
                effectiveHeader = field.getExcelHeader();
            } else if (StringUtils.isNotBlank(field.getAlias())) {
                effectiveHeader = field.getAlias();
            } else {
                continue;
            }

            // 映射唯一性验证：检测 Excel 列头 → 字段名 的唯一性
            if (mapping.containsKey(effectiveHeader)) {
                throw new RuntimeException(String.format(
                        "表【%s】存在重复的 Excel 表头映射：%s", tableName, effectiveHeader));
            }
            mapping.put(effectiveHeader, field.getFieldName());
        }

        if (mapping.isEmpty()) {
            throw new RuntimeException(String.format("表【%s】未配置任何 Excel 表头映射，无法导入", tableName));
        }
        return mapping;
    }

    /**
     * 构建 SHP 属性字段名 → 数据库字段名 映射。
     * <p>
     * 映射来源优先级（从高到低）：
     * <ol>
     *   <li>fieldMap（运行时配置，最高优先级）</li>
     *   <li>字段配置中的 shp_field</li>
     *   <li>数据库字段名本身（兜底）</li>
     * </ol>
     * 所有键使用小写以保证匹配不区分大小写。后写入的高优先级来源覆盖低优先级来源。
     *
     * @param tableName 表名
     * @param fieldMap  运行时自定义字段映射（可为 null）
     * @return 小写的 shpField/dbFieldName → dbFieldName 映射
     */
    private Map<String, String> buildShpFieldMapping(String tableName, Map<String, String> fieldMap) {
        ModelFieldsService modelFieldsService = SpringContextUtil.getBean(ModelFieldsService.class);
        List<ModelFields> fields = modelFieldsService.findByTableName(tableName);

        Map<String, String> mapping = new LinkedHashMap<>();

        // 第1步：数据库字段名始终作为自映射基础数据
        for (ModelFields field : fields) {
            if (StringUtils.isNotBlank(field.getFieldName())) {
                mapping.put(field.getFieldName().toLowerCase(), field.getFieldName());
            }
        }

        // 第2步：shp_field 列映射（覆盖同名键）
        for (ModelFields field : fields) {
            // A shp_field equal to another field's name, ignoring case, replaces that field's
            // self-mapping.
            if (StringUtils.isNotBlank(field.getShpField())) {
                mapping.put(field.getShpField().toLowerCase(), field.getFieldName());
            }
        }

        // 第3步：自定义 fieldMap（覆盖同名键）
        if (fieldMap != null) {
            for (Map.Entry<String, String> entry : fieldMap.entrySet()) {
                if (StringUtils.isNotBlank(entry.getKey())) {
                    mapping.put(entry.getKey().toLowerCase(), entry.getValue());
                }
            }
        }

        return mapping;
    }

    /**
     * Excel 导入（使用默认选项）。
     *
     * @param file    上传的 Excel 文件（.xlsx / .xls）
     * @param sysUser 当前用户
     * @return 导入结果
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public ImportResult importExcel(MultipartFile file, SysUser sysUser) {
        // Null options mean no validation, a batch size of 1, no row processor and no extra field
        // map.
        return doImportExcel(file, sysUser, null);
    }

    /**
     * Excel 导入（使用自定义选项）。
     *
     * @param file    上传的 Excel 文件（.xlsx / .xls）
     * @param sysUser 当前用户
     * @param options 导入选项（校验开关、批次大小、行处理器等）
     * @return 导入结果
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public ImportResult importExcel(MultipartFile file, SysUser sysUser, ImportOptions options) {
        // The options control validation, batch size, the row processor and an extra
        // header-to-field map.
        return doImportExcel(file, sysUser, options);
    }

    /**
     * Steps: check the extension, build the header mapping, read all rows, map header columns to
     * fields, then build, validate, batch and save one entity per data row. Called from the public
     * importExcel methods, it runs inside the transaction opened there, because a Spring proxy
     * does not apply annotations on calls within the same object.
     */
    @SuppressWarnings("unchecked")
    @Transactional(rollbackFor = Exception.class)
    protected ImportResult doImportExcel(MultipartFile file, SysUser sysUser, ImportOptions<T> options) {
        boolean checkValid = options != null && options.isCheckValid();
        Map<String, String> runtimeFieldMap = options != null ? options.getFieldMap() : null;

        String filename = file.getOriginalFilename();
        // Only the file name is checked, ignoring case; the content is not inspected here.
        if (filename == null || (!filename.toLowerCase().endsWith(".xlsx") && !filename.toLowerCase().endsWith(".xls"))) {
            throw new RuntimeException("不支持的文件格式，请上传 .xlsx 或 .xls 文件");
        }

        Map<String, String> headerMapping = buildHeaderMapping(getTableName());
        // 合并运行时字段映射（优先级高于字段配置的表头映射）
        if (runtimeFieldMap != null) {
            // Runtime entries map header text to field name and replace configured entries with
            // the same header. Example: {"Area": area} wins over a configured "Area" header mapped
            // to another field.
            headerMapping.putAll(runtimeFieldMap);
        }

        List<List<String>> rows;
        try {
            // Row 0 is the header row. Every cell is read as a String.
            rows = EasyExcelUtil.readWithoutHead(file.getInputStream());
        } catch (Exception e) {
            throw new RuntimeException("Excel 文件读取失败：" + e.getMessage(), e);
        }

        // An empty file or a header-only file returns a fresh result and saves nothing.
        if (rows.isEmpty() || rows.size() == 1) {
            return new ImportResult();
        }

        List<String> headerRow = rows.get(0);
        Map<Integer, String> colIndexToFieldName = new LinkedHashMap<>();
        // Headers must match exactly, case and whitespace included. Unmatched columns are ignored.
        for (int i = 0; i < headerRow.size(); i++) {
            String header = headerRow.get(i);
            if (headerMapping.containsKey(header)) {
                colIndexToFieldName.put(i, headerMapping.get(header));
            }
        }

        List<List<String>> dataRows = rows.subList(1, rows.size());
        ImportResult result = new ImportResult();
        result.setTotal(dataRows.size());

        int batchSize = (options != null && options.getBatchSize() > 0) ? options.getBatchSize() : 1;

        List<ImportRowContext<T>> batch = new ArrayList<>();
        for (int i = 0; i < dataRows.size(); i++) {
            // Converts the index to a 1-based sheet row that counts the header. Example: i = 0
            // gives row 2.
            int rowIndex = i + 2;
            List<String> row = dataRows.get(i);

            // convertFromMap on an empty map yields the subclass instance. Rows shorter than the
            // header get null for missing cells.
            T entity = (T) convertFromMap(new HashMap<>());
            for (Map.Entry<Integer, String> entry : colIndexToFieldName.entrySet()) {
                int colIdx = entry.getKey();
                String fieldName = entry.getValue();
                String value = colIdx < row.size() ? row.get(colIdx) : null;
                entity.put(fieldName, value);
            }

            // On the first invalid row, the failure is recorded and an exception is thrown. The
            // result never reaches the caller, and rows already saved are undone only if the
            // surrounding transaction rolls back.
            if (checkValid) {
                EntityCheckResult checkResult = checkValid(entity);
                if (!checkResult.isValid()) {
                    ImportFailDetail detail = new ImportFailDetail(rowIndex, checkResult.getMsg());
                    result.setFailCount(1);
                    result.getFailDetails().add(detail);
                    throw new RuntimeException("第 " + rowIndex + " 行数据校验失败：" + checkResult.getMsg());
                }
            }

            batch.add(ImportRowContext.<T>builder()
                    .entity(entity)
                    .rowIndex(rowIndex)
                    .sysUser(sysUser)
                    .build());

            // A batch is flushed when it reaches the batch size or at the last row. Example: 5
            // rows with batch size 2 flush after rows 2, 4 and 5.
            if (batch.size() >= batchSize || i == dataRows.size() - 1) {
                processAndSaveBatch(batch, options, result);
                batch.clear();
            }
        }

        // Reaching this point means no row failed, so the fail count is reset.
        result.setFailCount(0);
        return result;
    }

    /**
     * SHP 导入（使用默认选项）。
     *
     * @param file    上传的 ZIP 文件
     * @param sysUser 当前用户
     * @return 导入结果
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public ImportResult importShp(MultipartFile file, SysUser sysUser) {
        // Null options mean no field map, a batch size of 1 and no row processor.
        return doImportShp(file, sysUser, null);
    }

    /**
     * SHP 导入（使用自定义选项）。
     *
     * @param file    上传的 ZIP 文件
     * @param sysUser 当前用户
     * @param options 导入选项（字段映射、行处理器、批次大小等）
     * @return 导入结果
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public ImportResult importShp(MultipartFile file, SysUser sysUser, ImportOptions options) {
        // Options may add an attribute-to-field map, a row processor and a batch size.
        return doImportShp(file, sysUser, options);
    }

    /**
     * Reads features from the uploaded zip and maps each attribute name, ignoring case, to a
     * field. It copies the geometry into the table's geometry field and batches and saves entities
     * as the Excel import does. No validation flag is read on this path.
     */
    @SuppressWarnings("unchecked")
    @Transactional(rollbackFor = Exception.class)
    protected ImportResult doImportShp(MultipartFile file, SysUser sysUser, ImportOptions<T> options) {
        // fieldMap 合并到 buildShpFieldMapping 中（保持 3 层优先级，不在循环中重复检查）
        Map<String, String> fieldMap = options != null ? options.getFieldMap() : null;

        String filename = file.getOriginalFilename();
        // Only the .zip extension is accepted, ignoring case.
        if (filename == null || !filename.toLowerCase().endsWith(".zip")) {
            throw new RuntimeException("不支持的文件格式，请上传包含 SHP 文件的 .zip 压缩包");
        }

        Map<String, String> shpFieldMapping = buildShpFieldMapping(getTableName(), fieldMap);
        ModelFieldsService modelFieldsService = SpringContextUtil.getBean(ModelFieldsService.class);
        List<ModelFields> allFields = modelFieldsService.findByTableName(getTableName());

        // The first configured field whose type code is "9" receives each feature's geometry.
        // Without such a field, geometry is not stored.
        String geometryFieldName = allFields.stream()
                .filter(f -> "9".equals(f.getFieldType()))
                .map(ModelFields::getFieldName)
                .findFirst()
                .orElse(null);

        EasyShpUtil easyShpUtil = new EasyShpUtil();
        Iterator<EasyShpUtil.Feature> iterator = easyShpUtil.read(file);

        ImportResult result = new ImportResult();
        int featureIndex = 0;

        int batchSize = (options != null && options.getBatchSize() > 0) ? options.getBatchSize() : 1;

        List<ImportRowContext<T>> batch = new ArrayList<>();
        while (iterator.hasNext()) {
            // The counter is 1-based. It becomes each row index and, at the end, the total.
            featureIndex++;
            EasyShpUtil.Feature feature = iterator.next();

            T entity = (T) convertFromMap(new HashMap<>());
            for (Map.Entry<String, Object> attr : feature.getAttrs().entrySet()) {
                // Attribute names are lower-cased to match the mapping keys. Attributes with no
                // mapping are ignored.
                String shpField = attr.getKey().toLowerCase();
                String targetFieldName = shpFieldMapping.get(shpField);
                if (targetFieldName != null) {
                    entity.put(targetFieldName, attr.getValue());
                }
            }

            if (geometryFieldName != null) {
                // The geometry is stored as returned by getGeometry.
                entity.put(geometryFieldName, feature.getGeometry());
            }

            batch.add(ImportRowContext.<T>builder()
                    .entity(entity)
                    .rowIndex(featureIndex)
                    .sysUser(sysUser)
                    .build());

            // hasNext is checked after next(), so the final partial batch is flushed inside the
            // loop.
            boolean isLast = !iterator.hasNext();
            if (batch.size() >= batchSize || isLast) {
                processAndSaveBatch(batch, options, result);
                batch.clear();
            }
        }

        // The total is set only after every feature has been read and saved.
        result.setTotal(featureIndex);
        result.setFailCount(0);
        return result;
    }

    /**
     * 批量处理并保存：先经自定义 rowProcessor 处理，再逐条 saveOrUpdate。
     */
    private void processAndSaveBatch(List<ImportRowContext<T>> batch,
                                      ImportOptions<T> options,
                                      ImportResult result) {
        // Example: rows carrying an empty batch return at once, so neither the processor nor any
        // save runs.
        if (batch.isEmpty()) {
            return;
        }

        // 执行自定义批量行处理器
        if (options != null && options.getRowProcessor() != null) {
            // The processor receives the whole batch before any save and may change entities in
            // place. Any invalid result records a failure with row index 0, because the result
            // carries no row position, and then throws.
            List<EntityCheckResult> checkResults = options.getRowProcessor().apply(batch);
            if (checkResults != null) {
                for (EntityCheckResult cr : checkResults) {
                    if (cr != null && !cr.isValid()) {
                        ImportFailDetail detail = new ImportFailDetail(0, cr.getMsg());
                        result.setFailCount(1);
                        result.getFailDetails().add(detail);
                        throw new RuntimeException("导入处理失败：" + cr.getMsg());
                    }
                }
            }
        }

        // 逐条保存
        for (ImportRowContext<T> ctx : batch) {
            // Each row goes through the public saveOrUpdate, which reloads field definitions per
            // row and never validates. The success count grows only after each save returns.
            saveOrUpdate(ctx.getEntity(), ctx.getSysUser());
            result.setSuccessCount(result.getSuccessCount() + 1);
        }
    }
}
