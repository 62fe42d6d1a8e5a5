/*
 * Repository for ZBKDkUseDetail rows. It reads rows whose zbid is in a list, and overwrites nine
 * JTS geometry columns of one row through a native SQL update keyed by f_id.
 */
package com.garralin.zbph.biz.dao.zbkmanager;

import com.garralin.zbph.biz.domain.zbkmanager.ZBKDkUseDetail;

import java.util.List;

import org.locationtech.jts.geom.Geometry;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

public interface ZBKDkUseDetailRepository extends CrudRepository<ZBKDkUseDetail, String>,JpaSpecificationExecutor<ZBKDkUseDetail> {
    /**
     * Returns the rows whose zbid is any element of the list.
     */
    @Query(value = "select u from ZBKDkUseDetail u where u.zbid in (?1)")
    List<ZBKDkUseDetail> findByZbids(List<String> zbids);

    /**
     * Native update that writes nine geometries into one row of tb_zbph_zbk_sytj_dk in its own
     * transaction, which rolls back on any exception. Arguments bind by position, so the parameter
     * order must follow placeholders ?2 to ?10: the gd, st and cnzb shapes, each in sd, sy, yy
     * order. It returns the number of rows changed, 1 when the id exists and 0 otherwise.
     */
    @Transactional(rollbackFor = Exception.class)
    @Modifying
    @Query(value = "update tb_zbph_zbk_sytj_dk  set f_gd_shape_sd = ?2 ," +
            "f_gd_shape_sy = ?3, " +
            "f_gd_shape_yy = ?4," +
            "f_st_shape_sd = ?5 ," +
            "f_st_shape_sy = ?6, " +
            "f_st_shape_yy = ?7," +
            "f_cnzb_shape_sd = ?8 ," +
            "f_cnzb_shape_sy = ?9, " +
            "f_cnzb_shape_yy = ?10   " +
            "where f_id = ?1", nativeQuery = true)
    int updateZbkDkUseDetailById(String id,
                                Geometry gd_shape_sd,
                                Geometry gd_shape_sy,
                                Geometry gd_shape_yy,
                                Geometry st_shape_sd,
                                Geometry st_shape_sy,
                                Geometry st_shape_yy,
                                Geometry cnzb_shape_sd,
                                Geometry cnzb_shape_sy,
                                Geometry cnzb_shape_yy);

}
