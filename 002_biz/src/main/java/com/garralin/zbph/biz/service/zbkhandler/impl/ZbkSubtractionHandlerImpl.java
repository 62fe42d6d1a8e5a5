/*
 * Posts a subtraction for a Zbhj record as BCGDHJCK output through ZBKManagerService, then saves
 * the Zbhj and its ZbhjMx rows with the returned serial. Each ZbhjMx maps to exactly one
 * ZBKOutputDTO, carrying its hjzbgm, hjstgm and hjlscn amounts against the plot named by its zbid.
 * No land-type breakdown or plot sorting happens here. subtraction returns the serial it stored.
 */
package com.garralin.zbph.biz.service.zbkhandler.impl;

import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKOutputType;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKDKDetail;
import com.garralin.zbph.biz.domain.zbtj.Zbhj;
import com.garralin.zbph.biz.domain.zbtj.ZbhjMx;
import com.garralin.zbph.biz.dto.zbkmanager.ZBKOutputDTO;
import com.garralin.zbph.biz.service.zbkhandler.ZbkSubtractionHandler;
import com.garralin.zbph.biz.service.zbkmanager.ZBKDKDetailService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKManagerService;
import com.garralin.zbph.biz.service.zbtj.hj.impl.ZbhjMxServiceImpl;
import com.garralin.zbph.biz.service.zbtj.hj.impl.ZbhjServiceImpl;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ZbkSubtractionHandlerImpl implements ZbkSubtractionHandler {


    private static final Logger log = LoggerFactory.getLogger(ZbkSubtractionHandlerImpl.class);
    @Autowired
    private ZBKManagerService zbkManagerService;
    @Autowired
    private ZBKDKDetailService zbkdkDetailService;
    @Autowired
    private ZbhjServiceImpl zbhjService;
    @Autowired
    private ZbhjMxServiceImpl zbhjMxService;

    @Override
    public String subtraction(List<ZbhjMx> zbhjmxs, Zbhj zbhj, SysUser sysUser) {
        log.info("指标核减逻辑");

        List<ZBKOutputDTO> outputDTOS = new ArrayList<>();


        for (ZbhjMx zbhjMx : zbhjmxs) {
            ZBKOutputDTO zbkOutputDTO = new ZBKOutputDTO();
            // The plot supplies the project number and name, and the whole plot object is also
            // attached to the DTO.
            ZBKDKDetail zbkdkDetail = zbkdkDetailService.findById(zbhjMx.getZbid(), false);
            zbkOutputDTO.setCzlx(EnumZBKOutputType.BCGDHJCK.toValue());
            zbkOutputDTO.setCzxzqdm(sysUser.getXzqdm());
            zbkOutputDTO.setCzxzqmc(sysUser.getFullXzqmc());
            zbkOutputDTO.setUserid(sysUser.getId());
            zbkOutputDTO.setUsername(sysUser.getAlisname());
            zbkOutputDTO.setXmbh(zbkdkDetail.getXmbh());
            zbkOutputDTO.setXmmc(zbkdkDetail.getXmmc());
            zbkOutputDTO.setGdmj(zbhjMx.getHjzbgm());
            zbkOutputDTO.setStmj(zbhjMx.getHjstgm());
            zbkOutputDTO.setCnzb(zbhjMx.getHjlscn());
            zbkOutputDTO.setZbid(zbhjMx.getZbid());
            zbkOutputDTO.setZbkdkDetail(zbkdkDetail);


            outputDTOS.add(zbkOutputDTO);

        }

        // Output runs before anything is saved, so the header and every detail row can be stored
        // with its serial; if output throws, nothing is saved here.
        String lsh = zbkManagerService.output(outputDTOS);
        zbhj.setHjlsh(lsh);

        zbhjService.saveOrUpdate(zbhj,sysUser);
        for (ZbhjMx zbhjMx : zbhjmxs) {
            zbhjMx.setSid(lsh);
        }
        // Rows are saved under the header's xmid after each one has been given the serial as sid.
        zbhjMxService.batchInsertOrUpdate(zbhj.getXmid(),zbhjmxs);

        return lsh;
    }

    @Override
    public String revert(Zbhj zbhj, SysUser sysUser) {
        return "";
    }
}
