package com.brinoren.model;

/**
 * An action item; actionflag is "1" for the picked row and "0" for the others.
 */
public class ActionPojo {

	String id,title,actionflag;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getActionflag() {
		return actionflag;
	}

	public void setActionflag(String actionflag) {
		this.actionflag = actionflag;
	}

}
