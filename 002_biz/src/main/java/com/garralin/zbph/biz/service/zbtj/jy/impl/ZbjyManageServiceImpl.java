/*
 * Coordinates indicator trade operations: transferring indicators out of a trade, handling lock
 * and unlock requests, taking in confirmation documents and their files, and summing a region's
 * locked amounts. Each write method runs in one transaction that rolls back on any Exception. Each
 * calls its helper steps in a fixed order and, after logging, turns any failure into a
 * RuntimeException. The lock/unlock and confirmation paths first store the request as JSON, keep
 * the returned record id, and pass it to the helper on success or failure. processTransfer adapts
 * its request into a Zbhz, reuses transfer, then reads the trade back to report its state.
 */
package com.garralin.zbph.biz.service.zbtj.jy.impl;

import cn.hutool.core.bean.BeanUtil;

import com.alibaba.fastjson.JSON;
import com.garralin.zbph.biz.constant.base.EnumLockType;
import com.garralin.zbph.biz.constant.zbjy.EnumZbjyOperType;
import com.garralin.zbph.biz.constant.zbjy.EnumZbjyState;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKOutputType;
import com.garralin.zbph.biz.domain.zbjy.Zbjy;
import com.garralin.zbph.biz.domain.zbjy.ZbjyMx;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKOutputDetailGC;
import com.garralin.zbph.biz.domain.zbktj.Zbkgltj;
import com.garralin.zbph.biz.domain.zbtj.Zbhz;
import com.garralin.zbph.biz.dto.zbjy.ZbjyConfirmRequest;
import com.garralin.zbph.biz.dto.zbjy.ZbjyDTO;
import com.garralin.zbph.biz.dto.zbjy.ZbjyIndicatorParam;
import com.garralin.zbph.biz.dto.zbjy.ZbjyLockUnlockRequest;
import com.garralin.zbph.biz.dto.zbjy.ZbjyLockUnlockResponse;
import com.garralin.zbph.biz.dto.zbjy.ZbjyTransferRequest;
import com.garralin.zbph.biz.dto.zbjy.ZbjyTransferResponse;
import com.garralin.zbph.biz.dto.zbjy.ZbjyZbkgltjDTO;
import com.garralin.zbph.biz.dto.zbkmanager.ZBKOutputDTO;
import com.garralin.zbph.biz.service.base.impl.AbstractXmxxManagerServiceImpl;
import com.garralin.zbph.biz.service.zbkmanager.ZBKOutputDetailGCService;
import com.garralin.zbph.biz.service.zbktj.ZbkgltjService;
import com.garralin.zbph.biz.service.zbtj.jy.ZbjyManageService;
import com.garralin.zbph.biz.service.zbtj.jy.ZbjyService;
import com.garralin.zbph.biz.service.zbtj.jy.helper.ZbjyConfirmHelper;
import com.garralin.zbph.biz.service.zbtj.jy.helper.ZbjyFileHelper;
import com.garralin.zbph.biz.service.zbtj.jy.helper.ZbjyLockUnlockHelper;
import com.garralin.zbph.biz.service.zbtj.jy.helper.ZbjyTransferHelper;
import com.garralin.zbph.biz.supoort.LockUtil;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * 交易管理服务实现类
 * <p>
 * 负责处理指标交易的管理操作，包括：
 * 1. 指标划转管理：新增、编辑、管理交易台帐
 * 2. 指标锁定解锁：处理交易过程中的指标锁定和解锁
 * 3. 接收成交确认书：处理推送的成交确认书
 * </p>
 */
@Service
public class ZbjyManageServiceImpl
	extends
	AbstractXmxxManagerServiceImpl<ZbjyDTO, Zbjy, ZbjyService> implements
	ZbjyManageService {

	private static final Logger log = LoggerFactory
		.getLogger(ZbjyManageServiceImpl.class);

	/**
	 * 锁定服务
	 * 用于获取交易操作锁
	 */
	@Autowired
	private LockUtil lockUtil;

	/**
	 * 指标划转处理助手
	 * 负责处理指标划转的业务逻辑
	 */
	@Autowired
	private ZbjyTransferHelper transferHelper;

	/**
	 * 指标锁定解锁处理助手
	 * 负责处理指标锁定和解锁的业务逻辑
	 */
	@Autowired
	private ZbjyLockUnlockHelper lockUnlockHelper;

	/**
	 * 成交确认书处理助手
	 * 负责处理成交确认书的接收和处理逻辑
	 */
	@Autowired
	private ZbjyConfirmHelper confirmHelper;

	/**
	 * 交易文件处理助手
	 * 负责处理交易相关文件的上传和管理
	 */
	@Autowired
	private ZbjyFileHelper fileHelper;

	/**
	 * Used only by findXzqZB to read the region's indicator statistics record.
	 */
	@Autowired
	private ZbkgltjService zbkgltjService;

	/**
	 * Used only by findXzqZB to fetch output details by operation type.
	 */
	@Autowired
	private ZBKOutputDetailGCService zbkOutputDetailGCService;


	/**
	 * The base class keeps this ZbjyService as service, which processTransfer uses to read the
	 * trade back after a transfer.
	 */
	public ZbjyManageServiceImpl(ZbjyService service) {
		super(service);
	}

	/**
	 * Parameters are checked before the lock is taken, so bad input fails without touching it. The
	 * unlock step must come before executeTransfer, because its returned outputs are what gets
	 * moved. The ledger progress update runs only after the transfer has succeeded.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void transfer(String id, Zbhz zbhz, SysUser user) {
		// 1. 参数校验
		transferHelper.validateTransferParams(id, zbhz);

		// 2. 获取操作锁
		String lockKey = "ZBJY_TRANSFER_" + id;
		// The key is per trade: id "A1" gives "ZBJY_TRANSFER_A1", so transfers on different trades
		// use different lock names. The lock is taken before the trade and its detail are read and
		// checked.
		lockUtil.getLock(lockKey, EnumLockType.ZBJY);

		// Any exception from steps 3 to 8, checked or not, is logged with the trade id and
		// rethrown as a RuntimeException that keeps the cause, so the transaction rolls back.
		try {
			// 3. 获取并校验交易主记录
			Zbjy zbjy = transferHelper.getAndValidateZbjy(id);

			// 4. 获取并校验明细记录
			ZbjyMx targetMx = transferHelper.findAndValidateTargetMx(id, zbhz);

			// 5. 检查剩余指标规模
			transferHelper.validateRemainingIndicators(zbhz, targetMx);

			// 6. 解锁指标
			List<ZBKOutputDTO> unlockedOutputs = transferHelper.unlockIndicators(zbhz, targetMx);

			// 7. 执行划转
			transferHelper.executeTransfer(zbhz, zbjy, unlockedOutputs, user);

			// 8. 更新交易台账
			transferHelper.updateTransferProgress(zbjy, targetMx, zbhz, user);

			// The state logged is the one on the same zbjy instance that was handed to
			// updateTransferProgress.
			log.info("交易台账更新成功,交易ID: {}, 状态: {}", id, zbjy.getJystate());

		} catch (Exception e) {
			log.error("指标划转失败,交易ID: {}, 错误: {}", id, e.getMessage(), e);
			throw new RuntimeException("指标划转失败: " + e.getMessage(), e);
		}
	}

	/**
	 * The JSON body is built once and reused for the raw record, the operation flow and failure
	 * handling. Parsing the operation type and saving the raw record happen outside the try. An
	 * error there propagates unchanged and skips handleFailure, since no raw record id exists yet.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public ZbjyLockUnlockResponse processLockOrUnlock(ZbjyLockUnlockRequest request, SysUser user) {
		log.info("开始处理锁定/解锁请求: operType={}, xzqdm={}, zbgm={}",
			request.getOperType(), request.getXzqdm(), request.getGdsl());
		String requestBody = JSON.toJSONString(request);

		EnumZbjyOperType operType = lockUnlockHelper.validateAndParseOperType(request.getOperType());

		String yssjId = lockUnlockHelper.saveOriginalData(request, requestBody, user);

		// On failure the helper gets the raw record id, request, parsed type, body and cause
		// before the RuntimeException is thrown. On success the response carries the helper
		// result's message and lockLsh.
		try {
			// 构建指标参数
			ZbjyIndicatorParam param = lockUnlockHelper.buildIndicatorParam(request);

			// 执行锁定或解锁操作
			ZbjyLockUnlockHelper.LockUnlockResult result =
				lockUnlockHelper.executeLockOrUnlock(operType, param, user);

			// 记录操作流水
			lockUnlockHelper.recordOperationFlow(request, operType, result, requestBody, user);

			// 更新原始数据状态为成功
			lockUnlockHelper.updateOriginalDataSuccess(yssjId, result.getMessage(), user);

			log.info("锁定/解锁操作处理成功");
			return new ZbjyLockUnlockResponse(result.getMessage(), result.getLockLsh());
		} catch (Exception e) {
			log.error("锁定/解锁操作失败", e);
			lockUnlockHelper.handleFailure(yssjId, request, operType, requestBody, e, user);
			throw new RuntimeException("锁定/解锁操作失败: " + e.getMessage(), e);
		}
	}


	/**
	 * Raw data is saved before the try, so a failure there skips handleFailure. Inside the try,
	 * the helper's check on the confirmation number runs before anything is created. The trade and
	 * its seller details are then built and the seller totals are set on the trade. The assembled
	 * DTO is saved through the inherited saveOrUpdate, and the id it returns is both stored on the
	 * raw record and returned to the caller.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public String processReceiveConfirm(ZbjyConfirmRequest request, SysUser user) {
		log.info("开始处理成交确认书: cjqrsbh={}", request.getCjqrsbh());

		String requestBody = JSON.toJSONString(request);

		// 1. 保存原始数据
		String yssjId = confirmHelper.saveConfirmOriginalData(request, requestBody, user);

		try {
			// 2. 校验交易是否存在
			confirmHelper.validateTradeNotExists(request.getCjqrsbh(), yssjId, user);

			// 3. 创建交易记录
			Zbjy zbjy = confirmHelper.createTradeRecord(request, user);

			// 4. 处理卖家明细
			ZbjyConfirmHelper.SellerProcessResult result =
				confirmHelper.processSellerList(request.getSellerList(), user);

			// 5. 设置交易总规模
			confirmHelper.setTotalIndicators(zbjy, result);

			// 6. 构建交易DTO
			ZbjyDTO dto = confirmHelper.buildTradeDTO(zbjy, result.getMxList());

			// 7. 保存交易记录
			String jyid = this.saveOrUpdate(dto, user);

			// 8. 更新原始数据
			confirmHelper.updateConfirmDataSuccess(yssjId, jyid, user);

			log.info("成交确认书处理成功, 交易ID: {}", jyid);

			return jyid;

		} catch (Exception e) {
			log.error("接收成交确认书失败", e);
			confirmHelper.handleFailure(yssjId, e, user);
			throw new RuntimeException("接收成交确认书失败: " + e.getMessage(), e);
		}
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public ZbjyTransferResponse processTransfer(ZbjyTransferRequest transferRequest, SysUser user) {
		// The null checks keep this log line from failing when the request has no zbhz block.
		log.info("开始处理指标划转请求, 交易ID: {}, 划出: {}, 划入: {}, 规模: {}",
			transferRequest.getId(),
			transferRequest.getZbhz() != null ? transferRequest.getZbhz().getHcXzqmc() : null,
			transferRequest.getZbhz() != null ? transferRequest.getZbhz().getHrXzqmc() : null,
			transferRequest.getZbhz() != null ? transferRequest.getZbhz().getZbgm() : null);

		try {
			// 1. 将请求参数转换为Zbhz对象
			Zbhz zbhz = convertToZbhz(transferRequest);

			// 2. 调用划转方法
			transfer(transferRequest.getId(), zbhz, user);

			// 3. 查询更新后的交易记录
			Zbjy zbjy = service.findById(transferRequest.getId());
			// The trade is read back after the transfer so that the reported state is the updated
			// one. A missing record becomes an error, which also rolls back the transfer.
			if (zbjy == null) {
				throw new RuntimeException("查询交易记录失败,交易ID: " + transferRequest.getId());
			}
			// Only the state name is filled in on the response.
			ZbjyTransferResponse response = new ZbjyTransferResponse();
			response.setJystateName(getJystateName(zbjy.getJystate()));

			log.info("划转操作成功, 交易ID: {}, 已划转规模: {}, 交易状态: {}",
				transferRequest.getId(), zbjy.getYhzzbgm(), response.getJystateName());

			return response;

		} catch (Exception e) {
			log.error("划转操作失败, 交易ID: {}, 错误: {}", transferRequest.getId(), e.getMessage(), e);
			throw new RuntimeException("划转操作失败: " + e.getMessage(), e);
		}
	}

	/**
	 * Every step, validation included, sits inside the try, so each failure comes back as a
	 * RuntimeException prefixed "文件上传失败". cjqrsbh is used to look the trade up by its trade
	 * number. Existing files of the same fjlx for that trade's xmid are deleted before the new
	 * file is saved, so one upload replaces them.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public String processReceiveFile(MultipartFile file, String cjqrsbh,
									 String fjlx, String fjmc, String bz, SysUser user) {

		log.info("开始处理文件上传: cjqrsbh={}, fjlx={}, fjmc={}", cjqrsbh, fjlx, fjmc);

		try {
			// 1. 参数校验
			fileHelper.validateFileParams(file, cjqrsbh, fjlx);

			// 2. 校验文件格式
			fileHelper.validateFileFormat(file);

			// 3. 通过交易编号获取交易记录
			Zbjy zbjy = fileHelper.getTradeByJybh(cjqrsbh);

			// 4. 删除已存在的成交确认书
			fileHelper.deleteExistingConfirmFiles(zbjy.getXmid(), fjlx);

			// 5. 保存文件
			String filePath = fileHelper.saveFile(file, fjmc);

			// 6. 创建附件记录
			String fileId = fileHelper.createAttachmentRecord(
				file, zbjy, fjlx, fjmc, filePath, user);

			log.info("附件记录保存成功,交易编号: {}, 附件类型: {}, 文件名: {}", cjqrsbh, fjlx, fjmc);

			return fileId;

		} catch (Exception e) {
			log.error("文件上传失败,成交确认书编号: {}, 错误: {}", cjqrsbh, e.getMessage(), e);
			throw new RuntimeException("文件上传失败: " + e.getMessage(), e);
		}
	}

	/**
	 * Runs without a transaction. The region statistics are copied into the DTO. Then the gdmj,
	 * stmj and cnzb values are summed separately over the ZBJYSD and ZBJYDJY output details for
	 * the same region and type. For example, two ZBJYSD details with gdmj 1.5 and 2.0 give
	 * sdgd_zbjysd 3.5, and an empty list gives 0.0.
	 */
	@Override
	public ZbjyZbkgltjDTO findXzqZB(String xzqdm, String zblx) {
		Zbkgltj zbkgltj = zbkgltjService.findByxzqdmAndzblx(xzqdm, zblx);

		ZbjyZbkgltjDTO zbjyZbkgltjDTO = new ZbjyZbkgltjDTO();
		BeanUtil.copyProperties(zbkgltj,zbjyZbkgltjDTO);
		List<ZBKOutputDetailGC> zbjysdDetails = zbkOutputDetailGCService.findListByCzlx(
			EnumZBKOutputType.ZBJYSD.toValue(), zblx, xzqdm);
		List<ZBKOutputDetailGC> zbjydjyDetails = zbkOutputDetailGCService.findListByCzlx(
			EnumZBKOutputType.ZBJYDJY.toValue(), zblx, xzqdm);

		zbjyZbkgltjDTO.setSdgd_zbjysd(
			zbjysdDetails.stream().mapToDouble(f -> f.getGdmj()).sum()
		);
		zbjyZbkgltjDTO.setSdst_zbjysd(
			zbjysdDetails.stream().mapToDouble(f -> f.getStmj()).sum()
		);
		zbjyZbkgltjDTO.setSdcn_zbjysd(
			zbjysdDetails.stream().mapToDouble(f -> f.getCnzb()).sum()
		);
		zbjyZbkgltjDTO.setSdgd_zbjydjy(
			zbjydjyDetails.stream().mapToDouble(f -> f.getGdmj()).sum()
		);
		zbjyZbkgltjDTO.setSdst_zbjydjy(
			zbjydjyDetails.stream().mapToDouble(f -> f.getStmj()).sum()
		);
		zbjyZbkgltjDTO.setSdcn_zbjydjy(
			zbjydjyDetails.stream().mapToDouble(f -> f.getCnzb()).sum()
		);

		return zbjyZbkgltjDTO;
	}

	/**
	 * 将ZbjyTransferRequest转换为Zbhz对象
	 */
	private Zbhz convertToZbhz(ZbjyTransferRequest transferRequest) {
		Zbhz zbhz = new Zbhz();
		ZbjyTransferRequest.TransferInfo zbhzInfo = transferRequest.getZbhz();

		// With no zbhz block the result holds only hzyy. Missing numeric values become 0.0: zbgm
		// null and stgm 2.5 give zbgm 0.0 and stgm 2.5. hzyy is always set to "1" here, whatever
		// the request held.
		if (zbhzInfo != null) {
			// 设置划出方和划入方信息
			zbhz.setHcXzqdm(zbhzInfo.getHcXzqdm());
			zbhz.setHcXzqmc(zbhzInfo.getHcXzqmc());
			zbhz.setHrXzqdm(zbhzInfo.getHrXzqdm());
			zbhz.setHrXzqmc(zbhzInfo.getHrXzqmc());
			zbhz.setZbgm(zbhzInfo.getZbgm() != null ? zbhzInfo.getZbgm().doubleValue() : 0.0);
			zbhz.setStgm(zbhzInfo.getStgm() != null ? zbhzInfo.getStgm().doubleValue() : 0.0);
			zbhz.setLscn(zbhzInfo.getLscn() != null ? zbhzInfo.getLscn().doubleValue() : 0.0);
			zbhz.setZblx(zbhzInfo.getZblx());
		}

		// 设置划转原因
		zbhz.setHzyy("1");

		return zbhz;
	}

	/**
	 * 获取交易状态名称
	 */
	private String getJystateName(String jystate) {
		// Maps the stored state code to its display name through EnumZbjyState.
		return EnumZbjyState.getNameByCode(jystate);
	}
}
