/*
 * JPA entity for one uploaded attachment in tb_zbph_base_file. It is tied to a business record
 * through relationId and relationType, and holds where the file and its thumbnail are stored, plus
 * size, kind and uploader details.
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
 * 业务附件
 */
@Data
@Entity
@Table(name = "tb_zbph_base_file")
public class BaseFile implements Serializable {

    /**
     * Hibernate fills the key with a uuid2 value on persist, so callers leave it null when saving
     * a new attachment.
     */
    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid2")
    @Column(name = "f_id")
    private String id;

    //关联业务id
    @Column(name = "f_relation_id")
    private String relationId;

    //关联类型
    @Column(name = "f_relation_type")
    private String relationType;

    //文件名
    @Column(name = "f_file_name")
    private String fileName;

    //存储路径（相对上传目录）
    @Column(name = "f_create_path")
    private String createPath;

    //缩略图路径
    @Column(name = "f_thumb_path")
    private String thumbPath;

    //文件大小
    @Column(name = "f_file_size")
    private Double fileSize;

    //文件类型
    @Column(name = "f_file_type")
    private Integer fileType;

    //文件格式（后缀）
    @Column(name = "f_file_format")
    private String fileFormat;

    /**
     * Media type is kept as a plain string, next to the numeric fileType and the suffix in
     * fileFormat.
     */
    @Column(name = "f_media_type")
    private String mediaType;

    //元数据
    @Column(name = "f_meta_data")
    private String metaData;

    //上传人
    @Column(name = "f_upload_empl_id")
    private String uploadEmplId;

    @Column(name = "f_upload_time")
    private Date uploadTime;
}
