/*
 * Response envelope carrying a message, a data payload, a numeric code and a status flag, which
 * default to "OK", null, 200 and null. The static builders fill data with a marker string and msg
 * with text. The instance mark methods overwrite msg and code on an existing response.
 */
package com.garralin.zbph.biz.dto.dcy;

import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;

@Getter
@Setter
public class DcyBaseResponse implements Serializable {

    //提示信息
    protected String msg = "OK";

    //数据
    protected Object data;

    protected Integer code = 200;

    /**
     * Stays null unless set; of the builders, only the one-argument success builder sets it to
     * true.
     */
    protected Boolean status;

    public void markFailure() {
        msg = "FAILURE";
        code = 1000;
    }

    public void markNoLogin() {
        msg = "NEEDLOGIN";
        code = 1001;
    }

    /**
     * Uses the same msg as markFailure, so only code 1002 tells the two apart.
     */
    public void markNoPermisson() {
        msg = "FAILURE";
        code = 1002;
    }

    public static DcyBaseResponse buildNoLoginResponse() {
        DcyBaseResponse res = new DcyBaseResponse();
        res.setData("NEEDLOGIN");
        res.setMsg("用户未登录或已登录超时，请重新登录!");
        return res;
    }

    /**
     * Keeps the default code 200, so only data signals failure here; msg takes e.getMessage(),
     * which may be null.
     */
    public static DcyBaseResponse buildFailuaResponse(Exception e){
        DcyBaseResponse res = new DcyBaseResponse();
        res.setData("FAILURE");
        res.setMsg(e.getMessage());
        return res;
    }


    public static DcyBaseResponse buildFailuaResponse(String msg) {
        DcyBaseResponse res = new DcyBaseResponse();
        res.setCode(500);
        res.setData("FAILURE");
        res.setMsg(msg);
        return res;
    }

    public static DcyBaseResponse buildFailuaResponse(String msg,Integer code) {
        DcyBaseResponse res = new DcyBaseResponse();
        res.setData("FAILURE");
        res.setCode(code);
        res.setMsg(msg);
        return res;
    }


    public static DcyBaseResponse buildSuccessResponse() {
        DcyBaseResponse res = new DcyBaseResponse();
        res.setData("OK");
        res.setMsg("操作成功!");
        return res;
    }

    public static DcyBaseResponse buildSuccessResponse(String msg) {
        DcyBaseResponse res = new DcyBaseResponse();
        res.setData("OK");
        res.setMsg(msg);
        res.setStatus(true);
        return res;
    }

}
