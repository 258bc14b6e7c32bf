/*
 * Unchecked exception that keeps an Integer code beside its message, taken either from a
 * ResultEnum's code and message or from an explicit pair.
 */
package com.fentador.jianyu.exception;

import com.fentador.components.utils.ResultEnum;

public class ComponentsInitException extends RuntimeException {

    private Integer code;

    public ComponentsInitException(ResultEnum error) {
        super(error.getMsg());
        this.code = error.getCode();
    }

    public ComponentsInitException(Integer code,String msg) {
        super(msg);
        this.code = code;
    }
}
