package com.elvato.flytv.listener;

import android.widget.EditText;

public interface DualTextListener {
	public void onFieldsChanged(EditText passwordInput, EditText confirmInput);

	public void onFieldsCleared(EditText passwordInput, EditText confirmInput);
}
