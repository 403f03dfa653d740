/*
 * Receives the photo picked as a new group's cover and shows a preview on the group-creation
 * screen. The Uri must be non-null and its path non-empty and pointing to an existing file; only
 * then is it stored as coverUri. coverUri is set before decoding, so it is kept even if decoding
 * returns null, in which case the preview views stay unchanged.
 */
package com.kk.poem.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.kk.poem.media.PhotoPicker;

import java.io.File;

class CreateGroupImagePickCallback implements PhotoPicker.PickCallback {
    final BBSCreateGroupActivity activity;
    CreateGroupImagePickCallback(BBSCreateGroupActivity a) {
        activity = a;
    }
    @Override
    public void onPicked(Uri uri) {
        if (uri != null) {
            String path = uri.getPath();
            if (!TextUtils.isEmpty(path)) {
                File photo = new File(path);
                if (photo.exists()) {
                    activity.coverUri = uri;
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inScaled = false;
                    // inSampleSize 4 shrinks each side by four, so a 4000x3000 photo decodes to
                    // 1000x750, a sixteenth of the pixels; inScaled false adds no density scaling.
                    opts.inSampleSize = 4;
                    Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
                    if (bitmap != null) {
                        activity.selectCoverButton.setVisibility(View.GONE);
                        activity.coverLayout.setVisibility(View.VISIBLE);
                        activity.coverImage.setImageBitmap(bitmap);
                    }

                }
            }
        }
    }
}
