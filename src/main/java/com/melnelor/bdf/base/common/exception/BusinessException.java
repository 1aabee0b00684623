/*
 * Unchecked exception that wraps a cause, with an optional message, so callers need not declare
 * checked failures.
 */
package com.melnelor.bdf.base.common.exception;

public class BusinessException extends RuntimeException {
    public BusinessException(Throwable cause) {
        super(cause);
    }

    public BusinessException(Throwable cause, String message) {
        super(message, cause);
    }
}
