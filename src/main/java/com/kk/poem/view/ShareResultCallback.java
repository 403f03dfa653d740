/*
 * Result listener that RecordUploadDialog.shareRecord passes to the record update; it takes no
 * action on the result.
 */
package com.kk.poem.view;

import com.kk.poem.data.BaseTaskExecutor;

class ShareResultCallback implements BaseTaskExecutor.ResultListener {

    final RecordUploadDialog host;

    ShareResultCallback(RecordUploadDialog host) {
        this.host = host;
    }

    @Override
    public void onResult(int ret, Object obj) {
    }

}
