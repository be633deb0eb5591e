/*
 * Reports whether the implementer is resumed; both fragments return isResumed().
 */
package com.dorsara.assistlib.container.safely;

/**
 * fragment 事务安全执行
 */

public interface TransactionCommitter {
    boolean isCommitterResumed();
}
