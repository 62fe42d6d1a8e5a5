/*
 * Repository for XfsbcgdYjXzgdfw entities whose operations all come from SpaceBaseRepository, with
 * none declared here.
 */
package com.garralin.zbph.biz.dao.xfsbcgdyj;

import com.garralin.zbph.biz.dao.base.SpaceBaseRepository;
import com.garralin.zbph.biz.domain.xfsbcgdyj.XfsbcgdYjXzgdfw;

import org.springframework.stereotype.Repository;

@Repository
public interface XfsbcgdYjXzgdfwRepository extends SpaceBaseRepository<XfsbcgdYjXzgdfw>  {
}
