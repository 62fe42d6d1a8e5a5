/*
 * Stores and reads project attachment rows in tb_zbph_base_xmfj through plain JDBC, keyed by
 * project id xmid and optionally by relation type. batchInsert builds one parameter array per
 * attachment and sends them all as a single JDBC batch inside one transaction. The finders share
 * the SELECT projection, and the delete methods remove rows by xmid or by xmid plus relation type.
 */
package com.garralin.zbph.biz.service.base.impl;

import com.garralin.zbph.biz.domain.base.BaseXmfj;
import com.garralin.zbph.biz.service.base.BaseXmfjService;
import com.garralin.zbph.sys.domain.SysUser;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 项目附件（tb_zbph_base_xmfj）
 */
@Service
public class BaseXmfjServiceImpl implements BaseXmfjService {

    /**
     * The aliases (file_id, relation_type, upload_time) match BaseXmfj property names so
     * BeanPropertyRowMapper can fill them; f_id and f_upload_userid are not selected, so returned
     * objects never carry them.
     */
    private static final String SELECT = "select f_xmid as xmid, f_file_id as file_id, f_name as name, f_type as type,"
            + " f_path as path, f_relation_type as relation_type, f_upload_time as upload_time from tb_zbph_base_xmfj";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void batchInsert(List<BaseXmfj> fjList, SysUser user) {
        List<Object[]> args = new ArrayList<>();
        for (BaseXmfj fj : fjList) {
            // A missing upload time defaults to the insert moment and is turned into a SQL
            // Timestamp for the parameter array.
            Date uploadTime = fj.getUploadTime() == null ? new Date() : fj.getUploadTime();
            String id = UUID.randomUUID().toString();
            // Without a file id the attachment reuses its new row id, and the caller's object is
            // changed so it sees the assigned id afterwards.
            if (fj.getFile_id() == null) {
                fj.setFile_id(id);
            }
            // The order of values must match the nine columns in the insert below; a null user
            // stores a null upload user id.
            args.add(new Object[]{id, fj.getXmid(), fj.getFile_id(), fj.getName(), fj.getType(),
                    fj.getPath(), fj.getRelation_type(), new Timestamp(uploadTime.getTime()),
                    user == null ? null : user.getId()});
        }
        jdbcTemplate.batchUpdate("insert into tb_zbph_base_xmfj (f_id, f_xmid, f_file_id, f_name, f_type, f_path,"
                + " f_relation_type, f_upload_time, f_upload_userid) values (?,?,?,?,?,?,?,?,?)", args);
    }

    @Override
    public List<BaseXmfj> findByXmid(String xmid) {
        // Rows come back oldest upload first.
        return jdbcTemplate.query(SELECT + " where f_xmid = ? order by f_upload_time",
                new BeanPropertyRowMapper<>(BaseXmfj.class), xmid);
    }

    @Override
    public List<BaseXmfj> findByXmidAndRelateType(String xmid, String relateType) {
        return jdbcTemplate.query(SELECT + " where f_xmid = ? and f_relation_type = ? order by f_upload_time",
                new BeanPropertyRowMapper<>(BaseXmfj.class), xmid, relateType);
    }

    @Override
    public void deleteByXmId(String xmid) {
        jdbcTemplate.update("delete from tb_zbph_base_xmfj where f_xmid = ?", xmid);
    }

    @Override
    public void deleteByXmIdAndRelateType(String xmid, String relateType) {
        jdbcTemplate.update("delete from tb_zbph_base_xmfj where f_xmid = ? and f_relation_type = ?", xmid, relateType);
    }
}
