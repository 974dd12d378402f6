package com.brinoren.model;

/**
 * A completed class, as listed by ClassprogressTracker.
 */
public class Completeclass {

	String id,name;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
