package com.brinoren.model;

/**
 * A class not yet completed, as listed by ClassprogressTracker.
 */
public class Pendingclass {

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
