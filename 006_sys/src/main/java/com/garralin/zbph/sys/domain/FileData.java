package com.garralin.zbph.sys.domain;

import lombok.Data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 文件库中的文件或目录（树形，pid 指向父目录）
 */
@Data
@Entity
@Table(name = "tb_biz_file")
public class FileData implements Serializable {
    @Id
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_name")
    private String name;
    @Column(name = "f_url")
    private String url;
    @Column(name = "f_createtime")
    private Date createtime;
    @Column(name = "f_pid")
    private String pid;
    @Column(name = "f_level")
    private Integer level;
    @Column(name = "f_filesize")
    private String filesize;
    @Column(name = "f_username")
    private String username;
    @Column(name = "f_userid")
    private String userid;
    @Column(name = "f_bigclass")
    private String bigclass;
    @Column(name = "f_smallclass")
    private String smallclass;
    @Column(name = "f_filetype")
    private Integer filetype;
    @Column(name = "f_sort")
    private Integer sort;
    @Column(name = "f_absoluteurl")
    private String absoluteurl;
    @Column(name = "f_imgurl")
    private String imgurl;
    @Column(name = "f_absoluteimgurl")
    private String absoluteimgurl;
    @Transient
    private List<FileData> children;
}
