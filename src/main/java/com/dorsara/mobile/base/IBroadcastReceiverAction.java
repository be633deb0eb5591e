/*
 * Declares an interface with no members, so implementing it requires no methods.
 */
package com.dorsara.mobile.base;

public interface IBroadcastReceiverAction {
}
