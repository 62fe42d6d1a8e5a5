/*
 * Spring Data JPA repository for ZxxdFLZygdBcgdDetail rows keyed by a String id.
 */
package com.garralin.zbph.biz.dao.zxxd;

import com.garralin.zbph.biz.domain.zxxdflzygd.ZxxdFLZygdBcgdDetail;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * 专项行动复绿占用耕地-补充耕地明细dao
 */
@Repository
public interface ZxxdFLZygdBcgdDetailRepository extends JpaRepository<ZxxdFLZygdBcgdDetail, String> {

    /**
     * Returns all detail rows for the project id, or an empty list when there are none.
     */
    List<ZxxdFLZygdBcgdDetail> findByXmid(String xmid);
}
