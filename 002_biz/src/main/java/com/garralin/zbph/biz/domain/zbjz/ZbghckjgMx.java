package com.garralin.zbph.biz.domain.zbjz;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 挂钩出库解挂入库明细（每次入库一条）
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Entity
@Table(name = "tb_zbph_zbk_ghckjgmx")
public class ZbghckjgMx extends BaseZbjzMx {
}
