/*
 * Manages the review and unhook flow for Zbghckjg records. `audit` allows one review per record
 * and saves it. If the decision is a rejection of an already registered record, it calls `unhook`.
 * `unhook` hands the base `doInputAll` three pieces: `beforeInput` as a guard, a callback that
 * sets `jgzt` to `HOOKED`, and a callback that writes summary text onto each operator record.
 * `getCzlx` binds this service to one input type.
 */
package com.garralin.zbph.biz.service.zbjz.ghckjg.impl;

import com.garralin.zbph.biz.constant.zbjz.EnumZbghckjgHxzt;
import com.garralin.zbph.biz.constant.zbjz.EnumZbghckjgJgzt;
import com.garralin.zbph.biz.constant.zbjz.EnumZbghckjgShzt;
import com.garralin.zbph.biz.constant.zbjz.EnumZbghckjgXmzt;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKInputType;
import com.garralin.zbph.biz.domain.zbjz.Zbghckjg;
import com.garralin.zbph.biz.domain.zbjz.ZbghckjgMx;
import com.garralin.zbph.biz.dto.zbjz.ZbghckjgDTO;
import com.garralin.zbph.biz.service.zbjz.base.impl.AbstractZbjzManageServiceImpl;
import com.garralin.zbph.biz.service.zbjz.ghckjg.ZbghckjgManageService;
import com.garralin.zbph.biz.service.zbjz.ghckjg.ZbghckjgService;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.Date;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 项目管理服务实现
 */
@Service
public class ZbghckjgManageServiceImpl extends AbstractZbjzManageServiceImpl<ZbghckjgDTO, Zbghckjg, ZbghckjgMx, ZbghckjgService> implements ZbghckjgManageService {

    /**
     * The service is passed to the base class, which uses it for loading and saving.
     */
    public ZbghckjgManageServiceImpl(ZbghckjgService service) {
        super(service);
    }



    @Override
    protected String getCzlx() {
        // Overrides the base hook so that this service works with the FNJSZYGDJGRK input type.
        return EnumZBKInputType.FNJSZYGDJGRK.toValue();
    }


    /**
     * 解挂前的处理
     *
     * @param xmxx
     */
    private void beforeInput(Zbghckjg xmxx) {
        // 条件2: 项目进展阶段必须是 已备案 或者 审核状态 = 审核通过
        boolean satisfyCondition2 = EnumZbghckjgXmzt.YIBAAN.toValue().equals(xmxx.getXmztSys()) ||
                EnumZbghckjgShzt.APPROVED.toValue().equals(xmxx.getShzt());

        // Either condition is enough: a registered record with an empty `shzt` passes, and so does
        // an approved record that is not registered.
        if (!satisfyCondition2) {
            throw new RuntimeException("项目状态不满足解挂条件：需已备案或审核通过");
        }

        // 其他检查
        if (EnumZbghckjgJgzt.HOOKED.toValue().equals(xmxx.getJgzt())) {
            // Because `unhook` sets `jgzt` to `HOOKED`, a second call on the same record fails
            // here instead of repeating the input.
            throw new RuntimeException("该项目已解挂，不能重复入库");
        }
        if (EnumZbghckjgHxzt.YIHEXIAO.toValue().equals(xmxx.getHxzt())) {
            // A written-off record is refused even when the state checks above pass.
            throw new RuntimeException("该项目已核销，不能执行解挂入库");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void audit(String id, String shzt, String shyj, SysUser user) {
        // A null result means no record exists for this id.
        ZbghckjgDTO dto = detailByXmid(id);
        if (dto == null) {
            throw new RuntimeException("项目不存在，ID: " + id);
        }

        Zbghckjg xmxx = dto.getXmxx();

        // 判断审核状态是否为空
        if (xmxx.getShzt() != null && !xmxx.getShzt().isEmpty()) {
            // Any non-empty `shzt` blocks the review, so each record can be reviewed only once.
            throw new RuntimeException("该项目审核状态不为空，不能重复审核");
        }

        // 设置审核信息
        xmxx.setShzt(shzt);
        xmxx.setShyj(shyj);
        // Only the alias is stored as the reviewer, with no fallback to the username.
        xmxx.setShry(user.getAlisname());
        xmxx.setShsj(new Date());
        // 保存审核信息
        saveOrUpdate(dto, user);

        // 如果审核被拒绝且项目已备案，执行解挂
        if (EnumZbghckjgShzt.REJECTED.toValue().equals(shzt)
                && EnumZbghckjgXmzt.YIBAAN.toValue().equals(xmxx.getXmztSys())) {
            // This runs after the review is saved. As a self-call it joins `audit`'s transaction,
            // so if `beforeInput` throws, the saved review is rolled back too.
            unhook(id, user);
        }
    }

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public void unhook(String lsh,SysUser user) {
        // `beforeInput` runs first as the guard; the record callback then sets `jgzt`, and the
        // operator callback builds the summaries.
        doInputAll(lsh, user, this::beforeInput, (xmxx,zbkxmxx)->{
            xmxx.setJgzt(EnumZbghckjgJgzt.HOOKED.toValue());
        }, (zbkXmxx,zbkOperators)->{
            zbkOperators.forEach(f->{
                // `zy` and `zy_2` get identical text made from the record's `bcgdqrxxbh` and
                // `xmmc`.
                f.setZy(String.format("补充耕地确认信息编号：%s，建设项目名称：%s", zbkXmxx.getBcgdqrxxbh(), zbkXmxx.getXmmc()));
                f.setZy_2(String.format("补充耕地确认信息编号：%s，建设项目名称：%s", zbkXmxx.getBcgdqrxxbh(), zbkXmxx.getXmmc()));
            });
        });
    }
}
