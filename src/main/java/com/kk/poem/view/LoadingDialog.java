/*
 * Wraps a title-less Dialog that shows a content line and a loading line. The setters only store
 * values, and show() looks up both text views, applies the app typeface and pushes in the stored
 * texts and cancelable flag. Changes made after show() appear only on the next show().
 */
package com.kk.poem.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.util.TypefaceManager;

public class LoadingDialog{
	private Dialog dialog;
	private String title;
	private String loadingText;
	/**
	 * Defaults to false, so the dialog cannot be cancelled unless setCancelable(true) is called
	 * before show().
	 */
	private boolean cancelable;
	private Context context;
	private TextView contentView;
	private TextView loadingView;


	public LoadingDialog(Context context) {
		this.context=context;
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.loading_dialog);
	}

	public void show(){
		contentView=(TextView)dialog.findViewById(R.id.text_content);
		loadingView=(TextView)dialog.findViewById(R.id.text_loading);
		TypefaceManager.applyTypeface(context,contentView,loadingView);
		contentView.setText(title);
		loadingView.setText(loadingText);
		dialog.setCancelable(cancelable);
		dialog.show();
	}
	public void setTitleRes(int res){
		title=context.getResources().getString(res);
	}
	public void setTitle(String text){
		title = text;
	}

	public void setCancelable(boolean canCancel){
		cancelable=canCancel;
	}
	public void dismiss(){
		dialog.dismiss();
	}
	public void setLoadingRes(int res){
		loadingText=context.getResources().getString(res);
	}
	public void setLoadingText(String text){
		loadingText = text;
	}
}
