/*
 * Maintains dictionaries (Dict) and their values (DictValue), which are linked by dict id, through
 * three repositories. Every public method runs in a transaction that rolls back on any Exception,
 * including the checked one thrown by addOneDict. addOneDict handles both insert and update,
 * keeping each key unique. deleteDict removes a dict together with its values. The two key-based
 * query methods resolve keys to dicts first and then fetch the matching values.
 */
package com.garralin.zbph.sys.service;

import com.garralin.base.support.QueryParamUtil;
import com.garralin.base.support.QuerySpecification;
import com.garralin.zbph.sys.dao.Dict2ValuesRepository;
import com.garralin.zbph.sys.dao.DictRepository;
import com.garralin.zbph.sys.dao.DictValueRepository;
import com.garralin.zbph.sys.domain.Dict;
import com.garralin.zbph.sys.domain.Dict2Values;
import com.garralin.zbph.sys.domain.DictValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 字典表服务
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class DictService {
	@Autowired
	DictRepository dicDao;
	@Autowired
	DictValueRepository dicValueDao;
	@Autowired
	Dict2ValuesRepository dict2ValuesDao;

	/**
	 * 添加一条字典
	 *
	 * @param dict
	 * @return
	 * @throws Exception
	 */
	public Dict addOneDict(Dict dict) throws Exception {

		// 检测是否已经存在相同的key
		String filterParam = "Q_key_S_EQ=" + dict.getKey();
		// Collects every stored dict that already has this key.
		List<Dict> results = dicDao.findAll(new QuerySpecification<Dict>(filterParam));
		// A clash exists unless there is no match or the only match is this same dict. Example:
		// updating dict id A that keeps key k gives results [A], so the save goes ahead. A new
		// dict with key k also gives [A], but the ids differ, so it throws.
		if (results != null && results.size() > 0
				&& !(results.size() == 1 && StringUtils.equals(results.get(0).getId(), dict.getId()))) {
			throw new Exception("已存在 KEY为" + dict.getKey() + "的记录");
		} else {
			// A blank id means a new row, which gets the current time. An update copies the stored
			// creation time so saving does not overwrite it. get() throws NoSuchElementException
			// if the id is not stored.
			if (StringUtils.isBlank(dict.getId())) {
				dict.setCreattime(new Date());
			} else {
				Dict oldDict = dicDao.findById(dict.getId()).get();
				dict.setCreattime(oldDict.getCreattime());
			}
			return dicDao.save(dict);
		}
	}

	/**
	 * 按条件分页查询字典
	 *
	 * @return
	 */
	public Page<Dict> queryDictByFilter(String filterParam, String sortParam, int start, int limit) {
		//对象查询语句
		Page<Dict> results = dicDao.findAll(new QuerySpecification<Dict>(filterParam),PageRequest.of(start,limit, QueryParamUtil.parseSortParams(sortParam)));
	   return results;
	}

	/**
	 * 删除一个字典的过程中 同时删除字典及其字典值
	 *
	 * @param ids
	 */
	public void deleteDict(String ids) {
		// ids is comma-separated. Each dict is deleted together with its values, and an exception
		// rolls back deletions already made in the loop.
		String[] idArray = ids.split(",");
		for (String id : idArray) {
			dicDao.deleteById(id);
			dicValueDao.deleteDictValueByDictId(id);
		}

	}

	/**
	 * 给字典表添加一个字典值
	 *
	 * @param dictValue
	 * @return
	 */
	public DictValue addOneDictValue(DictValue dictValue) {

		return dicValueDao.save(dictValue);
	}

	/**
	 * 查询一个字典下的所有字典值
	 *
	 * @param dictId
	 * @return
	 */
	public Page<DictValue> queryDictValueByDictId(String dictId, int start, int limit) {
		// PageRequest.of takes a zero-based page number, so start counts pages, not rows. For
		// example, start 2 with limit 10 gives rows 20 to 29.
		return dicValueDao.queryDictValueByDictId(dictId, PageRequest.of(start, limit));
	}

	/**
	 * 删除字典值
	 *
	 * @param ids
	 */
	public void deleteDictValue(String ids) {
		String[] idArray = ids.split(",");
		for (String id : idArray) {
			dicValueDao.deleteById(id);
		}
	}

	/**
	 * 根据ID查询字典
	 * @param id
	 * @return
	 */
	public Dict findDictById(String id){
		// get() throws NoSuchElementException when no dict has this id. findDictValueByValue
		// behaves the same way.
		return dicDao.findById(id).get();
	}

	public DictValue findDictValueByValue(String id){
		return dicValueDao.findById(id).get();
	}

	/**
	 * 根据字典Key 查询字典表中的字典值
	 *
	 * @param keys
	 * @return
	 */
	public List<Dict2Values> queryDictValuesByDictKeys(String keys,Integer level) {
		List<Dict2Values> dictResults = new ArrayList<Dict2Values>();
		// Null or empty keys skip all queries and return an empty list.
		if (StringUtils.isNotEmpty(keys)) {
			List<String> key = Arrays.asList(keys.split(","));
			List<Dict> list = dicDao.queryDictByKeys(key);
			if (list != null && list.size() > 0) {
				for (Dict dict : list) {
					// Runs one value query per matched dict and passes level through unchanged.
					// Each result is wrapped in a Dict2Values carrying the dict's id and key.
					List<DictValue> dictValues = dicValueDao.getListDictValueByDictId(dict.getId(),level);
					Dict2Values dict2Values = new Dict2Values();
					dict2Values.setId(dict.getId());
					dict2Values.setKey(dict.getKey());
					dict2Values.setDictValues(dictValues);
					dictResults.add(dict2Values);
				}
			}
		}
		return dictResults;
	}


	/**
	 * 根据字典Key 查询字典值
	 * @param key
	 * @return
	 */
	public List<DictValue> queryDictValuesByDictKey(String key){
		// If no entry has this key, the repository returns null and the next line throws a
		// NullPointerException.
		Dict2Values dict2Values=dict2ValuesDao.queryDictByKey(key);
		return dict2Values.getDictValues();
	}

}
