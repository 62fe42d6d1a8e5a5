/*
 * Gives tb_sys_dict a second JPA mapping that loads a dictionary together with its items. key is
 * neither insertable nor updatable. The item list is joined on tb_sys_dict_value.f_dictid, fetched
 * eagerly with its owner and ordered by sort ascending.
 */
package com.garralin.zbph.sys.domain;

import lombok.Data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import java.io.Serializable;
import java.util.List;

/**
 * 字典及其字典项（只读视图，与 Dict 同表）
 */
@Data
@Entity
@Table(name = "tb_sys_dict")
public class Dict2Values implements Serializable {
    @Id
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_key", insertable = false, updatable = false)
    private String key;
    @OneToMany(fetch = FetchType.EAGER)
    @JoinColumn(name = "f_dictid", insertable = false, updatable = false)
    @OrderBy("sort asc")
    private List<DictValue> dictValues;
}
