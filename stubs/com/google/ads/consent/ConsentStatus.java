// Stand-in for the Google consent SDK, which needs Google's consent server (not to be had here): the
// location is unknown, the status is the one the form last stored (UNKNOWN at first), and the form
// asks the user with a plain dialog.
package com.google.ads.consent;

public enum ConsentStatus {
	UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
