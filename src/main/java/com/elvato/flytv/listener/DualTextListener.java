/*
 * Cancel and confirm callbacks, each given the password and confirmation fields.
 */
package com.elvato.flytv.listener;

import android.widget.EditText;

public interface DualTextListener {
	public void onCancel(EditText passwordInput, EditText confirmInput);

	public void onConfirm(EditText passwordInput, EditText confirmInput);
}
