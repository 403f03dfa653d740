/*
 * Drives a flow that takes a photo or picks one from the gallery, then crops it. A subclass
 * supplies the Activity and must route its activity results to onActivityResult. startCamera or
 * startGallery launches the first activity, and a successful result launches the crop action. A
 * finished crop hands the URI of the cropped file to the registered PickCallback. The camera and
 * crop target URIs are kept in fields between launch and result, and three fixed request codes
 * tell the results apart. Launch failures are logged and swallowed, so the callback never fires in
 * that case.
 */
package com.kk.poem.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.util.AppState;
import com.kk.poem.util.CommonUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class PhotoPicker {
  private final int requestCamera = 0;
  private final int requestGallery = 1;
  private final int requestCrop = 2;
  private Uri cameraUri;
  private Uri cropUri;
  private PickCallback callback;

  public PhotoPicker() {
  }

  /**
   * Builds a file URI under AppState.cacheDir + "picturetemp/", creating that folder if needed,
   * with a name made from the current time to the second plus ".jpg". The file itself is not
   * created here; the launched activity writes it.
   */
  private Uri createTempImageUri() {
    String cachedir = AppState.cacheDir;
    String dirPath = cachedir + "picturetemp/";
    File dir = new File(dirPath);
    if (!dir.exists()) {
      dir.mkdirs();
    }

    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    String tempFileName = df.format(new Date()) + ".jpg";
    File file = new File(dirPath + tempFileName);
    Uri uri = Uri.fromFile(file);
    return uri;
  }

  protected abstract Activity getActivity();

  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // After camera capture, cropping starts only if the capture succeeded and the URI path is set.
    if (requestCode == requestCamera) {
      if (resultCode == Activity.RESULT_OK && cameraUri != null
          && !TextUtils.isEmpty(cameraUri.getPath())) {
        startCrop(cameraUri);
      }
    } else if (data != null) {
      if (requestCode == requestGallery) {
        if (data.getData() != null) {
          Uri uri = data.getData();
          // The gallery returns a content URI, which is turned into a file path; cropping starts
          // only if that path is non-empty.
          String filePath = CommonUtils.getFilePathFromUri(getActivity(), uri);
          if (!TextUtils.isEmpty(filePath)) {
            startCrop(Uri.fromFile(new File(filePath)));
          }
        }
      } else if (requestCode == requestCrop) {
        // The crop result is read from the URI chosen in startCrop, not from data, and is
        // delivered only if that file exists and a callback is set.
        if (cropUri != null) {
          String path = cropUri.getPath();
          if (!TextUtils.isEmpty(path) && new File(path).exists() && callback != null) {
            callback.onPicked(cropUri);
          }
        }
      }
    }

  }

  protected void startCrop(Uri uri) {
    try {
      // Crop settings: a 4:3 frame with 640x480 output (also 4:3) and scaling allowed. return-data
      // is false so the image is written to the output URI instead of being returned in the
      // Intent.
      Intent intent = new Intent("com.android.camera.action.CROP", null);
      intent.setDataAndType(uri, "image/*");
      intent.putExtra("crop", "true");
      intent.putExtra("aspectX", 4);
      intent.putExtra("aspectY", 3);
      intent.putExtra("outputX", 640);
      intent.putExtra("outputY", 480);
      intent.putExtra("scale", true);
      intent.putExtra("return-data", false);

      // Each crop gets a fresh target that overwrites cropUri, so only the latest crop is checked
      // on return.
      cropUri = createTempImageUri();
      intent.putExtra("output", cropUri);
      intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
      intent.putExtra("noFaceDetection", true);
      getActivity().startActivityForResult(intent, requestCrop);
    } catch (Exception ex) {
      // Logs the file name and line of this catch site, taken from the top frame of a new
      // Throwable, along with the exception text; the failure is otherwise ignored.
      StackTraceElement element = new Throwable().getStackTrace()[0];
      ErrorLogger.logError(element.getFileName() + ":" + element.getLineNumber(), ex.toString());
    }

  }

  public void setCallback(PickCallback callback) {
    this.callback = callback;
  }

  protected void startCamera() {
    try {
      Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
      // Stored before launching so onActivityResult can find the photo, since the result Intent
      // may not carry it.
      cameraUri = this.createTempImageUri();
      intent.putExtra("output", cameraUri);
      getActivity().startActivityForResult(intent, requestCamera);
    } catch (Exception ex) {
      StackTraceElement element = new Throwable().getStackTrace()[0];
      ErrorLogger.logError(element.getFileName() + ":" + element.getLineNumber(), ex.toString());
    }

  }

  protected void startGallery() {
    try {
      Intent intent = new Intent();
      intent.setAction("android.intent.action.PICK");
      intent.setType("image/*");
      getActivity().startActivityForResult(intent, requestGallery);
    } catch (Exception ex) {
      StackTraceElement element = new Throwable().getStackTrace()[0];
      ErrorLogger.logError(element.getFileName() + ":" + element.getLineNumber(), ex.toString());
    }

  }

  public interface PickCallback {
    void onPicked(Uri uri);
  }
}
