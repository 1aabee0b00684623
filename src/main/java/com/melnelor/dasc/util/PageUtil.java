/*
 * Wraps a zero-based page index and a page size in a PageRequest; null arguments fail when they
 * are unboxed.
 */
package com.melnelor.dasc.util;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;

public class PageUtil {
    public static Pageable getPageable(Integer pageIndex, Integer pageSize) {
        return new PageRequest(pageIndex, pageSize);
    }
}
