/*
 * Holds one static method taking a context and a message; its body is empty, so a call has no
 * effect.
 */
package com.drareno.eqguantang.helper;

import android.content.Context;

public class ToastHelper {

	public static void showToastWhiteBlankCenter(Context ctx, String message) {
	}
}
