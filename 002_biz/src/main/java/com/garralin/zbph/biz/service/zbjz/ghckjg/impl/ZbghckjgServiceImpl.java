/*
 * Imports Zbghckjg rows from an uploaded spreadsheet through the base `doImportExcel`, with a row
 * processor that checks each row in turn. A row fails on a blank location or a location outside
 * the user's district. It also fails on a blank project number, or one that already exists in
 * storage or earlier in the same file. Passing rows have their registration and write-off text
 * mapped to "1"/"0" codes. Each failure records a message and the row entity. The processor
 * returns null when every row passes.
 */
package com.garralin.zbph.biz.service.zbjz.ghckjg.impl;

import com.garralin.zbph.biz.domain.base.EntityCheckResult;
import com.garralin.zbph.biz.domain.base.ImportOptions;
import com.garralin.zbph.biz.domain.base.ImportResult;
import com.garralin.zbph.biz.domain.base.ImportRowContext;
import com.garralin.zbph.biz.domain.zbjz.Zbghckjg;
import com.garralin.zbph.biz.service.base.impl.AbstractXmxxServiceImpl;
import com.garralin.zbph.biz.service.zbjz.ghckjg.ZbghckjgService;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * 实体服务实现
 */
@Service
public class ZbghckjgServiceImpl extends AbstractXmxxServiceImpl<Zbghckjg> implements ZbghckjgService {
    /**
     * Supplies the entity's table name to the generic base service.
     */
    @Override
    public String getTableName(){
        return Zbghckjg.getTableName();
    }

    @Override
    public ImportResult<Zbghckjg> importExcel(MultipartFile file, final SysUser sysUser) {
        // 夹带上行政区代码
        return doImportExcel(file, sysUser, ImportOptions.<Zbghckjg>builder().rowProcessor(rows -> {
                    // Holds at most one failure per row, because every failed check moves on to
                    // the next row.
                    List<EntityCheckResult<Zbghckjg>> checkResults = new ArrayList<>();
                    // Records the numbers accepted so far in this file, for catching duplicates
                    // within the file.
                    Set<String> importedXmbh = new HashSet<>();
                    for (ImportRowContext<Zbghckjg> ctx : rows) {
                        Zbghckjg entity = ctx.getEntity();
                        SysUser user = ctx.getSysUser();
                        // "项目所在地"要求必填
                        String xmszd = entity.getXmszd();
                        // A blank location fails first, so the district check below never sees an
                        // empty value.
                        if(StringUtils.isBlank(xmszd)){
                            checkResults.add(fail("项目所在地不能为空", entity));
                            continue;
                        }

                        // Trailing zeros are dropped only in pairs: "440000000000" gives "44", and
                        // "441000000000" gives "4410", because nine trailing zeros leave one
                        // behind.
                        String prefix = getXzqdmPrefix(user.getXzqdm());

                        // A user without `xzqdm` gets a null prefix, so every row they import
                        // fails here.
                        if (StringUtils.isBlank(prefix) || !xmszd.startsWith(prefix)) {
                            // 项目所在地必须在用户所属行政区内
                            checkResults.add(fail("项目所在地 [" + xmszd + "] 不在当前用户所属政区范围内",entity));
                            continue;
                        }

                        // "项目编号"要求必填
                        String xmbh = entity.getXmbh();
                        if (StringUtils.isBlank(xmbh)) {
                            checkResults.add(fail("项目编号不能为空", entity));
                            continue;
                        }

                        // 已存在的清单进行重新导入时，提示“项目编号已存在，不能重复导入”
                        Zbghckjg existing = this.findOne("Q_f_xmbh_S_EQ=" + xmbh);
                        if (existing != null) {
                            checkResults.add(fail("项目编号 [" + xmbh + "] 已存在，不能重复导入", entity));
                            continue;
                        }
                        // `Set.add` returns false on a repeat. If rows A and B share one number, A
                        // passes and B fails.
                        if (!importedXmbh.add(xmbh)) {
                            checkResults.add(fail("项目编号 [" + xmbh + "] 在导入文件中重复，不能重复导入", entity));
                            continue;
                        }

                        // 项目进展阶段：是否已备案  备案:1 非备案:0
                        entity.setXmztSys("备案".equals(entity.getXmzt()) ? "1" : "0");

                        // 是否已核销
                        String hxzt = entity.getHxzt();
                        // Values other than "是" or "否" are left unchanged.
                        if("是".equals(hxzt)){
                            entity.setHxzt("1");
                        }
                        else if("否".equals(hxzt)){
                            entity.setHxzt("0");
                        }
                    }
                    // Null, rather than an empty list, signals that the whole file passed.
                    return checkResults.isEmpty() ? null : checkResults;
                }).build()
        );
    }


    /**
     * 从用户 xzqdm 中提取非零前缀
     * 例如: "440100000000" -> "4401"
     * @param xzqdm
     * @return
     */
    private String getXzqdmPrefix(String xzqdm) {
        if (StringUtils.isBlank(xzqdm)) {
            return null;
        }
        // 去掉末尾的连续"00"段，判断前缀
        return xzqdm.replaceAll("(00)+$", "");
    }

    /**
     * Builds a failure that carries only the message, with no row data attached.
     */
    private EntityCheckResult<Zbghckjg> fail(String msg) {
        EntityCheckResult<Zbghckjg> result = new EntityCheckResult<>();
        result.setValid(false);
        result.setMsg(msg);
        return result;
    }

    private EntityCheckResult<Zbghckjg> fail(String msg,Zbghckjg entity) {
        EntityCheckResult<Zbghckjg> result = new EntityCheckResult<>();
        result.setValid(false);
        // The message is followed by the row's name, location and confirmation number, so the row
        // can be found in the file.
        result.setMsg(msg+"，行数据："+buildEntityDesc(entity));
        // 保存原始实体
        result.setData(entity);
        return result;
    }

    /**
     * 构建 Excel 数据的描述（拼接部分字段）
     *
     * @param entity 实体
     * @return 描述
     */
    private String buildEntityDesc(Zbghckjg entity) {
        // A null entity adds nothing. Null fields inside a non-null entity appear as "null"
        // through `String.format`.
        if (entity == null) {
            return "";
        }
        return String.format("项目名称=%s，项目所在地=%s，补充耕地确认单号=%s",
                entity.getXmmc(),
                entity.getXmszd(),
                entity.getBcgdqrxxbh());
    }

}
