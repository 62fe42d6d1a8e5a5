/*
 * Handles the write side of hj projects against the zbk quota library. Saving first releases
 * whatever the project held under its previous hjlsh. It then locks new output details built from
 * the project and its detail rows, and stamps the serial returned by zbkManagerService onto the
 * project and every detail row before persisting through the superclass. Deletion reads the stored
 * f_lsh with JDBC and releases it before the row is removed. Releasing with output true turns the
 * stored GC records into output and operate details for unLock2Output. Export writes one shapefile
 * per entry into a temp directory and zips that directory.
 */
package com.garralin.zbph.biz.service.zbtj.hj.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.ZipUtil;

import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKOutputType;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKType;
import com.garralin.zbph.biz.dao.zbtj.ZbhjMxXzgdfwBxtRepository;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKOperateDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKOutputDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKOutputDetailGC;
import com.garralin.zbph.biz.domain.zbtj.Zbhj;
import com.garralin.zbph.biz.domain.zbtj.ZbhjMx;
import com.garralin.zbph.biz.domain.zbtj.ZbhjMxXzgdfwBxt;
import com.garralin.zbph.biz.dto.zbkmanager.ZBKOutputDTO;
import com.garralin.zbph.biz.dto.zbtj.ZbtjZbhjDTO;
import com.garralin.zbph.biz.service.base.impl.AbstractXmxxManagerServiceImpl;
import com.garralin.zbph.biz.service.zbkmanager.ZBKDKDetailService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKManagerService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKOperateDetailService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKOutputDetailGCService;
import com.garralin.zbph.biz.service.zbkmanager.impl.ZBKOutputParamFactory;
import com.garralin.zbph.biz.service.zbkmanager.impl.ZBKOutputUtil;
import com.garralin.zbph.biz.service.zbtj.hj.ZbhjManageService;
import com.garralin.zbph.biz.service.zbtj.hj.ZbhjService;
import com.garralin.zbph.biz.supoort.EasyShpUtil;
import com.garralin.zbph.biz.supoort.TempFileUtil;
import com.garralin.zbph.sys.domain.SysUser;
import com.garralin.zbph.sys.service.RegionService;
import com.garralin.zbph.sys.support.SpringContextUtil;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Slf4j
public class ZbhjManageServiceImpl extends AbstractXmxxManagerServiceImpl<ZbtjZbhjDTO, Zbhj, ZbhjService> implements ZbhjManageService {
    @Autowired
    protected ZBKOutputDetailGCService zbkOutputDetailGCService;
    @Autowired
    protected ZBKOperateDetailService  zbkOperateDetailService;
    @Autowired
    private   ZBKManagerService        zbkManagerService;
    /**
     * Used only to read the stored lock serial and project names in unlockZbk(xmid, output).
     */
    @Autowired
    JdbcTemplate                       jdbcTemplate;
    /**
     * Source of the bxt parcels that exportHjShpForBxt writes out.
     */
    @Autowired
    ZbhjMxXzgdfwBxtRepository          zbhjMxXzgdfwBxtRepository;
    @Autowired
    RegionService                      regionService;
    @Autowired
    ZBKOutputParamFactory              zbkOutputParamFactory;
    @Autowired
    private ZBKDKDetailService         zbkdkDetailService;

    public ZbhjManageServiceImpl(ZbhjService service) {
        super(service);
    }


    /**
     * The steps run in a fixed order: release, rename, lock, stamp, save. On a first save hjlsh is
     * empty, so nothing is released. The random UUID xmmc is set before lockZbk so the lock
     * details carry it. The superclass save runs last so the persisted project and rows already
     * hold the new hjlsh.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String saveOrUpdate(ZbtjZbhjDTO xmxxDto, SysUser sysUser) {
        long xxx = System.currentTimeMillis();
        //1.恢复之前的占补库
        unlockZbk(xmxxDto.getXmxx().getHjlsh(), xmxxDto.getXmxx(), false);
        //2.设置随机项目名称
        xmxxDto.getXmxx().setXmmc(UUID.randomUUID().toString());
        // lockLsh is an empty string when the project is not YCBKJZZB and has no detail rows;
        // hjlsh is then cleared and nothing is locked.
        String lockLsh = lockZbk(xmxxDto);
        Zbhj zbhj = xmxxDto.getXmxx();
        zbhj.setHjlsh(lockLsh);
        xmxxDto.setXmxx(zbhj);
        List<ZbhjMx> newHjmxList = new ArrayList<ZbhjMx>();
        List<ZbhjMx> hjmxList = xmxxDto.getHjmx();
        // Every detail row gets sid equal to the lock serial, which ties the rows to the lock; a
        // null or empty list is left as it is.
        if (hjmxList != null && hjmxList.size() > 0) {
            for (ZbhjMx hjmx : hjmxList) {
                hjmx.setSid(lockLsh);
                newHjmxList.add(hjmx);
            }
            xmxxDto.setHjmx(newHjmxList);
        }
        log.error("出库耗时3:" + (System.currentTimeMillis() - xxx));
        xxx = System.currentTimeMillis();
        super.saveOrUpdate(xmxxDto, sysUser);
        log.error("出库耗时4:" + (System.currentTimeMillis() - xxx));
        // The xmid is read back from the DTO after the superclass save rather than taken from the
        // input.
        return xmxxDto.getXmxx().getXmid();

    }

    /**
     * Releases what is locked under lsh; a null or empty lsh does nothing. With output true, each
     * GC record stored under sid lsh is stamped with the given project's xmbh and xmmc before
     * copying, so each ZBKOutputDetail carries them, and the details are expanded into operate
     * details sent with the release. With output false only the serial and flag are passed.
     */
    @Override
    public void unlockZbk(String lsh, Zbhj zbhj, boolean output) {
        if (StrUtil.isEmpty(lsh)) {
            return;
        }
        if (output) {
            List<ZBKOutputDetailGC> outputDetailGCList = zbkOutputDetailGCService.findListBySid(lsh);
            List<ZBKOutputDetail> outputDetails = outputDetailGCList.stream().map(f -> {
                ZBKOutputDetail zbkOutputDetail = new ZBKOutputDetail();
                f.setXmbh(zbhj.getXmbh());
                f.setXmmc(zbhj.getXmmc());
                BeanUtil.copyProperties(f, zbkOutputDetail);
                return zbkOutputDetail;
            }).collect(Collectors.toList());
            List<ZBKOperateDetail> operateDetailList = zbkOperateDetailService.getOutputOperateDetail(outputDetails);
            zbkManagerService.unLock2Output(lsh, output, operateDetailList);
        } else {
            zbkManagerService.unLock2Output(lsh, output);
        }

    }

    /**
     * 将项目锁定到占补库
     *
     * @param zbhjDTO
     * @return
     */
    private String lockZbk(ZbtjZbhjDTO zbhjDTO) {
        List<ZBKOutputDTO> lockDetails = new ArrayList<>();
        Zbhj              zbhjXmxx     = zbhjDTO.getXmxx();
        // For YCBKJZZB the param factory splits the project totals (zbgm, stgm, lscn) rather than
        // working per detail row. Every resulting DTO then gets the project's regions, names, user
        // and the BCGDHJCK operation type.
        if (EnumZBKType.YCBKJZZB.toValue().equalsIgnoreCase(zbhjXmxx.getZblx())) {
            List<ZBKOutputUtil.ZBKOutputParam> outputParams = zbkOutputParamFactory.buildParams(ZBKOutputParamFactory.LandTypeBreakdownRequest.builder()
                    .zblx(zbhjXmxx.getZblx())
                    .zbxzqdm(zbhjXmxx.getZbxzqdm())
                    .gdmj(Double.valueOf(zbhjXmxx.getZbgm()))
                    .stmj(Double.valueOf(zbhjXmxx.getStgm()))
                    .lscn(Double.valueOf(zbhjXmxx.getLscn()))
                    .build());

            lockDetails = ZBKOutputUtil.getZBKOutputDTOs(outputParams,zbhjXmxx.getLscn());
            lockDetails.forEach(zbkOutputDTO -> {
                zbkOutputDTO.setCkxzqdm(zbhjXmxx.getXmXzqdm());
                zbkOutputDTO.setCkxzqmc(zbhjXmxx.getXmXzqmc());
                zbkOutputDTO.setCzxzqdm(zbhjXmxx.getXzqdm());
                zbkOutputDTO.setCzxzqmc(zbhjXmxx.getXzqmc());
                zbkOutputDTO.setCzlx(EnumZBKOutputType.BCGDHJCK.toValue());
                zbkOutputDTO.setXmbh(zbhjXmxx.getXmbh());
                zbkOutputDTO.setXmmc(zbhjXmxx.getXmmc());
                zbkOutputDTO.setUserid(zbhjXmxx.getUserId());
                zbkOutputDTO.setUsername(zbhjXmxx.getUserName());
            });
        } else {
            // For other types, no detail rows means nothing to lock, so the empty serial is
            // returned without calling lock.
            if(zbhjDTO.getHjmx()==null||zbhjDTO.getHjmx().size()==0){
                return "";
            }
            // One DTO per detail row: hjlscn, hjstgm and hjzbgm become cnzb, stmj and gdmj.
            // ckxzqdm comes from the project's xmXzqdm and czxzqdm from its xzqdm. Shapes are set
            // only when non-null.
            for (ZbhjMx bcgdDetail : zbhjDTO.getHjmx()) {
                ZBKOutputDTO zbkOutputDTO = new ZBKOutputDTO();
                zbkOutputDTO.setCnzb(bcgdDetail.getHjlscn());
                zbkOutputDTO.setCkxzqdm(zbhjXmxx.getXmXzqdm());
                zbkOutputDTO.setCkxzqmc(zbhjXmxx.getXmXzqmc());
                zbkOutputDTO.setCzxzqdm(zbhjXmxx.getXzqdm());
                zbkOutputDTO.setCzxzqmc(zbhjXmxx.getXzqmc());
                zbkOutputDTO.setStmj(bcgdDetail.getHjstgm());
                zbkOutputDTO.setGdmj(bcgdDetail.getHjzbgm());
                zbkOutputDTO.setXmbh(zbhjXmxx.getXmbh());
                zbkOutputDTO.setXmmc(zbhjXmxx.getXmmc());
                zbkOutputDTO.setUserid(zbhjXmxx.getUserId());
                zbkOutputDTO.setUsername(zbhjXmxx.getUserName());
                zbkOutputDTO.setZbid(bcgdDetail.getZbid());
                if (bcgdDetail.getGdShape() != null) {
                    zbkOutputDTO.setGdShape(bcgdDetail.getGdShape());
                }
                if (bcgdDetail.getStShape() != null) {
                    zbkOutputDTO.setStShape(bcgdDetail.getStShape());
                }
                if (bcgdDetail.getCnzbShape() != null) {
                    zbkOutputDTO.setCnzbShape(bcgdDetail.getCnzbShape());
                }
                zbkOutputDTO.setCzlx(EnumZBKOutputType.BCGDHJCK.toValue());
                lockDetails.add(zbkOutputDTO);
            }
        }
        // The lock is keyed by the project's lsh, and the serial it returns becomes hjlsh in
        // saveOrUpdate.
        return zbkManagerService.lock(zbhjDTO.getXmxx().getLsh(), lockDetails);
    }


    /**
     * The release must run before the superclass delete, because it reads f_lsh from the project
     * row by f_id. Once the row is gone the query finds nothing and the lock would stay in place.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void deleteByXmid(String xmid) {
        //恢复全部占补库
        unlockZbk(xmid, false);
        super.deleteByXmid(xmid);
    }


    /**
     * Looks up the lock serial, xmbh and xmmc by project id and releases the lock like the public
     * overload. A missing row or null f_lsh leaves cklsh empty and returns early, and a null xmbh
     * or xmmc becomes an empty string. Here the names are set on each copy after copyProperties,
     * so they override whatever the GC record held.
     */
    @Transactional()
    void unlockZbk(String xmid, boolean output) {
        String                sql       = "select f_lsh,f_xmbh,f_xmmc from tb_zbph_zbtj_zbhj ta where ta.f_id = ?";
        List<Map<String, Object>> zbhjList  = jdbcTemplate.queryForList(sql, xmid);
        String                cklsh     = "";
        String                xmbh      = "";
        String                xmmc      = "";
        if (zbhjList != null && zbhjList.size() > 0) {
            Map<String, Object> zbhj = zbhjList.get(0);
            if (zbhj.get("f_lsh") != null) {
                cklsh = zbhj.get("f_lsh").toString();
            }
            xmbh = zbhj.get("f_xmbh") == null ? "" : zbhj.get("f_xmbh").toString();
            xmmc = zbhj.get("f_xmmc") == null ? "" : zbhj.get("f_xmmc").toString();
        }
        if (StrUtil.isEmpty(cklsh)) {
            return;
        }
        if (output) {
            List<ZBKOutputDetailGC> outputDetailGCList = zbkOutputDetailGCService.findListBySid(cklsh);
            // Effectively final copies are needed because the lambda below captures them.
            String finalXmbh = xmbh;
            String finalXmmc = xmmc;
            List<ZBKOutputDetail> outputDetails = outputDetailGCList.stream().map(f -> {
                ZBKOutputDetail zbkOutputDetail = new ZBKOutputDetail();
                BeanUtil.copyProperties(f, zbkOutputDetail);
                zbkOutputDetail.setXmbh(finalXmbh);
                zbkOutputDetail.setXmmc(finalXmmc);
                return zbkOutputDetail;
            }).collect(Collectors.toList());
            List<ZBKOperateDetail> operateDetailList = zbkOperateDetailService.getOutputOperateDetail(outputDetails);
            zbkManagerService.unLock2Output(cklsh, output, operateDetailList);
        } else {
            zbkManagerService.unLock2Output(cklsh, output);
        }
    }

    /**
     * For each entry, sid and bxt_lsh must be present and non-null. Its hj parcels are written as
     * a shapefile in its own lsh-<bxt_lsh> subdirectory of the temp dir, and the temp dir is then
     * zipped into a sibling <dir>.zip. An empty list still produces a zip of the directory.
     */
    @Override
    public File exportHjShpForBxt(List<Map<String, Object>> hjCzmxlist) {
        TempFileUtil tempFileUtil = SpringContextUtil.getBean(TempFileUtil.class);
        File         tempFile     = tempFileUtil.getTempDir();
        //获取审批流水号的核减地块信息，输出shp到本地
        if (hjCzmxlist.size() > 0) {
            for (Map<String, Object> hjCzmx : hjCzmxlist) {
                String                   sid              = hjCzmx.get("sid").toString();
                String                   lsh              = hjCzmx.get("bxt_lsh").toString();
                List<ZbhjMxXzgdfwBxt> hjXzgdfwsOld     = zbhjMxXzgdfwBxtRepository.findBySid(sid);
                List<ZbhjMxXzgdfwBxt> hjXzgdfws = new ArrayList<>();
                // copyToList yields new instances, so the edits below do not touch the objects the
                // repository returned.
                hjXzgdfws = BeanUtil.copyToList(hjXzgdfwsOld, ZbhjMxXzgdfwBxt.class);
                // Any entry without parcels aborts the whole export.
                if (hjXzgdfws.size() == 0) {
                    throw new RuntimeException("没有核减地块！");
                }
                hjXzgdfws.forEach(obj -> {
                    obj.setYsdm("2007010101");
                    obj.setLsh(lsh);
                    // Each area is multiplied by 10000 and rounded half-up to two decimals; for
                    // example 0.1234567 becomes 1234.567 and then 1234.57.
                    double tbmj = obj.getTbmj() * 10000;
                    tbmj = BigDecimal.valueOf(tbmj).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    obj.setTbmj(tbmj);

                    double hjgdmj = obj.getHjgdmj() * 10000;
                    hjgdmj = BigDecimal.valueOf(hjgdmj).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    obj.setHjgdmj(hjgdmj);

                    double hjstmj = obj.getHjstmj() * 10000;
                    hjstmj = BigDecimal.valueOf(hjstmj).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    obj.setHjstmj(hjstmj);
                    //核减原因转中文
                    String hjyy = obj.getHjyy();
                    // Reason codes 01 to 04 become their text labels; null, empty or any other
                    // code becomes the unfilled label.
                    switch (hjyy == null ? "" : hjyy) {
                        case "01":
                            obj.setHjyy("落实督察意见核减");
                            break;
                        case "02":
                            obj.setHjyy("省内自查核减");
                            break;
                        case "03":
                            obj.setHjyy("部级核查核减");
                            break;
                        case "04":
                            obj.setHjyy("其他情况核减");
                            break;
                        default:
                            obj.setHjyy("未填报核减原因");
                            break;
                    }
                    //获取行政区名称
                    String xzqdm  = obj.getXzqdm();
                    // The full region name is looked up with one call per parcel.
                    String xzqmc = regionService.getFullXzqmc(xzqdm);
                    obj.setXzqmc(xzqmc);
                });
                EasyShpUtil easyShpUtil = new EasyShpUtil();
                try {
                    String lxXzgdfwsDir = tempFile.getPath() + File.separator + "lsh-" + lsh;
                    if (!new File(lxXzgdfwsDir).exists()) {
                        new File(lxXzgdfwsDir).mkdirs();
                    }
                    // The file name matches its subdirectory, lsh-<bxt_lsh>. A write failure has
                    // its cause printed and is rethrown as a plain RuntimeException.
                    easyShpUtil.write(hjXzgdfws, "lsh-" + lsh, lxXzgdfwsDir);//核减标图
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RuntimeException("写入shp失败");
                }
            }
        }
        // The false flag zips the directory's contents without wrapping them in the directory
        // itself; entry names use UTF-8.
        File zipFile = ZipUtil.zip(tempFile.getPath(), tempFile.getPath() + ".zip", Charset.forName("UTF-8"), false);
        return zipFile;
    }
}
