package com.garralin.zbph.biz.service.zbsync.impl;

import cn.hutool.core.bean.BeanUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.zbph.biz.constant.base.EnumLshType;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKInputType;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKOutputType;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKType;
import com.garralin.zbph.biz.dao.zbkmanager.ZBKOperateDetailRepository;
import com.garralin.zbph.biz.dao.zbkmanager.ZBKRkmxQdlRepository;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKOperateDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKRkmxQdl;
import com.garralin.zbph.biz.domain.zbsync.QdlxxSyncDetail;
import com.garralin.zbph.biz.domain.zbtj.Zbhz;
import com.garralin.zbph.biz.domain.zgck.ZgckXmxx;
import com.garralin.zbph.biz.dto.zbsync.BcgddlmxSyncParam;
import com.garralin.zbph.biz.dto.zbsync.ZbczmxSyncParam;
import com.garralin.zbph.biz.service.base.BaseTaskExecuteService;
import com.garralin.zbph.biz.service.zbsync.ZbsyncService;
import com.garralin.zbph.biz.service.zbtj.hz.ZbhzService;
import com.garralin.zbph.biz.service.zgck.ZgckXmxxService;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class ZbsyncServiceImpl implements ZbsyncService, BaseTaskExecuteService {
    private static final Logger log = LoggerFactory.getLogger(ZbsyncServiceImpl.class);

    @Autowired
    private ZBKOperateDetailRepository zbkOperateDetailRepository;
    @Autowired
    private ZgckXmxxService zgckXmxxService;

    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    ZBKRkmxQdlRepository zbkRkmxQdlRepository;
    @Autowired
    ZbhzService zbhzService;

    @Override
    public String getHzcklshBjByHzrklsh(String hzrklsh) {
        log.info("getHzcklshBjByHzrklsh获取划转入库部流水号：" + hzrklsh);
        String hzcklshBj = "";
        List<Zbhz> zbhzList = zbhzService.findByHzrklsh(hzrklsh);
        log.info("getHzcklshBjByHzrklsh获取划转入库zbhzList："+zbhzList.toString());
        // Only the first transfer and its first outgoing detail are used. If either lookup finds
        // nothing, the method returns an empty string.
        if(zbhzList.size() > 0){
            Zbhz zbhz = zbhzList.get(0);
            // The outgoing side of the transfer is found through hzcklsh, and its lsh_2 is the
            // value returned.
            List<ZBKOperateDetail> hzckCzmxs = zbkOperateDetailRepository.findByLsh(zbhz.getHzcklsh());
            log.info("getHzcklshBjByHzrklsh获取划转入库hzckCzmxs："+hzckCzmxs.toString());
            if(hzckCzmxs.size()>0){
                ZBKOperateDetail hzckCzmx = hzckCzmxs.get(0);
                hzcklshBj = hzckCzmx.getLsh_2();
            }
        }
        log.info("getHzcklshBjByHzrklsh获取划转入库hzcklshBj："+hzcklshBj);
        return hzcklshBj;
    }

    @Override
    public void setZbgxForJczbkSync(List<ZBKOperateDetail> sucessSyncCzmxs) {
        //执行5.2.6. 建设项目挂钩补充耕地指标信息（占补关系）挂钩定时任务。。。。
        log.info("同步指标-执行5.2.6. 建设项目挂钩补充耕地指标信息（占补关系）挂钩定时任务。。。。");
        // Failures are logged and swallowed so the caller's sync goes on. Projects handled before
        // the failure keep their results.
        try {
            // Only JSXMGGCK outgoing records take part in hooking. An empty batch returns before
            // any project lookup.
            List<ZBKOperateDetail> jgczmxs = sucessSyncCzmxs.stream().filter(czmx -> EnumZBKOutputType.JSXMGGCK.toValue().equals(czmx.getCzlx())).collect(Collectors.toList());
            if(CollectionUtils.isEmpty(jgczmxs)){
                log.info("同步指标-没有可执行挂钩同步的任务。。。。");
                return;
            }
            // Duplicate lsh values are dropped before joining. For example, A, A, B gives the
            // filter Q_f_cksid_S_IN=A,B.
            List<String> cklshs = jgczmxs.stream().map(ZBKOperateDetail::getLsh).distinct().collect(Collectors.toList());
            String cklsh = String.join(",", cklshs);
            String filterStr = "Q_f_cksid_S_IN="+cklsh;
            List<ZgckXmxx> zgckXmxxes =
                    zgckXmxxService.findByFilter(filterStr);
            for (ZgckXmxx zgckXmxx : zgckXmxxes) {
                JSONObject result = syncZbgx(zgckXmxx.getXmid());
                log.info(zgckXmxx.getXmmc() + "同步指标-挂钩补充耕地指标信息（占补关系）挂钩结果：{}", result);
            }
        } catch (Exception e) {
            log.error("同步指标-执行5.2.6. 建设项目挂钩补充耕地指标信息（占补关系）挂钩定时任务失败：{}", e);
            e.printStackTrace();
        }
    }

    @Override
    public void setCxggZbgxForJczbkSync(List<ZBKOperateDetail> sucessSyncCzmxs) {
        log.info("同步指标-执行5.2.7. 建设项目挂钩补充耕地指标信息（占补关系）解挂定时任务,sucessSyncCzmxs:"+ JSON.toJSONString(sucessSyncCzmxs));
        try {
            // Unhooking starts from incoming FNJSZYGDJGRK records. Their gllsh is matched against
            // lsh_2 of earlier outgoing records, and the lsh of those records is then used as the
            // project cksid.
            List<ZBKOperateDetail> jgczmxs = sucessSyncCzmxs.stream().filter(czmx -> EnumZBKInputType.FNJSZYGDJGRK.toValue().equals(czmx.getCzlx())).collect(Collectors.toList());
            log.info("同步指标-执行5.2.7.解挂定时任务,jgczmxs:"+ JSON.toJSONString(jgczmxs));
            if(CollectionUtils.isEmpty(jgczmxs)){
                log.info("同步指标-没有可执行解挂同步的任务。。。。");
                return;
            }
            List<String> gllshs = jgczmxs.stream().map(ZBKOperateDetail::getGllsh).distinct().collect(Collectors.toList());
            log.info("同步指标-执行5.2.7.解挂定时任务,gllshs:"+ JSON.toJSONString(gllshs));
            List<ZBKOperateDetail> ckMxdatas = zbkOperateDetailRepository.findByLsh_2In(gllshs);
            log.info("同步指标-执行5.2.7.解挂定时任务,ckMxdatas:"+ JSON.toJSONString(ckMxdatas));
            List<String> cksids = ckMxdatas.stream().map(ZBKOperateDetail::getLsh).distinct().collect(Collectors.toList());
            log.info("同步指标-执行5.2.7.解挂定时任务,cksids:"+ JSON.toJSONString(cksids));
            String cksidsStr = String.join(",", cksids);
            String filterStr = "Q_f_cksid_S_IN="+cksidsStr;
            log.info("同步指标-执行5.2.7.解挂定时任务,filterStr:"+ JSON.toJSONString(filterStr));
            List<ZgckXmxx> zgckXmxxes =
                    zgckXmxxService.findByFilter(filterStr);
            log.info("同步指标-执行5.2.7.解挂定时任务,zgckXmxxes:"+ JSON.toJSONString(zgckXmxxes));
            for (ZgckXmxx zgckXmxx : zgckXmxxes) {
                JSONObject result = cxggZbgx(zgckXmxx.getXmid());
                log.info(zgckXmxx.getXmmc() + "同步指标-挂钩补充耕地指标信息（占补关系）解挂结果：{}", result);
            }
        } catch (Exception e) {
            log.error("同步指标-执行5.2.7. 建设项目挂钩补充耕地指标信息（占补关系）解挂定时任务。。。。失败：{}", e);
            e.printStackTrace();
        }
    }

    //部接口同步-同步指标-补充耕地地类明细获取
    protected void setBcgddlmx(ZBKOperateDetail czmx,Date now ,List<QdlxxSyncDetail> qdlxxSyncDetails,ZbczmxSyncParam mxparam) {
        try {
            // Only ZBBBRK records whose zblx maps through getBjZblx to XFSRKBCGDZB get land-class
            // details. For all other records mxparam is left untouched.
            if (EnumZBKInputType.ZBBBRK.toValue().equals(czmx.getCzlx())) {
                if(EnumZBKType.XFSRKBCGDZB.toValue().equals(getBjZblx(czmx.getZblx()))) {
                    List<BcgddlmxSyncParam> qdlData = new ArrayList<>();
                    String sid = czmx.getLsh();
                    // Stored land-class rows take priority. Plot overlay analysis runs only when
                    // none are stored for this lsh.
                    List<ZBKRkmxQdl> zbkQdlList = zbkRkmxQdlRepository.findListByLsh(sid);
                    if (zbkQdlList.size() > 0) {
                        for (ZBKRkmxQdl rkmxQdl : zbkQdlList) {
                            BcgddlmxSyncParam qdl = new BcgddlmxSyncParam();
                            qdl.setZbxzqdm(czmx.getZbxzqdm());
                            qdl.setCzxzqdm(czmx.getCzxzqdm());
                            qdl.setQdldm(rkmxQdl.getQdlbm());
                            qdl.setQdlmc(rkmxQdl.getQdlmc());
                            qdl.setRkzbgm(rkmxQdl.getRkzbgm());
                            qdlData.add(qdl);

                            QdlxxSyncDetail qdlxxSyncDetail = new QdlxxSyncDetail();
                            BeanUtil.copyProperties(qdl, qdlxxSyncDetail);
                            // Each detail row gets a new UUID and is traced back to its operation
                            // through lsh, czlx and zblx. All rows of one run share the same
                            // exchange time.
                            qdlxxSyncDetail.setId(UUID.randomUUID().toString());
                            qdlxxSyncDetail.setLsh(czmx.getLsh());
                            qdlxxSyncDetail.setCzlx(czmx.getCzlx());
                            qdlxxSyncDetail.setRkzblx(czmx.getZblx());
                            qdlxxSyncDetail.setSjjhsj(now);
                            qdlxxSyncDetails.add(qdlxxSyncDetail);
                        }
                    } else {
                        //没有已存的地类明细时，按地块叠加分析获取
                        //查询该sid的地块列表
                        String getDkListSql = "select rkmx.f_id,rkmx.f_dkid,rkmx.f_gdmj,st_astext(rkdk.f_shape) as wkt,rkmx.f_sid,rkmx.f_zblx,EXTRACT(YEAR FROM rkmx.f_xmjgysrq) AS year " +
                                "from tb_zbph_zbk_rkmx  rkmx  join tb_zbph_zbk_rkdk rkdk on rkmx.f_czlx='1101' and (rkmx.f_zblx='01' or rkmx.f_zblx='05') and rkmx.f_sid=?" + " and rkmx.f_dkid = rkdk.f_dkid";
                        // Fetches this sid's plots with czlx 1101 and zblx 01 or 05, along with
                        // area, WKT geometry and the year of the acceptance date.
                        List<Map<String, Object>> dkList = jdbcTemplate.queryForList(getDkListSql, sid);
                        if (dkList.size() > 0) {
                            List<ZBKRkmxQdl> yzfxQdlList = getZbkQdlFromYzfx(sid, dkList);
                            if (yzfxQdlList.size() > 0) {
                                for (ZBKRkmxQdl rkmxQdl : yzfxQdlList) {
                                    BcgddlmxSyncParam qdl = new BcgddlmxSyncParam();
                                    qdl.setZbxzqdm(czmx.getZbxzqdm());
                                    qdl.setCzxzqdm(czmx.getCzxzqdm());
                                    qdl.setQdldm(rkmxQdl.getQdlbm());
                                    qdl.setQdlmc(rkmxQdl.getQdlmc());
                                    qdl.setRkzbgm(rkmxQdl.getRkzbgm());
                                    qdlData.add(qdl);

                                    QdlxxSyncDetail qdlxxSyncDetail = new QdlxxSyncDetail();
                                    BeanUtil.copyProperties(qdl, qdlxxSyncDetail);
                                    qdlxxSyncDetail.setId(UUID.randomUUID().toString());
                                    qdlxxSyncDetail.setLsh(czmx.getLsh());
                                    qdlxxSyncDetail.setCzlx(czmx.getCzlx());
                                    qdlxxSyncDetail.setRkzblx(czmx.getZblx());
                                    qdlxxSyncDetail.setSjjhsj(now);
                                    qdlxxSyncDetails.add(qdlxxSyncDetail);
                                }
                            }
                        }
                    }
                    // Set even when both sources give nothing, so the record then carries an empty
                    // land-class list.
                    mxparam.setQdlData(qdlData);
                }
            }
        }catch (Exception e){
            log.error("部接口同步-同步指标-补充耕地地类明细获取失败",e);
        }
    }

    //部接口同步-同步指标-补充耕地确认单号获取
    protected void setBcgdqrdh(ZBKOperateDetail czmx,ZbczmxSyncParam mxparam) {
        try {
            // Only hook (JSXMGGCK) and unhook (FNJSZYGDJGRK) records carry a supplementary
            // farmland confirmation number.
            if (EnumZBKOutputType.JSXMGGCK.toValue().equals(czmx.getCzlx()) || EnumZBKInputType.FNJSZYGDJGRK.toValue().equals(czmx.getCzlx())) {
                if (EnumZBKOutputType.JSXMGGCK.toValue().equals(czmx.getCzlx())) {
                    //挂钩获取确认单编号
                    List<ZgckXmxx> zgckXmxxes = zgckXmxxService.findByFilter("Q_f_cksid_S_EQ=" + czmx.getLsh());
                    ZgckXmxx zgckXmxx = zgckXmxxes.get(0);
                    // Removes every occurrence of the BCGDXXQRD marker, not only a leading one.
                    // For example, with marker M, M0001 becomes 0001.
                    mxparam.setBcgdqrdbh(zgckXmxx.getBcgdxxqrdh().replace(EnumLshType.BCGDXXQRD.toValue(), ""));
                } else {
                    //解挂获取确认单编号
                    if(StringUtils.isBlank(czmx.getGllsh())){
                        //解挂获取确认单编号
                        if(mxparam.getZblx().equalsIgnoreCase(EnumZBKType.YCBKJZZB.toValue()) &&czmx.getCzlx().equalsIgnoreCase(EnumZBKInputType.FNJSZYGDJGRK.toValue())){
                            String rksid =  czmx.getLsh();
                            String bcgdqrdhSql = "select f_bcgdxxqrdh from tb_zbph_zbk_jzxmrk where f_id in (select f_xmid from tb_zbph_zbk_jzxmrkmx where f_rklsh=?)";
                            List<Map<String, Object>> bcgdqrdhList = jdbcTemplate.queryForList(bcgdqrdhSql, rksid);
                            if (bcgdqrdhList.size() > 0) {
                                Map<String, Object> bcgdqrdObj = bcgdqrdhList.get(0);
                                mxparam.setBcgdqrdbh(bcgdqrdObj.get("f_bcgdxxqrdh").toString());
                                mxparam.setGllsh(bcgdqrdObj.get("f_bcgdxxqrdh").toString());
                            }
                        }
                    }else {
                        // With gllsh this follows the same chain as unhooking: outgoing record by
                        // lsh_2, then its lsh as cksid, then the project's number with the marker
                        // stripped.
                        List<ZBKOperateDetail> ckMxDatas = zbkOperateDetailRepository.findByLsh_2(czmx.getGllsh());
                        String cklsh = ckMxDatas.get(0).getLsh();
                        List<ZgckXmxx> xmxxes = zgckXmxxService.findByFilter("Q_f_cksid_S_EQ="+cklsh);
                        ZgckXmxx xmxx = xmxxes.get(0);
                        mxparam.setBcgdqrdbh(xmxx.getBcgdxxqrdh().replace(EnumLshType.BCGDXXQRD.toValue(),""));
                    }
                }
            }
        }catch (Exception e){
            log.error("部接口同步-同步指标-补充耕地确认单号获取失败",e);
        }
    }
}
