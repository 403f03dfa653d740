/*
 * Shows a single Chinese character in a full-width dialog and fills in its dictionary entry from
 * an asynchronous lookup. show2 shows the spinner and starts the lookup with code 15, onResult
 * matches that code, stores the record and hands the styled prefix plus its annotation to the
 * DetailContentView, and WebLoadFinishedListener swaps the spinner for the content once that view
 * reports its check. The detail button opens one of two dictionary apps on the stored character,
 * or offers a download through ConfirmDialog and small listener classes that call back into this
 * dialog.
 */
package com.kk.poem.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.poem.R;
import com.kk.poem.data.BaseTaskExecutor;
import com.kk.poem.data.SourceLookupJ;
import com.kk.poem.data.StyledHtmlCache;
import com.kk.poem.a.zidian.ZiRecords;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.Logger3;
import com.kk.poem.util.NetworkUtils;

public class HanziDialog implements View.OnClickListener, BaseTaskExecutor.ResultListener {

    /**
     * Kept package-visible, like context, progressBar and detailContent, so the separate listener
     * classes can reach them.
     */
    Dialog dialog;

    Context context;
    private TextView hanziText;
    private TextView detailButton;

    ProgressBar progressBar;

    DetailContentView detailContent;

    /**
     * Last record found; show2 compares against it to skip repeated lookups and onClick reads its
     * character. It is null before the first hit and after a not-found result.
     */
    private ZiRecords.ZiRecord hanziData;

    private DetailContentView.OnLoadCheckListener loadListener = new WebLoadFinishedListener(this);

    private static final String TAG = "HanziDialog";

    public HanziDialog(Context context) {
        this.context = context;
        // The context must be an Activity, because show2 casts it to read the screen width.
        dialog = new Dialog(context, R.style.dialog_transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_hanzi);
        dialog.setCancelable(true);
        initViews();
    }

    private void initViews() {
        hanziText = (TextView) dialog.findViewById(R.id.hanzi);
        detailButton = (TextView) dialog.findViewById(R.id.hanzi_detail_btn);
        progressBar = (ProgressBar) dialog.findViewById(R.id.progress_parsing);
        detailContent = (DetailContentView) dialog.findViewById(R.id.hanzi_web_desc);
        detailContent.setOnWebViewLoadFinishedListener(loadListener);
        detailButton.setOnClickListener(this);
    }

    private void queryHanzi(String key) {
        // Only the first char of key is looked up; the record comes back in onResult under the
        // same code 15, with this dialog as listener.
        SourceLookupJ.getInstance().requestLookup(15, key.charAt(0), 15L, this);
    }

    private void showRecommendDownload() {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessageRes(R.string.recommend_download_kkdict);
        dialog.setOnOkClickListener(new RecommendDownloadListener(this, dialog));
        dialog.show();
    }

    final void downloadKkdict() {
        // Mobile data is checked before plain connectivity, so on a cellular link the user must
        // confirm first; on any other connection the download broadcast goes out at once with a
        // toast, and with no connection only a toast appears.
        if (NetworkUtils.isMobile(context)) {
            final ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.setMessageRes(R.string.mobiledata_recommend_download_kkdict);
            dialog.setNegativeRes(R.string.no);
            dialog.setPositiveRes(R.string.yes);
            dialog.setOnCancelClickListener(new CancelDownloadListener(this, dialog));
            dialog.setOnOkClickListener(new StartDownloadListener(this, dialog));
            dialog.show();
        } else if (NetworkUtils.isConnected(context)) {
            Intent startDownload = new Intent("com.kk.poem.action_broadcast_download_file");
            startDownload.putExtra("param_download_url",
                    "http://res-update.example/client/dispatch.do?app=kkdict&resource=kkdictapp&channel=androidpage&versionCode=1");
            context.sendBroadcast(startDownload);
            Toast.makeText(context, R.string.kkdict_download_start, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void show2(String key) {
        if (!TextUtils.isEmpty(key)) {
            // Example: after "春" has loaded, show2("春") finds the same character in hanziData and
            // just re-shows the dialog with the old entry; show2("秋") hides the content, shows the
            // spinner and queries again. An empty or null key does nothing at all.
            boolean dataChanged = true;
            if (hanziData != null) {
                if (key.equals(hanziData.character)) {
                    dataChanged = false;
                }
            }
            /**
             * 避免重复查询
             */
            if (dataChanged) {
                progressBar.setVisibility(View.VISIBLE);
                detailContent.setVisibility(View.GONE);
                queryHanzi(key);
            }

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // The window is stretched to the full screen width on every show, before the dialog
            // appears.
            params.width = CommonUtils.getScreenWidth((Activity) context);
            dialog.getWindow().setAttributes(params);
            dialog.show();
        }
    }

    @Override
    public void onResult(int what, Object data) {
        switch(what) {
            case 15:{
                ZiRecords.ZiRecord result = (ZiRecords.ZiRecord) data;
                // An id of 0 is treated as not found: the spinner stops and the previous record
                // is dropped, so its character and entry are not shown for this tap.
                if (result.id != 0) {
                    hanziData = result;

                    hanziText.setText(result.character);

                    // The styled text from StyledHtmlCache is concatenated in front of the
                    // annotation, so the web content always starts with it.
                    String detail = StyledHtmlCache.getPlainText(context) +
                            result.annotation;
                    if (detailContent != null) {
                        detailContent.setWebContent(detail);
                        detailContent.setShow(2);
                    }
                } else {
                    hanziData = null;
                    hanziText.setText("");
                    progressBar.setVisibility(View.GONE);
                }
                break;
            }
            // Results under any other code are only logged and change nothing on screen.
            default:
                Logger3.logUnknown();
        }
    }

    @Override
    public void onClick(View v) {
        // The regular dictionary app wins if installed and up to date; otherwise the other app is
        // tried with the same two checks, and only when neither qualifies is the download offered.
        // If an app qualifies but no record is stored, the tap does nothing and the dialog stays
        // open.
        if (v.equals(detailButton)) {
            boolean installed = CommonUtils.isDictInstalled(context);
            boolean upToDate = installed && CommonUtils.isDictAppUpToDate(context);
            if (installed && upToDate) {
                if (hanziData != null && !TextUtils.isEmpty(hanziData.character)) {
                    CommonUtils.openDictActivity(context, hanziData.character);
                    dismiss();
                }
            } else {
                boolean yxpInstalled = CommonUtils.isDictYxpInstalled(context);
                boolean yxpUptoDate = yxpInstalled && CommonUtils.isDictYxpUpToDate(context);
                if (yxpInstalled && yxpUptoDate) {
                    if (hanziData != null && !TextUtils.isEmpty(hanziData.character)) {
                        CommonUtils.openDictYxpActivity(context, hanziData.character);
                        dismiss();
                    }
                } else {
                    showRecommendDownload();
                }

            }
        }
    }

}
