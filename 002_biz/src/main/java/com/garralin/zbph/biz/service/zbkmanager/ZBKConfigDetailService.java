package com.garralin.zbph.biz.service.zbkmanager;

import com.garralin.zbph.biz.domain.zbkmanager.ZBKConfigDetail;
import com.garralin.zbph.biz.dto.zbkmanager.ZbkPzDTO;
import com.garralin.zbph.sys.domain.DictValue;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * Covers the configuration entries of one xzqdm: a tree view for a given user, import from an
 * uploaded file with a replace flag, single-value updates, and export written to the servlet
 * response.
 */
public interface ZBKConfigDetailService {
    List<ZBKConfigDetail> findByXzqdm(String _xzqdm);

    /**
     * 获取所有字典项，用于指标类型下拉框
     * @return
     */
    List<DictValue> queryDict();

    /**
     * 查询树目录
     * @param xzqdm
     * @return
     */
    List<ZbkPzDTO> queryTree(String xzqdm, SysUser sysUser);

    /**
     * 上传zbk指标文件
     * @param file
     * @param replace
     * @param xzqdm
     * @param sysUser
     * @return
     * @throws Exception
     */
    String inputZbkPz(MultipartFile file, Boolean replace, String xzqdm, SysUser sysUser) throws Exception;

    /**
     * 更新目录值
     * @param dto
     * @param user
     */
    void updateValue(ZbkPzDTO dto, SysUser user);

    /**
     * 根据条件导出指标库文件
     * @param response
     * @param xzqdm
     * @param bbId
     * @param zblx
     * @param qb
     * @param zbids
     * @throws Exception
     */
    void export(HttpServletResponse response, String xzqdm, String bbId, String zblx, Boolean qb, String zbids) throws Exception;
}
