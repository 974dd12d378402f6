/*
 * Holds one message record in five String fields, each read and written through a plain getter and
 * setter pair, with no checks or conversion.
 */
package com.brinoren.model;

public class Messagemodel {

	/**
	 * Package-private, so code in com.brinoren.model can bypass these setters; every field starts
	 * null.
	 */
	String id,fkmsgfromid,fkmsgtoid,msg,messagesender;

	public String getId() {
		return id;
	}

	/**
	 * Stores the argument as given, null or empty included, and nothing checks that the id is
	 * unique.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getFkmsgfromid() {
		return fkmsgfromid;
	}

	public void setFkmsgfromid(String fkmsgfromid) {
		this.fkmsgfromid = fkmsgfromid;
	}

	public String getFkmsgtoid() {
		return fkmsgtoid;
	}

	public void setFkmsgtoid(String fkmsgtoid) {
		this.fkmsgtoid = fkmsgtoid;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMessagesender() {
		return messagesender;
	}

	public void setMessagesender(String messagesender) {
		this.messagesender = messagesender;
	}

	
	
}
