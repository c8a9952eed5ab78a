// Stand-in for the Facebook Audience Network SDK, which needs the network's servers (not to be had
// here): an ad loads and, when shown, is displayed and dismissed.
package com.facebook.ads;

/** The stand-in never fails a load, so no AdError is ever made. */
public class AdError {
	private AdError() {
	}

	public String getErrorMessage() {
		return null;
	}
}
