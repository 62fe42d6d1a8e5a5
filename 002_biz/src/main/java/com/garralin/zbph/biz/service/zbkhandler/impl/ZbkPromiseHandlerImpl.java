/*
 * Fulfils a Zbcndx record by breaking its header totals down by land type, turning the resulting
 * parameters into ZBKOutputDTO entries and posting them in one ZBKManagerService output call. Each
 * entry is stamped with the operator's region and identity, the GHCNZBCK output type, and the
 * project of the plot it draws on. The serial that output returns is stored on the Zbcndx as
 * dxlsh.
 */
package com.garralin.zbph.biz.service.zbkhandler.impl;

import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKOutputType;
import com.garralin.zbph.biz.domain.zbjz.Zbcndx;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKDKDetail;
import com.garralin.zbph.biz.dto.zbkmanager.ZBKOutputDTO;
import com.garralin.zbph.biz.service.zbkhandler.ZbkPromiseHandler;
import com.garralin.zbph.biz.service.zbkmanager.ZBKDKDetailService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKManagerService;
import com.garralin.zbph.biz.service.zbkmanager.impl.ZBKOutputParamFactory;
import com.garralin.zbph.biz.service.zbkmanager.impl.ZBKOutputUtil;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ZbkPromiseHandlerImpl implements ZbkPromiseHandler {


    @Autowired
    private ZBKDKDetailService zbkdkDetailService;
    @Autowired
    private ZBKManagerService zbkManagerService;
    @Autowired
    private ZBKOutputParamFactory paramFactory;


    @Override
    public void fulfill(Zbcndx zbcndx, SysUser sysUser) {
        List<ZBKOutputDTO> outputDTOS = new ArrayList<>();


        // Unlike the freeze handler, this has no per-row path: the amounts always come from the
        // Zbcndx totals, converted with Double.valueOf.
        List<ZBKOutputUtil.ZBKOutputParam> outputParams = paramFactory.buildParams(
                ZBKOutputParamFactory.LandTypeBreakdownRequest.builder()
                        .zblx(zbcndx.getZblx())
                        .zbxzqdm(zbcndx.getZBXzqdm())
                        .gdmj0101(Double.valueOf(zbcndx.getZbgm0101()))
                        .gdmj0102(Double.valueOf(zbcndx.getZbgm0102()))
                        .gdmj0103(Double.valueOf(zbcndx.getZbgm0103()))
                        .stmj(Double.valueOf(zbcndx.getStgm()))
                        .gdmj(Double.valueOf(zbcndx.getZbgm()))
                        .lscn(Double.valueOf(zbcndx.getLscn()))
                        .build());
        // lscn is passed again alongside the params, as the freeze handler does on its
        // header-total path.
        outputDTOS.addAll(ZBKOutputUtil.getZBKOutputDTOs(outputParams, zbcndx.getLscn()));


        outputDTOS.forEach(
                zbkOutputDTO -> {
                    zbkOutputDTO.setCzxzqdm(sysUser.getXzqdm());
                    zbkOutputDTO.setCzxzqmc(sysUser.getFullXzqmc());
                    zbkOutputDTO.setCzlx(EnumZBKOutputType.GHCNZBCK.toValue());
                    // The project number and name come from the looked-up plot, so the output is
                    // credited to the source project rather than to the Zbcndx.
                    ZBKDKDetail tempDk = zbkdkDetailService.findById(zbkOutputDTO.getZbid(), false);
                    zbkOutputDTO.setXmbh(tempDk.getXmbh());
                    zbkOutputDTO.setXmmc(tempDk.getXmmc());
                    zbkOutputDTO.setUserid(sysUser.getId());
                    zbkOutputDTO.setUsername(sysUser.getAlisname());
                }
        );
        // dxlsh is set only after output returns, so if output throws, the record gets no serial.
        String dxlsh = zbkManagerService.output(outputDTOS);
        zbcndx.setDxlsh(dxlsh);

    }
}
