/*
 * Bare Activity whose onCreate only defers to Activity and sets no content view.
 */
package com.renlelio.mkeysdk;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {

	int counter = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
