/*
 * Resolves a region code from a separated chain of names by querying region tables through a
 * JdbcTemplate. It tries the deepest name first and checks its parent name, then moves up; if
 * nothing matches, it falls back to a plain name search. Active catalogs (status 1, newest year
 * first) are loaded once into a shared static list. Results for each name, misses included, are
 * memoised in a static map.
 */
package com.garralin.zbph.sys.support;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.JdbcTemplate;

public class RegionUtil {
    /**
     * Keyed by name plus parent name; a cached null still counts as a hit.
     */
    public static Map<String,String> map = Collections.synchronizedMap(new HashMap<>());
    public static volatile List<Map<String,Object>> catalogs = null;

    /**
     * lastLevel is the level of the last name, and each step up the chain lowers it by one.
     * Example with names P/C/D and lastLevel 3: D is searched at level 3 with parent C, then C at
     * level 2 with parent P, then P at level 1.
     */
    public static String findCodeByNames(String names, String splitChar, int lastLevel, JdbcTemplate jdbcTemplate){
        String tableName = "tbime_region";
        String sql = "";
        // Loaded only on the first call and kept for the life of the process.
        if(catalogs == null) {
            sql = "select id from tbime_region_catalog where status = 1 order by year desc ";
            catalogs = jdbcTemplate.queryForList(sql);
        }

        String[] arr = names.split(splitChar);
        int level = lastLevel;
        String code = null;
        for(int i = arr.length - 1; i >= 0; i--){
            String name = arr[i];
            String key = (i - 1 >= 0 ? arr[i]+"_"+arr[i-1] : arr[i]) ;
            boolean _has = false;
            if(!map.containsKey(key)) {
                for (Map<String, Object> catalogMap : catalogs) {
                    String id = catalogMap.get("id").toString();
                    String nameParam;
                    // Above level 1, the name must match exactly and the parent's name is returned
                    // for findOne. At level 1, only the first two characters are matched, using
                    // LIKE.
                    if (level > 1){
                        sql = "with t0 as (select f_code, f_pcode from "+tableName+" where f_name = ? and f_levels = "+level+" and f_catalog = "+id+")\n" +
                                "select t0.f_code as code, t1.f_name as pname from t0 left join "+tableName+" t1 on t0.f_pcode = t1.f_code where t1.f_catalog = "+id;
                        nameParam = name;
                    }else{
                        sql = "select f_code as code from "+tableName+" where f_name like ? and f_levels = " + level + " and f_catalog = "+id;
                        nameParam = name.substring(0,2) + "%";
                    }
                    List<Map<String, Object>> list = jdbcTemplate.queryForList(sql, nameParam);
                    if (list.size() > 0) {
                        _has = true;
                        if(i - 1 >= 0 ){
                            code = findOne(list,arr[i-1]);
                            if(StringUtils.isBlank(code)){
                                _has = false;
                            }
                        }else {
                            // Reached only when i is 0, so this reads the first row.
                            code = list.get(i).get("code") == null ? null : list.get(i).get("code").toString();
                        }
                        if(_has) break;
                    }
                }
                // The result is cached under the key whether a code was found or it is null.
                map.put(key,code);
            }else{
                code = map.get(key);
                _has = true;
            }
            level--;
            // Stops at the first level that resolves, or at a cached key even when its cached
            // value is null.
            if(_has){
                break;
            }
        }
        // Fallback: takes the first exact name match in any catalog, newest year first, again
        // starting from the deepest name.
        if(StringUtils.isBlank(code)) {
            for (int i = arr.length - 1; i >= 0; i--) {
                sql = "select t1.f_code as code from " + tableName + " t1 left join tbime_region_catalog t2 on t1.f_catalog = t2.id where t1.f_name = ? order by t2.year desc";
                List<Map<String, Object>> list = jdbcTemplate.queryForList(sql, arr[i]);
                if (list.size() > 0) {
                    code = list.get(0).get("code").toString();
                    break;
                }
            }
        }
        return code;
    }

    /**
     * Accepts a row whose parent name equals the expected parent name, is a prefix of it, or
     * starts with it, so short and full forms both match. The first such row wins; null means no
     * row matched.
     */
    private static String findOne(List<Map<String, Object>> list, String parentName) {
        String code = null;

        for (Map<String, Object> map : list) {
            String pname = map.get("pname").toString();
            if(parentName.equals(pname) || parentName.startsWith(pname) || pname.startsWith(parentName) ){
                code = map.get("code").toString();
                break;
            }
        }

        return code;
    }
}
