/*
 * Takes a picked image URI, stores it on the activity and shows a small preview on the picture
 * button; a null URI, empty path or missing file leaves both unchanged.
 */
package com.kk.poem.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.kk.poem.media.PhotoPicker;

import java.io.File;

class ImagePickedCallback implements PhotoPicker.PickCallback {
    final BBSTopicDetailActivity activity;

    ImagePickedCallback(BBSTopicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPicked(Uri uri) {
        if (uri != null) {
            // Only the URI's path part is checked as a local file path.
            String path = uri.getPath();
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    activity.selectedImageUri = uri;
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inScaled = false;
                    // Sample size 16 decodes at a sixteenth of each side, so a 3200x2400 photo
                    // becomes 200x150.
                    opt.inSampleSize = 16;
                    Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
                    activity.selectPicButton.setImageBitmap(bitmap);
                }
            }
        }
    }
}
