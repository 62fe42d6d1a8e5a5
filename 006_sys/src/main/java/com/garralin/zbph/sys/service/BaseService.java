/*
 * Gives subclasses a currentTime() whose value comes from the injected DataBaseTimeService instead
 * of the JVM clock. Injection happens only when the subclass is a Spring bean.
 */
package com.garralin.zbph.sys.service;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;

public class BaseService {
	
	@Autowired
	DataBaseTimeService dbTimeService;
	
	public Date currentTime() {
		return dbTimeService.getCurrentTime();
	}

}
