package com.brinoren.model;

/**
 * One debt row for DebitMain: tittle is the debt's name, totalprice what is left, ttlprogreess
 * the paid percentage as a whole-number string and amount the debt as entered.
 */
public class Debitpojo {

	String id,tittle,totalprice,ttlprogreess,amount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTittle() {
		return tittle;
	}

	public void setTittle(String tittle) {
		this.tittle = tittle;
	}

	public String getTotalprice() {
		return totalprice;
	}

	public void setTotalprice(String totalprice) {
		this.totalprice = totalprice;
	}

	public String getTtlprogreess() {
		return ttlprogreess;
	}

	public void setTtlprogreess(String ttlprogreess) {
		this.ttlprogreess = ttlprogreess;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

}
