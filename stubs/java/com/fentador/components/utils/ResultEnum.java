/* Stand-in for the maker's components library (com.fentador.components.utils.ResultEnum): a result with code and message, as ComponentsInitException reads it. */
package com.fentador.components.utils;

public interface ResultEnum {

    Integer getCode();

    String getMsg();
}
