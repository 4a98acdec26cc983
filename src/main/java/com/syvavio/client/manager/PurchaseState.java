package com.syvavio.client.manager;

/**
 * PurchaseState.java - public enumeration with purchase state for logInAppPurchase method. <br>
 */
public enum PurchaseState {
	/**
	 * The numeric values are what getValue returns, so changing them changes the value given to
	 * STATRUtils.getPurchaseState.
	 */
	Purchased(0), Failed(1), Restored(2);
	/**
	 * STATRUtils.getPurchaseState returns null for any other value, e.g. -1.
	 */
	private final int value;

	private PurchaseState(int value) {
		this.value = value;
	}

	/**
	 * @return int purchase state value
	 */
	public int getValue() {
		return value;
	}
}
