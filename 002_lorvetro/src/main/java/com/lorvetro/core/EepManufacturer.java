/*
 * Pairs a manufacturer ID with its name, both fixed at construction since the class has no
 * setters.
 */
package com.lorvetro.core;

/**
 * An EnOcean manufacturer (ID and name)
 */
public final class EepManufacturer {

	private int id;
	private String name;

	public EepManufacturer(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public final int getId() {
		return this.id;
	}

	public final String getName() {
		return this.name;
	}
}
