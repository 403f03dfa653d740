package com.kk.poem.view;

import android.app.Activity;
import android.widget.SeekBar;

import com.kk.poem.util.ScreenBrightness;

/**
 * Maps seek-bar progress to window brightness, clamped to 1 to 99. Zero would be rejected and 100
 * is avoided. The owner's context must be an Activity.
 */
class FontSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final PoemReadSettingDialog dialog;

    FontSeekBarListener(PoemReadSettingDialog owner) {
        this.dialog = owner;
    }

    @Override
    public void onProgressChanged(SeekBar arg0, int progress,
                                  boolean fromUser) {
        // Only user drags change brightness, so setProgress calls made in initBrightness are
        // ignored here.
        if (fromUser) {
            //设置当前窗口亮度大小
            dialog.brightness = progress;
            if (dialog.brightness <= 0) {
                dialog.brightness = 1;
            }
            if (dialog.brightness >= 100) {
                dialog.brightness = 99;
            }
            ScreenBrightness.setWindowBrightness(((Activity) dialog.context), dialog.brightness);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {

    }

    /**
     * Stores the value on release rather than on every move. If the user never dragged, the value
     * that the panel opened with is saved again.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (dialog.brightness <= 0) {
            dialog.brightness = 1;
        }
        if (dialog.brightness >= 100) {
            dialog.brightness = 99;
        }
        ScreenBrightness.setSavedBrightness(dialog.context, dialog.brightness);
    }
}
