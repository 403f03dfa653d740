/*
 * Bottom sheet for reading settings: screen brightness, font size, font face, reading background
 * and a correction action. The constructor builds the dialog, finds its views, restores brightness
 * and shows the current font name; callers then set the listener, poem id, background name and
 * button visibility before calling show. The brightness and context fields are package-visible
 * because FontSeekBarListener writes the brightness and uses the context as the slider moves. Font
 * size taps save the new size and tell the DialogListener, while the font, background and
 * correction buttons close this dialog before they act.
 */
package com.kk.poem.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.provider.CacheDirProvider;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.LinkOpener;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.TypefaceManager;

/**
 * 阅读设置弹出框
 */
public class PoemReadSettingDialog implements View.OnClickListener {

    private static final String TAG = "PoemReadSettingDialog";

    /**
     * Created once in the constructor and reused by every show and dismiss.
     */
    private Dialog dialog;
    private TextView readSettingText, correctText, brightnessText, fontStyleText,
            fontNameText, fontSizeText, smallFontBtn, mediumFontBtn, largeFontBtn,
            readBgText, readBgCurrName;
    private String fontNameValue, bgName;
    private SeekBar brightnessSeekBar;
    private SeekBar.OnSeekBarChangeListener seekBarListener;
    private View readBgButton;

    /**
     * Brightness on a 1 to 100 scale once set. It stays 0 when neither a saved nor a system value
     * could be used, and FontSeekBarListener then raises it to 1 before saving.
     */
    int brightness = 0;
    private int fontSize;
    /**
     * Also cast to Activity here and in FontSeekBarListener to set the window brightness, so the
     * dialog must be built with an Activity context.
     */
    Context context;
    private DialogListener listener;
    private FontSelectDialog fontSelectDialog;
    /**
     * Set by updateTexts; when it is true, show and updateTexts pass the visible strings through
     * translator.
     */
    private boolean translateEnabled;
    private FontConverter translator;
    /**
     * True hides the reading background button; set through setReadBgVisible.
     */
    private boolean hideReadBg;
    /**
     * Passed to LinkOpener.refresh by the correction button; it stays 0 if setPoemId is never
     * called.
     */
    private int poemId;

    public PoemReadSettingDialog(Context context) {
        // The slider listener is created first because initViews attaches it to the seek bar.
        seekBarListener = new FontSeekBarListener(this);
        dialog = new Dialog(context, R.style.loading_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.poem_read_setting_dialog_layout);
        dialog.setCancelable(true);
        // context is assigned before initViews, which uses it to read the stored text size and to
        // style the views.
        this.context = context;
        // initViews must run before initBrightness and updateFontName, which use the seek bar and
        // the font name view that it finds.
        initViews();
        initBrightness();
        updateFontName();
    }

    /**
     * Below API 16 the older setBackgroundDrawable call is used, because setBackground only exists
     * from that level on.
     */
    @SuppressWarnings("deprecation")
    private void clearBackground(TextView view) {
        if (Build.VERSION.SDK_INT < 16)
            view.setBackgroundDrawable(null);
        else
            view.setBackground(null);
    }

    private void initViews() {
        readSettingText = (TextView) dialog.findViewById(R.id.read_setting_text);
        correctText = (TextView) dialog.findViewById(R.id.read_setting_correct_text);
        brightnessText = (TextView) dialog.findViewById(R.id.brightness_text);
        fontStyleText = (TextView) dialog.findViewById(R.id.font_style_text);
        fontSizeText = (TextView) dialog.findViewById(R.id.font_size_text);

        readBgButton = dialog.findViewById(R.id.read_setting_readbg_btn);
        readBgText = (TextView) dialog.findViewById(R.id.read_bg_text);
        readBgCurrName = (TextView) dialog.findViewById(R.id.read_bg_curr_name);

        // During construction bgName is still null and hideReadBg is false, so these checks only
        // show the defaults; setBgName, setReadBgVisible and show apply the caller's values later.
        if (!TextUtils.isEmpty(bgName)) {
            readBgCurrName.setText(bgName);
        }
        if (hideReadBg) {
            readBgButton.setVisibility(View.GONE);
        } else {
            readBgButton.setVisibility(View.VISIBLE);
        }
        readBgButton.setOnClickListener(this);

        correctText.setOnClickListener(this);

        //亮度调节
        brightnessSeekBar = (SeekBar) dialog.findViewById(R.id.read_setting_bright_seekbar);
        brightnessSeekBar.setOnSeekBarChangeListener(seekBarListener);

        //字体设置
        View fontSelectButton;
        fontSelectButton = dialog.findViewById(R.id.read_setting_font_select_btn);
        fontNameText = (TextView) dialog.findViewById(R.id.read_setting_font_name);

        smallFontBtn = (TextView) dialog.findViewById(R.id.read_setting_font_small_btn);
        mediumFontBtn = (TextView) dialog.findViewById(R.id.read_setting_font_medium_btn);
        largeFontBtn = (TextView) dialog.findViewById(R.id.read_setting_font_large_btn);
        smallFontBtn.setOnClickListener(this);
        mediumFontBtn.setOnClickListener(this);
        largeFontBtn.setOnClickListener(this);

        // A stored size of 1 or less selects small, 2 selects medium, 3 selects large, and a
        // larger value leaves no button highlighted. The listener is still null at this point, so
        // performClick only restyles the buttons and neither saves the size nor logs an event.
        int size = CacheDirProvider.getTextSize(context);
        if (size <= 1) {
            smallFontBtn.performClick();
        } else if (size == 2) {
            mediumFontBtn.performClick();
        } else if (size == 3) {
            largeFontBtn.performClick();
        }

        fontSelectButton.setOnClickListener(this);

        TypefaceManager.applyTypeface(context, readSettingText, correctText,
                brightnessText, fontStyleText, fontNameText,
                fontSizeText, smallFontBtn, mediumFontBtn, largeFontBtn,
                readBgText, readBgCurrName);
    }

    /**
     * Anchors the dialog to the bottom of the screen at full width and content height, and clears
     * the decor padding so it reaches both edges.
     */
    private void setWindowBottom() {
        final Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * The font dialog is created on first use and reused; its title is refreshed with the current
     * translation state each time it opens.
     */
    private void showFontSelect() {
        if (fontSelectDialog == null) {
            fontSelectDialog = new FontSelectDialog(context);
        }
        fontSelectDialog.updateTitle(translateEnabled, translator);
        fontSelectDialog.show();
    }

    private void updateFontName() {
        // A traditional or simplified marker is appended to the display name, and the result is
        // cached in fontNameValue for updateTexts.
        fontNameValue = TypefaceManager.getFontDisplayName(NetworkUtils2.getFontName(context), true);
        if (NetworkUtils2.isTraditional(context)) {
            fontNameValue += "(繁)";
        } else {
            fontNameValue += "(简)";
        }
        fontNameText.setText(fontNameValue);
    }

    /**
     * 得到当前的屏幕亮度,亮度值为0-255。亮度值为0时是不行的。
     */
    private void initBrightness() {
        if (brightnessSeekBar != null && context != null) {
            //先从APP保存值拿。没有再走系统默认方案
            int saveBrightness = ScreenBrightness.getSavedBrightness(context);
            // A saved value is used only when it is between 1 and 100, and it is applied to the
            // window at once.
            if (saveBrightness > 0 && saveBrightness <= 100) {
                brightnessSeekBar.setProgress(saveBrightness);
                brightness = saveBrightness;
                ScreenBrightness.setWindowBrightness(((Activity) context), saveBrightness);
            } else {
                int curBrightnessValue = ScreenBrightness.getSystemBrightness(context);
                // Otherwise the system value on the 0 to 255 scale is rescaled with integer
                // division: 128 * 100 / 255 gives 50 and 255 gives 100. This branch moves the
                // slider but leaves the window brightness unchanged, and a value outside 1 to 255
                // changes nothing.
                if (curBrightnessValue > 0 && curBrightnessValue <= 255) {
                    int progress = curBrightnessValue * 100 / 255;
                    brightnessSeekBar.setProgress(progress);
                    brightness = progress;
                }
            }
        }
    }

    private void refreshPoemData() {
        LinkOpener.refresh(poemId);
    }

    public void show() {
        // The bottom layout is applied again on each show, and the background name is refreshed
        // here, translated when translation is on, because setBgName or updateTexts may have
        // changed it after construction.
        if (dialog != null && !dialog.isShowing()) {
            setWindowBottom();
            if (!TextUtils.isEmpty(bgName)) {
                readBgCurrName.setText(translateEnabled ? translator.unmapString(bgName) : bgName);
            }
            dialog.show();
        }
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * The poem the reader is on, which the correction ("纠错") button is about.
     */
    public void setPoemId(int poemId) {
        this.poemId = poemId;
    }

    /**
     * Null or empty names are ignored, so once a name is set it can't be cleared through this
     * method.
     */
    public void setBgName(String bgName) {
        if (TextUtils.isEmpty(bgName)) {
            return;
        }
        this.bgName = bgName;
    }

    /**
     * Passing true hides the button and false shows it; the flag is kept as well, so initViews
     * sees it.
     */
    public void setReadBgVisible(boolean isShow) {
        hideReadBg = isShow;
        if (readBgButton != null) {
            if (hideReadBg) {
                readBgButton.setVisibility(View.GONE);
            } else {
                readBgButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Applies the typeface again and resets every label, passing each one through fontConverter
     * when isTranslate is true. The font name and background name come from the cached values and
     * keep their current text when empty. The converter is stored for show and for the font
     * dialog.
     */
    public void updateTexts(boolean isTranslate, FontConverter fontConverter) {
        translateEnabled = isTranslate;
        translator = fontConverter;
        TypefaceManager.applyTypeface(context, readSettingText, correctText,
                brightnessText, fontStyleText, fontNameText,
                fontSizeText, smallFontBtn, mediumFontBtn, largeFontBtn,
                readBgText, readBgCurrName);
        String readSettingTextStr = context.getString(R.string.read_setting);
        String brightnessTextStr = context.getString(R.string.brightness_set);
        String fontStyleTextStr = context.getString(R.string.font_style_set);
        String fontSizeTextStr = context.getString(R.string.font_select_size);
        String readBgTextStr = context.getString(R.string.read_background);

        String fontNameStr = fontNameValue;
        String bgNameStr = bgName;
        if (isTranslate) {
            readSettingTextStr = fontConverter.unmapString(readSettingTextStr);
            brightnessTextStr = fontConverter.unmapString(brightnessTextStr);
            fontStyleTextStr = fontConverter.unmapString(fontStyleTextStr);
            fontSizeTextStr = fontConverter.unmapString(fontSizeTextStr);
            readBgTextStr = fontConverter.unmapString(readBgTextStr);
            if (!TextUtils.isEmpty(fontNameStr)) {
                fontNameStr = fontConverter.unmapString(fontNameStr);
            }
            if (!TextUtils.isEmpty(bgNameStr)) {
                bgNameStr = fontConverter.unmapString(bgNameStr);
            }
        }
        readSettingText.setText(readSettingTextStr);
        brightnessText.setText(brightnessTextStr);
        fontStyleText.setText(fontStyleTextStr);
        fontSizeText.setText(fontSizeTextStr);
        readBgText.setText(readBgTextStr);
        if (!TextUtils.isEmpty(fontNameStr)) {
            fontNameText.setText(fontNameStr);
        }
        if (!TextUtils.isEmpty(bgNameStr)) {
            readBgCurrName.setText(bgNameStr);
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The correction, font and background buttons each dismiss this dialog first, before
        // refreshing the poem, opening the font dialog or calling onReadBgClicked.
        switch (v.getId()) {
            case R.id.read_setting_correct_text:
                dismiss();
                refreshPoemData();
                break;
            case R.id.read_setting_font_select_btn:
                dismiss();
                showFontSelect();
                break;
            // Each size button highlights itself and greys the other two; the small and large
            // buttons use corner drawables and the medium one a flat fill color.
            case R.id.read_setting_font_small_btn:
                smallFontBtn.setBackgroundResource(R.drawable.circle_left_corner_layout);
                smallFontBtn.setTextColor(context.getResources().getColor(R.color.white));
                clearBackground(mediumFontBtn);
                mediumFontBtn.setTextColor(context.getResources().getColor(R.color.text_gray_999999));
                clearBackground(largeFontBtn);
                largeFontBtn.setTextColor(context.getResources().getColor(R.color.text_gray_999999));
                // Without a listener nothing is saved or logged. With one, onFontSizeChanged fires
                // only when CacheDirProvider.setTextSize reports success, and the click event is
                // logged either way.
                if (listener != null) {
                    if (CacheDirProvider.setTextSize(context, 1)) {
                        listener.onFontSizeChanged(1);
                    }
                    ErrorLogger.onEvent(context, "setting_fontsize_small");
                }
                break;
            case R.id.read_setting_font_medium_btn:
                clearBackground(smallFontBtn);
                smallFontBtn.setTextColor(context.getResources().getColor(R.color.text_gray_999999));
                mediumFontBtn.setBackgroundColor(context.getResources().getColor(R.color.yellow_cead53));
                mediumFontBtn.setTextColor(context.getResources().getColor(R.color.white));
                clearBackground(largeFontBtn);
                largeFontBtn.setTextColor(context.getResources().getColor(R.color.text_gray_999999));
                if (listener != null) {
                    if (CacheDirProvider.setTextSize(context, 2)) {
                        listener.onFontSizeChanged(2);
                    }
                    ErrorLogger.onEvent(context, "setting_fontsize_middle");
                }
                break;
            case R.id.read_setting_font_large_btn:
                clearBackground(smallFontBtn);
                smallFontBtn.setTextColor(context.getResources().getColor(R.color.text_gray_999999));
                clearBackground(mediumFontBtn);
                mediumFontBtn.setTextColor(context.getResources().getColor(R.color.text_gray_999999));
                largeFontBtn.setBackgroundResource(R.drawable.circle_right_corner_layout);
                largeFontBtn.setTextColor(context.getResources().getColor(R.color.white));
                if (listener != null) {
                    if (CacheDirProvider.setTextSize(context, 3)) {
                        listener.onFontSizeChanged(3);
                    }
                    ErrorLogger.onEvent(context, "setting_fontsize_large");
                }
                break;
            case R.id.read_setting_readbg_btn:
                dismiss();
                if (listener != null) {
                    listener.onReadBgClicked();
                }
                break;
        }
    }

    /**
     * Callbacks to the reading screen for a font size change and for the reading background
     * button.
     */
    public interface DialogListener {
        /**
         * 改变字体大小，1-小；2-中；3-大
         */
        public void onFontSizeChanged(int fontSize);

        public void onReadBgClicked();
    }
}
