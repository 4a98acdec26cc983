package com.syvavio.client.manager;

/**
 * Gender.java - public enumeration with gender for logUserProfile methods. <br>
 */
public enum Gender {
	/**
	 * Value 0 is logged as male, any other as female.
	 */
	Male(0), Female(1);
	private final int value;

	/**
	 * Each value is fixed per constant, so reordering the constants keeps getValue unchanged.
	 */
	private Gender(int value) {
		this.value = value;
	}

	/**
	 * @return int gender value
	 */
	public int getValue() {
		return value;
	}
}
