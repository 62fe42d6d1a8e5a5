/*
 * Declares a service contract with no methods for implementers to provide.
 */
package com.garralin.zbph.biz.service.xfsbcgdlx;

public interface XfsbcgdLxPzdService {
}
