/*
 * Callback run once a tapped share target has been dispatched.
 */
package com.garnevex.chop.share;

interface ShareDoneListener {
	void onShareDone();
}
