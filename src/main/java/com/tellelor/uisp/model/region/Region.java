/*
 * Stores a name and its prefix array by reference; getNumbers returns that same array, so any
 * change made to it shows in the region.
 */
package com.tellelor.uisp.model.region;

/**
 * A region and the phone number prefixes that belong to it.
 */
public class Region {
	private String name;
	private String[] numbers;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String[] getNumbers() {
		return numbers;
	}

	public void setNumbers(String[] numbers) {
		this.numbers = numbers;
	}
}
