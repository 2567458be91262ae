/*
 * Callbacks given a single password field, to change or confirm it.
 */
package com.elvato.flytv.listener;

import android.widget.EditText;

public interface TextInputListener {
	public void onChangePassword(EditText passwordInput);

	public void onConfirm(EditText passwordInput);
}
