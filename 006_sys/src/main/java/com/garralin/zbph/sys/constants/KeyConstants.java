/*
 * Shared string keys for settings such as region code, system title, and monitoring server
 * address, user, password and map id, plus a user suffix; being abstract, the class is not
 * instantiated directly.
 */
package com.garralin.zbph.sys.constants;

public abstract class KeyConstants {
		
	public static final String KEY_REGION_CODE="REGION_CODE";
	public static final String KEY_SYSTITLE="KEY_SYSTITLE";
	
	public static final String IME_SERVER="IME_SERVER";
	public static final String ZABBIX_SERVER="ZABBIX_SERVER";
	public static final String ZABBIX_USER="ZABBIX_USER";
	public static final String ZABBIX_PASSWORD="ZABBIX_PASSWORD";
	public static final String ZABBIX_MAPID="ZABBIX_MAPID";
	
	public static final String SSO_USER_PERFIX = "_SSO_USER";
}
