/* Stand-in for the maker's components library (com.fentador.components.utils.EnumUtil): enum look-up by code. */
package com.fentador.components.utils;

import java.lang.reflect.Method;

public class EnumUtil {

    private EnumUtil() {
    }

    /**
     * @return the constant of enumClass whose getCode() equals code, or null when none does
     *         (or code is null)
     */
    public static <E extends Enum<E>> E getByCode(Integer code, Class<E> enumClass) {
        if (code == null || enumClass == null) {
            return null;
        }
        Method getCode;
        try {
            getCode = enumClass.getMethod("getCode");
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(enumClass.getName() + " has no getCode()", e);
        }
        // the enum itself may be non-public
        getCode.setAccessible(true);
        for (E constant : enumClass.getEnumConstants()) {
            Object value;
            try {
                value = getCode.invoke(constant);
            } catch (Exception e) {
                throw new IllegalArgumentException("cannot read getCode() of " + constant, e);
            }
            if (value instanceof Number && ((Number) value).intValue() == code) {
                return constant;
            }
        }
        return null;
    }
}
