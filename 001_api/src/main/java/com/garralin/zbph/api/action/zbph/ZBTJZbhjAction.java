/*
 * Zbhj controller under /zbph/zbtj/zbhj, built on the process-aware BaseProcessXmxxController. It
 * adds one endpoint that creates a Yzfx task from a list of TaskBlockDTO blocks through
 * DataVerifyTaskService, using a service name read from configuration.
 */
package com.garralin.zbph.api.action.zbph;

import com.garralin.base.dto.BaseObjectResponse;
import com.garralin.base.dto.BaseResponse;
import com.garralin.zbph.biz.domain.zbtj.Zbhj;
import com.garralin.zbph.biz.dto.base.TaskBlockDTO;
import com.garralin.zbph.biz.dto.zbtj.ZbtjZbhjDTO;
import com.garralin.zbph.biz.service.base.DataVerifyTaskService;
import com.garralin.zbph.biz.service.zbtj.hj.ZbhjManageService;
import com.garralin.zbph.biz.service.zbtj.hj.ZbhjService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@PropertySource(value = { "classpath:application-project.properties" })
@Controller
@RequestMapping({"/zbph/zbtj/zbhj"})
public class ZBTJZbhjAction extends BaseProcessXmxxController<Zbhj, ZbhjService, ZbtjZbhjDTO, ZbhjManageService> {
    private static final Logger log = LoggerFactory.getLogger(ZBTJZbhjAction.class);


    // Read from project.fxfw.service.hj in application-project.properties, falling back to
    // GDZBPH_HJ when the key is absent.
    @Value("${project.fxfw.service.hj:GDZBPH_HJ}")
    private String serviceName;

    @Autowired
    private DataVerifyTaskService dataVerifyTaskService;

    public ZBTJZbhjAction(ZbhjService xmxxService,
                          ZbhjManageService managerService) {
        super(xmxxService, managerService);
    }

    @RequestMapping(value = {"/createYzfx.action"}, method = {RequestMethod.GET, RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse createTask(HttpServletRequest request, @RequestBody List<TaskBlockDTO> blocks) {
        Map<String, Object> param;
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // A fresh empty parameter map is built on each call, so createYzfx receives no extra
            // parameters from this endpoint.
            param = new HashMap<>();
            response.setData(dataVerifyTaskService.createYzfx(blocks, param, serviceName));
        } catch (Exception e) {
            // The failure comes back through the same response object, with status FAILURE and the
            // exception's message, which may be null.
            response.setStatus("FAILURE");
            response.setMessage(e.getMessage());
        }
        return response;
    }

}
