/*
 * Saves one ZBKPzLog entry per saveInfo call; nothing is returned.
 */
package com.garralin.zbph.biz.service.zbkmanager;

import com.garralin.zbph.biz.domain.zbkmanager.ZBKPzLog;

public interface ZBKPzLogService {

    /**
     * 保存日志
     * @param log
     */
    void saveInfo(ZBKPzLog log);
}
