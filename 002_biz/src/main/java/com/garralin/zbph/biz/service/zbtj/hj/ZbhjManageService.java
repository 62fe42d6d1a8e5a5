/*
 * Declares the management contract for Zbhj records on top of the shared manager service. It adds
 * unlocking a record by id and exporting a list of row maps to a file.
 */
package com.garralin.zbph.biz.service.zbtj.hj;

import com.garralin.zbph.biz.domain.zbtj.Zbhj;
import com.garralin.zbph.biz.dto.zbtj.ZbtjZbhjDTO;
import com.garralin.zbph.biz.service.base.AbstractXmxxManagerService;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 占补平衡汇集 服务
 */
public interface ZbhjManageService extends AbstractXmxxManagerService<ZbtjZbhjDTO, Zbhj,ZbhjService> {

	void unlockZbk(String id, Zbhj zbhj, boolean flag);

    File exportHjShpForBxt(List<Map<String, Object>> dataList);
}
