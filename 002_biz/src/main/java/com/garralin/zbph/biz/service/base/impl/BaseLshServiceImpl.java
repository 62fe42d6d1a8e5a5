/*
 * Generates lsh strings made of type, xzqdm, date text and a zero-padded serial, keeping the last
 * serial for each such key in LshRepository. Every overload leads to the six-argument generateLsh.
 * The three-argument form first looks for a configured rule for the type in
 * ConfigConstant.LshConfig.Rules, and otherwise picks a built-in date pattern and length. A
 * LockUtil lock on the key guards each read, increment and save.
 */
package com.garralin.zbph.biz.service.base.impl;

import com.garralin.zbph.biz.constant.base.ConfigConstant;
import com.garralin.zbph.biz.constant.base.EnumLockType;
import com.garralin.zbph.biz.constant.base.EnumLshType;
import com.garralin.zbph.biz.dao.base.LshRepository;
import com.garralin.zbph.biz.domain.base.BaseLsh;
import com.garralin.zbph.biz.domain.base.BaseLshConfig;
import com.garralin.zbph.biz.service.base.BaseLshService;
import com.garralin.zbph.biz.supoort.LockUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BaseLshServiceImpl implements BaseLshService {
	private static final Logger log = LoggerFactory.getLogger(BaseLshServiceImpl.class);

	/**
	 * Holds one counter row per key, found by findByKeyey.
	 */
	@Autowired
	private LshRepository lshRepository;

	@Autowired
	private LockUtil lockUtil;

	@Override
	public String generateLsh(String xzqdm) {
		return generateLsh(xzqdm, EnumLshType.LSH);
	}

	@Override
	public String generateLsh(String xzqdm, EnumLshType lshType) {
		return generateLsh(xzqdm, lshType, new Date());
	}

	/**
	 * A configured rule supplies the date format, length and start number. The built-in defaults
	 * start at 1: yyyy with 4 digits for YJ, BCGDLX and the BCGDYS types, yyyy with 8 for
	 * BCGDXXQRD, and yyMMdd with 6 for all other types.
	 */
	@Override
	public String generateLsh(String xzqdm, EnumLshType lshType, Date date) {
		List<BaseLshConfig> rules = ConfigConstant.LshConfig.Rules;
		if(rules != null && rules.stream().anyMatch(f->f.getType().equals(lshType.toValue()))) {
			// When several rules share the type, findAny may return any of them.
			BaseLshConfig baseLshConfig = rules.stream().filter(f->f.getType().equals(lshType.toValue())).findAny().get();

			return this.generateLsh(lshType.toValue(), xzqdm, date, baseLshConfig.getDateFormat(), baseLshConfig.getSortLength(),baseLshConfig.getSortStart());
		}
		else {
			switch(lshType) {
				case YJ:
				case BCGDLX :
				case BCGDYS_Z:
				case BCGDYS_G:
				case BCGDYS_J:
				case BCGDYS_Q:
				case BCGDYS_K:
					return this.generateLsh(lshType, xzqdm, date, "yyyy",4);
				case ZBK:
					return this.generateLsh(lshType, xzqdm, date, "yyMMdd",6);
				case LSH:
				case ZBKJ:
				case ZBHZ:
				case ZBDJ:
				case ZBHJ:
				case ZGCK:
					return this.generateLsh(lshType, xzqdm, date, "yyMMdd",6);
				case BCGDXXQRD:
					return this.generateLsh(lshType, xzqdm, date, "yyyy",8);
				default:
					return this.generateLsh(lshType, xzqdm, date, "yyMMdd",6);
			}
		}
	}

	@Override
	@Transactional(rollbackFor=Exception.class)
	public String generateLsh(EnumLshType lshType, String xzqDm, String dateFormat,int sort_length) {
		return this.generateLsh(lshType.toValue(), xzqDm, dateFormat, sort_length);
	}

	@Override
	@Transactional(rollbackFor=Exception.class)
	public String generateLsh(String lshType, String xzqDm, Date date, String dateFormat,int sort_length) {
		return this.generateLsh(lshType, xzqDm, date, dateFormat, sort_length, 1);
	}

	@Override
	@Transactional(rollbackFor=Exception.class)
	public String generateLsh(String lshType, String xzqDm, Date date, String dateFormat,int sort_length,int sort_start) {
		String lsh = null;
		String dateCode = new SimpleDateFormat(dateFormat)
				.format(date);
		
		String lockCacheKey = lshType + xzqDm + dateCode;

		try {
			if (!lockUtil.getLock(lockCacheKey, EnumLockType.LSH)) {
				throw new RuntimeException("操作过于频繁，请稍后重试！");
			}

			BaseLsh baseLsh = this.lshRepository.findByKeyey(lockCacheKey);

			// An existing counter gives its stored serial plus one; a new key starts at
			// sort_start.
			Long serialNo = null;
			if (baseLsh != null)
				serialNo = Long.parseLong(baseLsh.getSerialNo()) + 1;
			else
				serialNo = Integer.valueOf(sort_start).longValue();
			
			lsh = getCodeOfSix(lockCacheKey, sort_length, serialNo.intValue());

			// A new counter row records the key, type, date text and xzqdm, and xzqmc also
			// receives the code.
			if (baseLsh == null) {
				baseLsh = new BaseLsh();
				baseLsh.setCreateTime(new Date());
				baseLsh.setUpdateTime(new Date());				
				baseLsh.setDate(dateCode);
				baseLsh.setId(UUID.randomUUID().toString());
				baseLsh.setKey(lockCacheKey);
				baseLsh.setType(lshType);
				baseLsh.setXzqdm(xzqDm);
				baseLsh.setXzqmc(xzqDm);
			}
			else {
				baseLsh.setUpdateTime(new Date());
			}

			// The stored serial is what the next call for the same key reads and increments.
			baseLsh.setLsh(lsh);
			baseLsh.setSerialNo(serialNo.toString());			
			this.lshRepository.save(baseLsh);				
			
			return lsh;
		}
		catch(Exception e) {
			throw new RuntimeException("操作过于频繁，请稍后重试："+e.getMessage());
		}
	}

	@Override
	public String generateLsh(EnumLshType lshType, String xzqDm, Date date, String dateFormat,int sort_length) {
		return this.generateLsh(lshType.toValue(), xzqDm, date, dateFormat, sort_length);
	}

	@Override
	@Transactional(rollbackFor=Exception.class)
	public String generateLsh(String lshType, String xzqDm, String dateFormat, int sort_length) {
		return this.generateLsh(lshType,xzqDm,new Date(),dateFormat, sort_length);
	}

	//在前缀后补零至sort_length位，再拼接序号
	private String getCodeOfSix(String prefix, int sort_length, int nowNum) {
		StringBuilder numSb = new StringBuilder(prefix);

		int num = sort_length - String.valueOf(nowNum).length();

		for (int i = 0; i < num; i++) {
			numSb.append("0");
		}
		numSb.append(nowNum);
		return numSb.toString();
	}

	/**
	 * Returns the seconds from now until the start of the next calendar day, plus 1000. A day past
	 * month end rolls over through GregorianCalendar's lenient fields.
	 */
	private static int getSeconds() {
        Calendar cd = Calendar.getInstance();
        Calendar GMT8DateTime = new GregorianCalendar(cd.get(Calendar.YEAR), cd.get(Calendar.MONTH), cd.get(Calendar.DAY_OF_MONTH) + 1, 0, 0, 0);
        int seconds = (int) (GMT8DateTime.getTimeInMillis() - cd.getTimeInMillis()) / 1000;
        return seconds + 1000;
    }
}
