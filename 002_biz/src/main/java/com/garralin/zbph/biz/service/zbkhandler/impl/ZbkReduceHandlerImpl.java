/*
 * Reduces indicators for a ZbkkjXmxx project. For each ZbxxdFLZygdBcgdDetail row found under the
 * project's xmbh, it draws that row's bcmj area from the plots with the same dkbh, then posts all
 * results as BCGDHJCK output in one call. The returned serial is stored as kjsid. Revert reloads
 * the saved project to read that kjsid and stores the revert serial as cxsid.
 */
package com.garralin.zbph.biz.service.zbkhandler.impl;

import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKOutputType;
import com.garralin.zbph.biz.domain.zbkkj.ZbkkjXmxx;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKDKDetail;
import com.garralin.zbph.biz.domain.zxxdflzygd.ZxxdFLZygdBcgdDetail;
import com.garralin.zbph.biz.dto.zbkmanager.ZBKOutputDTO;
import com.garralin.zbph.biz.service.zbkhandler.ZbkReduceHandler;
import com.garralin.zbph.biz.service.zbkmanager.ZBKDKDetailService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKManagerService;
import com.garralin.zbph.biz.service.zbkmanager.impl.ZBKOutputUtil;
import com.garralin.zbph.biz.service.zbtj.kj.ZbkkjXmxxService;
import com.garralin.zbph.biz.service.zxxdflzygd.ZxxdFLZygdBcgdDetailService;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ZbkReduceHandlerImpl implements ZbkReduceHandler {


    @Autowired
    private ZxxdFLZygdBcgdDetailService zxxdFlZygdBcgdDetailService;

    @Autowired
    private ZBKDKDetailService zbkdkDetailService;
    @Autowired
    private ZBKManagerService zbkManagerService;
    @Autowired
    private ZbkkjXmxxService xmxxService;

    @Override
    public void reduce(ZbkkjXmxx zbkkjXmxx, SysUser sysUser) {
        List<ZxxdFLZygdBcgdDetail> bcgdList = zxxdFlZygdBcgdDetailService.findByXmbh(zbkkjXmxx.getXmbh());
        List<ZBKOutputDTO> outputDTOS = new ArrayList<>();
        for (ZxxdFLZygdBcgdDetail bcgdDetail : bcgdList) {
            List<ZBKDKDetail> zbkdkDetails = zbkdkDetailService.findListByDkbh(bcgdDetail.getDkbh());
            // Plots are passed oldest date first, with ties broken by smaller gdmjsy; for example,
            // two plots on the same date with gdmjsy 5 and 2 are passed as 2 then 5.
            zbkdkDetails = zbkdkDetails.stream().sorted(Comparator.comparing(ZBKDKDetail::getDate).thenComparing(ZBKDKDetail::getGdmjsy)).collect(Collectors.toList());
            // Only the bcmj area is requested: the third argument is 0.0 where the freeze handler
            // passes djstgm.
            List<ZBKOutputDTO> tempOutput = ZBKOutputUtil.getZBKOutputDTOs(zbkdkDetails, bcgdDetail.getBcmj(), 0.0);
            tempOutput.forEach(
                    zbkOutputDTO -> {
                        zbkOutputDTO.setCzxzqdm(sysUser.getXzqdm());
                        zbkOutputDTO.setCzxzqmc(sysUser.getFullXzqmc());
                        zbkOutputDTO.setCzlx(EnumZBKOutputType.BCGDHJCK.toValue());
                        // The project number, name and user come from the ZbkkjXmxx itself; only
                        // the operating region comes from sysUser.
                        zbkOutputDTO.setXmbh(zbkkjXmxx.getXmbh());
                        zbkOutputDTO.setXmmc(zbkkjXmxx.getXmmc());
                        zbkOutputDTO.setUserid(zbkkjXmxx.getUserId());
                        zbkOutputDTO.setUsername(zbkkjXmxx.getUserName());
                    }
            );
            outputDTOS.addAll(tempOutput);
        }
        // An empty detail list still reaches output, with no DTOs.
        String lsh = zbkManagerService.output(outputDTOS);
        zbkkjXmxx.setKjsid(lsh);
    }


    @Override
    public void revert(ZbkkjXmxx zbkkjXmxx, SysUser sysUser) {
        // Reads kjsid from the stored project, found by xmid, rather than from the passed object,
        // so the caller does not need to carry kjsid.
        ZbkkjXmxx temp = xmxxService.findById(zbkkjXmxx.getXmid());
        String lsh = this.zbkManagerService.revertOutput(temp.getKjsid(), sysUser);
        zbkkjXmxx.setCxsid(lsh);
    }
}
