/*
 * Contract for objects that expose a numeric order value and a numeric order type.
 */
package com.soldanix.qeye;

public interface Order {
	public long getOrder();
	public long getOrderType();
}
