/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.dorsara.assistlib.network.utils;

public class ZTRequestUrlEmptyException extends RuntimeException {
    public ZTRequestUrlEmptyException(String detailMessage) {
        super(detailMessage);
    }
}
