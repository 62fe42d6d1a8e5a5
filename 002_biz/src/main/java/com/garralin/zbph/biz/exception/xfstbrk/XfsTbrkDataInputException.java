/*
 * Unchecked exception that stores its message in its own field and returns it from getMessage,
 * optionally wrapping a cause.
 */
package com.garralin.zbph.biz.exception.xfstbrk;

/**
 * @Description: 提报入库异常类
 */
public class XfsTbrkDataInputException extends RuntimeException {

    public XfsTbrkDataInputException(String msg,Exception e) {
        super(msg,e);
        this.msg=msg;
    }

    public XfsTbrkDataInputException(String msg) {
        super(msg);
        this.msg=msg;
    }

    private String msg="";

    @Override
    public String getMessage() {
        return msg;
    }
}
