package com.elvato.flytv.listener;

import android.widget.EditText;

public interface TextInputListener {
	public void onTextChanged(EditText editText);

	public void onTextCleared(EditText editText);
}
