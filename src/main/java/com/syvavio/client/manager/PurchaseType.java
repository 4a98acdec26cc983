package com.syvavio.client.manager;

/**
 * PurchaseType.java - public enumeration with purchase type for logInAppPurchase method. <br>
 */
public enum PurchaseType {
	/**
	 * The numeric values are what getValue returns, so changing them changes the value given to
	 * STATRUtils.getPurchaseType.
	 */
	Consumables(0), NonConsumables(1), Subscriptions(2);
	private final int value;

	private PurchaseType(int value) {
		this.value = value;
	}

	/**
	 * @return int purchase type value
	 */
	public int getValue() {
		return value;
	}
}
