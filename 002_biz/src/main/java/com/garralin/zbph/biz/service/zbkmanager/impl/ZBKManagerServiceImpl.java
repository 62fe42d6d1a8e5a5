/*
 * Keeps a ledger of quota records and their usage rows. Input inserts new records; output takes
 * amounts away from existing records after checking what remains; lock reserves amounts as pending
 * lock records; unlock either releases a reservation or turns it into output rows. Each batch
 * shares one serial (lsh), generated from the first item's czxzqdm. Later lookups, use-row updates
 * and deletions are keyed by that serial. Every flow takes a ZB-type lock on each zbid before
 * reading or changing that record's amounts. The revert methods rebuild DTOs of the opposite
 * direction from stored rows and pass them back through input or output.
 */
package com.garralin.zbph.biz.service.zbkmanager.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.StrUtil;

import com.garralin.zbph.biz.constant.base.EnumLockType;
import com.garralin.zbph.biz.constant.base.EnumLshType;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKInputType;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKOutputType;
import com.garralin.zbph.biz.domain.base.RefObject;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKDKDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKInputDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKOperateDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKOutputDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKOutputDetailGC;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKSpatialDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKUseDetail;
import com.garralin.zbph.biz.dto.zbkmanager.ZBKInputDTO;
import com.garralin.zbph.biz.dto.zbkmanager.ZBKOutputDTO;
import com.garralin.zbph.biz.service.base.BaseLshService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKDKDetailService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKDKSpatialDetailService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKInputDetailService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKManagerService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKOperateDetailService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKOutputDetailGCService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKOutputDetailService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKUseDetailService;
import com.garralin.zbph.biz.supoort.BatchRepository;
import com.garralin.zbph.biz.supoort.LockUtil;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered as the ZBKManagerService bean only when project.inputZbkSpatial.enable is absent or
 * false; setting the property to true removes this bean.
 */
@Service
@ConditionalOnExpression("${project.inputZbkSpatial.enable:false}==false")
public class ZBKManagerServiceImpl implements ZBKManagerService {

    private static final Logger log = LoggerFactory.getLogger(ZBKManagerServiceImpl.class);

    /**
     * Adjusts the usage rows created alongside each input record, either by serial or by explicit
     * zbid and cnzb, gdmj and stmj amounts.
     */
    @Autowired
    protected ZBKUseDetailService zbkUseDetailService;
    @Autowired
    protected ZBKOutputDetailGCService zbkOutputDetailGCService;
    @Autowired
    protected ZBKDKSpatialDetailService zbkdkSpatialDetailService;
    /**
     * Generates the serial numbers that tie together every row written in one batch.
     */
    @Autowired
    protected BaseLshService baseSidService;
    @Autowired
    protected ZBKOutputDetailService zbkOutputDetailService;
    @Autowired
    protected ZBKInputDetailService zbkInputDetailService;
    @Autowired
    protected ZBKOperateDetailService zbkOperateDetailService;
    @Autowired
    protected ZBKDKDetailService zbkdkDetailService;
    /**
     * Supplies the per-zbid locks taken before any stock check or usage change.
     */
    @Autowired
    protected LockUtil lockUtil;
    /**
     * Used for bulk inserts of input, usage, spatial, output and lock rows.
     */
    @Autowired
    private BatchRepository batchRepository;

    /**
     * Returns false without reading the list or writing msg.
     */
    @Override
    public boolean beforeInput(List<ZBKInputDTO> zbkInputDTOS, RefObject<String> msg) {
        return false;
    }

    /**
     * Delegates with a null customizer, so the operate details are saved exactly as they are
     * built.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String input(List<ZBKInputDTO> zbkInputDTOS) {
        return input(zbkInputDTOS, null);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String input(List<ZBKInputDTO> zbkInputDTOS, Consumer<List<ZBKOperateDetail>> operateDetailCustomizer) {
        // Null and empty lists both throw before a serial is generated or anything is written.
        if (zbkInputDTOS == null || zbkInputDTOS.size() == 0) {
            throw new RuntimeException("没有数据需要入到指标库!");
        }
        // One timestamp for the whole batch. A caller-supplied date is kept and only a null date
        // is defaulted; operDate is always overwritten.
        Date now = new Date();
        zbkInputDTOS.forEach(f -> {
            if (f.getZbkInputDetail().getDate() == null) {
                f.getZbkInputDetail().setDate(now);
            }
            f.getZbkInputDetail().setOperDate(now);
        });
        //1.生成lsh
        String inputLsh = baseSidService.generateLsh(zbkInputDTOS.get(0).getZbkInputDetail().getCzxzqdm(), EnumLshType.LSH);
        // Every DTO in the batch gets the same serial, which is later used to find these rows
        // again by lsh.
        zbkInputDTOS.forEach(f -> f.getZbkInputDetail().setLsh(inputLsh));

        //2.入库
        batchInput(zbkInputDTOS);

        //3.保存操作记录
        List<ZBKOperateDetail> operateDetails = zbkOperateDetailService.getInputOperateDetail(zbkInputDTOS.stream().map(f -> f.getZbkInputDetail()).collect(Collectors.toList()));
        // By this point batchInput has already given each input detail its generated id, so the
        // operate details are built from final ids. The customizer can edit them before they are
        // saved.
        if (operateDetailCustomizer != null) {
            operateDetailCustomizer.accept(operateDetails);
        }
        zbkOperateDetailService.saveOrUpdate(operateDetails);

        // Returns the serial shared by the whole batch, not any record id.
        return inputLsh;
    }

    @Override
    public boolean beforeOutput(List<ZBKOutputDTO> outputDetails, RefObject<String> msg) {
        return false;
    }

    /**
     * Delegates with a null customizer.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String output(List<ZBKOutputDTO> outputDTOS) {
        return output(outputDTOS, null);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String output(List<ZBKOutputDTO> outputDTOS, Consumer<List<ZBKOperateDetail>> operateDetailCustomizer) {
        // A null or empty list throws before any serial is generated.
        if (outputDTOS == null || outputDTOS.size() == 0) {
            throw new RuntimeException("没有数据需要入到指标库!");
        }
        //1.生成lsh
        String lsh = baseSidService.generateLsh(outputDTOS.get(0).getCzxzqdm(), EnumLshType.LSH);
        //输出对象转化
        List<ZBKOutputDetail> zbkOutputDetails = outputDTOS.stream().map(f -> this.convert2OutputDetail(f, lsh)).collect(Collectors.toList());

        // Runs after conversion. convert2OutputDetail copies the DTO's own date, so only DTOs
        // without one get the shared timestamp.
        Date now = new Date();
        zbkOutputDetails.forEach(f -> {
            if (f.getDate() == null) {
                f.setDate(now);
            }
            f.setOperDate(now);
        });

        //构造操作记录
        List<ZBKOperateDetail> operateDetails = zbkOperateDetailService.getOutputOperateDetail(zbkOutputDetails);
        // The customizer receives the operate details built from the converted rows, which already
        // carry the serial and new ids.
        if (operateDetailCustomizer != null) {
            operateDetailCustomizer.accept(operateDetails);
        }
        // Every DTO is converted (locked and stock-checked) first, so an item that fails
        // conversion stops the batch before anything is written. Then the operate details are
        // saved, the output rows are inserted, and the usage rows are updated by the sid of the
        // first row. That sid is the serial convert2OutputDetail stamped on every row.
        zbkOperateDetailService.saveOrUpdate(operateDetails);

        //2.执行入库
        batchRepository.batchInsert(zbkOutputDetails);

        //3.更新zbuse
        zbkUseDetailService.outputByLsh(zbkOutputDetails.get(0).getSid());
        return lsh;
    }

    /**
     * Undoes an output batch by writing matching input records. Each output row under sid becomes
     * a copy of its source input detail, with a new type, the output's amounts and the current
     * user. The copies then go through input, which returns a new serial.
     */
    @Override
    public String revertOutput(String sid, SysUser sysUser) {
        Date now = new Date();
        List<ZBKOutputDetail> zbkOutputs = zbkOutputDetailService.findListBySid(sid);
        List<ZBKInputDetail> zbkInputDetails = zbkInputDetailService.findByZbids(zbkOutputs.stream().map(f ->
                f.getZbid()).collect(Collectors.toList()));
        List<ZBKInputDTO> inputDTOS = new ArrayList<>();
        for (ZBKOutputDetail output : zbkOutputs) {
            ZBKInputDTO inputDTO = new ZBKInputDTO();
            // Pairs each output row with the input detail whose id equals the output's zbid.
            ZBKInputDetail tempZbkInputDetail = zbkInputDetails.stream().filter(f -> f.getId().equals(output.getZbid())).findFirst().orElse(null);
            ZBKInputDetail zbkInputDetail = new ZBKInputDetail();
            // Copies into a fresh object so the loaded entity is left unchanged; batchInput later
            // assigns it a new id, so it becomes a separate record.
            BeanUtil.copyProperties(tempZbkInputDetail, zbkInputDetail);
            // Maps each output type to the input type that reverses it. BCGDHJCK becomes QXZBHJRK,
            // and KSTJCK, SNKXTJCK and SNKSTJCK all become CXTJRK. Any unlisted type throws and
            // aborts the whole revert before input runs.
            switch (EnumZBKOutputType.fromValue(output.getCzlx())) {
                case BCGDHJCK:
                    zbkInputDetail.setCzlx(EnumZBKInputType.QXZBHJRK.toValue());
                    break;
                case KSTJCK:
                    zbkInputDetail.setCzlx(EnumZBKInputType.CXTJRK.toValue());
                    break;
                case SNKXTJCK:
                    zbkInputDetail.setCzlx(EnumZBKInputType.CXTJRK.toValue());
                    break;
                case SNKSTJCK:
                    zbkInputDetail.setCzlx(EnumZBKInputType.CXTJRK.toValue());
                    break;
                case WFYDDJCK:
                    zbkInputDetail.setCzlx(EnumZBKInputType.WFYDJDRK.toValue());
                    break;
                case QTDJCK:
                    zbkInputDetail.setCzlx(EnumZBKInputType.QTDJJDRK.toValue());
                    break;
                case JSXMGGCK:
                    zbkInputDetail.setCzlx(EnumZBKInputType.FNJSZYGDJGRK.toValue());
                    break;
                default:
                    throw new RuntimeException("目前仅支持补充核减撤销");
            }
            // The amounts come from the output row, not the copied source. If the source held gdmj
            // 10 and this output took 3, the new input carries gdmj 3.
            zbkInputDetail.setCnzb(output.getCnzb());
            zbkInputDetail.setGdmj(output.getGdmj());
            zbkInputDetail.setStmj(output.getStmj());

            // A date copied from the source is kept; only a null date gets the current time.
            if (zbkInputDetail.getDate() == null) {
                zbkInputDetail.setDate(now);
            }
            zbkInputDetail.setOperDate(now);

            // The operator and the operating region are taken from sysUser rather than from the
            // copied source record.
            zbkInputDetail.setUserid(sysUser.getId());
            zbkInputDetail.setUsername(sysUser.getAlisname());
            zbkInputDetail.setCzxzqdm(sysUser.getXzqdm());
            zbkInputDetail.setCzxzqmc(sysUser.getFullXzqmc());
            zbkInputDetail.setZbxzqdm(output.getZbxzqdm());
            zbkInputDetail.setZbxzqmc(output.getZbxzqmc());
            // srcid points the new input at the output row it reverses; revertInput uses srcid to
            // find the linked output.
            zbkInputDetail.setSrcid(output.getId());
            inputDTO.setZbkInputDetail(zbkInputDetail);
            inputDTOS.add(inputDTO);
        }
        // Returns the serial of the newly written input batch.
        return this.input(inputDTOS);
    }

    /**
     * Undoes an input batch by writing output rows of type CXTJCK against each detail record under
     * inputSid. It refuses if any record has already been used.
     */
    @Override
    public String revertInput(String inputSid, SysUser sysUser) {
        List<ZBKDKDetail> zbkInputs = zbkdkDetailService.findListByLsh(inputSid);
        List<ZBKOutputDetail> zbkOutputDetails = zbkOutputDetailService.findByIds(zbkInputs.stream().filter(f -> StrUtil.isNotBlank(f.getSrcid())).map(f -> f.getSrcid()).collect(Collectors.toList()));
        // Throws if any single record has a non-zero cnzbsd, cnzbyy, gdmjsd, gdmjyy, stmjsd or
        // stmjyy, before any DTO is built.
        if (zbkInputs.stream().filter(f -> f.getCnzbsd() > 0 || f.getCnzbyy() > 0 || f.getGdmjsd() > 0 || f.getGdmjyy() > 0 || f.getStmjsd() > 0 || f.getStmjyy() > 0).count() > 0) {
            throw new RuntimeException("指标已被使用，无法撤销！");
        }
        List<ZBKOutputDTO> outputDTOS = new ArrayList<>();
        for (ZBKDKDetail input : zbkInputs) {
            ZBKOutputDTO outputDTO = new ZBKOutputDTO();
            // Same-named properties of the detail record, including its operation type, are copied
            // onto the DTO before czlx is replaced below.
            BeanUtil.copyProperties(input, outputDTO);
            // Only SNKXTJRK, SNKSTJRK and KSTJRK can be reverted. Each becomes CXTJCK, and any
            // other type throws for the whole batch.
            switch (EnumZBKInputType.fromValue(input.getCzlx())) {
                case SNKXTJRK:
                    outputDTO.setCzlx(EnumZBKOutputType.CXTJCK.toValue());
                    break;
                case SNKSTJRK:
                    outputDTO.setCzlx(EnumZBKOutputType.CXTJCK.toValue());
                    break;
                case KSTJRK:
                    outputDTO.setCzlx(EnumZBKOutputType.CXTJCK.toValue());
                    break;
                default:
                    throw new RuntimeException("目前仅支持划转撤销");

            }
            // For records linked to an earlier output through srcid, the output's zbxzqdm and
            // zbxzqmc become this DTO's ckxzqdm and ckxzqmc.
            if (StrUtil.isNotBlank(input.getSrcid())) {
                ZBKOutputDetail outputDetail = zbkOutputDetails.stream().filter(f -> f.getId().equals(input.getSrcid())).findFirst().orElse(null);
                outputDTO.setCkxzqmc(outputDetail.getZbxzqmc());
                outputDTO.setCkxzqdm(outputDetail.getZbxzqdm());
            }
            // zbid points at the record being reverted, so convert2OutputDetail checks and deducts
            // from that same record.
            outputDTO.setZbid(input.getId());
            outputDTO.setUserid(sysUser.getId());
            outputDTO.setUsername(sysUser.getAlisname());
            outputDTO.setCzxzqdm(sysUser.getXzqdm());
            outputDTO.setCzxzqmc(sysUser.getFullXzqmc());
            outputDTOS.add(outputDTO);
        }
        // Returns the serial of the output batch that reverses the input.
        return this.output(outputDTOS);
    }

    /**
     * Returns false without reading the list or writing msg.
     */
    @Override
    public boolean beforeLock(List<ZBKOutputDTO> outputDetails, RefObject<String> msg) {
        return false;
    }

    /**
     * Reserves one DTO's amounts. It builds a lock record from the DTO and the resolved detail,
     * saves it, and updates the usage row directly with the amounts instead of by serial.
     */
    @Transactional(rollbackFor = Exception.class)
    protected void lock(ZBKOutputDTO outputDTO, String lsh) {
        ZBKOutputDetailGC zbkOutputDetailGC = new ZBKOutputDetailGC();
        BeanUtil.copyProperties(outputDTO, zbkOutputDetailGC);
        // The lock is taken before the remaining amounts are read and compared.
        lockUtil.getLock(outputDTO.getZbid(), EnumLockType.ZB);
        ZBKDKDetail zbkInputDetail = outputDTO.getZbkdkDetail();
        if (zbkInputDetail == null) {
            zbkInputDetail = zbkdkDetailService.findById(zbkOutputDetailGC.getZbid(), false);
        }
        if (zbkInputDetail == null) {
            throw new RuntimeException(String.format("id为【%s】在指标库中不存在，请核查！", outputDTO.getZbid()));
        }
        if (zbkInputDetail == null) {
            throw new RuntimeException(String.format("id为【%s】在指标库中不存在，请核查！", outputDTO.getZbid()));
        }
        // Each requested amount must not exceed the matching remaining amount: stmjsy 5 with stmj
        // 6 throws, and stmjsy 5 with stmj 5 passes.
        if (zbkInputDetail.getStmjsy() < outputDTO.getStmj()) {
            throw new RuntimeException(String.format("id为【%s】水田库存不足,无法出库,请核查！", outputDTO.getZbid()));
        }
        if (zbkInputDetail.getGdmjsy() < outputDTO.getGdmj()) {
            throw new RuntimeException(String.format("id为【%s】耕地库存不足,无法出库,请核查！", outputDTO.getZbid()));
        }
        if (zbkInputDetail.getCnzbsy() < outputDTO.getCnzb()) {
            throw new RuntimeException(String.format("id为【%s】产能库存不足,无法出库,请核查！", outputDTO.getZbid()));
        }

        // A fresh id and the current date overwrite whatever the DTO copy carried.
        zbkOutputDetailGC.setId(UUID.randomUUID().toString());
        zbkOutputDetailGC.setDate(new Date());
        zbkOutputDetailGC.setZblx(zbkInputDetail.getZblx());
        zbkOutputDetailGC.setZbxmbh(zbkInputDetail.getXmbh());
        zbkOutputDetailGC.setZbxmmc(zbkInputDetail.getXmmc());
        zbkOutputDetailGC.setZbxmmc(zbkInputDetail.getXmmc());
        zbkOutputDetailGC.setZbdkbh(zbkInputDetail.getDkbh());
        zbkOutputDetailGC.setZbdkmc(zbkInputDetail.getDkmc());
        zbkOutputDetailGC.setZbgddb(zbkInputDetail.getGddb());
        zbkOutputDetailGC.setDkxzqdm(zbkInputDetail.getDkxzqdm());
        zbkOutputDetailGC.setDkxzqmc(zbkInputDetail.getDkxzqmc());
        zbkOutputDetailGC.setZbxzqdm(zbkInputDetail.getZbxzqdm());
        zbkOutputDetailGC.setZbxzqmc(zbkInputDetail.getZbxzqmc());
        // The serial groups lock records so that unLock2Output and unOutput2Lock can find them by
        // lsh.
        zbkOutputDetailGC.setSid(lsh);
        zbkOutputDetailGCService.saveOrUpdate(zbkOutputDetailGC);

        zbkUseDetailService.lock(zbkInputDetail.getId(), outputDTO.getCnzb(), outputDTO.getGdmj(), outputDTO.getStmj());
    }

    /**
     * Passes a blank serial, so the list overload generates a new one.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String lock(List<ZBKOutputDTO> outputDetails) {
        return lock("", outputDetails);
    }

    /**
     * Reserves every DTO's amounts under one serial and returns it. The lock records are
     * bulk-inserted first and the usage rows are then updated by that serial.
     */
    @Override
    public String lock(String lockLsh, List<ZBKOutputDTO> outputDetails) {
        if (outputDetails == null || outputDetails.size() == 0) {
            throw new RuntimeException("没有需要锁定的指标!");
        }
        // A null, empty or whitespace serial is replaced by one generated from the first DTO's
        // czxzqdm; otherwise the caller's serial is used as given.
        if (StrUtil.isBlank(lockLsh)) {
            lockLsh = baseSidService.generateLsh(outputDetails.get(0).getCzxzqdm(), EnumLshType.LSH);
        }

        List<ZBKOutputDetailGC> zbkOutputDetailGCs = new ArrayList<>();

        for (ZBKOutputDTO outputDTO : outputDetails) {
            ZBKOutputDetailGC zbkOutputDetailGC = new ZBKOutputDetailGC();
            BeanUtil.copyProperties(outputDTO, zbkOutputDetailGC);
            // Each zbid's lock is taken in list order, before that item's stock is read.
            lockUtil.getLock(outputDTO.getZbid(), EnumLockType.ZB);

            // 优先从outputDTO中拿取指标明细
            ZBKDKDetail zbkInputDetail = outputDTO.getZbkdkDetail();
            // Loads the detail from the database only when the DTO did not carry one.
            if (zbkInputDetail == null) {
                System.out.println("出库耗时：" + zbkOutputDetailGC.getZbid());
                zbkInputDetail = zbkdkDetailService.findById(zbkOutputDetailGC.getZbid(), false);
            }

            if (zbkInputDetail == null) {
                throw new RuntimeException(String.format("id为【%s】在指标库中不存在，请核查！", outputDTO.getZbid()));
            }
            if (zbkInputDetail == null) {
                throw new RuntimeException(String.format("id为【%s】在指标库中不存在，请核查！", outputDTO.getZbid()));
            }
            // The checks compare against the detail as loaded, and the usage rows change only
            // after the loop. Two DTOs with the same zbid are therefore each checked against the
            // same remaining amounts.
            if (zbkInputDetail.getStmjsy() < outputDTO.getStmj()) {
                throw new RuntimeException(String.format("id为【%s】水田库存不足,无法出库,请核查！", outputDTO.getZbid()));

            }
            if (zbkInputDetail.getGdmjsy() < outputDTO.getGdmj()) {
                throw new RuntimeException(String.format("id为【%s】耕地库存不足,无法出库,请核查！", outputDTO.getZbid()));
            }
            if (zbkInputDetail.getCnzbsy() < outputDTO.getCnzb()) {
                throw new RuntimeException(String.format("id为【%s】产能库存不足,无法出库,请核查！", outputDTO.getZbid()));
            }

            // A new id and the current date replace the copied values, so a DTO's own date is not
            // kept on lock records.
            zbkOutputDetailGC.setId(UUID.randomUUID().toString());
            zbkOutputDetailGC.setDate(new Date());
            zbkOutputDetailGC.setZblx(zbkInputDetail.getZblx());
            zbkOutputDetailGC.setZbxmbh(zbkInputDetail.getXmbh());
            zbkOutputDetailGC.setZbxmmc(zbkInputDetail.getXmmc());
            zbkOutputDetailGC.setZbxmmc(zbkInputDetail.getXmmc());
            zbkOutputDetailGC.setZbdkbh(zbkInputDetail.getDkbh());
            zbkOutputDetailGC.setZbdkmc(zbkInputDetail.getDkmc());
            zbkOutputDetailGC.setZbgddb(zbkInputDetail.getGddb());
            zbkOutputDetailGC.setDkxzqdm(zbkInputDetail.getDkxzqdm());
            zbkOutputDetailGC.setDkxzqmc(zbkInputDetail.getDkxzqmc());
            zbkOutputDetailGC.setZbxzqdm(zbkInputDetail.getZbxzqdm());
            zbkOutputDetailGC.setZbxzqmc(zbkInputDetail.getZbxzqmc());
            // Every lock record in the list carries the same serial.
            zbkOutputDetailGC.setSid(lockLsh);

            zbkOutputDetailGCs.add(zbkOutputDetailGC);
        }
        // lockByLsh receives only the serial, so it runs after the records that carry that serial
        // are inserted.
        batchRepository.batchInsert(zbkOutputDetailGCs);
        zbkUseDetailService.lockByLsh(lockLsh);
        return lockLsh;
    }

    /**
     * Ends the reservation for every lock record under lsh. When output is false, the usage rows
     * are released and the lock records deleted. Otherwise each lock record is copied into an
     * output row, the usage rows are switched from locked to output, the lock records are deleted,
     * and operate details are saved.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void unLock2Output(String lsh, boolean output, List<ZBKOperateDetail> zbkOperateDetail) {
        List<ZBKOutputDetailGC> lockDetails = zbkOutputDetailGCService.findListBySid(lsh);
        Date now = new Date();
        if (!output) {
            // Locks every zbid under the serial before the usage rows are released.
            lockDetails.forEach(f -> lockUtil.getLock(f.getZbid(), EnumLockType.ZB));
            //不出库
            zbkUseDetailService.unLockNotOutputByLsh(lsh);
            // Deleted only after the release, which is keyed by the same serial.
            zbkOutputDetailGCService.deleteByLsh(lsh);
        } else {
            //出库 生成zbkOutputDetail
            List<ZBKOutputDetail> outputDetails = new ArrayList<>();
            // Each output row copies its lock record, including the lock's serial and the date
            // stamped at lock time, and gets a new id.
            lockDetails.forEach(f -> {
                lockUtil.getLock(f.getZbid(), EnumLockType.ZB);
                ZBKOutputDetail zbkOutputDetail = new ZBKOutputDetail();
                BeanUtil.copyProperties(f, zbkOutputDetail);
                zbkOutputDetail.setId(UUID.randomUUID().toString());
                if (zbkOutputDetail.getDate() == null) {
                    zbkOutputDetail.setDate(now);
                }
                zbkOutputDetail.setOperDate(now);
                outputDetails.add(zbkOutputDetail);
            });
            // The output rows are inserted before unLockOutputByLsh updates the usage rows by
            // serial. The lock records are deleted last.
            batchRepository.batchInsert(outputDetails);
            //更新zbkuse表
            zbkUseDetailService.unLockOutputByLsh(lsh);

            //删除锁定记录
            zbkOutputDetailGCService.deleteByLsh(lsh);

            //保存操作记录
            if (zbkOperateDetail == null) {
                // With no supplied operate details, they are built from the new output rows.
                zbkOperateDetailService.saveOrUpdate(zbkOperateDetailService.getOutputOperateDetail(outputDetails));
            } else {
                // Supplied details are re-stamped with the lock serial carried by the output rows.
                // If lsh matched no lock records and the list is non-empty, get(0) throws
                // IndexOutOfBoundsException.
                zbkOperateDetail.forEach(f -> f.setLsh(outputDetails.get(0).getSid()));
                zbkOperateDetailService.saveOrUpdate(zbkOperateDetail);
            }
        }
    }

    /**
     * Delegates with no supplied operate details.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void unLock2Output(String lsh, boolean output) {
        unLock2Output(lsh, output, null);
    }

    /**
     * Reverses unLock2Output with output set to true. The output rows under lsh become lock
     * records again, with new ids and the current date, keeping the same serial. The output rows
     * and their operate records are then deleted by that serial.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void unOutput2Lock(String lsh) {
        List<ZBKOutputDetail> outputDetails = zbkOutputDetailService.findListBySid(lsh);
        List<ZBKOutputDetailGC> outputDetailGCS = new ArrayList<>();

        outputDetails.forEach(f -> {
            // Takes the lock for each zbid before its output row is copied back into a lock
            // record.
            lockUtil.getLock(f.getZbid(), EnumLockType.ZB);
            ZBKOutputDetailGC outputDetailGC = new ZBKOutputDetailGC();
            BeanUtil.copyProperties(f, outputDetailGC);
            outputDetailGC.setId(UUID.randomUUID().toString());
            outputDetailGC.setDate(new Date());
            outputDetailGCS.add(outputDetailGC);
        });
        // Lock records are inserted before the usage rows are moved back to locked and before the
        // output rows are deleted, so those steps work on rows that still exist under the serial.
        batchRepository.batchInsert(outputDetailGCS);

        //unlock zbkuse,锁定 = 锁定 + 出库
        zbkUseDetailService.un0utputLockByLsh(lsh);

        //删除出库记录ZBKOutputDetail
        zbkOutputDetailService.deleteByLsh(lsh);

        //删除操作记录
        zbkOperateDetailService.deleteByLsh(lsh);


    }

    /**
     * Saves one output row and updates its usage row directly with its amounts. Stock is not
     * checked and no lock is taken here.
     */
    @Transactional(rollbackFor = Exception.class)
    protected void output(ZBKOutputDetail outputDetail) {
        zbkOutputDetailService.saveOrUpdate(outputDetail);
        //更新zbkuse表
        zbkUseDetailService.output(outputDetail.getZbid(), outputDetail.getCnzb(), outputDetail.getGdmj(), outputDetail.getStmj());
    }

    /**
     * Builds one output row for the output flow. It locks the zbid, resolves the detail from the
     * DTO or the database, and checks remaining stock. Because output calls it inside a stream
     * map, the items are processed in list order and the first failure stops the batch before any
     * write.
     */
    private ZBKOutputDetail convert2OutputDetail(ZBKOutputDTO zbkOutputDTO, String sid) {
        lockUtil.getLock(zbkOutputDTO.getZbid(), EnumLockType.ZB);

        ZBKDKDetail zbkInputDetail = zbkOutputDTO.getZbkdkDetail();
        if (zbkInputDetail == null) {
            zbkInputDetail = zbkdkDetailService.findById(zbkOutputDTO.getZbid(), false);
        }

        if (zbkInputDetail == null) {
            throw new RuntimeException(String.format("id为【%s】在指标库中不存在，请核查！", zbkOutputDTO.getZbid()));
        }
        // The same rule as lock: requested stmj, gdmj and cnzb must each be at most stmjsy, gdmjsy
        // and cnzbsy respectively.
        if (zbkInputDetail.getStmjsy() < zbkOutputDTO.getStmj()) {
            throw new RuntimeException(String.format("id为【%s】水田库存不足,无法出库,请核查！", zbkOutputDTO.getZbid()));

        }
        if (zbkInputDetail.getGdmjsy() < zbkOutputDTO.getGdmj()) {
            throw new RuntimeException(String.format("id为【%s】耕地库存不足,无法出库,请核查！", zbkOutputDTO.getZbid()));
        }
        if (zbkInputDetail.getCnzbsy() < zbkOutputDTO.getCnzb()) {
            throw new RuntimeException(String.format("id为【%s】产能库存不足,无法出库,请核查！", zbkOutputDTO.getZbid()));
        }
        ZBKOutputDetail outputDetail = new ZBKOutputDetail();
        // The copy carries the DTO's amounts, type, region fields and date; the id is then
        // replaced and the descriptive fields are filled from the detail.
        BeanUtil.copyProperties(zbkOutputDTO, outputDetail);
        outputDetail.setId(UUID.randomUUID().toString());
        outputDetail.setZblx(zbkInputDetail.getZblx());
        outputDetail.setZbxmbh(zbkInputDetail.getXmbh());
        outputDetail.setZbxmmc(zbkInputDetail.getXmmc());
        outputDetail.setZbxzqdm(zbkInputDetail.getZbxzqdm());
        outputDetail.setZbxzqmc(zbkInputDetail.getZbxzqmc());
        outputDetail.setZbdkbh(zbkInputDetail.getDkbh());
        outputDetail.setZbdkmc(zbkInputDetail.getDkmc());
        outputDetail.setDkxzqmc(zbkInputDetail.getDkxzqmc());
        outputDetail.setDkxzqdm(zbkInputDetail.getDkxzqdm());
        outputDetail.setZbgddb(zbkInputDetail.getGddb());
        // The shared serial for the batch; output later passes it to outputByLsh.
        outputDetail.setSid(sid);

        return outputDetail;
    }


    /**
     * Writes the input rows for a batch. Each input detail gets a new id and a usage row built
     * from it, plus an optional spatial row linked through dkid. The three lists are then
     * bulk-inserted in order.
     */
    @Transactional(rollbackFor = Exception.class)
    protected void batchInput(List<ZBKInputDTO> zbkDtos) {
        List<ZBKInputDetail> zbkInputDetails = new ArrayList<>();
        List<ZBKUseDetail> zbkUseDetails = new ArrayList<>();
        List<ZBKSpatialDetail> zbkSpatialDetails = new ArrayList<>();
        Date now = new Date();
        for (ZBKInputDTO zbkDto : zbkDtos) {
            ZBKInputDetail zbkInputDetail = zbkDto.getZbkInputDetail();
            // input defaults the date beforehand, so this only fires for callers that reach
            // batchInput another way.
            if (zbkInputDetail.getDate() == null) {
                throw new RuntimeException("没有指定入库日期!");
            }
            zbkInputDetail.setOperDate(now);
            zbkInputDetail.setId(UUID.randomUUID().toString());
            zbkInputDetails.add(zbkInputDetail);

            // Built after the id is assigned, so the usage row is created from the detail carrying
            // its final id.
            ZBKUseDetail zbkUseDetail = new ZBKUseDetail(zbkInputDetail);
            zbkUseDetails.add(zbkUseDetail);

            // Spatial rows are optional per DTO; each one gets its own id and the input's dkid.
            if (zbkDto.getZbkSpatialDetail() != null) {
                ZBKSpatialDetail zbkSpatialDetail = zbkDto.getZbkSpatialDetail();
                zbkSpatialDetail.setId(UUID.randomUUID().toString());
                zbkSpatialDetail.setDkid(zbkInputDetail.getDkid());
                zbkSpatialDetails.add(zbkSpatialDetail);
            }
        }

        // Inserted in order: input rows, then usage rows, then spatial rows.
        batchRepository.batchInsert(zbkInputDetails);
        //saveUseDetail
        batchRepository.batchInsert(zbkUseDetails);

        batchRepository.batchInsert(zbkSpatialDetails);

    }

    /**
     * Ends each lock record one by one rather than by serial. It updates the usage rows with each
     * record's amounts, writes an output row when output is true, and deletes the records. The
     * returned DTOs carry the loaded detail in zbkdkDetail, which the lock and output flows read
     * before querying the database.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<ZBKOutputDTO> unLock2Output(List<ZBKOutputDetailGC> outputs, boolean output) {
        // A null or empty list logs a warning and returns an empty list without taking locks.
        if (outputs == null || outputs.isEmpty()) {
            log.warn("解锁指标列表为空,无需处理");
            return new ArrayList<>();
        }

        Date now = new Date();

        List<ZBKOutputDTO> outputDTOs = new ArrayList<>();
        for (ZBKOutputDetailGC lockRecord : outputs) {
            lockUtil.getLock(lockRecord.getZbid(), EnumLockType.ZB);
            ZBKOutputDTO outputDTO = new ZBKOutputDTO();
            outputDTO.setZbid(lockRecord.getZbid());
            outputDTO.setGdmj(lockRecord.getGdmj());
            outputDTO.setStmj(lockRecord.getStmj());
            outputDTO.setCnzb(lockRecord.getCnzb());
            outputDTO.setCzlx(lockRecord.getCzlx());
            outputDTO.setCzxzqdm(lockRecord.getCzxzqdm());
            outputDTO.setCzxzqmc(lockRecord.getCzxzqmc());

            // Releases the reserved amounts back to the usage row without creating an output row.
            if (!output) {
                zbkUseDetailService.unLockNotOutput(lockRecord.getZbid(),
                        lockRecord.getCnzb(),
                        lockRecord.getGdmj(),
                        lockRecord.getStmj());
                log.debug("解锁指标(不出库): zbid={}, 耕地={}公顷, 水田={}公顷, 产能={}公斤",
                        lockRecord.getZbid(),
                        lockRecord.getGdmj(),
                        lockRecord.getStmj(),
                        lockRecord.getCnzb());
                ZBKDKDetail zbkDetail = zbkdkDetailService.findById(lockRecord.getZbid(), false);
                if (zbkDetail == null) {
                    throw new RuntimeException(String.format("指标库明细不存在: zbid=%s", lockRecord.getZbid()));
                }
                outputDTO.setZbkdkDetail(zbkDetail);
            } else {
                zbkUseDetailService.unLockOutput(lockRecord.getZbid(),
                        lockRecord.getCnzb(),
                        lockRecord.getGdmj(),
                        lockRecord.getStmj());
                log.debug("解锁指标(并出库): zbid={}, 耕地={}公顷, 水田={}公顷, 产能={}公斤",
                        lockRecord.getZbid(),
                        lockRecord.getGdmj(),
                        lockRecord.getStmj(),
                        lockRecord.getCnzb());
                // The detail is loaded after the usage update; a missing detail throws and rolls
                // back this record's update together with earlier ones.
                ZBKDKDetail zbkDetail = zbkdkDetailService.findById(lockRecord.getZbid(), false);
                if (zbkDetail == null) {
                    throw new RuntimeException(String.format("指标库明细不存在: zbid=%s", lockRecord.getZbid()));
                }
                outputDTO.setZbkdkDetail(zbkDetail);
                ZBKOutputDetail zbkOutputDetail = new ZBKOutputDetail();
                // The output row copies the lock record, including its serial and lock-time date.
                // Unlike the serial variant, no operate details are written here.
                BeanUtil.copyProperties(lockRecord, zbkOutputDetail);
                zbkOutputDetail.setId(UUID.randomUUID().toString());
                if (zbkOutputDetail.getDate() == null) {
                    zbkOutputDetail.setDate(now);
                }
                zbkOutputDetail.setOperDate(now);
                zbkOutputDetail.setZblx(zbkDetail.getZblx());
                zbkOutputDetail.setZbxmbh(zbkDetail.getXmbh());
                zbkOutputDetail.setZbxmmc(zbkDetail.getXmmc());
                zbkOutputDetail.setZbxzqdm(zbkDetail.getZbxzqdm());
                zbkOutputDetail.setZbxzqmc(zbkDetail.getZbxzqmc());
                zbkOutputDetail.setZbdkbh(zbkDetail.getDkbh());
                zbkOutputDetail.setZbdkmc(zbkDetail.getDkmc());
                zbkOutputDetail.setDkxzqmc(zbkDetail.getDkxzqmc());
                zbkOutputDetail.setDkxzqdm(zbkDetail.getDkxzqdm());
                zbkOutputDetail.setZbgddb(zbkDetail.getGddb());
                zbkOutputDetailService.saveOrUpdate(zbkOutputDetail);
            }
            outputDTOs.add(outputDTO);
        }
        // 逐条删除锁定记录
        for (ZBKOutputDetailGC lockRecord : outputs) {
            // Deletes run only after every record has been processed, so an exception in the loop
            // leaves no lock records deleted.
            zbkOutputDetailGCService.delete(lockRecord);
        }
        log.info("删除锁定记录数量: {}", outputs.size());
        log.info("逐条解锁完成,处理指标数量: {}, 是否出库: {}", outputs.size(), output);
        return outputDTOs;
    }
}
