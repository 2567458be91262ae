package com.elvato.flytv.listener;

import android.widget.EditText;

public interface TextInputListener {
	public void onTextChanged(EditText passwordInput);

	public void onTextCleared(EditText passwordInput);
}
