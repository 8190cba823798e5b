/*
 * Forces a view onto software rendering by setting its layer type.
 */
package com.elmeren.tm;

import android.view.View;

public class Compat {
	
	public static void disableHWAcceleration(View v) {
		v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
}
