/*
 * Calls the ledger service and handlers directly as beans of the started program, not through
 * HTTP. Every test first enters two plots for its own region code with inputTwoPlots: 10 ha (4 of
 * them paddy, capacity 1000) and 6 ha (no paddy, capacity 500). It then moves stock with transfer,
 * lock, unlock, output or revert, and reads the results from the statistic view through view or
 * from the plot view. Giving each test its own region code keeps one test's stock out of another's
 * balances. One operator user, built in setup, is passed to every handler call.
 */
package com.garralin.zbph.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garralin.zbph.biz.domain.zbkmanager.ZBKInputDetail;
import com.garralin.zbph.biz.domain.zbtj.Zbhz;
import com.garralin.zbph.biz.dto.zbjy.ZbjyIndicatorParam;
import com.garralin.zbph.biz.dto.zbkmanager.ZBKInputDTO;
import com.garralin.zbph.biz.dto.zbkmanager.ZBKOutputDTO;
import com.garralin.zbph.biz.service.zbkhandler.ZbkTradeHandler;
import com.garralin.zbph.biz.service.zbkhandler.ZbkTransferHandler;
import com.garralin.zbph.biz.service.zbkmanager.ZBKManagerService;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Ledger core: the handlers the business services call, on the real ledger tables, with the
 * balances read back from the statistic view v_zbph_zbk_zbtj_xzq.
 */
class ZbkLedgerTest {
    private static ZBKManagerService ledger;
    private static SysUser user;

    @BeforeAll
    static void start() throws Exception {
        WebProgram.start();
        // Taken once from the running program after start; the handlers are fetched the same way
        // where they are used.
        ledger = ZbkTestSupport.bean(ZBKManagerService.class);
        // A SysUser built in memory with the city region 320100, passed as the operator on every
        // lock, unlock, transfer and revert.
        user = new SysUser();
        user.setId("u1");
        user.setUsername("admin");
        user.setAlisname("管理员");
        user.setXzqdm("320100");
        user.setFullXzqmc("江苏省南京市");
    }

    /** Enters two plots for the county and returns their zbids. */
    private static List<String> inputTwoPlots(String xzqdm) {
        // Both plots go into one input call and so share one batch number; their ids are then
        // looked up by that number and the plot number.
        String lsh = ledger.input(Arrays.asList(plot(xzqdm, "A", "0101", 10, 4, 1000, new Date(1000)),
                plot(xzqdm, "B", "0103", 6, 0, 500, new Date(2000))));
        return Arrays.asList(id(lsh, "A"), id(lsh, "B"));
    }

    /**
     * Uses operation type 1101 and the same region as both indicator region and operating region;
     * only plot number, land class, areas, capacity and date differ between plots.
     */
    private static ZBKInputDTO plot(String xzqdm, String dkbh, String dlbm, double gdmj, double stmj, double cnzb, Date date) {
        ZBKInputDetail d = new ZBKInputDetail();
        d.setZbxzqdm(xzqdm);
        d.setZbxzqmc("区" + xzqdm);
        d.setCzxzqdm(xzqdm);
        d.setCzlx("1101");
        // Type 01 matches the zblx='01' filter in view, so these plots are what the balances
        // count.
        d.setZblx("01");
        d.setXmbh("XM-" + xzqdm);
        d.setXmmc("项目" + xzqdm);
        d.setDkbh(dkbh);
        d.setDlbm(dlbm);
        d.setGdmj(gdmj);
        d.setStmj(stmj);
        d.setCnzb(cnzb);
        d.setDate(date);
        ZBKInputDTO dto = new ZBKInputDTO();
        dto.setZbkInputDetail(d);
        return dto;
    }

    private static String id(String lsh, String dkbh) {
        return ZbkTestSupport.db("select f_id from tb_zbph_zbk_rkmx where f_sid=? and f_dkbh=?", lsh, dkbh);
    }

    /** Balance of a county from the statistic view: column one of rkgd, ckgd, sdgd, sygd, sycn … */
    private static double view(String xzqdm, String column) throws Exception {
        // The column name is concatenated into the SQL, so only fixed column names from these
        // tests belong here; the region is a bound parameter.
        return ZbkTestSupport.number("select " + column + " from v_zbph_zbk_zbtj_xzq where zbxzqdm=? and zblx='01'", xzqdm);
    }

    /**
     * An output of the given area drawn from one plot, with operation type 2900 and the given
     * operating region.
     */
    private static ZBKOutputDTO out(String zbid, String czxzqdm, double gdmj) {
        ZBKOutputDTO dto = new ZBKOutputDTO();
        dto.setZbid(zbid);
        dto.setGdmj(gdmj);
        dto.setCzlx("2900");
        dto.setCzxzqdm(czxzqdm);
        return dto;
    }

    @Test
    void inputTransferLockUnlockRevert() throws Exception {
        inputTwoPlots("320102");
        // 10 + 6 = 16 entered, and all of it is still remaining.
        assertEquals(16, view("320102", "rkgd"));
        assertEquals(16, view("320102", "sygd"));
        // Capacity 1000 + 500 = 1500.
        assertEquals(1500, view("320102", "sycn"));

        // Transfers 3 from 320102 to 320104: the sender keeps 16 - 3 = 13 and records 3 out, and
        // the receiver has 3 available.
        Zbhz zbhz = transfer("320102", "320104", 3);
        assertEquals(13, view("320102", "sygd"));
        assertEquals(3, view("320102", "ckgd"));
        assertEquals(3, view("320104", "sygd"));
        // the dry-land draw takes plot B (land class 0103) first
        assertEquals(3, ZbkTestSupport.number("select f_gdmj_yy from v_zbph_zbk_dkmx where f_dkbh='B' and f_zbxzqdm='320102'"));
        // The transfer writes a 2201 operation row of 3 under the outgoing batch number that the
        // handler set on zbhz.
        assertEquals(3, ZbkTestSupport.number("select f_gdmj from tb_zbph_zbk_czmx where f_sid=? and f_czlx='2201'", zbhz.getHzcklsh()));

        ZbkTradeHandler trade = ZbkTestSupport.bean(ZbkTradeHandler.class);
        ZbjyIndicatorParam param = new ZbjyIndicatorParam();
        param.setXzqdm("320102");
        param.setZblx("01");
        param.setZbgm(2.0);
        param.setLscn(600.0);
        // Locking 2 ha and 600 of capacity moves them into the locked columns, so the remaining
        // area drops from 13 to 11.
        trade.lockIndicators(param, user);
        assertEquals(2, view("320102", "sdgd"));
        assertEquals(11, view("320102", "sygd"));
        assertEquals(600, view("320102", "sdcn"));
        // Unlocking with the same param puts everything back: locked 0, remaining 13 and capacity
        // 1500.
        trade.unlockIndicators(param, user);
        assertEquals(0, view("320102", "sdgd"));
        assertEquals(13, view("320102", "sygd"));
        assertEquals(1500, view("320102", "sycn"));

        // Revert clears the receiver's 3 and restores the sender's 16, while ckgd still reads 3
        // afterwards.
        revert(zbhz);
        assertEquals(0, view("320104", "sygd"));
        assertEquals(16, view("320102", "sygd"));
        assertEquals(3, view("320102", "ckgd"));
    }

    private static Zbhz transfer(String from, String to, double zbgm) {
        Zbhz zbhz = new Zbhz();
        zbhz.setZblx("01");
        zbhz.setHcXzqdm(from);
        zbhz.setHrXzqdm(to);
        zbhz.setHrXzqmc("区" + to);
        zbhz.setZbgm(zbgm);
        // The handler fills the outgoing batch number into zbhz, which is why the tests keep zbhz
        // and later pass it to revert.
        ZbkTestSupport.bean(ZbkTransferHandler.class).transfer(zbhz, user);
        return zbhz;
    }

    /** The business services revert inside their transaction. */
    private static void revert(Zbhz zbhz) {
        // Runs revert in its own transaction, and an exception thrown inside reaches the caller
        // through executeWithoutResult.
        new TransactionTemplate(ZbkTestSupport.bean(PlatformTransactionManager.class))
                .executeWithoutResult(s -> ZbkTestSupport.bean(ZbkTransferHandler.class).revert(zbhz, user));
    }

    @Test
    void revertOfATransferWhoseIndicatorsWereUsedIsRefused() throws Exception {
        inputTwoPlots("320115");
        Zbhz zbhz = transfer("320115", "320116", 2);
        // Expects exactly one ledger row for 320116, the stock it received from the transfer.
        String received = ZbkTestSupport.db("select f_id from tb_zbph_zbk_rkmx where f_zbxzqdm='320116'");
        // Uses 1 of the 2 received, which is what makes the revert below refused.
        ledger.output(Collections.singletonList(out(received, "320116", 1)));
        RuntimeException e = assertThrows(RuntimeException.class, () -> revert(zbhz));
        assertEquals("指标已被使用，无法撤销！", e.getMessage());
        // Nothing moved: the sender keeps 16 - 2 = 14 and the receiver 2 - 1 = 1.
        assertEquals(14, view("320115", "sygd"));
        assertEquals(1, view("320116", "sygd"));
    }

    @Test
    void lockBeyondTheCountysStockIsRefused() throws Exception {
        inputTwoPlots("320117");
        ZbjyIndicatorParam param = new ZbjyIndicatorParam();
        param.setXzqdm("320117");
        param.setZblx("01");
        // 17 exceeds the 16 entered; against the 12 that is not paddy, the shortage is 17 - 12 = 5
        // of farmland and none of paddy.
        param.setZbgm(17.0);
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> ZbkTestSupport.bean(ZbkTradeHandler.class).lockIndicators(param, user));
        // 17 ha with no paddy is drawn from the 12 ha that is not paddy
        assertTrue(e.getMessage().startsWith("指标库剩余指标不足，耕地缺5.0000公顷，水田缺0.0000公顷"), e.getMessage());
        // The refused lock leaves nothing locked.
        assertEquals(0, view("320117", "sdgd"));
    }

    @Test
    void outputLargerThanStockIsRefused() {
        // Plot A holds 10 ha, so an output of 10.5 overdraws it.
        String a = inputTwoPlots("320111").get(0);
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> ledger.output(Collections.singletonList(out(a, "320111", 10.5))));
        // The message carries the plot id between 【 and 】.
        assertEquals(String.format("id为【%s】耕地库存不足,无法出库,请核查！", a), e.getMessage());
    }

    @Test
    void secondOutputOnALockedPlotIsRefused() throws Exception {
        String a = inputTwoPlots("320113").get(0);
        // drawn signals that the first output has run inside its still-open transaction; release
        // lets that transaction finish.
        CountDownLatch drawn = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        TransactionTemplate tx = new TransactionTemplate(ZbkTestSupport.bean(PlatformTransactionManager.class));
        // The first output runs on another thread inside a transaction that stays open until
        // release, so whatever it holds on the plot is still held when the second output starts.
        CompletableFuture<String> first = CompletableFuture.supplyAsync(() -> tx.execute(s -> {
            String lsh = ledger.output(Collections.singletonList(out(a, "320113", 1)));
            drawn.countDown();
            try {
                release.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return lsh;
        }));
        // Waits until the first output has been made but not yet committed.
        drawn.await(30, TimeUnit.SECONDS);
        // another operating region, so only the plot's lock is shared
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> ledger.output(Collections.singletonList(out(a, "320114", 1))));
        // The second output on the same plot fails at once with the busy message instead of
        // waiting for the first.
        assertEquals("正在处理中，请勿重复提交！", e.getMessage());
        release.countDown();
        // Lets the first transaction finish; after that the same output goes through.
        first.get(30, TimeUnit.SECONDS);
        ledger.output(Collections.singletonList(out(a, "320114", 1)));
        // 10 - 1 - 1 = 8 remains on plot A after both outputs.
        assertEquals(8, ZbkTestSupport.number("select f_gdmj_sy from v_zbph_zbk_dkmx where f_id=?", a));
    }
}
