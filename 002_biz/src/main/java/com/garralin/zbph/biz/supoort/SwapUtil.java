/*
 * Talks to the internal/external network exchange service over HTTP. Each call posts form fields
 * to ConfigConstant.SwapConfig.swapUrl plus a /gdzb endpoint and returns either a stream or the
 * parsed JSON reply. getResult is the shared error check: it requires HTTP 200, then a StatusCode
 * of 200 in the JSON body.
 */
package com.garralin.zbph.biz.supoort;

import cn.hutool.core.io.FileUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;
import cn.hutool.http.Method;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.zbph.biz.constant.base.ConfigConstant;

import java.io.File;
import java.io.InputStream;

import org.springframework.stereotype.Service;

/**
 * 内外网交换
 */
@Service
public class SwapUtil {

    /**
     * Path segment placed between the base URL and each endpoint, giving /gdzb/upload and
     * /gdzb/download.
     */
    private static String swapPath = "gdzb";

    /**
     * 上送内网
     */
    public JSONObject httpUploadFile(File file) {
        // The local file is deleted in finally, so it is gone after both a successful and a failed
        // upload. Every exception is rethrown wrapped in a RuntimeException.
        try {
            HttpRequest http = createHttp("/"+ swapPath+"/upload", Method.POST);
            http.form("file", file);
            return getResult(http.execute());
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            FileUtil.del(file);
        }
    }

    /**
     * 下载内网文件
     */
    public InputStream httpDownloadFile(String swapId, String taskId) {
        HttpRequest http = createHttp("/"+ swapPath+"/download", Method.POST);
        http.form("swapId", swapId);
        http.form("taskId", taskId);
        HttpResponse execute = http.execute();
        if (execute.getStatus() != 200) {
            throw new RuntimeException("内外网交换文件下载失败：" + execute.body());
        }
        String header = execute.header("Content-Type");
        // Only this exact Content-Type counts as file data. Any other reply is read as JSON by
        // getResult, which throws on an error status, so null is returned only when the service
        // reports StatusCode 200 without sending a file.
        if ("application/octet-stream;charset=UTF-8".equals(header))
            return execute.bodyStream();
        else {
            //失败处理
            getResult(execute);
            return null;
        }
    }

    /**
     * 下载内网文件
     */
    public InputStream httpDownloadFile2(String uniqueTaskId,String businessId) {
        // Same flow as httpDownloadFile, but the file is identified by uniqueTaskId and
        // businessId.
        HttpRequest http = createHttp("/"+ swapPath+"/download", Method.POST);
        http.form("uniqueTaskId",uniqueTaskId );
        http.form("businessId", businessId);
        HttpResponse execute = http.execute();
        if (execute.getStatus() != 200) {
            throw new RuntimeException("内外网交换文件下载失败：" + execute.body());
        }
        String header = execute.header("Content-Type");
        if ("application/octet-stream;charset=UTF-8".equals(header))
            return execute.bodyStream();
        else {
            //失败处理
            getResult(execute);
            return null;
        }
    }

    private HttpRequest createHttp(String path, Method method) {
        HttpRequest request = HttpUtil.createRequest(method, ConfigConstant.SwapConfig.swapUrl + path);
        return request;
    }

    private JSONObject getResult(HttpResponse execute) {
        if (execute.getStatus() != 200) {
            throw new RuntimeException("内外网交换系统调用失败：" + execute.body());
        }
        JSONObject object = JSON.parseObject(execute.body());
        if (object.getIntValue("StatusCode") != 200) {
            throw new RuntimeException("内外网交换系统接口调用失败：" + object.getString("Message"));
        }
        return object;
    }
}
