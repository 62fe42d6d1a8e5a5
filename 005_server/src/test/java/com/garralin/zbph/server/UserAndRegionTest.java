/*
 * Checks the user endpoints, whose data comes from the UIS host that WebProgram starts on port
 * 18010. Also checks the region lookups of RegionService and RegionServiceUtil, called in process
 * through the Spring context of the started server. Only the user test needs a token; the region
 * test first adds rows straight to the database.
 */
package com.garralin.zbph.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.zbph.sys.service.RegionService;
import com.garralin.zbph.sys.support.RegionServiceUtil;
import com.garralin.zbph.sys.support.SpringContextUtil;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 2 and 3: user lookups through UIS, region lookups from the shipped region rows. */
class UserAndRegionTest {

    @BeforeAll
    static void start() throws Exception {
        WebProgram.start();
    }

    @Test
    void userInfoAndUserByIdComeFromUis() throws Exception {
        // The default token belongs to admin, whose region the answer names as 南京市.
        String token = SysTestSupport.token();
        // The token is sent both as a query parameter and, through SysTestSupport.get, as a
        // header.
        JSONObject me = JSON.parseObject(SysTestSupport.get("/user/userInfo.action?token=" + token, token).body());
        assertEquals("admin", me.getString("username"));
        assertEquals("南京市", me.getString("regionName"));
        // Roles come as a JSON array; the test needs one entry with rolename sjsh.
        assertTrue(me.getJSONArray("roles").toJavaList(JSONObject.class).stream()
                .anyMatch(r -> "sjsh".equals(r.getString("rolename"))));

        JSONObject other = JSON.parseObject(
                SysTestSupport.get("/user/getUserById.action?token=" + token + "&userId=3", token).body());
        assertEquals("jiangning", other.getJSONObject("data").getString("username"));
        assertEquals("320115", other.getJSONObject("data").getString("xzqdm"));

        // An unknown user id gives FAILURE rather than empty data.
        JSONObject missing = JSON.parseObject(
                SysTestSupport.get("/user/getUserById.action?token=" + token + "&userId=99", token).body());
        assertEquals("FAILURE", missing.getString("status"));
    }

    @Test
    void regionLookupsUseTheActiveCatalog() throws Exception {
        // a newer catalog that is switched off must not be used
        try (Connection c = WebProgram.db()) {
            // Adds a catalog with a later year but status 0, holding another name for 320115; if
            // lookups chose by year alone, the names below would change. JDBC connections start in
            // autocommit, so the server sees the rows at once, and they stay until the next run
            // recreates the database.
            c.createStatement().execute("insert into tbime_region_catalog (id, name, year, status) values (90, '停用', 2099, 0)");
            c.createStatement().execute("insert into tbime_region (f_id, f_name, f_code, f_pcode, f_levels, f_catalog)"
                    + " values ('90-320115', '旧江宁县', '320115', '320100', 3, 90)");
        }
        // The bean is read from the running application's context, so this works only after
        // WebProgram.start.
        RegionService regions = SpringContextUtil.getBean(RegionService.class);
        // getFullXzqmc joins province, city and district with a middle dot.
        assertEquals("江苏省·南京市·江宁区", regions.getFullXzqmc("320115"));
        // The code is a LIKE pattern, with % matching any suffix.
        assertEquals(12, regions.queryAllRegionByCode("3201%", null).size());
        // RegionServiceUtil joins with a dot and leaves out the province, so a city code gives the
        // city name alone.
        assertEquals("南京市.江宁区", RegionServiceUtil.getFullRegionName("320115"));
        assertEquals("南京市", RegionServiceUtil.getFullRegionName("320100"));
    }
}
