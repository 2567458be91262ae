/*
 * Builds and shows the app's custom dialogs. Each one is a title-less Dialog whose layout comes
 * from a resource, whose views are filled in or hidden, and whose controls pass taps to a listener
 * supplied by the caller. Each method shows the dialog, attaches a dismiss listener and any click
 * listeners, and returns the dialog so the caller can close it later. The cancelable flag governs
 * both back-key and outside-touch cancellation. Only the alert and display-type dialogs close
 * themselves on a tap; the password dialogs leave closing to their listeners, and the schedule
 * dialog has no buttons wired.
 */
package com.elvato.flytv.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvato.flytv.R;
import com.elvato.flytv.listener.ActionListener;
import com.elvato.flytv.listener.DualTextListener;
import com.elvato.flytv.listener.FormListener;
import com.elvato.flytv.listener.TextInputListener;

public class DialogFactory {

	public static Dialog createAlertDialog(Context context, String title, String leftText, String rightText,
			String message, boolean centerMessage, boolean cancelable, final ActionListener listener) {
		// A null title, message or button text hides that view rather than leaving it blank, so a
		// null leftText gives a dialog with one button.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
		// The views are looked up only after setContentView, because until the layout is set
		// findViewById finds nothing.
		dialog.setContentView(R.layout.layout_alert_dialog);
		TextView titleTextView = (TextView) dialog.findViewById(R.id.txt_title);
		TextView contentTextView = (TextView) dialog.findViewById(R.id.text_content);
		Button leftButton = (Button) dialog.findViewById(R.id.button_left);
		Button rightButton = (Button) dialog.findViewById(R.id.button_right);
		if (title == null) {
			titleTextView.setVisibility(View.GONE);
		} else {
			// Html.fromHtml parses tags and entities, and appending "" turns the Spanned result
			// into a plain String, so the text is shown without the markup's styling.
			titleTextView.setText(Html.fromHtml(title) + "");
		}
		if (message == null) {
			contentTextView.setVisibility(View.GONE);
		} else {
			contentTextView.setText(Html.fromHtml(message) + "");
			if (centerMessage) {
				contentTextView.setGravity(Gravity.CENTER);
			}
		}
		if (leftText == null) {
			leftButton.setVisibility(View.GONE);
		} else {
			leftButton.setText(leftText);
		}
		if (rightText == null) {
			rightButton.setVisibility(View.GONE);
		} else {
			rightButton.setText(rightText);
		}
		dialog.show();
		// The left button calls onDismiss and the right one calls onConfirm, each before the
		// dialog closes, so the listener must be non-null whenever a visible button can be tapped.
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onDismiss();
				dialog.dismiss();
			}
		});
		rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onConfirm();
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				dialog.cancel();
			}
		});
		return dialog;
	}

	/**
	 * The buttons never close this dialog. The listener gets all three fields and decides whether
	 * to dismiss: left confirms, right cancels.
	 */
	public static Dialog createChangePasswordDialog(Context context, boolean centerText, boolean cancelable,
			final FormListener listener) {
		// The three fields are handed over as EditText views rather than their text, so the
		// listener reads whatever is typed at the moment of the tap.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.setContentView(R.layout.layout_change_password_dialog);
		TextView titleTextView = (TextView) dialog.findViewById(R.id.text_content);
		Button leftButton = (Button) dialog.findViewById(R.id.button_left);
		Button rightButton = (Button) dialog.findViewById(R.id.button_right);
		final EditText currentPasswordInput = (EditText) dialog.findViewById(R.id.edit_text_1);
		final EditText newPasswordInput = (EditText) dialog.findViewById(R.id.edit_text_2);
		final EditText confirmPasswordInput = (EditText) dialog.findViewById(R.id.edit_text_3);
		// setFocusableInTouchMode lets a touch focus each field for typing.
		currentPasswordInput.setFocusableInTouchMode(true);
		newPasswordInput.setFocusableInTouchMode(true);
		confirmPasswordInput.setFocusableInTouchMode(true);
		// centerText only changes the gravity of the text_content view; the input fields keep
		// their layout alignment.
		if (centerText) {
			titleTextView.setGravity(Gravity.CENTER);
		}
		dialog.show();
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onConfirm(currentPasswordInput, newPasswordInput, confirmPasswordInput);
			}
		});
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCancel(currentPasswordInput, newPasswordInput, confirmPasswordInput);
			}
		});
		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				dialog.cancel();
			}
		});
		return dialog;
	}

	/**
	 * Single-field variant: left confirms, right asks to change the password, and neither button
	 * closes the dialog.
	 */
	public static Dialog createLoginPasswordDialog(Context context, boolean centerText, boolean cancelable,
			final TextInputListener listener) {
		// The wiring matches the change-password dialog but with one field. Both buttons pass the
		// same EditText, so the listener can read what was typed on either path.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.setContentView(R.layout.layout_login_password_dialog);
		TextView titleTextView = (TextView) dialog.findViewById(R.id.text_content);
		Button leftButton = (Button) dialog.findViewById(R.id.button_left);
		Button rightButton = (Button) dialog.findViewById(R.id.button_right);
		final EditText textInput = (EditText) dialog.findViewById(R.id.edit_text);
		textInput.setFocusableInTouchMode(true);
		if (centerText) {
			titleTextView.setGravity(Gravity.CENTER);
		}
		dialog.show();
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onConfirm(textInput);
			}
		});
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onChangePassword(textInput);
			}
		});
		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				dialog.cancel();
			}
		});
		return dialog;
	}

	public static Dialog createEnterPasswordDialog(Context context, boolean centerText, boolean cancelable,
			final DualTextListener listener) {
		// Both the password and the confirmation field go to onConfirm and to onCancel, and
		// neither button closes the dialog, so the listener has to dismiss it when done.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.setContentView(R.layout.layout_enter_password_dialog);
		TextView titleTextView = (TextView) dialog.findViewById(R.id.text_content);
		Button leftButton = (Button) dialog.findViewById(R.id.button_left);
		Button rightButton = (Button) dialog.findViewById(R.id.button_right);
		final EditText passwordInput = (EditText) dialog.findViewById(R.id.edit_text_1);
		final EditText confirmPasswordInput = (EditText) dialog.findViewById(R.id.edit_text_2);
		passwordInput.setFocusableInTouchMode(true);
		confirmPasswordInput.setFocusableInTouchMode(true);
		if (centerText) {
			titleTextView.setGravity(Gravity.CENTER);
		}
		dialog.show();
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onConfirm(passwordInput, confirmPasswordInput);
			}
		});
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCancel(passwordInput, confirmPasswordInput);
			}
		});
		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				dialog.cancel();
			}
		});
		return dialog;
	}

	/**
	 * Unlike the other builders this is an instance method, so a DialogFactory object is needed to
	 * call it.
	 */
	public Dialog createDisplayTypeDialog(Context context, boolean cancelable, int displayType, final ActionListener listener) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.setContentView(R.layout.layout_select_display_type_dialog);
		RelativeLayout layoutListType = (RelativeLayout) dialog.findViewById(R.id.layoutListType);
		RelativeLayout layoutGridType = (RelativeLayout) dialog.findViewById(R.id.layoutGridType);
		ImageView imageListTypeSelected = (ImageView) dialog.findViewById(R.id.imageListTypeSelected);
		ImageView imageGridTypeSelected = (ImageView) dialog.findViewById(R.id.imageGridTypeSelected);
		// 1 selects the list layout, anything else the grid layout
		if (displayType == 1) {
			imageListTypeSelected.setVisibility(View.VISIBLE);
			imageGridTypeSelected.setVisibility(View.GONE);
		} else {
			imageGridTypeSelected.setVisibility(View.VISIBLE);
			imageListTypeSelected.setVisibility(View.GONE);
		}
		dialog.show();
		// Tapping the list row calls onDismiss and tapping the grid row calls onConfirm, so these
		// two callbacks stand for the two layouts rather than cancel and accept. For example,
		// displayType 2 marks the grid row, and tapping the list row then calls onDismiss.
		layoutListType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onDismiss();
				dialog.dismiss();
			}
		});
		layoutGridType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onConfirm();
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				dialog.cancel();
			}
		});
		return dialog;
	}

	/**
	 * The annotation silences the lint warning for the setJavaScriptEnabled call below.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static Dialog createScheduleDialog(Context context, String title, String content,
			boolean cancelable, ActionListener listener) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.setContentView(R.layout.layout_channel_schedule_dialog);
		TextView titleTextView = (TextView) dialog.findViewById(R.id.txt_title);
		
		// Built-in zoom controls are off, and PageWebViewClient keeps link taps inside this
		// WebView.
		WebView contentWebView = (WebView) dialog.findViewById(R.id.web_content);
		contentWebView.setWebViewClient(new PageWebViewClient());
		final WebSettings webSettings = contentWebView.getSettings();
		webSettings.setBuiltInZoomControls(false);
		webSettings.setJavaScriptEnabled(true);
		
		if (title == null) {
			titleTextView.setVisibility(View.GONE);
		} else {
			titleTextView.setText(Html.fromHtml(title) + "");
		}
		// With a null base URL the HTML is loaded as data, so relative URLs in content have no
		// page address to resolve against.
		contentWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
		// No button handlers are set, so the dialog closes through back or an outside touch when
		// cancelable, or through the returned Dialog.
		dialog.show();
		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				dialog.cancel();
			}
		});
		return dialog;
	}

	/**
	 * Opens the schedule's links inside its own WebView.
	 */
	private static class PageWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView that the url was handled here after loadUrl, so the
			// WebView does not start its own load of it.
			view.loadUrl(url);
			return true;
		}
	}
}
