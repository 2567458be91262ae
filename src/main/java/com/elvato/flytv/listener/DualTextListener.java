package com.elvato.flytv.listener;

import android.widget.EditText;

public interface DualTextListener {
	public void onFieldsChanged(EditText editText, EditText editText2);

	public void onFieldsCleared(EditText editText, EditText editText2);
}
