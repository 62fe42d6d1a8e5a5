/*
 * Declares splitting SplitDTO block lists into a Map keyed by String, a variant taking a sytjdk
 * string, reducing blocks, and splitting ZBKOutputDTO lists.
 */
package com.garralin.zbph.biz.service.base;

import com.garralin.zbph.biz.dto.base.SplitDTO;
import com.garralin.zbph.biz.dto.zbkmanager.ZBKOutputDTO;

import java.util.List;
import java.util.Map;

public interface BlockSplitService {

    Map<String,SplitDTO> blockSplit(List<SplitDTO> dks);
    void blockReduction(List<SplitDTO> dks);

    Map<String, SplitDTO> blockSplitFromSytjdk(List<SplitDTO> dks,String sytjdk);

    List<ZBKOutputDTO> blockSplitForOutputDk(List<ZBKOutputDTO> dks);

}
