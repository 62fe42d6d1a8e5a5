/*
 * Turns a pushed trade confirmation into an unsaved trade ledger record and one detail row per
 * seller, while recording the raw push and its processing outcome. saveConfirmOriginalData returns
 * the raw record's xmid, and that id is what validateTradeNotExists, updateConfirmDataSuccess and
 * handleFailure use to mark the record. processSellerList first relocks each seller's indicators,
 * which writes a new serial number back onto the seller. It then sums quantities and amounts into
 * a SellerProcessResult. setTotalIndicators copies those totals onto the record built by
 * createTradeRecord, and buildTradeDTO pairs that record with the detail rows.
 */
package com.garralin.zbph.biz.service.zbtj.jy.helper;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.StrUtil;

import com.garralin.zbph.biz.constant.base.EnumLshType;
import com.garralin.zbph.biz.constant.zbjy.EnumZbjyProcessState;
import com.garralin.zbph.biz.constant.zbjy.EnumZbjyPushType;
import com.garralin.zbph.biz.constant.zbjy.EnumZbjyState;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKOutputType;
import com.garralin.zbph.biz.domain.zbjy.Zbjy;
import com.garralin.zbph.biz.domain.zbjy.ZbjyMx;
import com.garralin.zbph.biz.domain.zbjy.ZbjyYssj;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKOutputDetailGC;
import com.garralin.zbph.biz.dto.zbjy.ZbjyConfirmRequest;
import com.garralin.zbph.biz.dto.zbjy.ZbjyDTO;
import com.garralin.zbph.biz.service.base.BaseLshService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKManagerService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKOutputDetailGCService;
import com.garralin.zbph.biz.service.zbkmanager.impl.ZBKUnlockUtil;
import com.garralin.zbph.biz.service.zbtj.jy.ZbjyService;
import com.garralin.zbph.biz.service.zbtj.jy.ZbjyYssjService;
import com.garralin.zbph.sys.domain.SysUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 指标交易确认服务辅助类
 */
@Component
public class ZbjyConfirmHelper {

	private static final Logger log = LoggerFactory.getLogger(ZbjyConfirmHelper.class);

	@Autowired
	private ZbjyService zbjyService;
	@Autowired
	private ZbjyYssjService zbjyYssjService;
	@Autowired
	private ZBKManagerService zbkManagerService;
	/**
	 * Supplies the serial number shared by all lock records of one seller during relocking.
	 */
	@Autowired
	private BaseLshService baseSidService;
	@Autowired
	private ZBKOutputDetailGCService zbkOutputDetailGCService;

	/**
	 * 保存原始数据
	 */
	@Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRES_NEW)
	public String saveConfirmOriginalData(ZbjyConfirmRequest request, String requestBody, SysUser user) {
		// Records the raw push body before any checks run, in a transaction of its own, so even a
		// rejected confirmation leaves a trace. The returned xmid is read after saving and is the
		// yssjId the later steps use to mark the record failed or processed.
		ZbjyYssj yssj = new ZbjyYssj();
		yssj.setJybh(request.getCjqrsbh());
		yssj.setTslx(EnumZbjyPushType.CONFIRM.getValue());
		yssj.setYssj(requestBody);
		// Hutool's Convert.toDate returns the given default, the current time, when tstime is null
		// or cannot be converted.
		yssj.setTstime(Convert.toDate(request.getTstime(), new Date()));
		yssj.setClstate(EnumZbjyProcessState.PENDING.getValue());
		yssj.setXzqdm(user.getXzqdm());
		yssj.setXzqmc(user.getFullXzqmc());
		yssj.setUserId(user.getId());
		yssj.setUserName(user.getUsername());
		zbjyYssjService.saveOrUpdate(yssj, user);
		return yssj.getXmid();
	}

	/**
	 * 校验交易编号是否已存在
	 */
	public void validateTradeNotExists(String cjqrsbh, String yssjId, SysUser user) {
		// A duplicate is judged only by the confirmation number stored as jybh; on a match the raw
		// record is marked FAILED with the message before the exception is thrown.
		Zbjy existingZbjy = zbjyService.findByJybh(cjqrsbh);
		if (existingZbjy != null) {
			String errorMsg = "交易编号已存在: " + cjqrsbh;
			log.error(errorMsg);

			// 更新原始数据处理失败
			zbjyYssjService.updateProcessState(yssjId, EnumZbjyProcessState.FAILED.getValue(), errorMsg, user);

			throw new RuntimeException(errorMsg);
		}
	}

	/**
	 * 为成交确认重新锁定指标
	 */
	public void relockIndicatorsForTrade(List<ZbjyConfirmRequest.SellerInfo> sellerList, SysUser user) {
		// A null or empty list locks nothing and sets no serial number on any seller.
		if (sellerList == null || sellerList.isEmpty()) {
			return;
		}

		for (ZbjyConfirmRequest.SellerInfo seller : sellerList) {
			// Each seller's gdsl, stgm and lscn, with nulls passed as 0.0, go to
			// ZBKUnlockUtil.partialUnlock under the ZBJYSD output type, and the records it returns
			// are re-tagged below.
			try {
				// 使用部分解锁工具类按卖方实际成交量锁定
				List<ZBKOutputDetailGC> unlockedRecords = ZBKUnlockUtil.partialUnlock(
						seller.getXzqdm(),
						seller.getZblx(),
						EnumZBKOutputType.ZBJYSD.toValue(),
						seller.getGdsl() != null ? seller.getGdsl().doubleValue() : 0.0,
						seller.getStgm() != null ? seller.getStgm().doubleValue() : 0.0,
						seller.getLscn() != null ? seller.getLscn().doubleValue() : 0.0);

				// 生成锁定流水号
				String lockLsh = baseSidService.generateLsh(unlockedRecords.get(0).getCzxzqdm(), EnumLshType.LSH);

				// 更新锁定记录
				for (ZBKOutputDetailGC unlockedRecord : unlockedRecords) {
					// All records of one seller share a single serial generated from the first
					// record's czxzqdm, so an empty returned list fails at get(0) and is rethrown
					// below; each record is switched to ZBJYDJY with the current time and saved
					// one by one.
					unlockedRecord.setSid(lockLsh);
					unlockedRecord.setCzlx(EnumZBKOutputType.ZBJYDJY.toValue());
					unlockedRecord.setDate(new Date());
					zbkOutputDetailGCService.saveOrUpdate(unlockedRecord);
				}

				// 更新卖方的流水号
				seller.setLsh(lockLsh);

				log.info("成交确认后重新锁定指标成功: 行政区={}, 流水号={}", seller.getXzqmc(), lockLsh);

			} catch (Exception e) {
				// The loop stops at the first failing seller, so later sellers are not relocked,
				// and the rethrown message carries that seller's district name.
				log.error("重新锁定指标失败: 行政区={}, 错误={}", seller.getXzqmc(), e.getMessage(), e);
				throw new RuntimeException("重新锁定指标失败: " + seller.getXzqmc() + ", " + e.getMessage(), e);
			}
		}
	}

	/**
	 * 创建交易台账记录
	 */
	public Zbjy createTradeRecord(ZbjyConfirmRequest request, SysUser user) {
		Zbjy zbjy = new Zbjy();
		zbjy.setJybh(request.getCjqrsbh());
		zbjy.setJystate(EnumZbjyState.PENDING_TRANSFER.getCode()); // 待过户

		// 解析成交日期
		if (StrUtil.isNotBlank(request.getCjdate())) {
			// The date must be yyyy-MM-dd; a parse failure is only logged and leaves cjdate unset,
			// so the record is still built.
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date cjdate = sdf.parse(request.getCjdate());
				zbjy.setCjdate(cjdate);
			} catch (Exception e) {
				log.warn("解析成交日期失败: {}", request.getCjdate(), e);
			}
		}

		// 买方信息
		setBuyerInfo(zbjy, request.getBuyerInfo());

		// 设置其他基本信息
		zbjy.setXzqdm(user.getXzqdm());
		// District and user on the ledger come from the logged-in user, not the buyer, whose
		// district lives in the mrf fields.
		zbjy.setXzqmc(user.getFullXzqmc());
		zbjy.setUserId(user.getId());
		zbjy.setUserName(user.getUsername());
		zbjy.setBz(request.getBz());

		// 初始化已获指标量为0
		zbjy.setYhzzbgm(0.0);
		// Obtained amounts start at zero because nothing has been transferred yet.
		zbjy.setYhzstgm(0.0);
		zbjy.setYhzlscn(0.0);

		return zbjy;
	}

	/**
	 * 设置买方信息
	 */
	public void setBuyerInfo(Zbjy zbjy, ZbjyConfirmRequest.BuyerInfo buyerInfo) {
		// A null buyerInfo leaves all four buyer fields unset rather than failing.
		if (buyerInfo != null) {
			zbjy.setMrfdw(buyerInfo.getMrfdw());
			zbjy.setMrfxzqdm(buyerInfo.getMrfxzqdm());
			zbjy.setMrfxzqmc(buyerInfo.getMrfxzqmc());
			zbjy.setMrfshxydm(buyerInfo.getMrfshxydm());
		}
	}

	/**
	 * 处理卖方列表
	 */
	public SellerProcessResult processSellerList(List<ZbjyConfirmRequest.SellerInfo> sellerList, SysUser user) {
		// The list and both sets are created up front so that setTotalIndicators can call size()
		// and isEmpty() even for an empty seller list.
		SellerProcessResult result = new SellerProcessResult();
		result.setMxList(new ArrayList<>());
		result.setSellerXzqdmSet(new HashSet<>());
		result.setSellerXzqmcSet(new HashSet<>());

		// 先为成交确认重新锁定指标
		relockIndicatorsForTrade(sellerList, user);

		// Relocking has already run at this point, so seller.getLsh() read in createMxFromSeller
		// holds the new serial.
		double totalZbgm = 0, totalZbgm0101 = 0, totalZbgm0102 = 0, totalZbgm0103 = 0;
		double totalStgm = 0, totalLscn = 0, totalCjje = 0;
		String zblx = "01"; // 默认值

		// With no sellers, all totals are 0.0, zblx is "01", and the sets and list stay empty.
		if (sellerList == null || sellerList.isEmpty()) {
			// 处理空列表情况，返回默认值
			result.setTotalZbgm(0.0);
			result.setTotalZbgm0101(0.0);
			result.setTotalZbgm0102(0.0);
			result.setTotalZbgm0103(0.0);
			result.setTotalStgm(0.0);
			result.setTotalLscn(0.0);
			result.setTotalCjje(0.0);
			result.setZblx("01");
			return result;
		}

		// Null quantities count as 0.0; for example, sellers with gdsl 10 and null give totalZbgm
		// 10.
		for (ZbjyConfirmRequest.SellerInfo seller : sellerList) {
			// 计算总量指标
			double zbgm = seller.getGdsl() != null ? seller.getGdsl().doubleValue() : 0.0;
			double zbgm0101 = seller.getGdsl0101() != null ? seller.getGdsl0101().doubleValue() : 0.0;
			double zbgm0102 = seller.getGdsl0102() != null ? seller.getGdsl0102().doubleValue() : 0.0;
			double zbgm0103 = seller.getGdsl0103() != null ? seller.getGdsl0103().doubleValue() : 0.0;
			double stgm = seller.getStgm() != null ? seller.getStgm().doubleValue() : 0.0;
			double lscn = seller.getLscn() != null ? seller.getLscn().doubleValue() : 0.0;

			totalZbgm += zbgm;
			totalZbgm0101 += zbgm0101;
			totalZbgm0102 += zbgm0102;
			totalZbgm0103 += zbgm0103;
			totalStgm += stgm;
			totalLscn += lscn;

			// 收集卖方信息
			if (StrUtil.isNotBlank(seller.getXzqdm())) {
				result.getSellerXzqdmSet().add(seller.getXzqdm());
			}
			if (StrUtil.isNotBlank(seller.getXzqmc())) {
				result.getSellerXzqmcSet().add(seller.getXzqmc());
			}
			// The last seller with a non-null zblx decides the ledger type; for example, "01",
			// "02", null yields "02", and no non-null value keeps "01".
			if (seller.getZblx() != null) {
				zblx = seller.getZblx();
			}

			// 创建详情
			ZbjyMx mx = createMxFromSeller(seller, zbgm, zbgm0101, zbgm0102, zbgm0103, stgm, lscn);
			result.getMxList().add(mx);
			// The ledger amount is the sum of each detail's cjje, which is itself built from the
			// three cjzj parts.
			totalCjje += mx.getCjje();
		}

		result.setTotalZbgm(totalZbgm);
		result.setTotalZbgm0101(totalZbgm0101);
		result.setTotalZbgm0102(totalZbgm0102);
		result.setTotalZbgm0103(totalZbgm0103);
		result.setTotalStgm(totalStgm);
		result.setTotalLscn(totalLscn);
		result.setTotalCjje(totalCjje);
		result.setZblx(zblx);
		return result;
	}

	/**
	 * 从卖方信息创建交易详情
	 */
	private ZbjyMx createMxFromSeller(ZbjyConfirmRequest.SellerInfo seller, double zbgm, double zbgm0101, double zbgm0102, double zbgm0103, double stgm, double lscn) {
		ZbjyMx mx = new ZbjyMx();
		// Null district code or name is stored as an empty string and a null zblx as "01"; lsh is
		// the serial written during relocking.
		mx.setXzqdm(seller.getXzqdm() != null ? seller.getXzqdm() : "");
		mx.setXzqmc(seller.getXzqmc() != null ? seller.getXzqmc() : "");
		mx.setZbgm(zbgm);
		mx.setZbgm0101(zbgm0101);
		mx.setZbgm0102(zbgm0102);
		mx.setZbgm0103(zbgm0103);
		mx.setStgm(stgm);
		mx.setLscn(lscn);
		mx.setZblx(seller.getZblx() != null ? seller.getZblx() : "01");
		mx.setLsh(seller.getLsh());

		// 设置单价信息
		mx.setZbgmDj(seller.getZbgmDj());
		mx.setStgmDj(seller.getStgmDj());
		mx.setLscnDj(seller.getLscnDj());

		// 设置成交总金额
		mx.setZbgmCjzj(seller.getZbgmCjzj());
		mx.setStgmCjzj(seller.getStgmCjzj());
		mx.setLscnCjzj(seller.getLscnCjzj());

		// 计算成交金额 - 充分处理null值
		double calculatedCjje = 0.0;
		// Only the three total amounts feed cjje, and the unit prices are copied but not used; for
		// example, zbgmCjzj 100, stgmCjzj null and lscnCjzj 50 give cjje 150.
		if (seller.getZbgmCjzj() != null) {
			calculatedCjje += seller.getZbgmCjzj();
		}
		if (seller.getStgmCjzj() != null) {
			calculatedCjje += seller.getStgmCjzj();
		}
		if (seller.getLscnCjzj() != null) {
			calculatedCjje += seller.getLscnCjzj();
		}
		mx.setCjje(calculatedCjje);

		// 初始设置为0，表示尚未获得指标
		mx.setYhzzbgm(0.0);
		mx.setYhzstgm(0.0);
		mx.setYhzlscn(0.0);

		return mx;
	}

	/**
	 * 设置交易台账的总指标信息
	 */
	public void setTotalIndicators(Zbjy zbjy, SellerProcessResult result) {
		// Overwrites the record's quantities, type and amount with the sums from
		// processSellerList.
		zbjy.setZbgm(result.getTotalZbgm());
		zbjy.setZbgm0101(result.getTotalZbgm0101());
		zbjy.setZbgm0102(result.getTotalZbgm0102());
		zbjy.setZbgm0103(result.getTotalZbgm0103());
		zbjy.setStgm(result.getTotalStgm());
		zbjy.setLscn(result.getTotalLscn());
		zbjy.setZblx(result.getZblx());
		zbjy.setCjje(result.getTotalCjje());

		// 设置卖方信息
		if (result.getSellerXzqdmSet().size() == 1) {
			zbjy.setMcfxzqdm(result.getSellerXzqdmSet().iterator().next());
			if (!result.getSellerXzqmcSet().isEmpty()) {
				zbjy.setMcfxzqmc(result.getSellerXzqmcSet().iterator().next());
			}
		} else if (result.getSellerXzqdmSet().size() > 1) {
			// Several seller districts are shown as an empty code with a fixed label.
			zbjy.setMcfxzqdm("");
			zbjy.setMcfxzqmc("多个行政区");
		}
	}

	/**
	 * 构建交易DTO
	 */
	public ZbjyDTO buildTradeDTO(Zbjy zbjy, List<ZbjyMx> mxList) {
		ZbjyDTO dto = new ZbjyDTO();
		dto.setXmxx(zbjy);
		dto.setMxDetails(mxList);
		return dto;
	}

	/**
	 * 更新原始数据处理成功状态
	 */
	public void updateConfirmDataSuccess(String yssjId, String jyid, SysUser user) {
		// The success message embeds the new trade id so the raw record points to the ledger it
		// produced.
		zbjyYssjService.updateProcessState(yssjId, EnumZbjyProcessState.PROCESSED.getValue(),
				"交易台账创建成功,交易ID: " + jyid, user);
	}

	/**
	 * 更新原始数据处理失败状态
	 */
	public void handleFailure(String yssjId, Exception e, SysUser user) {
		// A null yssjId, meaning the raw data was never saved, skips the update; a failure while
		// updating is only logged, so it does not replace the exception being handled.
		if (yssjId != null) {
			try {
				zbjyYssjService.updateProcessState(yssjId, EnumZbjyProcessState.FAILED.getValue(),
						"处理失败: " + e.getMessage(), user);
			} catch (Exception ex) {
				log.error("更新原始数据处理状态失败", ex);
			}
		}
	}

    /**
     * 卖方处理结果类
     */
    @Data
    public static class SellerProcessResult {
        private List<ZbjyMx> mxList;
        private double totalZbgm;
        private double totalZbgm0101;
        private double totalZbgm0102;
        private double totalZbgm0103;
        private double totalStgm;
        private double totalLscn;
        private double totalCjje;
        private String zblx;
        private Set<String> sellerXzqdmSet;
        private Set<String> sellerXzqmcSet;
    }
}
