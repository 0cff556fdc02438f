package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's point of interest, which no registry serves: a named place
 * near a location fix.
 */
public class Poi {
	private String name;

	public Poi(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
