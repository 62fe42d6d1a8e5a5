/*
 * Moves indicators from a source region (hc) to a target region (hr), and can undo such a move.
 * Each transfer entry point produces output DTOs in one of three ways: from a land-type breakdown,
 * from per-project sub-items, or from a caller-supplied list of already-unlocked outputs. All of
 * them funnel into performTransfer, which stamps the outputs and records them through
 * ZBKManagerService.output. It then rebuilds one input record in the target region for each stored
 * output detail and records those through input. Both resulting serial numbers are kept on the
 * Zbhz, and revert only proceeds when both are present. When the spatial flag is on, geometry from
 * the plot output records is copied onto the inputs.
 */
package com.garralin.zbph.biz.service.zbkhandler.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.StrUtil;

import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKInputType;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKOutputType;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKDKDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKDkOutputDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKInputDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKOutputDetail;
import com.garralin.zbph.biz.domain.zbtj.Zbhz;
import com.garralin.zbph.biz.domain.zbtj.ZbhzMx;
import com.garralin.zbph.biz.dto.zbkmanager.ZBKInputDTO;
import com.garralin.zbph.biz.dto.zbkmanager.ZBKOutputDTO;
import com.garralin.zbph.biz.service.zbkhandler.ZbkTransferHandler;
import com.garralin.zbph.biz.service.zbkmanager.ZBKDKDetailService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKDkOutputDetailService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKInputDetailService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKManagerService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKOutputDetailService;
import com.garralin.zbph.biz.service.zbkmanager.impl.ZBKOutputParamFactory;
import com.garralin.zbph.biz.service.zbkmanager.impl.ZBKOutputUtil;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * @description 指标库 划转 具体实现方法
 */
@Service
public class ZbkTransferHandlerImpl implements ZbkTransferHandler {

    /**
     * Defaults to false when the property is absent; when true, performTransfer copies shapes onto
     * each new input.
     */
    @Value("${project.inputZbkSpatial.enable:false}")
    private Boolean inputZbkSpatialEnable;

    @Autowired
    private ZBKInputDetailService zbkInputDetailService;
    @Autowired
    private ZBKOutputDetailService zbkOutputDetailService;
    @Autowired
    private ZBKManagerService zbkManagerService;
    @Autowired
    private ZBKDkOutputDetailService zbkdkOutputDetailService;
    @Autowired
    private ZBKDKDetailService zbkdkDetailService;
    @Autowired
    private ZBKOutputParamFactory paramFactory;

    @Override
    public void transfer(Zbhz zbhz, SysUser sysUser) {
        // Draws the request from the source region: farmland broken down by classes 0101, 0102 and
        // 0103, plus paddy, total farmland and grain capacity.
        List<ZBKOutputUtil.ZBKOutputParam> outputParams = paramFactory.buildParams(ZBKOutputParamFactory.LandTypeBreakdownRequest.builder()
                .zblx(zbhz.getZblx())
                .zbxzqdm(zbhz.getHcXzqdm())
                .gdmj0101(zbhz.getZbgm0101())
                .gdmj0102(zbhz.getZbgm0102())
                .gdmj0103(zbhz.getZbgm0103())
                .stmj(zbhz.getStgm())
                .gdmj(zbhz.getZbgm())
                .lscn(zbhz.getLscn())
                .build());

        // The grain capacity total is passed alongside the parameters, as in the trade lock.
        List<ZBKOutputDTO> zbkOutputDTOS = ZBKOutputUtil.getZBKOutputDTOs(outputParams, zbhz.getLscn());

        performTransfer(zbkOutputDTOS, zbhz, sysUser);
    }


    /**
     * 带子项划转
     *
     * @param zbhz     划转主项
     * @param mxDetails 划转子项
     * @param sysUser  用户
     */
    @Override
    public void transfer(Zbhz zbhz, List<ZbhzMx> mxDetails, SysUser sysUser) {
        // Collects the DTOs of all sub-items, in the order the sub-items are given.
        List<ZBKOutputDTO> zbkOutputDTOS = new ArrayList<>();

        // A null or empty sub-item list falls back to the whole-request breakdown, the same one
        // the single-argument transfer uses.
        if(mxDetails!=null && mxDetails.size()>0){
            for(ZbhzMx zbhzMx:mxDetails){
                // Each sub-item draws from the plots of its own project number, with its own
                // farmland and paddy amounts; grain capacity is not passed on this path.
                zbkOutputDTOS.addAll(ZBKOutputUtil.getZBKOutputDTOs(
                        zbkdkDetailService.findListByXmbh(zbhzMx.getXmbh()),
                        zbhzMx.getHzzbgm(),
                        zbhzMx.getHzstgm()
                ));
            }
        }
        else {
            List<ZBKOutputUtil.ZBKOutputParam> outputParams = paramFactory.buildParams(ZBKOutputParamFactory.LandTypeBreakdownRequest.builder()
                    .zblx(zbhz.getZblx())
                    .zbxzqdm(zbhz.getHcXzqdm())
                    .gdmj0101(zbhz.getZbgm0101())
                    .gdmj0102(zbhz.getZbgm0102())
                    .gdmj0103(zbhz.getZbgm0103())
                    .stmj(zbhz.getStgm())
                    .gdmj(zbhz.getZbgm())
                    .lscn(zbhz.getLscn())
                    .build());
            zbkOutputDTOS.addAll(ZBKOutputUtil.getZBKOutputDTOs(outputParams, zbhz.getLscn()));
        }

        performTransfer(zbkOutputDTOS, zbhz, sysUser);

    }

    /**
     * 确定出库类型:
     * 是 "省内跨县调剂" 还是 "省内跨市调剂" ？
     */
    private EnumZBKOutputType getOutputType(Zbhz zbhz, boolean revert) {
        // 撤销
        if (revert) {return EnumZBKOutputType.CXTJCK;}
        // 行政区代码前4位相同, 即同一市
        if (zbhz.getHcXzqdm().substring(0, 4).equals(zbhz.getHrXzqdm().substring(0, 4))) {
            // The first four characters decide the type. For example, 123401 and 123405 share
            // "1234" and give the cross-county type, while 123401 and 567801 give the cross-city
            // type. Both codes need at least four characters, or substring throws
            // StringIndexOutOfBoundsException.
            return EnumZBKOutputType.SNKXTJCK;
        }
        // 不是同一市
        return EnumZBKOutputType.SNKSTJCK;
    }

    /**
     * 确定入库类型:
     * 是 "省内跨县调剂" 还是 "省内跨市调剂" ？
     */
    private EnumZBKInputType getInputType(Zbhz zbhz, boolean revert) {
        // Mirrors getOutputType for the input side, with the revert flag giving CXTJRK instead.
        if (!revert) {
            // 行政区代码前4位相同, 即同一市
            if (zbhz.getHcXzqdm().substring(0, 4).equals(zbhz.getHrXzqdm().substring(0, 4))) {
                return EnumZBKInputType.SNKXTJRK;
            }
            // 不是同一市
            return EnumZBKInputType.SNKSTJRK;
        }
        // 撤销
        return EnumZBKInputType.CXTJRK;
    }

    /**
     * 使用已解锁指标划转
     */
    @Override
    public void transferWithUnlockedIndicators(Zbhz zbhz, List<ZBKOutputDTO> outputs, SysUser sysUser) {
        // The outputs are used as given, but performTransfer overwrites their operator, target
        // region, operation type, project and user fields.
        performTransfer(outputs, zbhz, sysUser);
    }


    /**
     * 执行划转的核心逻辑
     */
    private void performTransfer(List<ZBKOutputDTO> outputs, Zbhz zbhz, SysUser sysUser) {
        // The target region becomes the destination of every output and the owning region of every
        // new input.
        String xzqin = zbhz.getHrXzqdm();
        String xzqinName = zbhz.getHrXzqmc();

        // 设置交易信息
        outputs.forEach(zbkOutputDTO -> {
            // 操作方信息
            zbkOutputDTO.setCzxzqdm(sysUser.getXzqdm());
            zbkOutputDTO.setCzxzqmc(sysUser.getFullXzqmc());
            // 转入方信息
            zbkOutputDTO.setCkxzqdm(xzqin);
            // The ck fields hold the receiving region, not the region the indicators leave.
            zbkOutputDTO.setCkxzqmc(xzqinName);
            // 出库类型 根据行政区划分 区分是省内跨县  还是省内跨市调剂
            zbkOutputDTO.setCzlx(this.getOutputType(zbhz, false).toValue());

            // Looks up the plot detail for each DTO by its zbid, so every DTO needs a zbid that
            // matches an existing plot detail.
            ZBKDKDetail tempDk = zbkdkDetailService.findById(zbkOutputDTO.getZbid(), false);
            zbkOutputDTO.setXmbh(tempDk.getXmbh());
            zbkOutputDTO.setXmmc(tempDk.getXmmc());

            zbkOutputDTO.setUserid(sysUser.getId());
            // This side records the user's alias, whereas the trade lock records the username.
            zbkOutputDTO.setUsername(sysUser.getAlisname());
        });

        // 出库
        String cklsh = zbkManagerService.output(outputs);

        // Stored on the Zbhz because canRevert and revert both need the output serial number.
        zbhz.setHzcklsh(cklsh);

        // 生成入库信息
        List<ZBKInputDTO> zbkInputDTOS = new ArrayList<>();
        // 根据流水号查出出库指标
        List<ZBKOutputDetail> outputDetails = zbkOutputDetailService.findListBySid(cklsh);
        // 查出对应指标的入库记录
        List<ZBKInputDetail> inputDetails = zbkInputDetailService.findByZbids(
                outputDetails.stream().map(ZBKOutputDetail::getZbid).collect(Collectors.toList())
        );
        for (ZBKOutputDetail outputDetail : outputDetails) {
            // Finds the original input record whose id equals this output's zbid, taking the first
            // match.
            ZBKInputDetail tempInputDetail = inputDetails.stream().filter(f -> f.getId().equals(outputDetail.getZbid())).findFirst().orElse(null);
            ZBKInputDetail zbkInputDetail = new ZBKInputDetail();

            // The original input serves as a template: any field not overwritten below keeps its
            // value from the source record.
            BeanUtil.copyProperties(tempInputDetail, zbkInputDetail);
            zbkInputDetail.setCzlx(getInputType(zbhz, false).toValue());
            zbkInputDetail.setUserid(sysUser.getId());
            zbkInputDetail.setUsername(sysUser.getAlisname());
            zbkInputDetail.setCzxzqdm(sysUser.getXzqdm());
            zbkInputDetail.setCzxzqmc(sysUser.getFullXzqmc());

            zbkInputDetail.setZbxzqdm(xzqin);
            zbkInputDetail.setZbxzqmc(xzqinName);

            // Quantities come from what was actually output under cklsh, not from the amounts in
            // the request.
            zbkInputDetail.setCnzb(outputDetail.getCnzb());
            zbkInputDetail.setGdmj(outputDetail.getGdmj());
            zbkInputDetail.setStmj(outputDetail.getStmj());
            // srcid links the new input back to the output detail that produced it.
            zbkInputDetail.setSrcid(outputDetail.getId());

            // Each output detail must have a plot output record keyed by its id. A shape is copied
            // only when it is non-null, so otherwise the template's shape stays.
            if(inputZbkSpatialEnable){
                ZBKDkOutputDetail zbkDkOutputDetail = zbkdkOutputDetailService.findByCkmxid(outputDetail.getId());

                if(zbkDkOutputDetail.getGdShape()!=null){
                    zbkInputDetail.setGdShape(zbkDkOutputDetail.getGdShape());
                }
                if(zbkDkOutputDetail.getStShape()!=null){
                    zbkInputDetail.setStShape(zbkDkOutputDetail.getStShape());
                }
                if(zbkDkOutputDetail.getCnzbShape()!=null){
                    zbkInputDetail.setCnzbShape(zbkDkOutputDetail.getCnzbShape());
                }
            }

            ZBKInputDTO zbkInputDTO = new ZBKInputDTO();
            zbkInputDTO.setZbkInputDetail(zbkInputDetail);
            zbkInputDTOS.add(zbkInputDTO);
        }
        // 入库
        String rklsh = zbkManagerService.input(zbkInputDTOS);
        // Together with hzcklsh, this serial number marks the transfer as done for canRevert.
        zbhz.setHzrklsh(rklsh);
    }

    /**
     * 指标撤销划转
     */
    @Override
    public void revert(Zbhz zbhz, SysUser sysUser) {
        String xzqin = zbhz.getHcXzqdm();
        String xzqinName = zbhz.getHcXzqmc();
        // 已经划转, 则进入回撤流程
        if (canRevert(zbhz)) {
            //回撤
            String hzrklsh = zbhz.getHzrklsh();
            String hzcklsh = zbhz.getHzcklsh();
            // The input is reverted before the output, and the two new serial numbers are stored
            // as the cx fields.
            String cxrklsh = zbkManagerService.revertInput(hzrklsh, sysUser);
            String cxcklsh = zbkManagerService.revertOutput(hzcklsh, sysUser);
            zbhz.setCxrklsh(cxrklsh);
            zbhz.setCxcklsh(cxcklsh);
        } else {
            // 无划转记录 跳出
            throw new RuntimeException("尚未进行划转操作，无需撤销！");
        }

    }

    /**
     * Both serial numbers must be non-blank, so a Zbhz that holds only the output serial number
     * makes revert throw.
     */
    private boolean canRevert(Zbhz manage) {
        return !StrUtil.isBlank(manage.getHzcklsh()) && !StrUtil.isBlank(manage.getHzrklsh());
    }
}
