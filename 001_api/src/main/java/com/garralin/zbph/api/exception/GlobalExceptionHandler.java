/*
 * Turns exceptions thrown by controllers into a failure BaseResponse written as the response body.
 * Spring picks the handler whose declared type is closest to the thrown exception, so SQLException
 * reaches the third method, other RuntimeExceptions reach the second, and every other exception
 * reaches the first.
 */
package com.garralin.zbph.api.exception;

import com.garralin.base.dto.BaseResponse;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class GlobalExceptionHandler {

    @ExceptionHandler(value = Exception.class)
    public BaseResponse handler(HttpServletRequest request, HttpServletResponse response, Exception ex){
        return BaseResponse.buildFailuaResponse(ex.getMessage());
    }

    @ExceptionHandler(value = RuntimeException.class)
    public BaseResponse handler(HttpServletRequest request, HttpServletResponse response, RuntimeException ex) {
        return BaseResponse.buildFailuaResponse(ex.getMessage());
    }

    @ExceptionHandler(value = SQLException.class)
    public BaseResponse handler(HttpServletRequest request, HttpServletResponse response, SQLException ex) {
        ex.printStackTrace();
        // Returns a fixed message rather than the driver's text.
        return BaseResponse.buildFailuaResponse("数据库执行异常！");
    }
}
