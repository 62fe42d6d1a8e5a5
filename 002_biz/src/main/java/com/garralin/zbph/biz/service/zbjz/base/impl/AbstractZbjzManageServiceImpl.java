/*
 * Records a direct input of three amounts (zbgm, stgm, lscn) against one project record. doInput
 * checks the amounts against what is still open, passes a single input record to
 * zbkManagerService.input, appends a detail row of the subclass's MX type, adds the amounts to the
 * running totals, sets the state, and saves the DTO. doInputAll works out the remaining amounts
 * and hands them to doInput, and the shorter overloads pass null hooks. The hooks run in a fixed
 * order: beforeConsumer before the input call, operateDetailCustomizer inside it, and
 * afterConsumer after the totals change but before saving. Subclasses supply the operation code
 * through getCzlx and the MX type through their generic superclass.
 */
package com.garralin.zbph.biz.service.zbjz.base.impl;

import com.garralin.zbph.biz.constant.zbjz.EnumZbjdrkState;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKInputMethod;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKType;
import com.garralin.zbph.biz.domain.zbjz.BaseZbjzMx;
import com.garralin.zbph.biz.domain.zbjz.BaseZbjzProjectXmxx;
import com.garralin.zbph.biz.domain.zbjz.BaseZbjzXmxx;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKInputDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKOperateDetail;
import com.garralin.zbph.biz.dto.zbjz.BaseZbjzDTO;
import com.garralin.zbph.biz.dto.zbkmanager.ZBKInputDTO;
import com.garralin.zbph.biz.service.base.AbstractXmxxService;
import com.garralin.zbph.biz.service.base.impl.AbstractXmxxManagerServiceImpl;
import com.garralin.zbph.biz.service.zbjz.base.AbstractZbjzManageService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKManagerService;
import com.garralin.zbph.sys.domain.SysUser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * 指标库管理通用业务基类（直接入库）。
 *
 * <p>职责：</p>
 * <ol>
 *   <li>入库：doInput / doInputAll</li>
 *   <li>通过泛型 MX 构建明细；调用方保存由基类完成</li>
 * </ol>
 *
 * @param <DTO> DTO 类型
 * @param <X>   项目实体类型
 * @param <MX>  明细实体类型
 * @param <S>   Service 类型
 * @note base class for direct-input manage service
 */
public abstract class AbstractZbjzManageServiceImpl<DTO extends BaseZbjzDTO<X, MX>, X extends BaseZbjzXmxx, MX extends BaseZbjzMx, S extends AbstractXmxxService<X>>
        extends AbstractXmxxManagerServiceImpl<DTO, X, S>
        implements AbstractZbjzManageService<DTO, X, MX, S> {

    private static final Logger log = LoggerFactory.getLogger(AbstractZbjzManageServiceImpl.class);
    /**
     * Field-injected and used only by doInput to record the input and obtain its serial number.
     */
    @Autowired
    protected ZBKManagerService zbkManagerService;

    protected AbstractZbjzManageServiceImpl(S service) {
        super(service);
    }

    /** 操作类型 code（由子类提供）。
     * @note operation type code. */
    protected abstract String getCzlx();

    // 跳过名称含 "$" 的代理类，取泛型父类的第三个类型参数（MX）
    private Class<MX> resolveMxClass() {
        // getClass may return a generated subclass whose name contains "$", and such a class has
        // no type arguments of its own, so the loop climbs to the first class without "$".
        Class<?> clazz = getClass();
        while (clazz.getName().contains("$")) {
            clazz = clazz.getSuperclass();
        }
        // Climbs until a superclass is declared with type arguments, as in FooService extends
        // AbstractZbjzManageServiceImpl<FooDTO, FooX, FooMx, FooS>.
        Type superType = clazz.getGenericSuperclass();
        while (!(superType instanceof ParameterizedType)) {
            clazz = clazz.getSuperclass();
            superType = clazz.getGenericSuperclass();
        }
        // Index 2 is read from the first parameterized superclass that is found, which gives FooMx
        // in the example above.
        return (Class<MX>) ((ParameterizedType) superType).getActualTypeArguments()[2];
    }

    // ======================== 入库 ========================

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String doInputAll(String id, SysUser user,
                              Consumer<X> beforeConsumer, BiConsumer<X, String> afterConsumer,
                              BiConsumer<X, List<ZBKOperateDetail>> operateDetailCustomizer) {
        // Does the same not-found and completed checks as doInput, so the error comes before the
        // remaining amounts are computed.
        DTO dto = detailByXmid(id);
        if (dto == null) {
            throw new RuntimeException("未找到数据");
        }
        X xmxx = dto.getXmxx();
        if (EnumZbjdrkState.COMPLETED.toValue().equals(xmxx.getRkstate())) {
            throw new RuntimeException("该记录已完成入库，无法继续操作");
        }
        // For example, zbgm 10 with yjdzbgm 4 leaves 6. If the totals already exceed the target,
        // the remainder is negative and doInput rejects it as a negative amount.
        double remainZbgm = xmxx.getZbgm() - xmxx.getYjdzbgm();
        double remainStgm = xmxx.getStgm() - xmxx.getYjdstgm();
        double remainLscn = xmxx.getLscn() - xmxx.getYjdlscn();
        return doInput(id, remainZbgm, remainStgm, remainLscn, user,
                beforeConsumer, afterConsumer, operateDetailCustomizer);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String doInput(String id, double zbgm, double stgm, double lscn, SysUser user) {
        // Null hooks are skipped inside doInput, so this is a plain input.
        return doInput(id, zbgm, stgm, lscn, user, null, null, null);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String doInput(String id, double zbgm, double stgm, double lscn, SysUser user, Consumer<X> beforeConsumer, BiConsumer<X, String> afterConsumer,
                          BiConsumer<X, List<ZBKOperateDetail>> operateDetailCustomizer) {

        // The negated form also rejects NaN, because NaN >= 0 is false. Zero is allowed.
        if (!(zbgm >= 0) || !(stgm >= 0) || !(lscn >= 0)) {
            throw new RuntimeException("入库规模不能为负数或非数值");
        }

        DTO dto = detailByXmid(id);
        if (dto == null) {
            throw new RuntimeException("未找到数据");
        }
        X xmxx = dto.getXmxx();
        if (EnumZbjdrkState.COMPLETED.toValue().equals(xmxx.getRkstate())) {
            throw new RuntimeException("该记录已完成入库，无法继续操作");
        }

        double remainZbgm = xmxx.getZbgm() - xmxx.getYjdzbgm();
        double remainStgm = xmxx.getStgm() - xmxx.getYjdstgm();
        double remainLscn = xmxx.getLscn() - xmxx.getYjdlscn();
        // Asking for exactly the remainder passes. Asking for remainder 6 with zbgm 6.5 throws and
        // names the remainder.
        if (remainZbgm < zbgm) {
            throw new RuntimeException("超出剩余可入库量，剩余指标规模：" + remainZbgm + " 公顷");
        }
        if (remainStgm < stgm) {
            throw new RuntimeException("超出剩余可入库量，剩余水田规模：" + remainStgm + " 公顷");
        }
        if (remainLscn < lscn) {
            throw new RuntimeException("超出剩余可入库量，剩余粮食产能：" + remainLscn + " 公斤");
        }

        // Runs only after every check has passed. Changes it makes to xmxx are saved later with
        // the DTO.
        if(beforeConsumer != null){
            beforeConsumer.accept(xmxx);
        }

        // The customizer is wrapped so that a null hook does nothing. The returned lsh ties the
        // detail row and the project to this input.
        String lsh = zbkManagerService.input(buildInputDTOs(xmxx, zbgm, stgm, lscn, user), zbkOperateDetails -> {
            if (operateDetailCustomizer == null) {
                return;
            }
            operateDetailCustomizer.accept(xmxx, zbkOperateDetails);
        });

        MX mx = buildMxDetail(id, zbgm, stgm, lscn, lsh, user);
        List<MX> mxDetails = dto.getMxDetails();
        // Creates the list when it is null so that saveOrUpdate stores the new row.
        if (mxDetails == null) {
            mxDetails = new ArrayList<>();
            dto.setMxDetails(mxDetails);
        }
        mxDetails.add(mx);

        // Totals are updated only after the input call has returned a serial number.
        xmxx.setYjdzbgm(xmxx.getYjdzbgm() + zbgm);
        xmxx.setYjdstgm(xmxx.getYjdstgm() + stgm);
        xmxx.setYjdlscn(xmxx.getYjdlscn() + lscn);
        xmxx.setRklsh(lsh);
        xmxx.setRkdate(new Date());
        // COMPLETED needs all three totals to reach their targets. For example, zbgm 10/10 with
        // stgm 3/5 gives PARTIAL.
        if (xmxx.getYjdzbgm() >= xmxx.getZbgm()
                && xmxx.getYjdstgm() >= xmxx.getStgm()
                && xmxx.getYjdlscn() >= xmxx.getLscn()) {
            xmxx.setRkstate(EnumZbjdrkState.COMPLETED.toValue());
        } else {
            xmxx.setRkstate(EnumZbjdrkState.PARTIAL.toValue());
        }

        // Sees the updated totals, state and lsh. Anything it changes is still saved by the next
        // call.
        if(afterConsumer != null){
            afterConsumer.accept(xmxx, lsh);
        }

        // Saves the project and its detail rows together. Runs inside a method marked rollbackFor
        // Exception, so a failure here rolls back this transaction's work.
        saveOrUpdate(dto, user);

        log.info("入库成功，ID: {}, 行政区: {}, 规模: {}/{}/{}, 流水号: {}",
                id, xmxx.getZBXzqmc(), zbgm, stgm, lscn, lsh);
        return lsh;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String doInputAll(String id, SysUser user) {
        return doInputAll(id, user, null, null, null);
    }

    /**
     * Builds a one-element list with the input amounts, regions, type codes and user.
     */
    private List<ZBKInputDTO> buildInputDTOs(X xmxx, double zbgm, double stgm, double lscn, SysUser user) {
        ZBKInputDetail detail = new ZBKInputDetail();
        detail.setId(UUID.randomUUID().toString());
        detail.setZbxzqdm(xmxx.getZBXzqdm());
        detail.setZbxzqmc(xmxx.getZBXzqmc());
        detail.setCzxzqdm(user.getXzqdm());
        detail.setCzxzqmc(user.getFullXzqmc());
        // The dk region is the project's own region, the same as zbxzq.
        detail.setDkxzqdm(xmxx.getZBXzqdm());
        detail.setDkxzqmc(xmxx.getZBXzqmc());
        detail.setRklx(EnumZBKInputMethod.BJZZBRK.toValue());
        detail.setZblx(EnumZBKType.YCBKJZZB.toValue());
        detail.setCzlx(getCzlx());
        detail.setGdmj(zbgm);
        detail.setStmj(stgm);
        detail.setCnzb(lscn);

        // Project-type entities supply their own number and name. Any other entity gets a label
        // built from its region name and code, used for both fields.
        if(xmxx instanceof BaseZbjzProjectXmxx){
            BaseZbjzProjectXmxx projectXmxx = (BaseZbjzProjectXmxx) xmxx;
            detail.setXmbh(projectXmxx.getXmbh());
            detail.setXmmc(projectXmxx.getXmmc());
        } else {
            String label = "部结转指标入库" + xmxx.getZBXzqmc() + "(" + xmxx.getZBXzqdm() + ")";
            detail.setXmbh(label);
            detail.setXmmc(label);
        }
        detail.setDate(new Date());
        detail.setOperDate(new Date());
        detail.setUserid(user.getId());
        detail.setUsername(user.getAlisname());

        ZBKInputDTO inputDTO = new ZBKInputDTO();
        inputDTO.setZbkInputDetail(detail);
        // No spatial detail is attached to a direct input.
        inputDTO.setZbkSpatialDetail(null);

        List<ZBKInputDTO> list = new ArrayList<>();
        list.add(inputDTO);
        return list;
    }

    private MX buildMxDetail(String id, double zbgm, double stgm, double lscn,
                             String lsh, SysUser user) {
        try {
            // MX needs a no-argument constructor. Any failure to create it, including an access
            // failure, is wrapped in the RuntimeException below.
            MX mx = resolveMxClass().getDeclaredConstructor().newInstance();
            mx.setXmid(id);
            mx.setZbgm(zbgm);
            mx.setStgm(stgm);
            mx.setLscn(lscn);
            mx.setRklsh(lsh);
            mx.setRkdate(new Date());
            mx.setUserid(user.getId());
            mx.setUsername(user.getAlisname());
            return mx;
        } catch (Exception e) {
            throw new RuntimeException("构建明细记录失败", e);
        }
    }

}
