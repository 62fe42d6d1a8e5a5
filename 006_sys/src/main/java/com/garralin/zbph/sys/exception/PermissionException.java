/*
 * Unchecked exception for a denied or expired login. The no-argument form uses a default message
 * saying login timed out or access is not permitted.
 */
package com.garralin.zbph.sys.exception;

public class PermissionException extends RuntimeException{
  private static final long serialVersionUID = 6246845406088244958L;

  public PermissionException(){
    super("登录超时或者没有访问权限");
  }

  public PermissionException(String msg){
    super(msg);
  }

}
