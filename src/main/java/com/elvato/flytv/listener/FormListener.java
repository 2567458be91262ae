package com.elvato.flytv.listener;

import android.widget.EditText;

public interface FormListener {
	public void onSubmit(EditText currentPasswordInput, EditText newPasswordInput, EditText confirmInput);

	public void onReset(EditText currentPasswordInput, EditText newPasswordInput, EditText confirmInput);
}
