package com.garralin.zbph.biz.service.zbkmanager.impl;

import cn.hutool.core.bean.BeanUtil;

import com.garralin.zbph.biz.domain.zbkmanager.ZBKOutputDetailGC;
import com.garralin.zbph.biz.service.zbkmanager.ZBKOutputDetailGCService;
import com.garralin.zbph.sys.support.SpringContextUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Picks the lock rows to release for a partial unlock: the lock rows of one region, indicator type
 * and operation type (optionally of one batch lsh), oldest first, until the requested amounts are
 * covered. A row released whole is returned as it is; of a row released in part, the stored row
 * keeps the rest and a new, unsaved row with its own id carries the released part, so callers can
 * release, delete or re-save the returned rows alike.
 */
public final class ZBKUnlockUtil {
    private static final double EPS = 1e-6;

    private ZBKUnlockUtil() {
    }

    public static List<ZBKOutputDetailGC> partialUnlock(String xzqdm, String zblx, String czlx,
                                                        double gdmj, double stmj, double cnzb) {
        return partialUnlock(xzqdm, zblx, czlx, null, gdmj, stmj, cnzb);
    }

    public static List<ZBKOutputDetailGC> partialUnlock(String xzqdm, String zblx, String czlx, String lsh,
                                                        double gdmj, double stmj, double cnzb) {
        ZBKOutputDetailGCService service = SpringContextUtil.getBean(ZBKOutputDetailGCService.class);
        List<ZBKOutputDetailGC> locks = service.findListByCzlx(czlx, zblx, xzqdm).stream()
                .filter(f -> lsh == null || lsh.equals(f.getSid()))
                .sorted(Comparator.comparing(ZBKOutputDetailGC::getDate, Comparator.nullsFirst(Comparator.<Date>naturalOrder())))
                .collect(Collectors.toList());
        // paddy is part of farmland: stmj comes from the rows' paddy, the rest of gdmj from their farmland that is not paddy
        double[] rest = {Math.max(gdmj - Math.max(stmj, 0), 0), Math.max(stmj, 0), Math.max(cnzb, 0)};
        List<ZBKOutputDetailGC> released = new ArrayList<>();
        for (ZBKOutputDetailGC lock : locks) {
            if (rest[0] <= EPS && rest[1] <= EPS && rest[2] <= EPS) {
                break;
            }
            double st = Math.min(rest[1], lock.getStmj());
            double fd = Math.max(Math.min(rest[0], lock.getGdmj() - lock.getStmj()), 0);
            double cn = Math.min(rest[2], lock.getCnzb());
            double gd = fd + st;
            if (gd <= EPS && cn <= EPS) {
                continue;
            }
            rest[0] -= fd;
            rest[1] -= st;
            rest[2] -= cn;
            if (lock.getGdmj() - gd <= EPS && lock.getStmj() - st <= EPS && lock.getCnzb() - cn <= EPS) {
                released.add(lock);
                continue;
            }
            ZBKOutputDetailGC part = new ZBKOutputDetailGC();
            BeanUtil.copyProperties(lock, part);
            part.setId(UUID.randomUUID().toString());
            part.setGdmj(gd);
            part.setStmj(st);
            part.setCnzb(cn);
            lock.setGdmj(lock.getGdmj() - gd);
            lock.setStmj(lock.getStmj() - st);
            lock.setCnzb(lock.getCnzb() - cn);
            service.saveOrUpdate(lock);
            released.add(part);
        }
        if (rest[0] > EPS || rest[1] > EPS || rest[2] > EPS) {
            throw new RuntimeException(String.format("锁定指标不足，耕地缺%.4f公顷，水田缺%.4f公顷，产能缺%.4f公斤，无法解锁，请核查！",
                    rest[0] + rest[1], rest[1], rest[2]));
        }
        return released;
    }
}
