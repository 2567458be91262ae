/*
 * Runs background work behind a ProgressDialog and hands the outcome back on the UI thread.
 * Subclasses supply runInBackground and deliverResult. doInBackground catches any exception into
 * error. onPostExecute then either delivers the result or shows an error toast, and after that
 * closes the dialog. Cancelling or dismissing the dialog cancels the task.
 */
package com.elvato.flytv.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.elvato.flytv.R;
import com.elvato.flytv.application.AppLogger;

public abstract class BaseProgressTask<Params, Result> extends AsyncTask<Params, Integer, Result> implements DialogInterface.OnCancelListener {
	private Context context;	
	private boolean cancelable;
	private ProgressDialog progressDialog;
	private String message = null;
	private boolean showOnStart;
	private boolean indeterminate;
	private int maxProgress;
	private Exception error;
	
	public BaseProgressTask(boolean showOnStart, Context context) {
		// Uses these defaults: cancelable, the loading message, and -1 for max, which skips the
		// max branch so indeterminate stays false and setMax is never called.
		this(context, true, -1, context.getString(R.string.txt_loading), showOnStart);
	}	
	
	public BaseProgressTask(Context context, boolean cancelable, int maxProgress, String message, boolean showOnStart) {
		this.context = context;
		this.cancelable = cancelable;
		this.message = message;
		this.showOnStart = showOnStart;
		
		// Only a positive maxProgress is stored; otherwise maxProgress stays 0 and indeterminate
		// keeps its default false.
		if (maxProgress > 0) {
			this.indeterminate = false;
			this.maxProgress = maxProgress;
		}
	}
	
	/**
	 * Logs the full stack trace and shows a generic short toast, so it must run on the UI thread
	 * with a live context.
	 */
	public void showError(Exception e) {
		AppLogger.log("ForegroundAsyncTask onError", Log.getStackTraceString(e));
		Toast.makeText(context, context.getString(R.string.txt_msg_error_occurred), Toast.LENGTH_SHORT).show();
	}
	
	public void cancelTask() {
		cancel(true);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected final Result doInBackground(Params... params) {
		Result result;
		
		try {
			result = runInBackground(params);
		} catch (Exception e) {
			// Storing the exception instead of rethrowing it lets onPostExecute, on the UI thread,
			// pick showError over deliverResult.
			this.error = e;
			result = null;
		}
		
		return result;
	}

	protected abstract Result runInBackground(Params... params) throws Exception;

	protected abstract void deliverResult(Result result);

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		this.progressDialog = new ProgressDialog(context);
		this.progressDialog.setCancelable(cancelable);
		this.progressDialog.setCanceledOnTouchOutside(false);
		this.progressDialog.setIndeterminate(indeterminate);
		if (maxProgress > 0) {
			this.progressDialog.setMax(maxProgress);
		}
		this.progressDialog.setMessage(message);
		this.progressDialog.setOnCancelListener(this);
		// Every dismissal, including the one onPostExecute makes, calls cancelTask.
		this.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				cancelTask();
			}
		});
		
		// When showOnStart is false the dialog is built but never shown, so onPostExecute's
		// isShowing check skips dismissal.
		if (showOnStart) {
			progressDialog.show();
		}
	}

	@Override
	protected final void onPostExecute(Result result) {
		super.onPostExecute(result);
		
		// A null result with no error still goes to deliverResult, so subclasses must accept null.
		if (error == null) {
			deliverResult(result);
		} else {
			showError(error);
		}
		
		// Exceptions from dismiss are caught and printed so they don't escape onPostExecute after
		// the result has been handled.
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// Only the first value is read, so publishProgress needs at least one value, and
		// onPreExecute must already have created the dialog.
		this.progressDialog.setProgress(values[0]);
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		cancel(true);
	}
}
