/*
 * Generic base for services whose entity type T extends AbstractXmxx, reading and writing rows of
 * the table named by getTableName() through ModelManageService, which works with field-name/value
 * maps. Reads fetch maps and turn them into T with convertFromMap. A blank T from convertFromMap
 * or getDefault supplies the column names (xmid, name, XmXzqdm) that go into WHERE fragments.
 * Writes go through the private saveOrUpdate, which fills empty fields on insert and adds a p0 log
 * record through ZbphYwlcLogService. stat builds one aggregate SELECT with optional grouping by
 * region level.
 */
package com.garralin.zbph.biz.service.base.impl;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.garralin.base.metadata.domain.ModelFields;
import com.garralin.base.metadata.service.ModelFieldsService;
import com.garralin.base.metadata.service.ModelManageService;
import com.garralin.base.support.QueryParamRes;
import com.garralin.zbph.biz.constant.base.EnumStatType;
import com.garralin.zbph.biz.constant.base.EnumXzqLevel;
import com.garralin.zbph.biz.domain.base.AbstractXmxx;
import com.garralin.zbph.biz.domain.xfsbcgdlx.XfsbcgdLxXmxx;
import com.garralin.zbph.biz.domain.xfsbcgdys.XfsbcgdYsXmxx;
import com.garralin.zbph.biz.domain.zgck.ZgckXmxx;
import com.garralin.zbph.biz.dto.base.ZbphYwlcLogDto;
import com.garralin.zbph.biz.service.base.AbstractObjectService;
import com.garralin.zbph.biz.service.base.AbstractXmxxService;
import com.garralin.zbph.biz.service.base.BaseLshService;
import com.garralin.zbph.biz.service.base.ZbphYwlcLogService;
import com.garralin.zbph.sys.domain.SysUser;
import com.garralin.zbph.sys.support.RegionServiceUtil;
import com.garralin.zbph.sys.support.SpringContextUtil;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections.IteratorUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 抽象项目基本信息服务实现层
 */
public abstract class AbstractXmxxServiceImpl<T extends AbstractXmxx>
		extends AbstractEntityServiceImpl<T>
		implements AbstractXmxxService<T>, AbstractObjectService<T> {

	private static final Logger log = LoggerFactory.getLogger(AbstractXmxxServiceImpl.class);

	@Autowired
	private ModelManageService modelManageService;

	/**
	 * Supplies the lsh value for new entities that arrive without one.
	 */
	@Autowired
	private BaseLshService sidService;

	/**
	 * Gives the table's column metadata, used to pick columns for reads and passed to saveModel
	 * and updateModel.
	 */
	@Autowired
	private ModelFieldsService modelFieldsService;

	@Autowired
	private ZbphYwlcLogService zbphYwlcLogService;

	/**
	 * Returns null when no row exists for xmid; otherwise the row map is converted to T.
	 */
	@Override
	public T findById(String xmid) {
		Map<String, Object> mapObject = modelManageService.findObject(getTableName(), xmid, "");

		if (mapObject == null)
			return null;

		return (T) this.convertFromMap(mapObject);
	}

	@Override
	public List<String> findPreCurNextIds(String filterParam, String sortParam, String curXmid) {
		// Converting an empty map gives a throwaway T whose only use is to report the xmid column
		// name to the four-argument overload.
		T t = (T) this.convertFromMap(new HashMap<>());
		return findPreCurNextIds(filterParam, sortParam, curXmid, t.getXmidFieldName());
	}

	/**
	 * Selects only columns flagged isPrimary == 1 for rows matching the parsed filter, and returns
	 * the first value of each row map as a string. With a composite key, only the value the map
	 * yields first is kept, and a null value makes toString throw.
	 */
	@Override
	public List<String> findIds(String filterParam) {
		List<ModelFields> fields = this.modelFieldsService.findByTableName(this.getTableName());
		fields = fields.stream().filter(f->f.getIsPrimary() == 1).collect(Collectors.toList());
		QueryParamRes paramRes = praseFilterParam(filterParam);

		List<Map<String, Object>> list = modelManageService.findListPage(
				this.getTableName(), fields, paramRes.getWhere(), paramRes.getValues(), "");

		return list.stream().map(f->f.values().toArray()[0].toString()).collect(Collectors.toList());
	}

	//单引号转义，用于拼接到SQL字符串字面量中
	private static String escapeSqlValue(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public T findByName(String name) {
		T t = (T) this.convertFromMap(new HashMap<>());
        String xmmcFieldName = t.getXmmcFieldName();
		// The escaped name becomes a literal equality on the name column, and the fragment begins
		// with " and ". For example, O'Brien becomes = 'O''Brien'.
		String where = " and " + xmmcFieldName + " = '" + escapeSqlValue(name) + "' ";
        
		Map<String, Object> one = modelManageService.findOne(this.getTableName(), where);

		if (one == null)
			return null;

		return (T) this.convertFromMap(one);
	}

	/**
	 * A name is valid when no row has it, or when the row that has it carries the given xmid, so
	 * keeping a record's own name passes. A null xmid with an existing name gives false.
	 */
	@Override
	public boolean checkNameValid(String xmid, String name) {
		T t = findByName(name);
		if (t != null && !t.getXmid().equals(xmid)) {
            return false;
        }
        return true;
	}
	

	@Override
	public List<T> findByIds(Iterable<String> xmids) {
		return findByIds(xmids, "");
	}
	
	/**
	 * A null or empty id collection returns an empty list without a query. Ids are escaped and
	 * quoted into one IN list with no chunking; for example, a and b give <xmid column> in
	 * ('a','b'). groupCode is passed to findListPage unchanged.
	 */
	@Override
	public List<T> findByIds(Iterable<String> xmids, String groupCode) {
		List<T> result = new ArrayList<>();
		if(xmids == null) {
			return result;
		}
		T t = getDefault();
		List<String> temp = new ArrayList<>();
		xmids.forEach(f->temp.add("'" + escapeSqlValue(f) + "'"));
		if(temp.isEmpty()) {
			return result;
		}
		String where = String.format("%s in (%s)", 
				t.getXmidFieldName(), 
				StrUtil.join(",", temp));
		
		List<Map<String, Object>> list = modelManageService.
				findListPage(this.getTableName(),groupCode, where, null, "");
		
		for(Map<String, Object> mapObject : list) {
			result.add((T)convertFromMap(mapObject));
		}
		
		return result;
	}

	/**
	 * Loads only the given columns, in chunks of 3000 ids that are bound as ? placeholders, with
	 * the values passed separately. For example, 7000 ids give queries of 3000, 3000 and 1000, and
	 * the results are appended in chunk order. Query and conversion times for each chunk are
	 * printed to standard output.
	 */
	private List<T> findByIdsFields(Iterable<String> xmids, List<ModelFields> list) {
		List<T> result = new ArrayList<>();
		if(xmids == null) {
			return result;
		}

		List<String> xmidList = IteratorUtils.toList(xmids.iterator());
		List<List<String>> xmidGroups = Lists.partition(xmidList, 3000);

		T t = getDefault();
		for(List<String> xmidGroup : xmidGroups) {
			List<String> temp = new ArrayList<>();
			List<String> values = new ArrayList<>();
			xmidGroup.forEach(f->{
				temp.add("?");
				values.add(f);
			});

			String where = String.format("%s in (%s)",
					t.getXmidFieldName(),
					StrUtil.join(",", temp));
			long start = System.currentTimeMillis();
			List<Map<String, Object>> objectList = modelManageService.
					findListPage(this.getTableName(), list, where, values.toArray(),"");
			System.out.println("查询耗时：" + (System.currentTimeMillis()-start));

			start = System.currentTimeMillis();
			for(Map<String, Object> mapObject : objectList) {
				result.add((T)convertFromMap(mapObject));
			}
			System.out.println("转换耗时：" + (System.currentTimeMillis()-start));
		}

		return result;
	}

	/**
	 * Keeps the metadata entries whose field name matches any requested name, ignoring case.
	 * Requested names that are absent from the metadata are dropped without notice.
	 */
	@Override
	public List<T> findByIds(Iterable<String> xmids, List<String> fields) {
		List<ModelFields> list = modelFieldsService.findByTableName(this.getTableName());
		list = list.stream().filter(f-> fields.stream()
				.filter(g->g.toLowerCase().equals(f.getFieldName().toLowerCase())).count() > 0
		).collect(Collectors.toList());

		return findByIdsFields(xmids, list);
	}
	
	@Override
	public void deleteByXmid(String xmid) {
		modelManageService.delObjectById(this.getTableName(), xmid);
	}
	
	/**
	 * Runs one update of t per chunk of 3000 ids, each chunk in an escaped, quoted IN clause, and
	 * adds up the counts that update returns. Any exception, including the one a null xmids
	 * causes, is rethrown wrapped in RuntimeException.
	 */
	@Override
	public int updateByIds(Iterable<String> xmids, T t) {
		try {
			List<String> xmidList = IteratorUtils.toList(xmids.iterator());
			List<List<String>> xmidGroups = Lists.partition(xmidList, 3000);

			int count = 0;
			for(List<String> xmidGroup : xmidGroups) {
				List<String> temp = new ArrayList<>();
				xmidGroup.forEach(f -> temp.add("'" + escapeSqlValue(f) + "'"));
				String where = String.format("%s in (%s)",
						t.getXmidFieldName(),
						StrUtil.join(",", temp));
				count += modelManageService.update(t, this.getTableName(), where);
			}

			return count;
		}
		catch(Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	
	@Override
	public List<Map<String,Object>> stat(String filterParam, EnumXzqLevel xzqLvel,
			Map<String, EnumStatType> statFields, String... groupField) {
		T t = getDefault();
		// This local bean from the Spring context shadows the injected field for the rest of the
		// method.
		ModelManageService modelManageService = SpringContextUtil.getBean(ModelManageService.class);
		
		List<String> selectFields = new ArrayList<>();
		List<String> groupFields = new ArrayList<>();
		if(groupField.length > 0) {
			groupFields = Arrays.stream(groupField).collect(Collectors.toList());
		}
		// Group columns are copied into the select list so that each result row carries them. The
		// region expression is then added to both lists separately, because the select form needs
		// an alias while group by needs the bare expression.
		selectFields.addAll(groupFields);
			
		// XJ groups by the full code. DSJ keeps the first 4 characters and appends 00, and SJ
		// keeps the first 2 and appends 0000, so 320583 is reported as 320500 or 320000. The alias
		// keeps the original column name.
		switch(xzqLvel) {
			case XJ:
				selectFields.add(t.getXmXzqdmFieldName());
				groupFields.add(t.getXmXzqdmFieldName());
				break;
			case DSJ:
				selectFields.add(String.format("substring(%s,1,4)||'00' as %s",
						t.getXmXzqdmFieldName(),
						t.getXmXzqdmFieldName()));	
				groupFields.add(String.format("substring(%s,1,4)||'00'",
						t.getXmXzqdmFieldName()));	
				break;
			case SJ:
				selectFields.add(String.format("substring(%s,1,2)||'0000' as %s",
						t.getXmXzqdmFieldName(),
						t.getXmXzqdmFieldName()));	
				groupFields.add(String.format("substring(%s,1,2)||'0000'",
						t.getXmXzqdmFieldName()));	
				break;								
		}
		
		for(Map.Entry<String, EnumStatType> statField : statFields.entrySet()) {
			switch(statField.getValue()) {
			case Count:
				// count(0) counts rows whatever the key is; the key only names the alias. The
				// PostgreSQL ::int4 cast returns the count as an int.
				selectFields.add(String.format("count(0)::int4 as %s_count", statField.getKey(), statField.getKey()));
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
				// The key must be "value,weight". The result is sum(value*weight)/sum(weight), and
				// 0 when the weights sum to 0. For key a,b the alias is "a,b_weigthavg", quoted
				// because it contains a comma.
				String[] fields = statField.getKey().split(",");
				if(fields.length != 2) {
					throw new RuntimeException("加权平均必须得配置两个字段");
				}
				selectFields.add(String.format(
						"case sum(%s) when 0 then 0 else sum(%s*%s)/sum(%s) end as \"%s_weigthavg\"", 
						fields[1], fields[0], fields[1], fields[1], statField.getKey()));
				break;	
			}			
		}		
		
		QueryParamRes paramRes = praseFilterParam(filterParam);
		String where = "";
		// The filter is prefixed with " and " so that it can follow where 1=1, unless its text
		// already starts with lowercase "and", in which case only a space is added. A blank filter
		// adds nothing.
		if(!StrUtil.isBlank(paramRes.getWhere())) {
			if(!paramRes.getWhere().startsWith("and")) {
				where = " and " + paramRes.getWhere();
			}
			else {
				where = " " + paramRes.getWhere();
			}
		}
		
		String sql = "";
		// Blank entries, such as an empty region column name, are dropped so the joined lists hold
		// no empty items. With no group columns left, the query aggregates the whole filtered
		// table.
		selectFields.removeIf(f->StrUtil.isBlank(f));
		groupFields.removeIf(f->StrUtil.isBlank(f));

		if(groupFields.size() == 0) {
			sql = String.format("select %s from %s where 1=1 %s",
					String.join(",",selectFields), getTableName(),where);
		}
		else {
			sql = String.format("select %s from %s where 1=1 %s group by %s",
					String.join(",",selectFields), getTableName(),where,
					String.join(",",groupFields));
		}
		
		return modelManageService.findList(sql, paramRes.getValues());
	}

	/**
	 * Inserts when xmid is empty and updates otherwise. It returns the id that saveModel gives on
	 * insert, or the entity's own xmid on update. On insert, only fields that are still empty are
	 * filled. list is the table's field metadata, and now is a timestamp string that a batch
	 * shares.
	 */
	private String saveOrUpdate(T xmxx, SysUser sysUser, List<ModelFields> list, String now, Boolean checkValid) {
		try {
			String xmid = "";
			if (StrUtil.isEmpty(xmxx.getXmid())) {
				xmxx.setXmid(UUID.randomUUID().toString());
				xmxx.setCreateDate(now);
				// xzqdm must be filled before xzqmc, the Xm region and lsh, because all three are
				// derived from it.
				if (StrUtil.isEmpty(xmxx.getXzqdm()) && sysUser != null)
					xmxx.setXzqdm(sysUser.getXzqdm());
				if (StrUtil.isEmpty(xmxx.getXzqmc()))
					xmxx.setXzqmc(RegionServiceUtil.getFullRegionName(xmxx.getXzqdm()));

				// The Xm region code copies xzqdm, and its name is computed again from xzqdm
				// rather than taken from xzqmc.
				if (StrUtil.isEmpty(xmxx.getXmXzqdm())) {
					xmxx.setXmXzqdm(xmxx.getXzqdm());
					xmxx.setXmXzqmc(RegionServiceUtil.getFullRegionName(xmxx.getXzqdm()));
				}

				if (StrUtil.isBlank(xmxx.getLsh()))
					xmxx.setLsh(sidService.generateLsh(xmxx.getXzqdm(), xmxx.getLshType()));

				if (StrUtil.isBlank(xmxx.getUserId()) && sysUser != null)
					xmxx.setUserId(sysUser.getId());

				if (StrUtil.isBlank(xmxx.getUserName()) && sysUser != null)
					xmxx.setUserName(sysUser.getAlisname());

				if (StrUtil.isBlank(xmxx.getUserTel()) && sysUser != null)
					xmxx.setUserTel(sysUser.getTel());

				// On insert, createDate and updateDate get the same value.
				xmxx.setUpdateDate(now);
				Object object = modelManageService.saveModel(xmxx, this.getTableName(), list, xmxx.getUserId(), checkValid);

				xmid = object.toString();
			} else {
				xmxx.setUpdateDate(now);
				modelManageService.updateModel(xmxx, list, this.getTableName());
				xmid = xmxx.getXmid();
			}

			//项目状态为p0时，新增一条拟件记录
			if (xmxx.getXmid() != null
					&& !xmxx.getXmid().equalsIgnoreCase("")
					&& xmxx.get("f_processstate") != null
					&& "p0".equals(xmxx.get("f_processstate").toString())) {

				// The log uses the id returned above, with an empty process sid and opinion. User
				// fields are set only when sysUser is given. xmtype is set only for the three
				// entity classes tested below.
				ZbphYwlcLogDto ywlcDto = new ZbphYwlcLogDto();
				ywlcDto.setXmid(xmid);
				ywlcDto.setProcessstate("p0");
				ywlcDto.setProcessstatestr("拟件");
				ywlcDto.setCheckstate("p0");
				ywlcDto.setCheckstatestr("拟件");
				ywlcDto.setProcesssid("");
				if(sysUser != null){
					ywlcDto.setUserid(sysUser.getId());
					ywlcDto.setUsername(sysUser.getUsername());
					ywlcDto.setAlisname(sysUser.getAlisname());
				}
				ywlcDto.setCreatetime(new Date());
				ywlcDto.setOpinion("");
				// The action is looked up from the state text, so processstatestr must be set
				// before this call.
				ywlcDto.setAction(zbphYwlcLogService.getZbphYwlcActionName(ywlcDto.getProcessstatestr()));

				if(xmxx instanceof XfsbcgdLxXmxx){
					ywlcDto.setXmtype("lx");
				}
				else if(xmxx instanceof XfsbcgdYsXmxx){
					ywlcDto.setXmtype("ys");
				}
				else if(xmxx instanceof ZgckXmxx){
					ywlcDto.setXmtype("zgck");
				}
				ywlcDto.setId(UUID.randomUUID().toString());
				zbphYwlcLogService.saveLog(ywlcDto);
			}

			return xmid;
		} catch (Exception exception) {
			// Failures, including a failed log save, are rethrown with the original message and
			// cause. By then the entity may already hold the generated xmid and the filled
			// defaults.
			throw new RuntimeException(exception.getMessage(), exception);
		}
	}
	
	/**
	 * Saves one entity with checkValid false, loading the metadata and timestamp just for this
	 * call.
	 */
	@Override
	public void saveOrUpdate(T xmxx, SysUser sysUser) {
		List<ModelFields> list = modelFieldsService.findByTableName(this.getTableName());
		String now = DateUtil.now();

		saveOrUpdate(xmxx, sysUser, list, now, false);
	}

	/**
	 * One metadata list and one timestamp serve every item, so all inserts in the batch share
	 * createDate and updateDate. Items are saved in order, and the first failure stops the loop;
	 * this method rolls nothing back itself.
	 */
	@Override
	public void batchSaveOrUpdate(Iterable<T> xmxxs, SysUser sysUser, boolean checkValid) {
		try {
			String now = DateUtil.now();

			List<ModelFields> modelFieldsList = modelFieldsService.findByTableName(this.getTableName());
			for (T xmxx : xmxxs) {
				saveOrUpdate(xmxx, sysUser, modelFieldsList, now, checkValid);
			}
		} catch (Exception exception) {
			throw new RuntimeException(exception.getMessage(), exception);
		}
	}

}
