/*
 * Plain serializable bean, not a JPA entity, linking a project to an uploaded file. Under Lombok,
 * the snake_case fields give snake_case accessor names.
 */
package com.garralin.zbph.biz.domain.base;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 项目附件（项目与已上传文件的对应，随项目信息传递）
 */
@Data
public class BaseXmfj implements Serializable {

    //项目id
    private String xmid;

    //文件id
    private String file_id;

    //文件名
    private String name;

    //附件类型
    private String type;

    //文件路径
    private String path;

    //关联方式
    private String relation_type;

    private Date uploadTime;
}
