/*
 * JPA entity logging one download of an attachment: which file by fileId, which employee, and
 * when.
 */
package com.garralin.zbph.biz.domain.base;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 附件下载记录
 */
@Data
@Entity
@Table(name = "tb_zbph_base_file_download")
public class BaseFileDownload implements Serializable {

    /**
     * Hibernate generates a uuid2 string for the key on persist.
     */
    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid2")
    @Column(name = "f_id")
    private String id;

    /**
     * Plain string column, not a mapped relation, so no join or cascade comes with it.
     */
    @Column(name = "f_file_id")
    private String fileId;

    @Column(name = "f_download_empl_id")
    private String downloadEmplId;

    @Column(name = "f_download_time")
    private Date downloadTime;
}
