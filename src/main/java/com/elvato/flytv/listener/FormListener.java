package com.elvato.flytv.listener;

import android.widget.EditText;

public interface FormListener {
	public void onSubmit(EditText editText, EditText editText2, EditText editText3);

	public void onReset(EditText editText, EditText editText2, EditText editText3);
}
