/*
 * Wraps a title-less Dialog that shows a message and up to two buttons. Callers set text,
 * visibility and listeners through setters and then call show(), which reads that state, binds the
 * views and displays the dialog. The text, visibility and listener setters only store fields, so
 * they take effect at the next show(). Clicks and cancellation come back through this object and
 * are forwarded to the caller's listeners.
 */
package com.kk.poem.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.util.TypefaceManager;

public class ConfirmDialog implements DialogInterface.OnCancelListener, View.OnClickListener {
	private Dialog dialog;
	private String message, negativeText, positiveText;
	private TextView messageView;
	private ImageView splitLine;
	private Button cancelButton, okButton;
	/**
	 * Both buttons are shown unless a caller turns one off before show().
	 */
	private boolean showCancel = true, showOk = true;
	private DialogInterface.OnCancelListener cancelListener;
	private View.OnClickListener cancelClickListener, okClickListener;
	private Context context;

	/**
	 * The layout is set here so show() can find its views; the context is kept so the setters can
	 * resolve string resources.
	 */
	public ConfirmDialog(Context context) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_dialog);
		this.context = context;
	}

	/**
	 * Views are looked up on every call, so show() can be called again after the settings change.
	 */
	public void show() {
		messageView = (TextView) dialog.findViewById(R.id.text_content);
		splitLine = (ImageView) dialog.findViewById(R.id.image_split_line);
		cancelButton = (Button) dialog.findViewById(R.id.button_cancel);
		okButton = (Button) dialog.findViewById(R.id.button_ok);
		TypefaceManager.applyTypeface(context, messageView, cancelButton, okButton);
		messageView.setText(message);
		splitLine.setVisibility(View.VISIBLE);
		// Empty or null labels fall back to the R.string.no and R.string.yes resources; the
		// fallback is stored in the field, so later shows keep it.
		if (TextUtils.isEmpty(negativeText)) {
			negativeText = context.getString(R.string.no);
		}
		if (TextUtils.isEmpty(positiveText)) {
			positiveText = context.getString(R.string.yes);
		}
		if (showCancel) {
			cancelButton.setText(negativeText);
			cancelButton.setVisibility(View.VISIBLE);
		} else {
			// The split line stays only when both buttons are visible; hiding either button hides
			// it too.
			splitLine.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
		}
		if (showOk) {
			okButton.setText(positiveText);
			okButton.setVisibility(View.VISIBLE);
		} else {
			splitLine.setVisibility(View.GONE);
			okButton.setVisibility(View.GONE);
		}
		// Both buttons route to onClick even when hidden, and onClick tells them apart by
		// identity.
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		dialog.setOnCancelListener(this);
		dialog.show();
	}
	
	public void setMessageRes(int resId) {
		this.message = context.getResources().getString(resId);
	}
	
	public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}
	
	public void setOnCancelClickListener(View.OnClickListener cancelListener) {
		this.cancelClickListener = cancelListener;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * Unlike the other setters, this acts on the underlying dialog at once, so it works before or
	 * after show().
	 */
	public void setCancelable(boolean cancelable) {
		if (dialog != null) {
			dialog.setCancelable(cancelable);
		}
	}
	
	public void dismiss() {
		dialog.dismiss();
	}
	
	public void setNegativeRes(int resId) {
		this.negativeText = context.getResources().getString(resId);
	}
	
	public void setOnOkClickListener(View.OnClickListener okListener) {
		this.okClickListener = okListener;
	}
	
	public void setNegativeText(String negativeText) {
		this.negativeText = negativeText;
	}
	
	public void setShowCancel(boolean showCancel) {
		this.showCancel = showCancel;
	}
	
	public void setPositiveRes(int resId) {
		this.positiveText = context.getResources().getString(resId);
	}
	
	public void setPositiveText(String positiveText) {
		this.positiveText = positiveText;
	}
	
	public void setShowOk(boolean showOk) {
		this.showOk = showOk;
	}

	/**
	 * These overloads take resource ids and only forward to the matching setters above.
	 */
	public void setMessage(int resId) { setMessageRes(resId); }
	public void setNegativeText(int resId) { setNegativeRes(resId); }
	public void setCancelText(int resId) { setNegativeRes(resId); }
	public void setLeftButtonText(int resId) { setNegativeRes(resId); }
	public void setPositiveText(int resId) { setPositiveRes(resId); }
	public void setConfirmText(int resId) { setPositiveRes(resId); }
	public void setRightButtonText(int resId) { setPositiveRes(resId); }

	public void setNegativeListener(View.OnClickListener l) { setOnCancelClickListener(l); }
	public void setLeftClickListener(View.OnClickListener l) { setOnCancelClickListener(l); }
	public void setPositiveListener(View.OnClickListener l) { setOnOkClickListener(l); }
	public void setOnConfirmListener(View.OnClickListener l) { setOnOkClickListener(l); }
	public void setRightClickListener(View.OnClickListener l) { setOnOkClickListener(l); }

	public void setNegativeButtonVisible(boolean visible) { setShowCancel(visible); }

	/**
	 * Runs when the dialog is cancelled, for example with the back key; a plain dismiss() does not
	 * reach this method.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if (cancelListener != null) {
			cancelListener.onCancel(dialog);
		}
	}

	/**
	 * With no cancel click listener, the cancel button dismisses the dialog itself; a set listener
	 * replaces that behaviour and must dismiss on its own. The OK button runs its listener and
	 * then dismisses, and with no OK listener set, a tap does nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v.equals(cancelButton)) {
			if (cancelClickListener != null) {
				cancelClickListener.onClick(v);
			} else {
				dismiss();
			}
		} else if (v.equals(okButton)) {
			if (okClickListener != null) {
				okClickListener.onClick(v);
				dismiss();
			}
		}
	}
	
}
