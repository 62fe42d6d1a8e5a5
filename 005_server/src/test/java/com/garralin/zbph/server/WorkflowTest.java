/*
 * Walks a 核减 record through the ZBHJ workflow over HTTP as four logged-in users. save creates the
 * record and op drives it. After each step assertState reads the state from both the business row
 * and its process instance, and list reads a user's to-do or done page. The expected states trace
 * the model: p0 at the clerk, p2 at the county reviewer, p21 after a refusal, p3 at the city, p51
 * when finished and p09 when stopped. Each test saves a record of its own.
 */
package com.garralin.zbph.server;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Workflow of a process record (核减, group ZBHJ): the seeded model moves it from the county clerk (xjjb)
 * to the county reviewer (xjsh) and the city (sjsh); the city step's listener demands an audit file.
 * A user whose role the step lacks can neither pass nor force-pass it.
 */
class WorkflowTest {

    /**
     * Base path of the endpoints; op and list append the action name to it.
     */
    private static final String HJ = "/zbph/zbtj/zbhj";
    private static String clerk;
    private static String reviewer;
    private static String otherCounty;
    /**
     * Tokens for the four roles, set once in start; city holds admin's default token.
     */
    private static String city;

    @BeforeAll
    static void start() throws Exception {
        WebProgram.start();
        clerk = SysTestSupport.token("xuanwu", "xuanwu123");
        reviewer = SysTestSupport.token("xuanwush", "xuanwush123");
        otherCounty = SysTestSupport.token("jiangning", "jiangning123");
        city = SysTestSupport.token();
    }

    @Test
    void recordMovesThroughTheStepsOfItsModel() throws Exception {
        String xmid = save();
        assertState(xmid, "p0");
        // At p0 only the clerk's role may act: the reviewer's pass and the other county's
        // force-pass both fail with 无权.
        assertFailure(op(reviewer, "pass", xmid, null), "无权");
        assertFailure(op(otherCounty, "forcePass", xmid, null), "无权");
        ok(op(clerk, "pass", xmid, null));
        assertState(xmid, "p2");
        // revert takes a passed record back from p2 to p0.
        ok(op(clerk, "revert", xmid, null));
        assertState(xmid, "p0");
        ok(op(clerk, "pass", xmid, null));
        // A refusal at p2 lands in p21 and puts the record back on the clerk's to-do list.
        ok(op(reviewer, "refuse", xmid, null));
        assertState(xmid, "p21");
        assertTrue(list(clerk, "undo", false).contains(xmid), "back on the clerk's to-do list");
        ok(op(clerk, "pass", xmid, null));
        assertTrue(list(reviewer, "undo", false).contains(xmid), "on the county reviewer's to-do list");
        ok(op(reviewer, "pass", xmid, null));
        assertTrue(list(reviewer, "done", false).contains(xmid), "on the county reviewer's done list");
        assertState(xmid, "p3");
        // queryChildXzq=true asks for child regions too, as the city's list must show the county's
        // record.
        assertTrue(list(city, "undo", true).contains(xmid), "on the city's to-do list");
        assertTrue(list(clerk, "done", false).contains(xmid), "on the clerk's done list");

        // The city step's listener refuses a pass without an audit file and leaves the state at
        // p3; with a file name the record finishes at p51.
        assertFailure(op(city, "pass", xmid, null), "请上传审核附件");
        assertState(xmid, "p3");
        ok(op(city, "pass", xmid, "审核意见.pdf"));
        assertState(xmid, "p51");
        assertFalse(list(city, "undo", true).contains(xmid), "finished, off the city's to-do list");
        assertTrue(list(city, "done", true).contains(xmid), "finished, on the city's done list");
        // curProcessStep must agree with the stored state.
        assertEquals("p51", WorkflowTestSupport.getJson(HJ + "/curProcessStep.json?xmid=" + xmid, city)
                .getJSONObject("data").getString("processState"));
    }

    @Test
    void onlyAStoppedRecordResets() throws Exception {
        String xmid = save();
        // reset is refused before stop. After stop (p09), pass is refused with 流程已终止, and reset
        // brings the record back to p0.
        assertFailure(op(clerk, "reset", xmid, null), "不能重置");
        ok(op(clerk, "stop", xmid, null));
        assertState(xmid, "p09");
        assertFailure(op(clerk, "pass", xmid, null), "流程已终止");
        ok(op(clerk, "reset", xmid, null));
        assertState(xmid, "p0");
    }

    /**
     * Creates an empty 核减 record as the clerk; the new id comes back in message, not data.
     */
    private static String save() throws Exception {
        Map<String, Object> xmxx = new LinkedHashMap<>();
        xmxx.put("f_xmmc", "核减流程测试");
        xmxx.put("f_processgroup", "ZBHJ");
        JSONObject r = WorkflowTestSupport.postJson(HJ + "/saveOrUpdate.do", clerk, Map.of("xmxx", xmxx, "hjmx", List.of()));
        ok(r);
        return r.getString("message");
    }

    /**
     * The action name doubles as the comment; a checkFile adds its name and a path under /check/,
     * which the city step needs.
     */
    private static JSONObject op(String token, String op, String xmid, String checkFile) throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("ids", xmid);
        form.put("comment", op);
        if (checkFile != null) {
            form.put("checkFileName", checkFile);
            form.put("checkFilePath", "/check/" + checkFile);
        }
        return com.alibaba.fastjson.JSON.parseObject(SysTestSupport.postForm(HJ + "/" + op + ".do", token, form).body());
    }

    /**
     * Returns the page rows as JSON text, so callers test membership by searching that text for
     * the id; rows=100 keeps the test records on one page.
     */
    private static String list(String token, String state, boolean children) throws Exception {
        JSONObject page = WorkflowTestSupport.getJson(HJ + "/listPageByProcessState.json?group=ZBHJ&processState=" + state
                + "&queryChildXzq=" + children + "&rows=100", token);
        ok(page);
        return page.getJSONArray("rows").toJSONString();
    }

    /**
     * The business row and the process instance joined through f_processid must hold the same
     * state, so a step that updates only one of them fails here.
     */
    private static void assertState(String xmid, String state) throws Exception {
        assertEquals(state, WorkflowTestSupport.value("select f_processstate from tb_zbph_zbtj_zbhj where f_id = ?", xmid));
        assertEquals(state, WorkflowTestSupport.value("select i.f_processstate from tb_zbph_process_instance i"
                + " join tb_zbph_zbtj_zbhj h on h.f_processid = i.f_id where h.f_id = ?", xmid));
    }

    private static void ok(JSONObject r) {
        assertEquals("SUCCESS", r.getString("status"), r.toJSONString());
    }

    /**
     * The message only needs to contain the fragment.
     */
    private static void assertFailure(JSONObject r, String message) {
        assertEquals("FAILURE", r.getString("status"), r.toJSONString());
        assertTrue(r.getString("message").contains(message), r.getString("message"));
    }
}
