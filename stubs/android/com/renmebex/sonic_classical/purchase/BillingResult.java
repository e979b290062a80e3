// Stand-in for the in-app billing service's result, which can't be had here: a response code and
// its message, whose text reads "code:message" as purchaseActivity matches it.
package com.renmebex.sonic_classical.purchase;

public class BillingResult {

	public static final int OK = 0;
	public static final int USER_CANCELED = 1;

	private final int response;
	private final String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + response + ":" + message;
	}
}
