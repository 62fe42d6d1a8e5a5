/*
 * Keeps project records that draw farmland indicator amounts from a shared pool, and produces
 * their confirmation sheets. saveOrUpdate frees the lock the project already holds on the pool,
 * then either re-resolves the chosen pool plots or allocates new ones from per-region requests,
 * totals the areas, and locks the plots under a serial stored in the record as ckLsh. finishByXmid
 * turns that lock into output records, unhook reverts the output, and deleteByXmid releases the
 * lock. Confirmation sheets are built as Word field fills and turned into PDFs, either on request
 * or through an async task that comes back through execute.
 */
package com.garralin.zbph.biz.service.zgck.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.zbph.biz.constant.base.ConfigConstant;
import com.garralin.zbph.biz.constant.base.EnumLshType;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKOutputType;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKType;
import com.garralin.zbph.biz.domain.base.BaseCheckDetail;
import com.garralin.zbph.biz.domain.base.BaseTaskManage;
import com.garralin.zbph.biz.domain.base.BaseXmfj;
import com.garralin.zbph.biz.domain.base.ProcessInstance;
import com.garralin.zbph.biz.domain.base.ProcessStep;
import com.garralin.zbph.biz.domain.base.VerifyTask;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKDKDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKOperateDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKOutputDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKOutputDetailGC;
import com.garralin.zbph.biz.domain.zgck.ZgckBcgdDkDetail;
import com.garralin.zbph.biz.domain.zgck.ZgckBcgdXzqDetail;
import com.garralin.zbph.biz.domain.zgck.ZgckXmxx;
import com.garralin.zbph.biz.domain.zgck.ZgckZyfwDetail;
import com.garralin.zbph.biz.domain.zgck.ZgckZymjDetail;
import com.garralin.zbph.biz.dto.base.QrdDownloadDTO;
import com.garralin.zbph.biz.dto.base.SplitDTO;
import com.garralin.zbph.biz.dto.base.TaskBlockDTO;
import com.garralin.zbph.biz.dto.base.WordFillDTO;
import com.garralin.zbph.biz.dto.base.WordValDTO;
import com.garralin.zbph.biz.dto.zbkmanager.ZBKOutputDTO;
import com.garralin.zbph.biz.dto.zgck.DlbmGroupArea;
import com.garralin.zbph.biz.dto.zgck.QrdTaskParam;
import com.garralin.zbph.biz.dto.zgck.ZgckDTO;
import com.garralin.zbph.biz.service.base.BaseQrdManageService;
import com.garralin.zbph.biz.service.base.BaseTaskExecuteService;
import com.garralin.zbph.biz.service.base.BaseTaskManageService;
import com.garralin.zbph.biz.service.base.BaseXmfjService;
import com.garralin.zbph.biz.service.base.BlockSplitService;
import com.garralin.zbph.biz.service.base.CustomQrdService;
import com.garralin.zbph.biz.service.base.DataVerifyTaskService;
import com.garralin.zbph.biz.service.base.GraphicAnalysisService;
import com.garralin.zbph.biz.service.base.ProcessInstanceService;
import com.garralin.zbph.biz.service.base.impl.AbstractXmxxManagerServiceImpl;
import com.garralin.zbph.biz.service.zbkmanager.ZBKDKDetailService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKDkUseDetailService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKManagerService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKOperateDetailService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKOutputDetailGCService;
import com.garralin.zbph.biz.service.zbkmanager.impl.ZBKOutputParamFactory;
import com.garralin.zbph.biz.service.zbkmanager.impl.ZBKOutputUtil;
import com.garralin.zbph.biz.service.zgck.ZgckBcgdDkDetailService;
import com.garralin.zbph.biz.service.zgck.ZgckManagerService;
import com.garralin.zbph.biz.service.zgck.ZgckXmxxService;
import com.garralin.zbph.biz.supoort.ExceptionCustomUtil;
import com.garralin.zbph.biz.supoort.FileManageUtil;
import com.garralin.zbph.biz.supoort.LockUtil;
import com.garralin.zbph.biz.supoort.RedisLock;
import com.garralin.zbph.biz.supoort.WordManageUtil;
import com.garralin.zbph.sys.domain.DictValue;
import com.garralin.zbph.sys.domain.SysUser;
import com.garralin.zbph.sys.service.DictService;
import com.garralin.zbph.sys.support.SpringContextUtil;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.xwpf.usermodel.UnderlinePatterns;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Extends the generic project manager, whose protected `service` is the ZgckXmxxService passed to
 * the constructor. It also implements BaseTaskExecuteService, so execute() can run the "QRD" tasks
 * that batchDownloadQrd creates with this class's name as classPath.
 */
@Service
public class ZgckManagerServiceImpl extends AbstractXmxxManagerServiceImpl<ZgckDTO, ZgckXmxx, ZgckXmxxService>
        implements ZgckManagerService, BaseTaskExecuteService {

    private final static Logger log = LoggerFactory.getLogger(ZgckManagerServiceImpl.class);

    /**
     * Off by default; when true, finishByXmid runs blockSplit on each finished project.
     */
    @Value("${project.splitBlock.enable:false}")
    private boolean splitBlock;

    /**
     * Passed as "areaType" in the verification task options built by sendDataVerity; defaults to
     * "TerranArea".
     */
    @Value("${project.fxfw.areaCalculation.ck:TerranArea}")
    private String ckAreaCalculation;

    /**
     * The service handed to the base class is the `service` field used below for name checks,
     * lookups by filter or ids, and batch saves.
     */
    public ZgckManagerServiceImpl(ZgckXmxxService service) {
        super(service);
    }

    /**
     * Same service type as dkDetailService; blockSplit uses this field to read and update plot
     * rows.
     */
    @Autowired
    private ZgckBcgdDkDetailService zgckBcgdDkDetailService;

    /**
     * Pool manager behind lock, unLock2Output, revertOutput and their serials.
     */
    @Autowired
    private ZBKManagerService zbkManagerService;

    @Autowired
    private ZBKDKDetailService zbkdkDetailService;

    /**
     * Turns a plot id plus a target area into a split shape; used only by blockSplit.
     */
    @Autowired
    private BlockSplitService blockSplitService;

    /**
     * Cross-process lock keyed by "block-split-" plus a plot id, which keeps two splits of one
     * pool plot from running at the same time.
     */
    @Autowired
    private RedisLock redisLock;

    /**
     * Looks up the project ids linked to the number through the plot detail service, then loads
     * each full detail with its plots, one query set per id. An unknown number gives an empty
     * list.
     */
    @Override
    public List<ZgckDTO> findByXmbh(String xmbh) {
        ArrayList<ZgckDTO> dtos = new ArrayList<>();
        List<String> xmids = dkDetailService.findXmIdByXmbh(xmbh);
        for (String xmid : xmids) {
            ZgckDTO fnZgckDTO = detailByXmid(xmid);
            dtos.add(fnZgckDTO);
        }
        return dtos;
    }

    /**
     * The steps must run in this order: name check, release of the old lock, plot resolution or
     * allocation, totals, new lock, then persistence. Any exception rolls the whole save back,
     * including the pool unlock and lock.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public String saveOrUpdate(ZgckDTO xmxxDto, SysUser sysUser) {
        long start = System.currentTimeMillis();
        // Rejects the save before any pool state is touched when another project already uses this
        // name.
        if (!service.checkNameValid(xmxxDto.getXmxx().getXmid(), xmxxDto.getXmxx().getXmmc())) {
            throw new RuntimeException(String.format("已经存在名称为【%s】的项目", xmxxDto.getXmxx().getXmmc()));
        }
        // Releases the lock under the current ckLsh with output=false, so amounts the previous
        // save held can be allocated again in resetFNZygdDTO. A new project has an empty ckLsh and
        // skips this.
        this.unlockZbk(xmxxDto, false);
        // Logs the elapsed milliseconds of each phase; the timer is reset after every log line.
        log.error("出库耗时1:" + (System.currentTimeMillis() - start));
        start = System.currentTimeMillis();
        // After this call every plot detail has its pool record attached or freshly allocated,
        // which the totals below read.
        this.resetFNZygdDTO(xmxxDto);
        log.error("出库耗时2:" + (System.currentTimeMillis() - start));
        start = System.currentTimeMillis();
        ZgckXmxx zgckXmxx = xmxxDto.getXmxx();
        // bcgdsl and bcstgm are the sums of the plot details' bcgdmj and bcstmj. bcggxmgs counts
        // distinct pool project numbers, so plots from pool projects A, A and B give 2. Each
        // detail needs a non-null zbkDetail here.
        zgckXmxx.setBcgdsl(xmxxDto.getBcgdDetails().stream().mapToDouble(f -> f.getBcgdmj()).sum());
        zgckXmxx.setBcstgm(xmxxDto.getBcgdDetails().stream().mapToDouble(f -> f.getBcstmj()).sum());
        zgckXmxx.setBcggxmgs((int) xmxxDto.getBcgdDetails().stream().map(f -> f.getZbkDetail().getXmbh()).distinct().count());
        // These totals come from the occupied-area rows rather than from the plots.
        zgckXmxx.setXbcgdsl(xmxxDto.getZygdmjDetails().stream().mapToDouble(f -> f.getZygdsl()).sum());
        zgckXmxx.setXbcstgm(xmxxDto.getZygdmjDetails().stream().mapToDouble(f -> f.getZystsl()).sum());

        // Passes the old serial to lockZbk and stores whatever serial it returns. The result is an
        // empty string when there are no plots, and the record then holds no lock.
        String lockLsh = this.lockZbk(xmxxDto);
        xmxxDto.getXmxx().setCkLsh(lockLsh);
        log.error("出库耗时3:" + (System.currentTimeMillis() - start));
        start = System.currentTimeMillis();
        // Runs after ckLsh is set so that the persisted record carries the new serial.
        super.saveOrUpdate(xmxxDto, sysUser);
        log.error("出库耗时4:" + (System.currentTimeMillis() - start));
        return xmxxDto.getXmxx().getXmid();
    }

    /**
     * Does nothing when the project holds no serial. With output=false the lock is released only.
     * With output=true the history rows stored under the serial are copied into output details,
     * turned into operation records and stamped with a summary, and then passed along so the
     * release becomes a recorded output.
     */
    private void unlockZbk(ZgckDTO zgckDTO, boolean output) {
        if (StrUtil.isEmpty(zgckDTO.getXmxx().getCkLsh())) {
            return;
        }
        if (output) {
            // Copies each history row into a ZBKOutputDetail by matching property names, because
            // getOutputOperateDetail works on output details.
            List<ZBKOutputDetailGC> outputDetailGCList = zbkOutputDetailGCService.findListBySid(zgckDTO.getXmxx().getCkLsh());
            List<ZBKOutputDetail> outputDetails = outputDetailGCList.stream().map(f -> {
                ZBKOutputDetail zbkOutputDetail = new ZBKOutputDetail();
                BeanUtil.copyProperties(f, zbkOutputDetail);
                return zbkOutputDetail;
            }).collect(Collectors.toList());
            List<ZBKOperateDetail> operateDetailList = zbkOperateDetailService.getOutputOperateDetail(outputDetails);

            ZgckXmxx zgckXmxx = zgckDTO.getXmxx();
            // The summary is built from the confirmation number with the BCGDXXQRD serial prefix
            // removed, plus the project name. The number must be non-null on this path.
            String zy = String.format("补充耕地确认信息编号：%s，建设项目名称：%s",
                    zgckXmxx.getBcgdxxqrdh().replace(EnumLshType.BCGDXXQRD.toValue(), ""),
                    zgckXmxx.getXmmc());
            // Both summary fields on every operation record get the same text.
            operateDetailList.forEach(f -> {
                f.setZy(zy);
                f.setZy_2(zy);
            });
            zbkManagerService.unLock2Output(zgckDTO.getXmxx().getCkLsh(), output, operateDetailList);
        } else {
            zbkManagerService.unLock2Output(zgckDTO.getXmxx().getCkLsh(), output);
        }

    }

    @Autowired
    protected ZBKOutputDetailGCService zbkOutputDetailGCService;
    @Autowired
    protected ZBKOperateDetailService zbkOperateDetailService;

    /**
     * Takes one of two paths. If plots were already chosen, each is re-linked to its current pool
     * record. Otherwise plots are allocated from the pool for every region and indicator type
     * requested in the region details, and these replace the plot list.
     */
    private void resetFNZygdDTO(ZgckDTO zgckDTO) {
        if (zgckDTO.getBcgdDetails() != null && zgckDTO.getBcgdDetails().size() > 0) {
            List<ZBKDKDetail> zbkdkDetails = zbkdkDetailService.findByIds(zgckDTO.getBcgdDetails().stream().map(f -> f.getZbid()).collect(Collectors.toList()), false);
            // Finds the pool record by matching zbid; a plot whose zbid is not returned gets a
            // null zbkDetail.
            zgckDTO.getBcgdDetails().forEach(f -> f.setZbkDetail(zbkdkDetails.stream().filter(g -> g.getId().equals(f.getZbid())).findFirst().orElse(null)));
            return;
        }
        // From here the region details must be non-null; an empty list ends with an empty plot
        // list, so lockZbk locks nothing.
        ZgckXmxx fnZygdXmxx = zgckDTO.getXmxx();

        List<ZgckBcgdDkDetail> bcgdDkDetails = new ArrayList<>();
        List<ZgckBcgdXzqDetail> bcgdXzqDetails = zgckDTO.getBcgdXzqDetails();
        // Groups first by region code, then by indicator type. Rows (A,X), (A,X), (A,Y) and (B,X)
        // give A→{X:2 rows, Y:1 row} and B→{X:1 row}, and each inner group is allocated
        // separately.
        Map<String, Map<String, List<ZgckBcgdXzqDetail>>> groupXzqDetail = bcgdXzqDetails.stream()
                .collect(Collectors.groupingBy(ZgckBcgdXzqDetail::getXzqdm, Collectors.groupingBy(ZgckBcgdXzqDetail::getZblx)));
        for (Map.Entry<String, Map<String, List<ZgckBcgdXzqDetail>>> xzqKv : groupXzqDetail.entrySet()) {
            String xzq = xzqKv.getKey();
            for (Map.Entry<String, List<ZgckBcgdXzqDetail>> zblxKv : xzqKv.getValue().entrySet()) {
                List<ZBKOutputUtil.ZBKOutputParam> zbkOutputParams = new ArrayList<>();
                String zblx = zblxKv.getKey();
                for (ZgckBcgdXzqDetail xzqDetail : zblxKv.getValue()) {
                    // A row with no sort order of its own draws by date ascending, then by
                    // remaining gdmjsy ascending.
                    String sortParam = xzqDetail.getSortParam() != null ? xzqDetail.getSortParam() : "SORT_date_ASC;SORT_gdmjsy_ASC";
                    // Each row adds draw parameters for its own farmland and paddy area, land type
                    // code and grade, so one group may combine several requested land types.
                    List<ZBKOutputUtil.ZBKOutputParam> params = paramFactory.buildParams(ZBKOutputParamFactory.BasicOutputRequest.builder()
                            .zblx(xzqDetail.getZblx())
                            .zbxzqdm(xzqDetail.getXzqdm())
                            .gdmj(Double.valueOf(xzqDetail.getBcgdmj()))
                            .stmj(Double.valueOf(xzqDetail.getBcstmj()))
                            .landTypeCode(xzqDetail.getBcdlbm())
                            .landGrade(xzqDetail.getBcgddb())
                            .sortParam(sortParam).build());
                    zbkOutputParams.addAll(params);
                }
                // The grain amount is taken from the first row of the group only. If it is
                // positive, one extra parameter drawn by date, then by remaining cnzbsy, is added.
                // The same first-row amount is also the grain target passed below, and the other
                // rows' amounts are ignored.
                if (zblxKv.getValue().get(0).getBclscn() > 0) {
                    List<ZBKOutputUtil.ZBKOutputParam> grainParams = paramFactory.buildParams(ZBKOutputParamFactory.BasicOutputRequest.builder()
                            .zblx(zblx)
                            .zbxzqdm(xzq).sortParam("SORT_date_ASC;SORT_cnzbsy_ASC").build());
                    zbkOutputParams.addAll(grainParams);
                }
                // Each returned output becomes one plot detail carrying the drawn areas, grain
                // amount, pool id and pool record.
                List<ZBKOutputDTO> zbkOutputDTOS = ZBKOutputUtil.getZBKOutputDTOs(zbkOutputParams, zblxKv.getValue().get(0).getBclscn());
                for (ZBKOutputDTO zbkOutputDTO : zbkOutputDTOS) {
                    ZgckBcgdDkDetail zgckBcgdDkDetail = new ZgckBcgdDkDetail();
                    zgckBcgdDkDetail.setBcgdmj(zbkOutputDTO.getGdmj());
                    zgckBcgdDkDetail.setBcstmj(zbkOutputDTO.getStmj());
                    zgckBcgdDkDetail.setBclscn(zbkOutputDTO.getCnzb());
                    zgckBcgdDkDetail.setXmid(fnZygdXmxx.getXmid());
                    zgckBcgdDkDetail.setZbid(zbkOutputDTO.getZbid());
                    ZBKDKDetail zbkdkDetail = zbkOutputDTO.getZbkdkDetail();
                    zgckBcgdDkDetail.setBcdlbm(zbkdkDetail.getDlbm());
                    zgckBcgdDkDetail.setBcdlmc(zbkdkDetail.getDlmc());
                    // The pool grade is cast to int, which drops any fraction.
                    zgckBcgdDkDetail.setBcgddb((int) zbkdkDetail.getGddb());
                    zgckBcgdDkDetail.setZbkDetail(zbkdkDetail);
                    bcgdDkDetails.add(zgckBcgdDkDetail);
                }
            }
        }
        // Replaces any previous plot list for the project with the newly allocated plots.
        zgckDTO.setBcgdDetails(bcgdDkDetails);
    }

    /**
     * Builds one pool output request per plot, using the project's own region, operating region,
     * number, name and user, with operation type JSXMGGCK. It then locks them all under the
     * project's current serial and returns the serial the pool manager gives back.
     */
    private String lockZbk(ZgckDTO zgckDTO) {
        List<ZBKOutputDTO> lockDetails = new ArrayList<>();
        // With no plots the pool manager is never called and the empty result clears ckLsh in
        // saveOrUpdate.
        if (zgckDTO.getBcgdDetails() == null || zgckDTO.getBcgdDetails().size() == 0) {
            return "";
        }
        for (ZgckBcgdDkDetail bcgdDetail : zgckDTO.getBcgdDetails()) {
            ZBKOutputDTO zbkOutputDTO = new ZBKOutputDTO();
            ZgckXmxx fnZygdXmxx = zgckDTO.getXmxx();
            zbkOutputDTO.setCnzb(bcgdDetail.getBclscn());
            zbkOutputDTO.setCkxzqdm(fnZygdXmxx.getXmXzqdm());
            zbkOutputDTO.setCkxzqmc(fnZygdXmxx.getXmXzqmc());
            zbkOutputDTO.setCzxzqdm(fnZygdXmxx.getXzqdm());
            zbkOutputDTO.setCzxzqmc(fnZygdXmxx.getXzqmc());
            zbkOutputDTO.setStmj(bcgdDetail.getBcstmj());
            zbkOutputDTO.setGdmj(bcgdDetail.getBcgdmj());
            zbkOutputDTO.setXmbh(fnZygdXmxx.getXmbh());
            zbkOutputDTO.setXmmc(fnZygdXmxx.getXmmc());
            zbkOutputDTO.setUserid(fnZygdXmxx.getUserId());
            zbkOutputDTO.setUsername(fnZygdXmxx.getUserName());
            zbkOutputDTO.setZbid(bcgdDetail.getZbid());
            zbkOutputDTO.setZbkdkDetail(bcgdDetail.getZbkDetail());
            zbkOutputDTO.setCzlx(EnumZBKOutputType.JSXMGGCK.toValue());
            lockDetails.add(zbkOutputDTO);
        }
        return zbkManagerService.lock(zgckDTO.getXmxx().getCkLsh(), lockDetails);
    }


    /**
     * The detail is read before deletion because ckLsh can no longer be loaded afterwards. The
     * unlock runs inside the same transaction, so a failed release also undoes the delete.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void deleteByXmid(String xmid) {
        ZgckDTO zgckDTO = detailByXmid(xmid);
        super.deleteByXmid(xmid);
        this.unlockZbk(zgckDTO, false);
    }

    /**
     * Returns null when the base lookup finds nothing. Plot rows are loaded only when dkxx is
     * true, which callers that need just the header and ckLsh skip.
     */
    @Override
    public ZgckDTO detailByXmid(String xmid, boolean dkxx) {
        ZgckDTO zgckDTO = super.detailByXmid(xmid);
        if (dkxx && zgckDTO != null) {
            //加载补充耕地地块
            zgckDTO.setBcgdDetails(dkDetailService.findByXmid(xmid));
        }
        return zgckDTO;
    }

    @Override
    public ZgckDTO detailByXmid(String xmid) {
        return detailByXmid(xmid, true);
    }

    /**
     * Marks every id finished in one batch call, then converts each project's lock into output
     * records and, when enabled, splits its plots. An exception for any id rolls back all of them.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void finishByXmid(String[] xmids) {
        service.batchFinish(xmids);
        for (String xmid : xmids) {
            // Loaded without plots because unlockZbk only needs the header fields.
            ZgckDTO zgckDTO = detailByXmid(xmid, false);
            this.unlockZbk(zgckDTO, true);
            //增加自动破图斑
            if (splitBlock) {
                this.blockSplit(xmid);
            }
        }
    }

    /**
     * Source of plot rows by project id for detail loading and for findByXmbh.
     */
    @Autowired
    private ZgckBcgdDkDetailService dkDetailService;

    /**
     * Works only on plots whose isSplit is null or 0; when there are none, nothing happens. Each
     * pool id is locked first, and if one lock is not obtained the whole call fails. The split
     * shapes then replace the plot shapes, the plots are marked split, and they are saved
     * together. Locks taken so far are always released in the finally block.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void blockSplit(String projectId) {
        //查询出未破图斑
        List<ZgckBcgdDkDetail> details = zgckBcgdDkDetailService.findByXmid(projectId);
        details = details.stream().filter(f -> f.getIsSplit() == null || f.getIsSplit() == 0).collect(Collectors.toList());
        if (details.size() > 0) {
            List<String> keys = new ArrayList<>();
            try {
                //加锁操作
                List<String> zbIds = details.stream().map(m -> m.getZbid()).collect(Collectors.toList());
                for (String id : zbIds) {
                    String key = "block-split-" + id;
                    // Keys are recorded only after a successful tryLock, so the finally block
                    // releases exactly the locks this call took.
                    if (redisLock.tryLock(key, "", 5L)) {
                        keys.add(key);
                    } else {
                        throw new RuntimeException("占耕地块已在进行破图斑，请稍后重试！");
                    }
                }
                //进行破图斑操作
                Map<String, SplitDTO> split = blockSplitService.blockSplit(details.stream()
                        .map(m -> new SplitDTO(m.getZbid(), Double.valueOf(m.getBcgdmj())))
                        .collect(Collectors.toList()));
                //替换图斑
                details.stream().forEach(f -> {
                    // The split result must contain every plot's zbid; a missing entry throws
                    // inside the try, which is then wrapped and rethrown.
                    SplitDTO dto = split.get(f.getZbid());
                    f.setShape(dto.getWkt());
                    f.setIsSplit(1);
                });
                //更新补耕地块
                zgckBcgdDkDetailService.updateBatch(details);
            } catch (Exception e) {
                // Rewraps with the original message so callers see the cause text and the
                // transaction rolls back.
                throw new RuntimeException(e.getMessage(),e);
            } finally {
                keys.forEach(f->redisLock.unlock(f));
            }
        }
    }

    /**
     * Selects projects by filter when one is given, otherwise by the comma-separated ids, and
     * drops those already verified. It returns "0" when none remain; otherwise it returns the
     * joined skip messages, which is empty when nothing was skipped. Projects still mid-process or
     * locked are skipped.
     */
    @Override
    public String updateVerification(String xmids, String approvalOffice, String approvalTime, String verificationTime, String filterParam) throws Exception {
        String msg = "";

        List<ZgckXmxx> saveList = new ArrayList<>();
        List<ZgckXmxx> list = StringUtils.isNotBlank(filterParam) ? service.findByFilter(filterParam) : service.findByIds(Arrays.asList(xmids.split(",")));
        list = list.stream().filter(f -> f.getVerification() != 1).collect(Collectors.toList());
        if (list.isEmpty()) {
            return "0";
        }
        for (ZgckXmxx xmxx : list) {
            ProcessStep nextStep = processInstanceService.getNextStep(xmxx.getProcessId());
            // A project whose process still has a next step is skipped without a message.
            if (nextStep != null) {
                continue;
            }
            //锁检查
            String lockInfo = lockXm(xmxx);
            if (lockInfo != null) {
                msg += lockInfo;
                continue;
            }
            // Only projects whose unhook flag is set and is not 1 are verified; a null flag is
            // skipped as well.
            if (xmxx.getUnhook() != null && xmxx.getUnhook() != 1) {
                xmxx.setVerification(1);
                xmxx.setVerificationTime(verificationTime);
                xmxx.setApprovalOffice(approvalOffice);
                xmxx.setApprovalTime(approvalTime);
                xmxx.setUpdateDate(DateUtil.now());
                saveList.add(xmxx);
            }
        }
        if (saveList.size() > 0) {
            // Every change is written in one batch after the loop, so a project either appears in
            // saveList or is left untouched.
            this.service.batchSaveOrUpdate(saveList, null);
        }
        return msg;
    }

    /**
     * Plain unhook: the project is kept as it is and no attachments are replaced.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public String unhook(String xmids, String unhookInfo, SysUser user, String filterParam) {
        return unhook(xmids, unhookInfo, user, filterParam, false, Collections.emptyList());
    }

    /**
     * Per eligible project, reverts the pool output under ckLsh, marks the project unhooked, and
     * optionally replaces it with a fresh copy and re-attaches files. Failures are caught per
     * project and added to the returned message, so later projects still run. Returns "0" when
     * every selected project was already unhooked.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public String unhook(String xmids, String unhookInfo, SysUser user, String filterParam, boolean resetXm, List<BaseXmfj> fjList) {
        String msg = "";
        List<String> xmidList = Arrays.asList(xmids.split(","));
        List<ZgckXmxx> saveList = new ArrayList<>();
        List<ZgckXmxx> list = StringUtils.isNotBlank(filterParam) ? service.findByFilter(filterParam) : service.findByIds(xmidList);
        list = list.stream().filter(f -> f.getUnhook() != 1).collect(Collectors.toList());
        if (list.isEmpty()) {
            return "0";
        }
        for (ZgckXmxx xmxx : list) {
            ProcessStep nextStep = processInstanceService.getNextStep(xmxx.getProcessId());
            if (nextStep != null) {
                continue;
            }
            //锁检查
            String lockInfo = lockXm(xmxx);
            if (lockInfo != null) {
                msg += lockInfo;
                continue;
            }
            // Only projects whose verification flag is set and is not 1 can be unhooked.
            if (xmxx.getVerification() != null && xmxx.getVerification() != 1) {
                try {
                    zbkManagerService.revertOutput(xmxx.getCkLsh(), user);
                    xmxx.setUnhook(1);
                    xmxx.setUnhookTime(DateUtil.now());
                    xmxx.setUnhookInfo(unhookInfo);
                    xmxx.setUpdateDate(DateUtil.now());
                    if (resetXm) {
                        // Renames the old project with the "-已作废-" suffix and a yyyyMMddHHmmss
                        // timestamp. The copy is taken first, so it keeps the original name. The
                        // renamed project is saved before the copy, so the copy's name check no
                        // longer finds a clash.
                        xmxx.setXmmc(xmxx.getXmmc() + "-已作废-" + DateUtil.format(new Date(), "yyyyMMddHHmmss"));
                        ZgckDTO newZgckDTO = copyAndNewXm(xmxx.getXmid(), user);
                        service.saveOrUpdate(xmxx, user);
                        // Goes through this class's saveOrUpdate, so the copy, having no plots and
                        // an empty ckLsh, gets a fresh allocation and lock.
                        this.saveOrUpdate(newZgckDTO, user);
                    } else {
                        service.saveOrUpdate(xmxx, user);
                    }
                    if (CollectionUtil.isNotEmpty(fjList)) {
                        // The relation type comes from the first attachment only, and every
                        // existing attachment of that type is deleted. The same attachment objects
                        // are then re-stamped with each project's xmid and inserted.
                        String relateType = fjList.get(0).getType();
                        this.baseXmfjService.deleteByXmIdAndRelateType(xmxx.getXmid(), relateType);
                        fjList.forEach(f -> {
                            f.setXmid(xmxx.getXmid());
                            f.setRelation_type(f.getType());
                        });
                        this.baseXmfjService.batchInsert(fjList, user);
                    }
                } catch (Exception e) {
                    msg += "【" + xmxx.getXmmc() + "】解挂失败：" + e.getMessage() + ";";
                }
            }
        }
        return msg;
    }

    /**
     * Supplies the next-step check and new process instances for copies.
     */
    @Autowired
    private ProcessInstanceService processInstanceService;
    /**
     * Creates the async confirmation-sheet tasks.
     */
    @Autowired
    private BaseTaskManageService baseTaskManageService;

    /**
     * Builds an unsaved copy of the project. Its id, number, task, serial and confirmation number
     * are blank, verification is reset, and it gets a new process instance from the same model.
     * Child rows are re-created with blank ids and xmid. Plots and check records are dropped, so
     * the next save allocates again.
     */
    private ZgckDTO copyAndNewXm(String xmid, SysUser sysUser) {
        ZgckDTO zgckDTO = detailByXmid(xmid, false);
        ZgckDTO newZgckDTO = new ZgckDTO();
        BeanUtil.copyProperties(zgckDTO, newZgckDTO);
        newZgckDTO.getXmxx().setXmid("");
        newZgckDTO.getXmxx().setXmbh("");
        newZgckDTO.getXmxx().setTaskId("");
        newZgckDTO.getXmxx().setVerification(0);
        newZgckDTO.getXmxx().setVerificationTime(null);
        // Reads the process model through the source project's process id, before the copy's
        // process id is replaced.
        ProcessInstance processInstance = processInstanceService.findById(zgckDTO.getXmxx().getProcessId());
        processInstance = processInstanceService.createInstance(processInstance.getProcessModel(), sysUser);
        newZgckDTO.getXmxx().setProcessId(processInstance.getId());
        newZgckDTO.getXmxx().setProcessStateStr(processInstance.getProcessStateStr());
        newZgckDTO.getXmxx().setProcessState(processInstance.getProcessState());
        newZgckDTO.getXmxx().setCkLsh("");
        newZgckDTO.getXmxx().setBcgdxxqrdh("");
        // Each child list is rebuilt from the source's rows, one new object per row, only when the
        // copied list is non-empty.
        if(CollectionUtil.isNotEmpty(newZgckDTO.getBcgdXzqDetails())){
            newZgckDTO.getBcgdXzqDetails().clear();
            for (ZgckBcgdXzqDetail zgckBcgdXzqDetail : zgckDTO.getBcgdXzqDetails()) {
                ZgckBcgdXzqDetail newZgckBcgdXzqDetail = new ZgckBcgdXzqDetail();
                BeanUtil.copyProperties(zgckBcgdXzqDetail,newZgckBcgdXzqDetail);
                newZgckBcgdXzqDetail.setXmid("");
                newZgckBcgdXzqDetail.setId("");
                newZgckDTO.getBcgdXzqDetails().add(newZgckBcgdXzqDetail);
            }
        }
        if(CollectionUtil.isNotEmpty(newZgckDTO.getZygdmjDetails())){
            newZgckDTO.getZygdmjDetails().clear();
            for (ZgckZymjDetail zgckZymjDetail : zgckDTO.getZygdmjDetails()) {
                ZgckZymjDetail newZgckZymjDetail = new ZgckZymjDetail();
                BeanUtil.copyProperties(zgckZymjDetail,newZgckZymjDetail);
                newZgckZymjDetail.setXmid("");
                newZgckZymjDetail.setId("");
                newZgckDTO.getZygdmjDetails().add(newZgckZymjDetail);
            }
        }
        if(CollectionUtil.isNotEmpty(newZgckDTO.getZygdfwDetails())){
            newZgckDTO.getZygdfwDetails().clear();
            for (ZgckZyfwDetail zgckZyfwDetail : zgckDTO.getZygdfwDetails()) {
                ZgckZyfwDetail newZgckZyfwDetail = new ZgckZyfwDetail();
                BeanUtil.copyProperties(zgckZyfwDetail,newZgckZyfwDetail);
                newZgckZyfwDetail.setXmid("");
                newZgckZyfwDetail.setId("");
                newZgckDTO.getZygdfwDetails().add(newZgckZyfwDetail);
            }
        }
        if(CollectionUtil.isNotEmpty(newZgckDTO.getFjDetails())){
            newZgckDTO.getFjDetails().clear();
            for (BaseXmfj baseXmfj : zgckDTO.getFjDetails()) {
                BaseXmfj newBaseXmfj = new BaseXmfj();
                BeanUtil.copyProperties(baseXmfj,newBaseXmfj);
                newBaseXmfj.setXmid("");
                newBaseXmfj.setFile_id("");
                newZgckDTO.getFjDetails().add(newBaseXmfj);
            }
        }
        newZgckDTO.setBcgdDetails(null);
        newZgckDTO.setBaseCheckDetails(null);
        return newZgckDTO;
    }

    /**
     * Returns null when LockUtil grants the lock on the project id; any exception from getLock
     * becomes a skip message naming the project.
     */
    private String lockXm(ZgckXmxx xmxx) {
        String msg = null;
        try {
            LockUtil lockUtil = SpringContextUtil.getBean(LockUtil.class);
            lockUtil.getLock(xmxx.getXmid());
        } catch (Exception e) {
            msg = "【" + xmxx.getXmmc() + "】正在进行核销或解挂，已跳过本次操作！";
        }
        return msg;
    }

    @Autowired
    private BaseQrdManageService baseQrdManageService;


    /**
     * Queues a one-project sheet task using the project's cklx as the sheet type; the PDF is
     * generated later, not in this call.
     */
    @Override
    public void createQrd(String xmid, SysUser user) {
        ZgckDTO dto = detailByXmid(xmid);
        //异步打包
        this.batchDownloadQrd(new ArrayList<String>() {{
            add(xmid);
        }}, dto.getXmxx().getCklx(), user);
    }

    @Autowired
    private DataVerifyTaskService dataVerifyTaskService;

    /**
     * Reads the analysis result of the verification task. The Results array comes from the entry
     * whose serviceName is the land-type grouping service, and a later match overwrites an earlier
     * one. Each row's area is (1 − KCXS) × YZMJ. Rows are grouped by plot id, then merged per land
     * code into hectares with 4 decimals. With no matching entry the map is empty.
     */
    @Override
    public Map<String, List<DlbmGroupArea>> getDlbmGroupArea(String taskId) {
        JSONArray array = new JSONArray();
        List result = this.dataVerifyTaskService.queryAnalysResult(taskId, null);
        for (Object o : result) {
            JSONObject obj = (JSONObject) o;
            String name = obj.getString("serviceName");
            if (ConfigConstant.GeoServerConfig.Service_Dlmj_Group.equals(name)) {
                array = obj.getJSONObject("result").getJSONArray("Results");
            }
        }
        Map<String, List<DlbmGroupArea>> map = new HashMap<>();
        List<DlbmGroupArea> list = new ArrayList<>();
        JSONObject json = null;
        for (Object obj : array) {
            json = (JSONObject) obj;
            Double yzmj = json.getDouble("YZMJ");
            Double kcxs = json.getDouble("KCXS");
            // Worked case: YZMJ 20000 and KCXS 0.1 give 18000, which becomes 1.8 after the
            // division by 10000 below.
            double area = (1 - kcxs) * yzmj;

            DlbmGroupArea dlbmArea = new DlbmGroupArea();
            dlbmArea.setId(json.getString("DK_ID"));
            dlbmArea.setDlbm(json.getString("DLBM"));
            dlbmArea.setDlmc(json.getString("DLMC"));
            dlbmArea.setArea(area);
            list.add(dlbmArea);

            // Collects the rows of each plot id into one list, in their original order.
            List<DlbmGroupArea> areaList = map.get(dlbmArea.getId());
            if (areaList == null || areaList.isEmpty()) {
                areaList = new ArrayList<DlbmGroupArea>() {{
                    add(dlbmArea);
                }};
            } else {
                areaList.add(dlbmArea);
            }
            map.put(dlbmArea.getId(), areaList);
        }

        for (Map.Entry<String, List<DlbmGroupArea>> entry : map.entrySet()) {
            List<DlbmGroupArea> areaList = entry.getValue();
            // The value mapper converts every row to hectares before any merge, so rows sharing a
            // land code add already-rounded values: 1.8 + 0.5 gives 2.3. The merged total is
            // rounded to 4 decimals again.
            entry.setValue(areaList.stream().collect(Collectors.toMap(DlbmGroupArea::getDlbm, a -> {
                        a.setArea(new BigDecimal(a.getArea() / 10000.0).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue());
                        return a;
                    }, (o1, o2) -> {
                        Double area1 = o1.getArea() + o2.getArea();
                        o1.setArea(new BigDecimal(area1).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue());
                        return o1;
                    }
            )).values().stream().collect(Collectors.toList()));
        }
        return map;
    }

    /**
     * Submits the blocks to the CK geo service with the configured area method, naming
     * ZgckXmxxServiceImpl as the task's custom class, and returns what createTask returns.
     */
    @Override
    public String sendDataVerity(List<TaskBlockDTO> blocks) {
        Map<String, Object> map = new HashMap<>();
        map.put("areaType", ckAreaCalculation);
        return this.dataVerifyTaskService.createTask(null, blocks, map, ConfigConstant.GeoServerConfig.Service_CK, VerifyTask.builder()
                .customClass(ZgckXmxxServiceImpl.class.getName())
                .build());
    }

    /**
     * Ids come from the filter, keeping only projects that have a confirmation number, or from the
     * comma-separated xmid, which is not checked for one. An empty result throws.
     */
    @Override
    public void downloadQrd(HttpServletResponse respons, QrdDownloadDTO dto) {
        List<String> list;
        if (StringUtils.isEmpty(dto.getXmid())) {
            List<ZgckXmxx> byFilter = service.findByFilter(dto.getFilterParam());
            byFilter = byFilter.stream().filter(f -> StringUtils.isNotEmpty(f.getBcgdxxqrdh())).collect(Collectors.toList());
            list = byFilter.stream().map(m -> m.getXmid()).collect(Collectors.toList());
        } else {
            list = Arrays.asList(dto.getXmid().split(","));
        }
        if (list.isEmpty()) {
            throw new RuntimeException("未找到存在确认单的数据！请检查过滤条件！");
        }
        // A zip is produced when it is asked for or when there is more than one project. A missing
        // PDF for any project aborts with a "being generated" message.
        if (Boolean.TRUE.equals(dto.getIsZip()) || list.size() > 1) {
            //使用压缩包
            List<String> pathList = new ArrayList<>();
            for (String xmid : list) {
                ZgckXmxx xmxx = service.findById(xmid);
                String pdfPath = this.downloadQrdById(xmxx.getXmid(), xmxx.getCklx(), Boolean.TRUE.equals(dto.getIsDelOld()));
                ExceptionCustomUtil.isNull(pdfPath, "【" + xmxx.getXmmc() + "】确认单正在生成中！");
                pathList.add(pdfPath);
            }
            String path = FileManageUtil.zip("补充耕地信息确认单", pathList);
            FileManageUtil.downloadFile(path, respons);
            // The temporary zip is deleted after streaming; a single PDF is streamed and kept.
            FileManageUtil.deleteForceFile(path);
        } else {
            String xmid = list.get(0);
            ZgckXmxx xmxx = service.findById(xmid);
            String path = downloadQrdById(xmxx.getXmid(), xmxx.getCklx(), Boolean.TRUE.equals(dto.getIsDelOld()));
            ExceptionCustomUtil.isNull(path, "【" + xmxx.getXmmc() + "】确认单正在生成中！");
            FileManageUtil.downloadFile(path, respons);
        }

    }

    /**
     * Throws when the graphic service finds stored blocks overlapping the given shapes. The
     * project is named from the first hit only, while the plot numbers of all hits are joined with
     * "、".
     */
    @Override
    public void blockRepeatVerify(List<String> wkts) {
        List<JSONObject> list = graphicAnalysisService.queryRepeatBlocks(wkts);
        if (CollectionUtil.isNotEmpty(list)) {
            JSONObject object = list.get(0);
            String xmid = object.get("F_XMID").toString();
            String dkbh = String.join("、", list.stream().map(m -> m.getString("F_DKBH")).collect(Collectors.toList()));
            ZgckDTO dto = detailByXmid(xmid, false);
            throw new RuntimeException("与项目【" + dto.getXmxx().getXmmc() + "】中地块编号为【" + dkbh + "】的地块存在重叠情况，请检查数据！");
        }
    }

    @Autowired
    private GraphicAnalysisService graphicAnalysisService;

    /**
     * Task entry for "QRD" jobs. It regenerates each project's sheet with the old PDF deleted. A
     * failure is recorded as the exception's text and the loop goes on, and all collected errors
     * become the task message.
     */
    @Override
    public void execute(Map map, SysUser user, BaseTaskManage info) throws Exception {
        QrdTaskParam taskParam = QrdTaskParam.convertFromMap(map, QrdTaskParam.class);
        StringBuilder sbf = new StringBuilder();
        for (String xmid : taskParam.getXmids()) {
            try {
                this.downloadQrdById(xmid, taskParam.getQrdType(), true);
            } catch (Exception e) {
                sbf.append(e);
            }
        }
        info.setMsg(sbf.toString());
    }

    @Autowired
    private DictService dictService;

    /**
     * Packs the ids, sheet type and this class's name into a "QRD" task and creates it
     * asynchronously.
     */
    private void batchDownloadQrd(List<String> ids, String qrdType, SysUser sysUser) {
        QrdTaskParam param = new QrdTaskParam();
        param.setClassPath(this.getClass().getName());
        param.setXmids(ids);
        param.setQrdType(qrdType);
        param.setType("QRD");
        Runnable start = () -> {
            try {
                baseTaskManageService.createAsync(BeanUtil.beanToMap(param), sysUser);
            } catch (Exception e) {
                throw new RuntimeException("打包任务创建失败：" + e.getMessage());
            }
        };
        // 确认单读取本次事务写入的编号与审核记录，须在事务提交后生成
        if (TransactionSynchronizationManager.isSynchronizationActive()) {
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
                @Override
                public void afterCommit() {
                    // Runs after commit, so a failure to create the task throws without undoing
                    // the committed save.
                    start.run();
                }
            });
        } else {
            // Without an active transaction there is nothing to wait for, so the task is created
            // at once.
            start.run();
        }
    }

    @Autowired
    private CustomQrdService customQrdService;

    @Autowired
    ZBKDkUseDetailService zbkdkUseDetailService;

    @Autowired
    private ZBKOutputParamFactory paramFactory;

    @Autowired
    private BaseXmfjService baseXmfjService;

    /**
     * Returns a PDF path. A cached PDF keyed by name and cklx is reused unless isDelOld is true,
     * which deletes it and forces regeneration. A fresh sheet collects field fills, picks the
     * template through the "zgck-qrd-type" dictionary, applies custom overrides and renders. A
     * missing confirmation number is set to "001" in memory only.
     */
    public String downloadQrdById(String xmid, String type, Boolean isDelOld) {
        ZgckDTO zgckDTO = detailByXmid(xmid);
        //打包
        List<WordFillDTO> all = new ArrayList<>();
        ZgckXmxx xmxx = zgckDTO.getXmxx();
        String bcgdxxqrdh = xmxx.getBcgdxxqrdh();
        if (StringUtils.isEmpty(bcgdxxqrdh)) {
            xmxx.setBcgdxxqrdh("001");
        }
        String qrd = xmxx.getBcgdxxqrdh();
        String tempName = null;
        String pdfPath = null;
        if (isDelOld) {
            baseQrdManageService.deleteBcgdQrdPdf(xmxx.getXmmc(), xmxx.getCklx());
        } else {
            pdfPath = baseQrdManageService.getBcgdQrdPdf(xmxx.getXmmc(), xmxx.getCklx());
        }
        if (StringUtils.isEmpty(pdfPath)) {
            //项目名称
            WordFillDTO xmmc = WordManageUtil.getWordFIll("xmmc", xmxx.getXmmc());
            all.add(xmmc);
            //项目性质
            WordFillDTO xmxz = WordManageUtil.getWordFIll("xmxz", (String) xmxx.get("f_xmxz"));
            all.add(xmxz);
            //项目类型
            WordFillDTO xmlx = WordManageUtil.getWordFIll("xmlx", (String) xmxx.get("f_xmlx"));
            all.add(xmlx);
            List<DictValue> values = dictService.queryDictValuesByDictKey("zgck-qrd-type");
            // Keys the dictionary by item text. The type must match one item, or the lookup below
            // is null, and duplicate item texts make toMap throw.
            Map<String, DictValue> map = values.stream().collect(Collectors.toMap(DictValue::getItemText, Function.identity()));
            DictValue value = map.get(type);
            // Item value "FLCK" selects the transfer layout; every other value uses the local
            // layout. In both cases the template name is taken from the item's jsonStr.
            switch (value.getItemValue()) {
                case "FLCK":
                    //流转耕地补充模板
                    qrdManageHf(zgckDTO, all);
                    break;
                default:
                    //当地补充
                    qrdManage(zgckDTO, all);
                    break;
            }
            tempName = value.getJsonStr();
            List<BaseCheckDetail> baseCheckDetails = zgckDTO.getBaseCheckDetails();
            // The newest check record by date supplies the sheet date, and the same record
            // supplies the reviewer below. At least one check record is required.
            BaseCheckDetail detail = baseCheckDetails.stream().sorted(Comparator.comparing(BaseCheckDetail::getCheckDate).reversed()).findFirst().orElse(null);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
            all.add(WordManageUtil.getWordFIll("time", sdf.format(detail.getCheckDate())));
            //经办人
            WordFillDTO jbr = WordManageUtil.getWordFIll("jbr", xmxx.getUserName());
            all.add(jbr);
            List<BaseCheckDetail> list = zgckDTO.getBaseCheckDetails();
            BaseCheckDetail checkDetail = list.stream().sorted(Comparator.comparing(BaseCheckDetail::getCheckDate).reversed()).findFirst().orElse(null);
            //审核人
            WordFillDTO shr = WordManageUtil.getWordFIll("shr", checkDetail.getCheckUserName());
            all.add(shr);
            List<WordFillDTO> customFillDTOS = customQrdService.customFill(zgckDTO);
            if (CollectionUtil.isNotEmpty(customFillDTOS)) {
                for (WordFillDTO customFillDTO : customFillDTOS) {
                    // Custom fills replace any built-in fill with the same key, compared without
                    // case, so the customizer has the final say.
                    all.removeIf(f -> f.getKey().equalsIgnoreCase(customFillDTO.getKey()));
                    all.add(customFillDTO);
                }
            }
            qrd = qrd.replace(EnumLshType.BCGDXXQRD.toValue(), "");
            // The QR code text is filled only when QR is switched on; it points to this module's
            // downloadQrd endpoint with the project id and sheet type.
            String qrText = ConfigConstant.TbrkConfig.isQr ? ConfigConstant.SysConfig.System_Path + "/zbph/zgck/downloadQrd.do?xmid=" + xmid + "&qrdType=" + type : null;
            try {
                pdfPath = baseQrdManageService.getBcgdQrdPdf(all, qrd, qrText, tempName, xmxx.getXmmc(), type);
            } catch (Exception e) {
                try {
                    // If rendering fails, the method waits 3 seconds and then returns whatever
                    // cached PDF exists, which may be null; callers report null as "being
                    // generated".
                    Thread.sleep(3000);
                } catch (InterruptedException ex) {
                    throw new RuntimeException(ex);
                }
                pdfPath = baseQrdManageService.getBcgdQrdPdf(xmxx.getXmmc(), xmxx.getCklx());
            }
        }
        return pdfPath;
    }

    /**
     * Fills the local-supplement layout. Occupied farmland is split by the "st" tag. The grain
     * figure is computed for every row with a positive area, and predicted supply is summed from
     * the region rows or, when those are absent, from the plots. Non-positive areas print as "0",
     * and the committed fields are always "0".
     */
    private List<WordFillDTO> qrdManage(ZgckDTO zgckDTO, List<WordFillDTO> all) {
        NumberFormat nft = NumberFormat.getInstance();
        nft.setMaximumFractionDigits(4);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        ZgckXmxx xmxx = zgckDTO.getXmxx();
        //申请用地总面积
        all.add(WordManageUtil.getWordFIll("sqydmj", nft.format(xmxx.get("f_jsmj")), 10));

        //占用耕地情况
        double bcgdmj = 0;
        double bcstmj = 0;
        double bcdlstmj = 0;
        double lscnsl = 0;
        for (ZgckZymjDetail detail : zgckDTO.getZygdmjDetails()) {
            if ("st".equals(detail.getTag())) {
                bcdlstmj += detail.getZygdsl();
            } else {
                bcgdmj += detail.getZygdsl();
                bcstmj += detail.getZystsl();
            }
            double area = detail.getZygdsl();
            if (area > 0) {
                // Grain figure per row is (16 − grade) × 1500 × area, with a null grade counting
                // as 0: grade 5 and area 2 give 33000.
                double lscn = (16 - (detail.getZygddb() == null ? 0 : detail.getZygddb())) * 1500 * area;
                lscnsl += lscn;
            }
        }
        all.add(WordManageUtil.getWordFIll("bcgdmj", bcgdmj <= 0 ? "0" : nft.format(BigDecimal.valueOf(bcgdmj).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue()), 10));
        all.add(WordManageUtil.getWordFIll("bcstmj", bcstmj <= 0 ? "0" : nft.format(BigDecimal.valueOf(bcstmj).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue()), 10));
        all.add(WordManageUtil.getWordFIll("bcdlstmj", bcdlstmj <= 0 ? "0" : nft.format(BigDecimal.valueOf(bcdlstmj).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue()), 10));
        all.add(WordManageUtil.getWordFIll("lscnsl", getValues(lscnsl), 10));
        //预补充耕地数量
        double ybcgdmj = 0;
        double ybcstmj = 0;
        double ybcdlstmj = 0;
        double yblscn = 0;
        if (zgckDTO.getBcgdXzqDetails() != null && zgckDTO.getBcgdXzqDetails().size() > 0) {
            //优先使用分区详情
            HashMap<String, Double> lscnMap = new HashMap<>();

            // Rows with land code "0101" add bcgdmj to the "0101" total; all other rows add bcstmj
            // to the paddy total. Every row adds bcgdmj to the overall figure.
            for (ZgckBcgdXzqDetail detail : zgckDTO.getBcgdXzqDetails()) {
                //是否包含水田
                if ("0101".equals(detail.getBcdlbm())) {
                    ybcdlstmj += detail.getBcgdmj();
                } else {
                    ybcstmj += detail.getBcstmj();
                }
                ybcgdmj += detail.getBcgdmj();
                String key = detail.getXzqdm() + detail.getZblx();
                if (detail.getBclscn() > 0) {
                    // Grain is counted once per region and indicator type, from the first positive
                    // row: two rows of one key with 300 each add 300, not 600.
                    lscnMap.putIfAbsent(key, detail.getBclscn());
                }
            }
            for (Double value : lscnMap.values()) {
                yblscn += value;
            }
        } else {
            // Fallback when there are no region rows. Each plot's grain is summed with no
            // de-duplication, and a null plot list fails here.
            for (ZgckBcgdDkDetail detail : zgckDTO.getBcgdDetails()) {
                //是否包含水田
                if ("0101".equals(detail.getBcdlbm())) {
                    ybcdlstmj += detail.getBcgdmj();
                } else {
                    ybcstmj += detail.getBcstmj();
                }
                ybcgdmj += detail.getBcgdmj();
                yblscn += detail.getBclscn();
            }
        }
        all.add(WordManageUtil.getWordFIll("ybcgdmj", ybcgdmj <= 0 ? "0" : nft.format(BigDecimal.valueOf(ybcgdmj).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue()), 10));
        all.add(WordManageUtil.getWordFIll("ybcstmj", ybcstmj <= 0 ? "0" : nft.format(BigDecimal.valueOf(ybcstmj).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue()), 10));
        all.add(WordManageUtil.getWordFIll("ybcdlstmj", ybcdlstmj <= 0 ? "0" : nft.format(BigDecimal.valueOf(ybcdlstmj).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue()), 10));
        all.add(WordManageUtil.getWordFIll("yblscn", getValues(yblscn), 10));

        all.add(WordManageUtil.getWordFIll("sfwdzz", getWhether(xmxx.get("f_sfwdzz")), 6));
        all.add(WordManageUtil.getWordFIll("sfkcn", getWhether(xmxx.get("f_sfkcn")), 6));
        // f_cnrq is formatted only when present, and it must be a Date or a Number for
        // SimpleDateFormat.
        all.add(WordManageUtil.getWordFIll("cnrq", xmxx.get("f_cnrq") == null ? "" : sdf.format(xmxx.get("f_cnrq"))));

        all.add(WordManageUtil.getWordFIll("cngdmj", "0", 10));
        all.add(WordManageUtil.getWordFIll("cnstmj", "0", 10));
        return all;
    }


    /**
     * Fills the transfer layout with four blocks: occupied land by name ("水浇地", "水田", other),
     * predicted supply, FFGDZB supply and XFSRKBCGDZB supply. Each block counts grain once per
     * region and indicator type. f_jsmj must be a non-null Double for the cast.
     */
    private List<WordFillDTO> qrdManageHf(ZgckDTO zgckDTO, List<WordFillDTO> all) {
        ZgckXmxx xmxx = zgckDTO.getXmxx();

        List<ZgckZymjDetail> zygd = zgckDTO.getZygdmjDetails();
        //占用耕地
        double hdzmj = 0;
        double stzmj = 0;
        double sjdzmjs = 0;
        double lscnsl = 0;
        for (ZgckZymjDetail detail : zygd) {
            String dlmc = detail.getZydlmc();
            double area = detail.getZygdsl();
            if (area > 0) {
                //按地类名称分类统计
                if ("水浇地".equals(dlmc)) {
                    sjdzmjs += area;
                } else if ("水田".equals(dlmc)) {
                    stzmj += area;
                } else {
                    hdzmj += area;
                }
                double lscn = (16 - (detail.getZygddb() == null ? 0 : detail.getZygddb())) * 1500 * area;
                lscnsl += lscn;
            }
        }
        //相关占补面积
        double xbzmj = hdzmj + stzmj + sjdzmjs;

        //预补充耕地
        double ybzmj = 0;
        double ybst = 0;
        double ybsjd = 0;
        double yblscn = 0;
        List<ZgckBcgdXzqDetail> bcgdXzqDetails = zgckDTO.getBcgdXzqDetails();
        //format 下db 防止null
        bcgdXzqDetails.forEach(f -> {
            if (f.getBcgddb() == null) {
                f.setBcgddb(0);
            }
        });
        HashMap<String, Double> map = new HashMap<>();
        //按耕地等别升序排序
        bcgdXzqDetails.sort(Comparator.comparing(ZgckBcgdXzqDetail::getBcgddb));
        for (ZgckBcgdXzqDetail detail : bcgdXzqDetails) {
            double area = detail.getBcgdmj();
            String zblx = detail.getZblx();
            String dlmc = detail.getBcdlmc();
            // XFSRKBCGDZB rows add area only for "水浇地". Unnamed rows add their paddy amount to the
            // paddy total, and other named rows add nothing to either part.
            if (EnumZBKType.XFSRKBCGDZB.toValue().equals(zblx)) {
                //进城部分
                if ("水浇地".equals(dlmc)) {
                    ybsjd += area;
                } else if (dlmc == null) {
                    //进城部分空使用占补使用数量
                    ybst += detail.getBcstmj();
                }
            } else {
                if ("水浇地".equals(dlmc)) {
                    ybsjd += area;
                } else if ("水田".equals(dlmc)) {
                    ybst += area;
                }
            }
            String key = detail.getXzqdm() + detail.getZblx();
            if (detail.getBclscn() > 0) {
                map.putIfAbsent(key, detail.getBclscn());
            }
            // Every row's area counts toward the overall predicted total, whatever its type or
            // name.
            ybzmj += area;
        }
        for (Double value : map.values()) {
            yblscn += value;
        }
        //可调配的耕地
        double hfgd = 0;
        double hfst = 0;
        double hfsjd = 0;
        double hflscn = 0;
        // The one map is reused for each block's grain de-duplication and must be cleared in
        // between.
        map.clear();
        List<ZgckBcgdXzqDetail> hfgdList = zgckDTO.getBcgdXzqDetails().stream().filter(f -> EnumZBKType.FFGDZB.toValue().equals(f.getZblx())).collect(Collectors.toList());
        for (ZgckBcgdXzqDetail detail : hfgdList) {
            double area = detail.getBcgdmj();
            String dlmc = detail.getBcdlmc();
            hfgd += area;
            if ("水浇地".equals(dlmc)) {
                hfsjd += area;
            } else if ("水田".equals(dlmc)) {
                hfst += area;
            }
            String key = detail.getXzqdm() + detail.getZblx();
            if (detail.getBclscn() > 0) {
                map.putIfAbsent(key, detail.getBclscn());
            }
        }
        for (Double value : map.values()) {
            hflscn += value;
        }

        // The other-land part is the remainder: hfgd 10, paddy 3 and "水浇地" 2 give 5.
        double hfhd = hfgd - hfst - hfsjd;
        //流转补充耕地
        List<ZgckBcgdXzqDetail> bcgdList = zgckDTO.getBcgdXzqDetails().stream().filter(f -> EnumZBKType.XFSRKBCGDZB.toValue().equals(f.getZblx())).collect(Collectors.toList());
        double bcgd = 0;
        double bcst = 0;
        double bcsjd = 0;
        double bclscn = 0;
        map.clear();
        for (ZgckBcgdXzqDetail detail : bcgdList) {
            double area = detail.getBcgdmj();
            String dlmc = detail.getBcdlmc();
            // Unnamed XFSRKBCGDZB rows stay out of bcgd, but their paddy amount goes to bcst.
            if (dlmc != null) {
                bcgd += area;
            }
            if ("水浇地".equals(dlmc)) {
                bcsjd += area;
            } else if ("水田".equals(dlmc)) {
                bcst += area;
            } else if (dlmc == null) {
                //流转部分空使用占补使用数量
                bcst += detail.getBcstmj();
            }
            String key = detail.getXzqdm() + detail.getZblx();
            if (detail.getBclscn() > 0) {
                map.putIfAbsent(key, detail.getBclscn());
            }
        }
        for (Double value : map.values()) {
            bclscn += value;
        }
        WordFillDTO sqydmj = WordManageUtil.getWordFIll("sqydmj", getValues((double) xmxx.get("f_jsmj")), 10);
        all.add(sqydmj);
        //相关占用
        WordFillDTO wordFill0 = WordManageUtil.getWordFIll("xbzmj", getValues(xbzmj), 10);
        all.add(wordFill0);
        WordFillDTO hdzmj1 = WordManageUtil.getWordFIll("hdzmj", getValues(hdzmj), 10);
        all.add(hdzmj1);

        WordFillDTO sjdzmj = WordManageUtil.getWordFIll("sjdzmj", getValues(sjdzmjs), 10);
        all.add(sjdzmj);

        WordFillDTO stzmj1 = WordManageUtil.getWordFIll("stzmj", getValues(stzmj), 10);
        all.add(stzmj1);

        WordFillDTO lscnsl1 = WordManageUtil.getWordFIll("lscnsl", getValues(lscnsl), 10);
        all.add(lscnsl1);
        //预补充
        WordFillDTO ybzmj2 = WordManageUtil.getWordFIll("ybzmj", getValues(ybzmj), 10);
        all.add(ybzmj2);

        WordFillDTO ybstmj = WordManageUtil.getWordFIll("ybstmj", getValues(ybst), 10);
        all.add(ybstmj);

        WordFillDTO ybsjdmj = WordManageUtil.getWordFIll("ybsjdmj", getValues(ybsjd), 10);
        all.add(ybsjdmj);

        WordFillDTO yblscn1 = WordManageUtil.getWordFIll("yblscn", getValues(yblscn), 10);
        all.add(yblscn1);
        //流转耕地
        WordFillDTO hfgd1 = WordManageUtil.getWordFIll("hfgd", getValues(hfgd), 10);
        all.add(hfgd1);

        WordFillDTO hfhd1 = WordManageUtil.getWordFIll("hfhd", getValues(hfhd), 10);
        all.add(hfhd1);

        WordFillDTO hfsjd1 = WordManageUtil.getWordFIll("hfsjd", getValues(hfsjd), 10);
        all.add(hfsjd1);

        WordFillDTO hfst1 = WordManageUtil.getWordFIll("hfst", getValues(hfst), 10);
        all.add(hfst1);

        WordFillDTO hflscn1 = WordManageUtil.getWordFIll("hflscn", getValues(hflscn), 10);
        all.add(hflscn1);
        //流转补充
        WordFillDTO bcgd1 = WordManageUtil.getWordFIll("bcgd", getValues(bcgd), 10);
        all.add(bcgd1);

        WordFillDTO bcsj = WordManageUtil.getWordFIll("bcsjd", getValues(bcsjd), 10);
        all.add(bcsj);

        WordFillDTO bcst1 = WordManageUtil.getWordFIll("bcst", getValues(bcst), 10);
        all.add(bcst1);

        WordFillDTO bclscn1 = WordManageUtil.getWordFIll("bclscn", getValues(bclscn), 10);
        all.add(bclscn1);
        return all;
    }

    /**
     * Appends one underlined phrase: a "，" separator when the list already has content, the name
     * padded to 6, "等", the value padded to 4 decimals and to width 10, then "公顷".
     */
    private void addText(List<WordValDTO> list, String zl, String value) {
        if (list.size() > 0) {
            list.add(WordValDTO.builder().value("，").build());
        }
        list.add(WordValDTO.builder().value(zl).fillLength(6).underlinePatterns(UnderlinePatterns.THICK).build());
        list.add(WordValDTO.builder().value("等").build());
        list.add(WordValDTO.builder().value(getValues(value)).fillLength(10).underlinePatterns(UnderlinePatterns.THICK).build());
        list.add(WordValDTO.builder().value("公顷").build());
    }

    /**
     * Pads a value that already contains a decimal point to 4 decimals: "1.5" becomes "1.5000" and
     * "2.25" becomes "2.2500". Four or more decimals are left as they are.
     */
    private String getValues(String value) {
        int i = value.indexOf(".");
        int index = value.length() - i - 1;
        if (index == 1) {
            value += "000";
        } else if (index == 2) {
            value += "00";
        } else if (index == 3) {
            value += "0";
        }
        return value;
    }

    /**
     * Formats without grouping and with at most 4 decimals, adds ".0" when there is no decimal
     * point, then pads to 4 decimals. 12 becomes "12.0000" and 1.23456 becomes "1.2346".
     */
    private String getValues(double val) {
        NumberFormat instance = NumberFormat.getInstance();
        instance.setGroupingUsed(false);
        instance.setMaximumFractionDigits(4);
        String value = instance.format(val);
        int i = value.indexOf(".");
        if (i == -1) {
            value += ".0";
            i = value.indexOf(".");
        }
        int index = value.length() - i - 1;
        if (index == 1) {
            value += "000";
        } else if (index == 2) {
            value += "00";
        } else if (index == 3) {
            value += "0";
        }
        return value;
    }

    /**
     * Like the three-argument form, but the name is padded to 4, a caller-given connector replaces
     * "等", and the value is used unformatted.
     */
    private void addText(List<WordValDTO> list, String zl, String zlText, String value) {
        if (list.size() > 0) {
            list.add(WordValDTO.builder().value("，").build());
        }
        list.add(WordValDTO.builder().value(zl).fillLength(4).underlinePatterns(UnderlinePatterns.THICK).build());
        list.add(WordValDTO.builder().value(zlText).build());
        list.add(WordValDTO.builder().value(value).fillLength(10).underlinePatterns(UnderlinePatterns.THICK).build());
        list.add(WordValDTO.builder().value("公顷").build());
    }

    /**
     * Only a value whose string form is exactly "1" prints "是". Null, "0", "01" and anything else
     * print "否".
     */
    private String getWhether(Object obj) {
        if (obj == null) {
            return "否";
        }
        if (String.valueOf(obj).equals("1")) {
            return "是";
        }
        return "否";
    }
}
