/*
 * Freezes indicator amounts for a Zbdj record by turning it into ZBKOutputDTO entries and posting
 * them in one ZBKManagerService output call. When detail rows are given, the amounts come from
 * each row's project plots; otherwise ZBKOutputParamFactory breaks the header totals down by land
 * type. The serial that output returns is kept on the Zbdj as djlsh, and revert reads it back, so
 * freeze must run before revert.
 */
package com.garralin.zbph.biz.service.zbkhandler.impl;

import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKOutputType;
import com.garralin.zbph.biz.constant.zbtj.EnumZbkdjReasonType;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKDKDetail;
import com.garralin.zbph.biz.domain.zbtj.Zbdj;
import com.garralin.zbph.biz.domain.zbtj.ZbdjMx;
import com.garralin.zbph.biz.dto.zbkmanager.ZBKOutputDTO;
import com.garralin.zbph.biz.service.zbkhandler.ZbkFreezeHandler;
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
public class ZbkFreezeHandlerImpl implements ZbkFreezeHandler {


    @Autowired
    private ZBKDKDetailService zbkdkDetailService;
    @Autowired
    private ZBKManagerService zbkManagerService;
    @Autowired
    private ZBKOutputParamFactory paramFactory;


    @Override
    public void freeze(Zbdj zbdj, List<ZbdjMx> mxDetails, SysUser sysUser) {

        List<ZBKOutputDTO> outputDTOS = new ArrayList<>();
        // A null or empty detail list falls through to the header-total path, so a Zbdj with no
        // rows still freezes its totals.
        if (mxDetails != null && mxDetails.size() > 0) {
            for (ZbdjMx zbdjMx : mxDetails) {
                // Each row's djzbgm and djstgm amounts are drawn from the plots found by its xmbh,
                // and the results from all rows are merged into one list.
                outputDTOS.addAll(ZBKOutputUtil.getZBKOutputDTOs(zbkdkDetailService.findListByXmbh(zbdjMx.getXmbh()), zbdjMx.getDjzbgm(), zbdjMx.getDjstgm()));

            }
        } else {
            // Each header total goes through Double.valueOf, so the factory receives every area
            // and the lscn figure as a Double.
            List<ZBKOutputUtil.ZBKOutputParam> outputParams = paramFactory.buildParams(
                    ZBKOutputParamFactory.LandTypeBreakdownRequest.builder()
                            .zblx(zbdj.getZblx())
                            .zbxzqdm(zbdj.getZBXzqdm())
                            .gdmj0101(Double.valueOf(zbdj.getZbgm0101()))
                            .gdmj0102(Double.valueOf(zbdj.getZbgm0102()))
                            .gdmj0103(Double.valueOf(zbdj.getZbgm0103()))
                            .stmj(Double.valueOf(zbdj.getStgm()))
                            .gdmj(Double.valueOf(zbdj.getZbgm()))
                            .lscn(Double.valueOf(zbdj.getLscn()))
                            .build());
            outputDTOS.addAll(ZBKOutputUtil.getZBKOutputDTOs(outputParams, zbdj.getLscn()));
        }


        outputDTOS.forEach(
                zbkOutputDTO -> {
                    zbkOutputDTO.setCzxzqdm(sysUser.getXzqdm());
                    zbkOutputDTO.setCzxzqmc(sysUser.getFullXzqmc());
                    // A djlx of JY books the output as QTDJCK; any other value books it as
                    // WFYDDJCK.
                    if (EnumZbkdjReasonType.fromValue(zbdj.getDjlx()) == EnumZbkdjReasonType.JY) {
                        zbkOutputDTO.setCzlx(EnumZBKOutputType.QTDJCK.toValue());
                    } else {
                        zbkOutputDTO.setCzlx(EnumZBKOutputType.WFYDDJCK.toValue());
                    }
                    // The project number and name come from the plot each DTO draws on, not from
                    // the Zbdj.
                    ZBKDKDetail tempDk = zbkdkDetailService.findById(zbkOutputDTO.getZbid(), false);
                    zbkOutputDTO.setXmbh(tempDk.getXmbh());
                    zbkOutputDTO.setXmmc(tempDk.getXmmc());
                    zbkOutputDTO.setUserid(sysUser.getId());
                    zbkOutputDTO.setUsername(sysUser.getAlisname());
                }
        );


        // All DTOs are posted in one output call, and the serial it returns is the value that
        // revert uses.
        zbdj.setDjlsh(zbkManagerService.output(outputDTOS));
    }

    @Override
    public void revert(Zbdj zbdj, SysUser sysUser) {
        String djlsh = zbdj.getDjlsh();
        // Passes the stored djlsh to revertOutput and records the returned serial as jdlsh; djlsh
        // itself is left in place.
        String jdlsh = this.zbkManagerService.revertOutput(djlsh, sysUser);
        zbdj.setJdlsh(jdlsh);
    }
}
