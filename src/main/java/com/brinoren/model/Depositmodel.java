package com.brinoren.model;

/**
 * One deposit (Savingmain) or payment (DebitDetail, which stores the paymentdate in depositdate).
 */
public class Depositmodel {

	String id,amount,depositdate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getDepositdate() {
		return depositdate;
	}

	public void setDepositdate(String depositdate) {
		this.depositdate = depositdate;
	}

}
