/*
 * Callback with one notification for when signing starts.
 */
package com.quaralia.epointhandwrite.adapter;

public interface SignListener {
	void onSignStart();
}
