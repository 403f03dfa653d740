/*
 * Receives the image picked for the profile portrait. When its path names an existing file, it
 * stores the Uri and path in the activity and loads the image with a PortraitLoadTask.
 */
package com.kk.poem.activity;

import android.net.Uri;
import android.text.TextUtils;

import com.kk.poem.media.PhotoPicker;

import java.io.File;

class MineInfoEditImagePickListener implements PhotoPicker.PickCallback {
    final MineInfoEditActivity activity;

    MineInfoEditImagePickListener(MineInfoEditActivity paramMineInfoEditActivity) {
        this.activity = paramMineInfoEditActivity;
    }

    @Override
    public void onPicked(Uri paramUri) {
        // A null Uri, an empty path or a missing file is ignored without any message.
        if (paramUri != null) {
            String str = paramUri.getPath();
            if ((!TextUtils.isEmpty(str)) && (new File(str).exists())) {
                this.activity.portraitUri = paramUri;
                this.activity.portraitPath = str;
                this.activity.new PortraitLoadTask().execute(new String[] {
                        str
                });
            }
        }
    }
}
