/*
 * Copies one named property from a DTO to an entity by calling the DTO's getter and the entity's
 * setter through reflection, so the two types need not be related.
 */
package com.melnelor.dasc.util;

import java.lang.reflect.InvocationTargetException;

import org.springframework.beans.BeanUtils;

public class BeanUtil {
    public static void updateEntity(Object entity, Object dto, String field) throws IllegalAccessException, InvocationTargetException {
        Object value = BeanUtils.getPropertyDescriptor(dto.getClass(), field).getReadMethod().invoke(dto);
        BeanUtils.getPropertyDescriptor(entity.getClass(), field).getWriteMethod().invoke(entity, value);
    }
}
