package com.garralin.zbph.biz.service.zbsync.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.zbph.biz.constant.base.EnumLshType;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKInputMethod;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKInputType;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKType;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKInputDetail;
import com.garralin.zbph.biz.domain.zbsync.JzzbbZshSync;
import com.garralin.zbph.biz.dto.zbkmanager.ZBKInputDTO;
import com.garralin.zbph.biz.service.base.BaseLshService;
import com.garralin.zbph.biz.service.base.BaseTaskExecuteService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKManagerService;
import com.garralin.zbph.biz.service.zbsync.ZbsyncService;
import com.garralin.zbph.sys.domain.Region;
import com.garralin.zbph.sys.service.RegionService;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ZbsyncServiceImpl implements ZbsyncService, BaseTaskExecuteService {

    private static final Logger log = LoggerFactory.getLogger(ZbsyncServiceImpl.class);

    @Autowired
    private ZBKManagerService zbkManagerService;

    @Autowired
    private BaseLshService baseSidService;

    @Autowired
    private RegionService regionService;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * 将基期指标导入到指标库中
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void inputBjZbk() {
        //按行政区查询最新时点的指标
        String queryJzzbSql = "select base.* from tb_zbph_sync_jzzb base inner join (select f_xzqdm, max(f_jzsd) as f_jzsd from tb_zbph_sync_jzzb group by f_xzqdm) as t on base.f_xzqdm = t.f_xzqdm and base.f_jzsd = t.f_jzsd";
        List<Map<String, Object>> latestZBKData = jdbcTemplate.queryForList(queryJzzbSql);

        for (Map<String, Object> zbkBaseDetail : latestZBKData) {
            String xzqdmOld = zbkBaseDetail.get("f_xzqdm").toString();
            String xzqdm = getJzzbxzqdm(xzqdmOld);
            if(!xzqdmOld.equalsIgnoreCase(xzqdm))
            {
                log.info("inputBjZbk,xzqdmOld:{},xzqdm:{}", xzqdmOld, xzqdm);
            }
            // Stays empty when the region lookup finds no region for the code.
            String xzqmc = "";
            Region xianRegion = regionService.queryRegionByCode(xzqdm, null);
            if (Objects.nonNull(xianRegion)) {
                xzqmc = xianRegion.getName();
            }

            List<ZBKInputDTO> inputDTOS = new ArrayList<>();
            ZBKInputDetail zbkInputDetail = new ZBKInputDetail();
            zbkInputDetail.setId(UUID.randomUUID().toString());
            zbkInputDetail.setZbxzqdm(xzqdm);
            zbkInputDetail.setZbxzqmc(xzqmc);
            zbkInputDetail.setCzxzqdm(xzqdm);
            zbkInputDetail.setCzxzqmc(xzqmc);
            // Cnzb and gddb start at zero here. Each copy below sets its own cnzb.
            zbkInputDetail.setCnzb(0d);
            zbkInputDetail.setGddb(0d);
            zbkInputDetail.setCzlx(EnumZBKInputType.ZBBBRK.toValue());
            // One serial number is drawn per region. The copies made below share it because
            // copyProperties carries it over.
            zbkInputDetail.setXmbh(baseSidService.generateLsh(xzqdm, EnumLshType.BCGDYS_Q));
            zbkInputDetail.setXmmc("部结转指标入库");
            zbkInputDetail.setDkbh("");
            zbkInputDetail.setDkmc("");
            zbkInputDetail.setDkxzqdm(xzqdm);
            zbkInputDetail.setDkxzqmc(xzqmc);
            zbkInputDetail.setUserid("");
            zbkInputDetail.setUsername("");
            zbkInputDetail.setRklx(EnumZBKInputMethod.BJZZBRK.toValue());
            //ycbk指标，负值按0入库
            double ycbkslzb = Double.parseDouble(zbkBaseDetail.get("f_ycbkslzb").toString());
            double ycbkstzb = Double.parseDouble(zbkBaseDetail.get("f_ycbkstzb").toString());
            double ycbklscn = Double.parseDouble(zbkBaseDetail.get("f_ycbklscn").toString());
            // The ycbk detail is always added, even when all values are zero. So the list is never
            // empty when the check below runs.
            ZBKInputDetail ycbkInputDetail = new ZBKInputDetail();
            BeanUtil.copyProperties(zbkInputDetail, ycbkInputDetail);
            // Negative values are entered as 0. For example, slzb -3.5 and stzb 2 give gdmj 0 and
            // stmj 2.
            ycbkInputDetail.setGdmj(ycbkslzb < 0 ? 0 : ycbkslzb);
            ycbkInputDetail.setStmj(ycbkstzb < 0 ? 0: ycbkstzb);
            ycbkInputDetail.setCnzb(ycbklscn < 0 ? 0 : ycbklscn);
            ycbkInputDetail.setZblx(EnumZBKType.YCBKJZZB.toValue());
            ZBKInputDTO inputDTOJz = new ZBKInputDTO();
            inputDTOJz.setZbkInputDetail(ycbkInputDetail);
            inputDTOS.add(inputDTOJz);

            //ygjtc指标，数量与水田均不大于0时不入库
            double ygjtcslzb = Double.parseDouble(zbkBaseDetail.get("f_ygjtcslzb").toString());
            double ygjtcstzb = Double.parseDouble(zbkBaseDetail.get("f_ygjtcstzb").toString());
            double ygjtclscn = Double.parseDouble(zbkBaseDetail.get("f_ygjtclscn").toString());
            // Same as "slzb > 0 or stzb > 0", except that a NaN value also passes. A positive lscn
            // alone does not get the row entered.
            if(!(ygjtcslzb <= 0) || !(ygjtcstzb <= 0)) {
                ZBKInputDetail ygjtcInputDetail = new ZBKInputDetail();
                BeanUtil.copyProperties(zbkInputDetail, ygjtcInputDetail);
                ygjtcInputDetail.setGdmj(ygjtcslzb < 0 ? 0 : ygjtcslzb);
                ygjtcInputDetail.setStmj(ygjtcstzb < 0 ? 0: ygjtcstzb);
                ygjtcInputDetail.setCnzb(ygjtclscn < 0 ? 0 : ygjtclscn);
                ygjtcInputDetail.setZblx(EnumZBKType.YGJTCZB.toValue());
                ZBKInputDTO inputDTO = new ZBKInputDTO();
                inputDTO.setZbkInputDetail(ygjtcInputDetail);
                inputDTOS.add(inputDTO);
            }

            //cn指标，数量与水田均不大于0时不入库
            double cnslzb = Double.parseDouble(zbkBaseDetail.get("f_cnslzb").toString());
            double cnstzb = Double.parseDouble(zbkBaseDetail.get("f_cnstzb").toString());
            double cnlscn = Double.parseDouble(zbkBaseDetail.get("f_cnlscn").toString());
            if(!(cnslzb <= 0) || !(cnstzb <= 0)) {
                ZBKInputDetail cnInputDetail = new ZBKInputDetail();
                BeanUtil.copyProperties(zbkInputDetail, cnInputDetail);
                cnInputDetail.setGdmj(cnslzb < 0 ? 0 : cnslzb);
                cnInputDetail.setStmj(cnstzb < 0 ? 0: cnstzb);
                cnInputDetail.setCnzb(cnlscn < 0 ? 0 : cnlscn);
                cnInputDetail.setZblx(EnumZBKType.CNZB.toValue());
                ZBKInputDTO inputDTO = new ZBKInputDTO();
                inputDTO.setZbkInputDetail(cnInputDetail);
                inputDTOS.add(inputDTO);
            }

            if(inputDTOS.size() > 0) {
                zbkManagerService.input(inputDTOS);
            }
        }
    }

    /**
     * @Description：同步基期指标（折算后）
     * @return：同步接口返回结果
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public JSONObject syncJzzbbZsh() {
        // Stays an empty object if an exception occurs before the remote call returns.
        JSONObject result = new JSONObject();

        try {
            //按行政区查询最新时点的指标
            String queryJzzbSql = "select base.* from tb_zbph_sync_jzzb base inner join (select f_xzqdm, max(f_jzsd) as f_jzsd from tb_zbph_sync_jzzb group by f_xzqdm) as t on base.f_xzqdm = t.f_xzqdm and base.f_jzsd = t.f_jzsd";
            List<Map<String, Object>> latestZBKData = jdbcTemplate.queryForList(queryJzzbSql);
            List<JzzbbZshSync> zshList = new ArrayList<JzzbbZshSync>();
            // Overwritten by each row's parsed time point, so after the loop it holds the last
            // row's time. Every summary below gets that one value. With no rows it stays the
            // current time.
            Date o = new Date();
            for (Map<String, Object> zbkBaseDetail : latestZBKData) {
                JzzbbZshSync jzzbbZshSync = new JzzbbZshSync();
                String xzqdmOld = zbkBaseDetail.get("f_xzqdm").toString();
                String xzqdm = getJzzbxzqdm(xzqdmOld);
                if(!xzqdmOld.equalsIgnoreCase(xzqdm))
                {
                    log.info("inputBjZbk,xzqdmOld:{},xzqdm:{}", xzqdmOld, xzqdm);
                }

                String xzqmc = regionService.getFullXzqmc(xzqdm);

                jzzbbZshSync.setXzqdm(xzqdm);
                jzzbbZshSync.setXzqmc(xzqmc);
                jzzbbZshSync.setSfyzs("是");
                String jzsdOld = zbkBaseDetail.get("f_jzsd").toString();
                // Keeps the first 19 characters, the length of "yyyy-MM-dd HH:mm:ss", so any
                // fractional seconds in the stored time are dropped before parsing. A value
                // shorter than 19 characters throws, and the catch below ends the whole sync.
                String jzsd = jzsdOld.substring(0,19);
                o= (cn.hutool.core.date.DateUtil.parse(jzsd));
                //ycbk指标，负值记入qz对应字段
                double ycbkslzb = Double.parseDouble(zbkBaseDetail.get("f_ycbkslzb").toString());
                double ycbkstzb = Double.parseDouble(zbkBaseDetail.get("f_ycbkstzb").toString());
                double ycbklscn = Double.parseDouble(zbkBaseDetail.get("f_ycbklscn").toString());
                // Each ycbk value goes into either the ycbk field or the matching qz field, chosen
                // by its sign.
                if(ycbkslzb < 0){
                    jzzbbZshSync.setQzslzb(ycbkslzb);
                }else {
                    jzzbbZshSync.setYcbkslzb(ycbkslzb);
                }
                if(ycbkstzb < 0){
                    jzzbbZshSync.setQzstzb(ycbkstzb);
                }else {
                    jzzbbZshSync.setYcbkstzb(ycbkstzb);
                }
                if(ycbklscn < 0){
                    jzzbbZshSync.setQzlscn(ycbklscn);
                }else {
                    jzzbbZshSync.setYcbklscn(ycbklscn);
                }


                //ygjtc指标
                double ygjtcslzb = Double.parseDouble(zbkBaseDetail.get("f_ygjtcslzb").toString());
                double ygjtcstzb = Double.parseDouble(zbkBaseDetail.get("f_ygjtcstzb").toString());
                double ygjtclscn = Double.parseDouble(zbkBaseDetail.get("f_ygjtclscn").toString());
                jzzbbZshSync.setYgjtcslzb(ygjtcslzb);
                jzzbbZshSync.setYgjtcstzb(ygjtcstzb);
                jzzbbZshSync.setYgjtclscn(ygjtclscn);

                //cn指标
                double cnslzb = Double.parseDouble(zbkBaseDetail.get("f_cnslzb").toString());
                double cnstzb = Double.parseDouble(zbkBaseDetail.get("f_cnstzb").toString());
                double cnlscn = Double.parseDouble(zbkBaseDetail.get("f_cnlscn").toString());
                jzzbbZshSync.setCnslzb(cnslzb);
                jzzbbZshSync.setCnstzb(cnstzb);
                jzzbbZshSync.setCnlscn(cnlscn);

                //jzsdj指标
                double jzsdjslzb = Double.parseDouble(zbkBaseDetail.get("f_jzsdjslzb").toString());
                double jzsdjstzb = Double.parseDouble(zbkBaseDetail.get("f_jzsdjstzb").toString());
                double jzsdjlscn = Double.parseDouble(zbkBaseDetail.get("f_jzsdjlscn").toString());
                jzzbbZshSync.setJzsdjslzb(jzsdjslzb);
                jzzbbZshSync.setJzsdjstzb(jzsdjstzb);
                jzzbbZshSync.setJzsdjlscn(jzsdjlscn);

                //qz指标
                double qzslzb = Double.parseDouble(zbkBaseDetail.get("f_qzslzb").toString());
                double qzstzb = Double.parseDouble(zbkBaseDetail.get("f_qzstzb").toString());
                double qzlscn = Double.parseDouble(zbkBaseDetail.get("f_qzlscn").toString());
                jzzbbZshSync.setQzslzb(qzslzb);
                jzzbbZshSync.setQzstzb(qzstzb);
                jzzbbZshSync.setQzlscn(qzlscn);
                zshList.add(jzzbbZshSync);
            }

            //按行政区代码汇总
            List<JzzbbZshSync> children = new ArrayList<JzzbbZshSync>();
            // Rows are merged per code after getJzzbxzqdm has mapped them. Two source codes that
            // map to one code are summed into one entry. Rows tied at the latest time point for
            // one code are also summed.
            Map<String,List<JzzbbZshSync>> zshMap = zshList.stream().collect(Collectors.groupingBy(JzzbbZshSync::getXzqdm));
            for(Map.Entry<String,List<JzzbbZshSync>> entry : zshMap.entrySet()){
                JzzbbZshSync zsh = new JzzbbZshSync();
                zsh.setXzqdm(entry.getKey());
                // The name is taken from the first row in the group. Rows merged from different
                // source codes keep only that one name.
                zsh.setXzqmc(entry.getValue().get(0).getXzqmc());
                zsh.setJzsd(o);
                zsh.setSfyzs("是");
                List<JzzbbZshSync> sameXzqdmList = entry.getValue();
                if(sameXzqdmList.size() > 0){
                    for(JzzbbZshSync oneJzzb : sameXzqdmList){
                        zsh.setYcbkslzb(zsh.getYcbkslzb() + oneJzzb.getYcbkslzb());
                        zsh.setYcbkstzb(zsh.getYcbkstzb() + oneJzzb.getYcbkstzb());
                        zsh.setYcbklscn(zsh.getYcbklscn() + oneJzzb.getYcbklscn());
                        zsh.setQzslzb(zsh.getQzslzb() + oneJzzb.getQzslzb());
                        zsh.setQzstzb(zsh.getQzstzb() + oneJzzb.getQzstzb());
                        zsh.setQzlscn(zsh.getQzlscn() + oneJzzb.getQzlscn());
                        zsh.setYgjtcslzb(zsh.getYgjtcslzb() + oneJzzb.getYgjtcslzb());
                        zsh.setYgjtcstzb(zsh.getYgjtcstzb() + oneJzzb.getYgjtcstzb());
                        zsh.setYgjtclscn(zsh.getYgjtclscn() + oneJzzb.getYgjtclscn());
                        zsh.setCnslzb(zsh.getCnslzb() + oneJzzb.getCnslzb());
                        zsh.setCnstzb(zsh.getCnstzb() + oneJzzb.getCnstzb());
                        zsh.setCnlscn(zsh.getCnlscn() + oneJzzb.getCnlscn());
                        zsh.setJzsdjslzb(zsh.getJzsdjslzb() + oneJzzb.getJzsdjslzb());
                        zsh.setJzsdjstzb(zsh.getJzsdjstzb() + oneJzzb.getJzsdjstzb());
                        zsh.setJzsdjlscn(zsh.getJzsdjlscn() + oneJzzb.getJzsdjlscn());
                    }
                }
                children.add(zsh);
            }

            log.info(":5.2.13. 折算后指标计算参数：" + JSONObject.toJSON(children));
            // The list is serialized and then parsed back to get the JSONArray that
            // createHttpForArray takes.
            String paramStr = JSON.toJSONString(children);
            JSONArray paramJson = JSONArray.parseArray(paramStr);
            result = createHttpForArray(paramJson, "/index/syncJzzbbZsh");
            log.info("5.2.13. 折算后指标计算结果：{}", result);
            // getInteger gives an Integer that is unboxed here. A reply without "code" throws, and
            // the catch below handles it.
            if(result.getInteger("code") == 10000){
                log.info("5.2.13. 折算后指标计算结果成功：{}", result);
            }
        } catch (Exception e) {
            log.error("5.2.13. 折算后指标计算异常：{}", e.getMessage());
            e.printStackTrace();
        }
        return result;
    }
}
