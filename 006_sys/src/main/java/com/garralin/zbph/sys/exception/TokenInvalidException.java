/*
 * Unchecked exception for a rejected token. The no-argument form uses a default message saying the
 * token is invalid or expired.
 */
package com.garralin.zbph.sys.exception;

public class TokenInvalidException extends RuntimeException{
  private static final long serialVersionUID = 3703237219831030417L;

  public TokenInvalidException(){
    super("无效token或token已过期");
  }

  public TokenInvalidException(String msg){
    super(msg);
  }

}
