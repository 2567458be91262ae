/*
 * Cancel and confirm callbacks receiving the current-password, new-password and confirmation input
 * fields.
 */
package com.elvato.flytv.listener;

import android.widget.EditText;

public interface FormListener {
	public void onCancel(EditText currentPasswordInput, EditText newPasswordInput, EditText confirmInput);

	public void onConfirm(EditText currentPasswordInput, EditText newPasswordInput, EditText confirmInput);
}
