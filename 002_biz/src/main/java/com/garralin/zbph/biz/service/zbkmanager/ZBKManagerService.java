/*
 * Groups the input, output and lock operations with their reversals and the unlock-to-output
 * steps. Input, output and lock each have a before check that takes the DTO list and a
 * RefObject<String> for a message and returns a boolean.
 */
package com.garralin.zbph.biz.service.zbkmanager;

import com.garralin.zbph.biz.domain.base.RefObject;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKOperateDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKOutputDetailGC;
import com.garralin.zbph.biz.dto.zbkmanager.ZBKInputDTO;
import com.garralin.zbph.biz.dto.zbkmanager.ZBKOutputDTO;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.List;
import java.util.function.Consumer;

public interface ZBKManagerService {

    boolean beforeInput(List<ZBKInputDTO> inputDTOS, RefObject<String> message);
    String input(List<ZBKInputDTO> inputDTOs);
    String input(List<ZBKInputDTO> inputDTOs, Consumer<List<ZBKOperateDetail>> detailConsumer);
    boolean beforeOutput(List<ZBKOutputDTO> outputDTOS, RefObject<String> message);
    String output(List<ZBKOutputDTO> outputDTOs) ;
    String output(List<ZBKOutputDTO> outputDTOs, Consumer<List<ZBKOperateDetail>> detailConsumer);
    /**
     * Both revert methods take the lsh of an earlier operation and the acting SysUser, and both
     * return a String.
     */
    String revertOutput(String operatelsh, SysUser user);
    String revertInput(String operatelsh, SysUser user);
    boolean beforeLock(List<ZBKOutputDTO> outputDTOS, RefObject<String> message);
    String lock(List<ZBKOutputDTO> dtoList);
    String lock(String operateLsh, List<ZBKOutputDTO> lockList);

    void unLock2Output(String xmbh, boolean jcall, List<ZBKOperateDetail> operateDetails);
    void unLock2Output(String xmbh, boolean jcall);
    /**
     * Unlike the xmbh overloads, which return nothing, this overload starts from a list of
     * ZBKOutputDetailGC records and returns ZBKOutputDTO objects.
     */
    List<ZBKOutputDTO> unLock2Output(List<ZBKOutputDetailGC> delList, boolean jcall);
    void unOutput2Lock(String xmbh);
}
