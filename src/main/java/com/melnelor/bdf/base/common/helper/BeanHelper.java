/*
 * Creates a new instance of the given type with its no-argument constructor and copies same-named
 * bean properties from the source into it.
 */
package com.melnelor.bdf.base.common.helper;

import org.springframework.beans.BeanUtils;

public class BeanHelper {
    public static <T> T copyProperties(Object src, Class<T> type) {
        T target = BeanUtils.instantiateClass(type);
        BeanUtils.copyProperties(src, target);
        return target;
    }
}
