/*
 * Shows the app's font choices as a list where each font can be downloaded, previewed in
 * simplified or traditional characters, selected, saved or removed. initViews builds a fixed list
 * of FontItem rows. loadDownloadedFonts then scans the font directory, marks the files it finds as
 * downloaded and inserts a traditional twin after a downloaded font's row. DownloadReceiver turns
 * local download broadcasts into status changes on those rows, and FontAdapter draws each row from
 * its status, its variant tag and currentFontPath. Clicking a downloaded row only changes
 * pendingFont, currentFontPath and the preview. saveFont writes the choice through NetworkUtils2
 * and TypefaceManager, notifies SettingsNotifier and closes the screen.
 */
package com.kk.poem.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.poem.R;
import com.kk.poem.download.PoemResourceManager;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.util.AppState;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.FontManager;
import com.kk.poem.util.NetworkUtils;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.SettingsNotifier;
import com.kk.poem.util.TypefaceManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Handles clicks on the back image and the save button; list rows use the separate listener
 * classes below.
 */
public class FontSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Status codes kept in FontItem.status and passed to onDownloadStateChanged. Much of the code
     * compares against the literal values, so 4 means downloaded, 2 downloading, 3 paused, 5
     * deleted and 1 ready again after a deletion.
     */
    private static final int STATE_NOT_DOWNLOADED = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_DOWNLOADING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_DOWNLOADED = 4;
    private static final int STATE_DELETED = 5;
    /**
     * Prefix that gives a traditional row a storedName distinct from its simplified row, so
     * currentFontPath can tell the two apart; font_ruikt.ttf becomes FANTI_font_ruikt.ttf.
     */
    private static final String traditionalPrefix = "FANTI_";

    /**
     * Values for FontItem.variant; the default -1 means the row shows no simplified/traditional
     * label, and the adapter tests for 1 and 2 directly.
     */
    private static int simplifiedTag = 1;
    static int traditionalTag = 2;

    private String logTag = FontSettingActivity.class.getSimpleName();
    private Context context;

    /**
     * Asset fonts loaded in initViews only to draw each row's name and the preview in that font's
     * face; the font actually saved for a downloaded row is the file under getFontDir().
     */
    public static final String ksjFontPath = "fonts/font_cut_ksj.ttf";
    public static final String sentyZhaoFontPath = "fonts/font_cut_SentyZHAO.ttf";
    public static final String ruifsFontPath = "fonts/font_cut_ruifs.ttf";
    public static final String ruiktFontPath = "fonts/font_cut_ruikt.ttf";
    public static final String ruinbFontPath = "fonts/font_cut_ruinb.ttf";
    public static final String ruiytFontPath = "fonts/font_cut_ruiyt.ttf";

    /**
     * Row picked by the last click on a downloaded item; saveFont does nothing while it is still
     * null.
     */
    FontItem pendingFont;
    /**
     * storedName of the row that shows the check icon. It is set from the saved settings in
     * initViews and changed by clicks, by resetFontSelection and by syncHwzsFontEntry.
     */
    String currentFontPath;
    private FontConverter converter;
    private ListView fontListView;
    private TextView titleView;
    FontAdapter fontAdapter;
    /**
     * Rows in display order. insertTraditionalVariant puts a traditional twin directly after its
     * simplified row, with the same fileName, and resetFontSelection finds the twin by that
     * position.
     */
    ArrayList<FontItem> fontItems = new ArrayList<FontItem>();
    /**
     * File names that count as downloaded whatever a row's own status says; getItemStatus checks
     * this list first.
     */
    ArrayList<String> downloadedNames = new ArrayList<String>();
    private AdapterView.OnItemClickListener itemClickListener = new FontItemClickListener(this);

    private AdapterView.OnItemLongClickListener itemLongClickListener = new FontItemLongClickListener(this);

    private TextView previewNameView;
    private TextView previewContentView;
    private Button saveButton;

    /**
     * Handles a row that is not yet usable. It ignores rows with an empty key (the system and
     * bundled hwzs rows) and downloaded ones, cancels a running download (status 2), and
     * otherwise, paused rows included, hands the key to downloadFontIfNeeded.
     */
    void handleFontClick(int position) {
        int status = getItemStatus(fontItems.get(position).fileName, position);
        String fontKey = fontItems.get(position).key;
        if (TextUtils.isEmpty(fontKey) || status == 4) {
            return;
        }
        if (status == 2) {
            PoemResourceManager.cancelDownload(fontKey);
        } else {
            downloadFontIfNeeded(fontKey, this);
        }
    }

    /**
     * titleId becomes the dialog's message. No only dismisses the dialog; Yes dismisses it and
     * passes fontKey on through DeleteFontClickListener.
     */
    void showConfirmDialog(int titleId, String fontKey) {
        com.kk.poem.view.ConfirmDialog confirmDialog = new com.kk.poem.view.ConfirmDialog(this);
        confirmDialog.setMessageRes(titleId);
        confirmDialog.setNegativeRes(R.string.no);
        confirmDialog.setPositiveRes(R.string.yes);
        confirmDialog.setOnCancelClickListener(new FontSettingActivity.DismissFontDialogClickListener(this, confirmDialog));
        confirmDialog.setOnOkClickListener(new FontSettingActivity.DeleteFontClickListener(this, fontKey, confirmDialog));
        confirmDialog.show();
    }

    /**
     * Sets the chosen face on the title, both preview texts and the save button. null, as for the
     * system row or after a reset, hands the same four views to TypefaceManager.applyTypeface
     * instead.
     */
    void applyPreviewTypeface(Typeface typeface) {
        if (typeface != null) {
            titleView.setTypeface(typeface);
            previewNameView.setTypeface(typeface);
            previewContentView.setTypeface(typeface);
            saveButton.setTypeface(typeface);
        } else {
            TypefaceManager.applyTypeface(context, titleView, previewNameView, previewContentView, saveButton);
        }
    }

    /**
     * A long press offers removal only for a downloaded row other than the system row and the
     * asset hwzs row. Returning true consumes the press, so the ordinary item click does not also
     * run.
     */
    private class FontItemLongClickListener implements AdapterView.OnItemLongClickListener {
        FontSettingActivity fontSettingActivity;

        FontItemLongClickListener(FontSettingActivity fontSettingActivity) {
            this.fontSettingActivity = fontSettingActivity;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            FontItem fontItem = fontItems.get(position);
            String fileName = fontItem.fileName;
            if (!fileName.equals("system") && !fileName.equals("fonts/font_hwzs.ttf")) {
                int status = getItemStatus(fileName, position);
                if (status == 4) {
                    // A traditional twin carries the same key as its simplified row, so the dialog
                    // receives the same key from either row.
                    showConfirmDialog(R.string.dialog_message_del_font, fontItem.key);
                }
            }
            return true;
        }
    }

    private class FontItemClickListener implements AdapterView.OnItemClickListener {
        FontSettingActivity fontSettingActivity;

        FontItemClickListener(FontSettingActivity fontSettingActivity) {
            this.fontSettingActivity = fontSettingActivity;
        }

        // A downloaded font is selected and previewed; any other font starts or cancels its download.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FontItem fontItem = fontItems.get(position);
            String fileName = fontItem.fileName;

            // Only traditional rows convert the preview text; simplified rows and untagged rows
            // (variant -1) show it unchanged.
            boolean isTraditional = false;
            if (fontItem.variant == FontSettingActivity.traditionalTag) {
                isTraditional = true;
            }

            if (getItemStatus(fileName, position) == 4) {
                // Only the selection and the preview change here; nothing is stored until the save
                // button runs saveFont.
                pendingFont = fontItem;
                currentFontPath = fontItem.storedName;
                fontAdapter.notifyDataSetChanged();
                applyPreviewTypeface(fontItem.typeface);
                applyFitsSystemWindows(isTraditional);
            } else {
                handleFontClick(position);
            }
        }
    }

    private class DismissFontDialogClickListener implements View.OnClickListener {
        com.kk.poem.view.ConfirmDialog dialog;
        FontSettingActivity fontSettingActivity;

        DismissFontDialogClickListener(FontSettingActivity fontSettingActivity, com.kk.poem.view.ConfirmDialog dialog) {
            this.fontSettingActivity = fontSettingActivity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /**
     * Yes button of the removal dialog: closes the dialog first, then passes this activity and the
     * font key to PoemResourceManager.startDictDownload.
     */
    private class DeleteFontClickListener implements View.OnClickListener {
        String fontKey;
        com.kk.poem.view.ConfirmDialog dialog;
        FontSettingActivity fontSettingActivity;

        DeleteFontClickListener(FontSettingActivity fontSettingActivity, String fontKey, com.kk.poem.view.ConfirmDialog dialog) {
            this.fontSettingActivity = fontSettingActivity;
            this.fontKey = fontKey;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            PoemResourceManager.startDictDownload(fontSettingActivity, fontKey);
        }
    }

    /**
     * FontItem does not override equals, so contains and remove match only this exact instance.
     */
    private void removeFontItem(FontItem fontItem) {
        if (fontItems.contains(fontItem)) {
            fontItems.remove(fontItem);
        }
    }

    /**
     * Splits one downloaded font into two rows. The source row is tagged simplified, and a copy is
     * inserted right after it with the same fileName, key and typeface, status 4 and a FANTI_
     * storedName. For example, font_ruikt.ttf at index 5 gets a twin at index 6, and every later
     * row shifts down by one.
     */
    private void insertTraditionalVariant(FontItem sourceItem, int index) {
        sourceItem.variant = FontSettingActivity.simplifiedTag;
        FontItem traditionalItem = new FontItem(sourceItem.displayName, sourceItem.subtitle, sourceItem.fileName,
                "FANTI_" + sourceItem.fileName, sourceItem.key, 4, sourceItem.typeface);
        traditionalItem.variant = FontSettingActivity.traditionalTag;
        fontItems.add(index + 1, traditionalItem);
    }

    /**
     * Reverses insertTraditionalVariant for a removed font. It finds the first row with the key,
     * clears its tag and drops the next row if that row has the same fileName. If either row was
     * selected, it falls back to the bundled hwzs font and saves that choice with traditional text
     * off.
     */
    private void resetFontSelection(String key) {
        int selectedIndex = -1;

        for (int i = 0; i < fontItems.size(); i++) {
            if (key.equals(fontItems.get(i).key)) {
                selectedIndex = i;
                break;
            }
        }

        boolean isCurrentFont = false;
        FontItem nextFontItem = null;
        if (selectedIndex != -1) {
            FontItem selectedFont = fontItems.get(selectedIndex);
            selectedFont.variant = -1;

            // The twin is recognised only by being next in the list with an equal fileName; a
            // following row of another font is left in place.
            if (selectedIndex + 1 < fontItems.size()) {
                nextFontItem = fontItems.get(selectedIndex + 1);
                if (!nextFontItem.fileName.equals(selectedFont.fileName)) {
                    nextFontItem = null;
                }
            }

            if (currentFontPath.equals(selectedFont.storedName)) {
                isCurrentFont = true;
            }
            if (nextFontItem != null && currentFontPath.equals(nextFontItem.storedName)) {
                isCurrentFont = true;
            }
            // Must run after both storedName checks, since the twin's storedName is needed to test
            // whether it was the selection.
            if (nextFontItem != null) {
                removeFontItem(nextFontItem);
            }
        }

        if (isCurrentFont) {
            currentFontPath = "fonts/font_hwzs.ttf";
            // The old path is read before setFontPath overwrites it, because the ksj check below
            // depends on it.
            String oldFontPath = com.kk.poem.util.NetworkUtils2.getFontPath(this.getApplicationContext());
            com.kk.poem.util.TypefaceManager.applyFont(this.getApplicationContext(), "fonts/font_hwzs.ttf");
            com.kk.poem.util.NetworkUtils2.setFontPath(this.getApplicationContext(), "fonts/font_hwzs.ttf");
            com.kk.poem.util.NetworkUtils2.setFantiEnabled(this.getApplicationContext(), false);
            applyFitsSystemWindows(false);
            if (fontAdapter != null) {
                fontAdapter.notifyDataSetChanged();
            }
            applyPreviewTypeface(null);

            // Leaving ksj resets the text size, broadcasts the reset, closes this screen and asks
            // the main activity to recreate. Any other font only notifies with code 2, the same
            // code saveFont sends for non-traditional text.
            if (oldFontPath.contains("font_ksj.ttf")) {
                SettingsNotifier.getInstance().resetTextSize();
                LocalBroadcastManager.getInstance(this.getApplicationContext())
                        .sendBroadcast(new Intent("com.kk.poem.action.broadcast_text_size_reset_by_configuration"));
                this.finish();
                LocalBroadcastManager.getInstance(this.getApplicationContext())
                        .sendBroadcast(new Intent("com.kk.poem.action.broadcast_main_activity_recreate"));
            } else {
                SettingsNotifier.getInstance().notifyChanged(this.getApplicationContext(), 2);
            }
        }
    }

    /**
     * Changes only the first row with the key; callers rely on that row being the simplified one
     * when a twin follows it.
     */
    private void updateFontStatus(String key, int status) {
        int size = fontItems.size();
        for (int index = 0; index < size; index++) {
            FontItem fontItem = fontItems.get(index);
            if (key.equals(fontItem.key)) {
                fontItem.status = status;
                break;
            }
        }
    }

    /**
     * Decides by network type. On mobile data it shows a Yes/No dialog whose OK listener receives
     * the key and activity. On another connection it starts the download only if none is running
     * for the key and CommonUtils.ensureDownloadSpace agrees. With no connection it shows a short
     * toast.
     */
    public static void downloadFontIfNeeded(String key, Activity activity) {
        if (NetworkUtils.isMobile(activity)) {
            String message = activity.getString(R.string.mobiledata_download_audio);
            final com.kk.poem.view.ConfirmDialog dialog = new com.kk.poem.view.ConfirmDialog(activity);
            dialog.setMessage(message);
            dialog.setNegativeRes(R.string.no);
            dialog.setPositiveRes(R.string.yes);
            dialog.setOnCancelClickListener(new DismissDialogClickListener2(dialog));
            dialog.setOnOkClickListener(new OfflineToggleClickListener(key, activity, dialog));
            dialog.show();
        } else if (NetworkUtils.isConnected(activity)) {
            if (!PoemResourceManager.isDownloadRunning(key)) {
                if (CommonUtils.ensureDownloadSpace(activity, key)) {
                    PoemResourceManager.startDownload(activity, key, false);
                }
            }
        } else {
            Toast.makeText(activity, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Marks the first row whose fileName matches a file found on disk. For status 4 it also adds a
     * traditional twin, except for ksj, which gets none, and hwzs, whose twin initViews already
     * created.
     */
    private void updateItemStatusByName(String fileName, int status) {
        int itemCount = fontItems.size();
        for (int index = 0; index < itemCount; index++) {
            FontItem fontItem = fontItems.get(index);
            if (fontItem.fileName.equals(fileName)) {
                fontItem.status = status;
                if (status == 4 && !fileName.contains("font_ksj.ttf")
                        && !fileName.contains("font_hwzs.ttf")) {
                    FontItem fontItem1 = fontItems.get(index);
                    insertTraditionalVariant(fontItem1, index);
                }
                // The loop must stop here because the new twin has the same fileName and itemCount
                // was read before the list grew.
                break;
            }
        }
    }

    /**
     * Reloads the title and both preview strings from resources and, for a traditional row, maps
     * each through converter.unmapString; this needs the table that onCreate loads.
     */
    void applyFitsSystemWindows(boolean isTraditional) {
        String hint = getString(R.string.setting_font_select_text);
        String sample1 = getString(R.string.font_select_preview_mingcheng);
        String sample2 = getString(R.string.font_select_preview_content);

        if (isTraditional) {
            hint = converter.unmapString(hint);
            sample1 = converter.unmapString(sample1);
            sample2 = converter.unmapString(sample2);
        }

        titleView.setText(hint);
        previewNameView.setText(sample1);
        previewContentView.setText(sample2);
    }

    /**
     * Binds views and listeners, then builds nine rows in a fixed order: system, hwzs simplified,
     * hwzs traditional, then six downloadable fonts starting at status 0. Last, it resolves
     * currentFontPath from the saved font path.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.font_select_title);
        titleView.setText(R.string.setting_font_select_text);

        saveButton = (Button) findViewById(R.id.font_select_save_btn);
        saveButton.setOnClickListener(this);
        previewNameView = (TextView) this.findViewById(R.id.font_select_preview_mingcheng_id);
        previewContentView = (TextView) this.findViewById(R.id.font_select_preview_content_id);

        findViewById(R.id.image_back).setOnClickListener(this);
        applyPreviewTypeface(null);
        fontListView = (ListView) findViewById(R.id.font_content_lsw);
        this.fontAdapter = new FontAdapter();
        fontListView.setAdapter(this.fontAdapter);
        this.fontListView.setOnItemClickListener(itemClickListener);
        this.fontListView.setOnItemLongClickListener(itemLongClickListener);

        File findFonts;

        // Checks whether a hwzs file was also downloaded into the font directory, which changes
        // how the simplified hwzs row is named below.
        findFonts = new File(getFontDir() + "font_hwzs.ttf");
        boolean fontIsExist = findFonts.exists();

        Typeface hwzsTypeface = FontManager.loadAssetTypeface(this.getApplicationContext().getAssets(), "fonts/font_hwzs.ttf");
        Typeface ksjTypeface = FontManager.loadAssetTypeface(this.getApplicationContext().getAssets(), FontSettingActivity.ksjFontPath);
        Typeface sentyZhaoTypeface = FontManager.loadAssetTypeface(this.getApplicationContext().getAssets(), FontSettingActivity.sentyZhaoFontPath);
        Typeface ruifsTypeface = FontManager.loadAssetTypeface(this.getApplicationContext().getAssets(), FontSettingActivity.ruifsFontPath);
        Typeface ruiktTypeface = FontManager.loadAssetTypeface(this.getApplicationContext().getAssets(), FontSettingActivity.ruiktFontPath);
        Typeface ruinbTypeface = FontManager.loadAssetTypeface(this.getApplicationContext().getAssets(), FontSettingActivity.ruinbFontPath);
        Typeface ruiytTypeface = FontManager.loadAssetTypeface(this.getApplicationContext().getAssets(), FontSettingActivity.ruiytFontPath);

        // The system row has a null typeface and an empty key, so it previews with the fallback
        // face and handleFontClick ignores it.
        fontItems.add(new FontItem("系统默认字体", "", "system", "system", "", 4, null));
        FontItem  fontItem = new FontItem("华文中宋", "", "fonts/font_hwzs.ttf", "fonts/font_hwzs.ttf", "", 4, hwzsTypeface);
        fontItem.variant = FontSettingActivity.simplifiedTag;
        // With the downloaded copy present, the row uses the bare file name. That makes saveFont
        // take the getFontDir() branch and makes the name match the entry loadDownloadedFonts
        // adds.
        if (fontIsExist) {
            fontItem.storedName = "font_hwzs.ttf";
            fontItem.fileName = "font_hwzs.ttf";
        }
        fontItems.add(fontItem);
        // The traditional hwzs row has a real key, so it can be downloaded; it starts at status 0
        // unless the file is already on disk.
        fontItem = new FontItem("华文中宋", "", "font_"+"hwzs"+".ttf", FontSettingActivity.traditionalPrefix + "font_"+"hwzs"+".ttf", "font_"+"hwzs", 4, hwzsTypeface);
        fontItem.variant = FontSettingActivity.traditionalTag;
        if (!fontIsExist) {
            fontItem.status = 0;
        }
        fontItems.add(fontItem);

        // For each downloadable row, key is the resource name shared with PoemResourceManager and
        // the broadcasts, and fileName is the file expected in getFontDir(). A row with a subtitle
        // shows it in place of displayName once downloaded.
        fontItems.add(new FontItem("全新硬笔楷书", "", "font_"+"ksj"+".ttf", "font_"+"ksj"+".ttf", "font_"+"ksj", 0, ksjTypeface));
        fontItems.add(new FontItem("新蒂赵孟頫字体(简/繁)","新蒂赵孟頫字体", "font_"+"SentyZHAO"+".ttf", "font_"+"SentyZHAO"+".ttf", "font_"+"SentyZHAO", 0, sentyZhaoTypeface));
        fontItems.add(new FontItem("锐字云字库仿宋体(简/繁)","锐字云字库仿宋体", "font_"+"ruifs"+".ttf", "font_"+"ruifs"+".ttf", "font_"+"ruifs", 0, ruifsTypeface));
        fontItems.add(new FontItem("锐字云字库楷体(简/繁)","锐字云字库楷体", "font_"+"ruikt"+".ttf", "font_"+"ruikt"+".ttf", "font_"+"ruikt", 0, ruiktTypeface));
        fontItems.add(new FontItem("锐字云字库隶变体(简/繁)","锐字云字库隶变体", "font_"+"ruinb"+".ttf", "font_"+"ruinb"+".ttf", "font_"+"ruinb", 0, ruinbTypeface));
        fontItems.add(new FontItem("锐字云字库姚体(简/繁)","锐字云字库姚体", "font_"+"ruiyt"+".ttf", "font_"+"ruiyt"+".ttf", "font_"+"ruiyt", 0, ruiytTypeface));

        fontAdapter.notifyDataSetChanged();

        boolean isFanti;
        // A saved file path is cut to its file name to match storedName. For example, a saved path
        // ending in font/font_ruikt.ttf with traditional text on gives FANTI_font_ruikt.ttf, the
        // twin's storedName.
        String fontPath = NetworkUtils2.getFontPath(this.getApplicationContext());
        isFanti = NetworkUtils2.isTraditionalChinese(this.getApplicationContext());
        if (fontPath.equals("system") || fontPath.equals("fonts/font_hwzs.ttf")) {
            currentFontPath = fontPath;
            if (isFanti) {
                if (fontPath.equals("fonts/font_hwzs.ttf")) {
                    currentFontPath = FontSettingActivity.traditionalPrefix + currentFontPath;
                }
                this.applyFitsSystemWindows(true);
            }
        } else {
            // If the saved file is gone, only the check mark falls back to hwzs; the stored
            // setting is not rewritten here.
            if (new File(fontPath).exists()) {
                currentFontPath = new File(fontPath).getName();
                if (isFanti) {
                    currentFontPath = FontSettingActivity.traditionalPrefix + currentFontPath;
                    this.applyFitsSystemWindows(true);
                }
            } else {
                currentFontPath = "fonts/font_hwzs.ttf";
            }
        }
    }

    /**
     * Applies a state from DownloadReceiver to the first row with the key and redraws the list; a
     * key matching no row is ignored.
     */
    private void onDownloadStateChanged(String key, int state) {
        int index = -1;
        int size = fontItems.size();
        for (int i = 0; i < size; i++) {
            FontItem fontItem = fontItems.get(i);
            if (key.equals(fontItem.key)) {
                index = i;
                break;
            }
        }

        if (index >= 0 && index < fontItems.size()) {
            switch (state) {
                case 2:
                case 3:
                    updateFontStatus(key, state);
                    break;
                // Adding fileName to downloadedNames makes getItemStatus report 4 for every row
                // with that file. ksj stops here because it gets no twin. hwzs already has its
                // traditional row, so only the simplified row is re-pointed; every other font gets
                // a twin.
                case 4:
                    FontItem fontItem = fontItems.get(index);
                    fontItem.status = 4;
                    downloadedNames.add(fontItem.fileName);
                    if (key.equals("font_ksj")) {
                        break;
                    }
                    if (!key.equals("font_hwzs")) {
                        FontItem fontItem1 = fontItems.get(index);
                        insertTraditionalVariant(fontItem1, index);
                    } else {
                        syncHwzsFontEntry();
                    }
                    break;

                // resetFontSelection runs first because it needs the twin still in the list and
                // downloadedNames unchanged. index stays valid afterwards, since only the row
                // after it can be removed. The font is then dropped from the name list and the
                // FontManager cache and set back to status 1.
                case 5:
                    resetFontSelection(key);
                    downloadedNames.remove(fontItems.get(index).fileName);
                    FontManager.removeFromCache(this.getFontDir() + fontItems.get(index).fileName);
                    updateFontStatus(key, 1);
                    break;
                default:
                    break;
            }
            fontAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Writes the percentage straight into the visible row's step text without redrawing the list;
     * rows scrolled off screen are skipped. The child index is the position minus the first
     * visible one, so position 5 with 3 first visible is child 2.
     */
    private void updateDownloadProgress(String key, int progress) {
        int index = -1;
        int size = fontItems.size();
        for (int i = 0; i < size; i++) {
            FontItem fontItem = fontItems.get(i);
            if (key.equals(fontItem.key)) {
                index = i;
                break;
            }
        }

        if (index >= 0 && index < fontItems.size()) {
            int firstVisible = fontListView.getFirstVisiblePosition();
            int lastVisible = fontListView.getLastVisiblePosition();
            if (index >= firstVisible && index <= lastVisible) {
                View listItemView = fontListView.getChildAt(index - firstVisible);
                ViewHolder viewHolder = (ViewHolder) listItemView.getTag();
                viewHolder.stepText.setText(progress + "%");
            }
        }
    }

    /**
     * Maps download broadcasts to row states. A start resets the percentage to 0 and marks the row
     * downloading. A finish marks it downloaded at 100% on success, or paused on failure so the
     * continue icon appears. A completed deletion (read from its own extras) applies state 5 only
     * when its result is true.
     */
    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String key;
            int step;

            if (action.equals("com.kk.poem.action.broadcast_download_start")) {
                key = intent.getStringExtra("param_download_resname");
                updateDownloadProgress(key, 0);
                onDownloadStateChanged(key, STATE_DOWNLOADING);
            } else if (action.equals("com.kk.poem.action.broadcast_download_step")) {
                key = intent.getStringExtra("param_download_resname");
                step = intent.getIntExtra("param_download_step", 0);
                updateDownloadProgress(key, step);
            } else if (action.equals("com.kk.poem.action.broadcast_download_paused")) {
                key = intent.getStringExtra("param_download_resname");
                onDownloadStateChanged(key, STATE_PAUSED);
            } else if (action.equals("com.kk.poem.action.broadcast_download_finished")) {
                key = intent.getStringExtra("param_download_resname");
                boolean result = intent.getBooleanExtra("param_download_result", false);
                if (result) {
                    updateDownloadProgress(key, 100);
                    onDownloadStateChanged(key, STATE_DOWNLOADED);
                } else {
                    onDownloadStateChanged(key, STATE_PAUSED);
                }
            } else if (action.equals("com.kk.poem.action.broadcast_delete_finished")) {
                key = intent.getStringExtra("param_delete_param");
                boolean result = intent.getBooleanExtra("param_delete_result", false);
                if (result) {
                    onDownloadStateChanged(key, STATE_DELETED);
                }
            }
        }
    }

    private DownloadReceiver downloadReceiver;

    /**
     * Registers with LocalBroadcastManager, so only broadcasts sent inside this app's process
     * arrive here.
     */
    private void registerDownloadReceiver() {

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.kk.poem.action.broadcast_download_start");
        intentFilter.addAction("com.kk.poem.action.broadcast_download_step");
        intentFilter.addAction("com.kk.poem.action.broadcast_download_paused");
        intentFilter.addAction("com.kk.poem.action.broadcast_download_finished");
        intentFilter.addAction("com.kk.poem.action.broadcast_delete_finished");
        downloadReceiver = new DownloadReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, intentFilter);
    }

    /**
     * The null check lets onDestroy run safely even if registration never happened.
     */
    private void unregisterDownloadReceiver() {
        if (downloadReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                this.finish();
                break;
            case R.id.font_select_save_btn:
                saveFont();
                break;
        }
    }

    /**
     * Keeps the screen on while this screen is shown. The converter table is loaded before
     * initViews because the preview text may be converted there; an IOException is only logged and
     * the screen still opens. initViews must come before the receiver and loadDownloadedFonts,
     * since both work on fontItems and fontAdapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.font_setting);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        context = this.getApplicationContext();
        converter = FontConverter.getInstance(this.getApplicationContext());
        try {
            converter.loadTable();
        } catch (IOException e) {
            // Builds the location string for ErrorLogger from the first frame of a fresh stack
            // trace, which is onCreate itself.
            StackTraceElement stackTrace = new Throwable().getStackTrace()[0];
            String errorLocation = stackTrace.getFileName() + ":" + stackTrace.getLineNumber();
            ErrorLogger.logError(errorLocation, e.toString());
        }
        initViews();
        registerDownloadReceiver();
        loadDownloadedFonts();
    }

    /**
     * Tapping a row's button area always goes to handleFontClick, so it starts or cancels a
     * download but never selects a font.
     */
    private class FontItemPositionClickListener implements View.OnClickListener {
        FontAdapter fontAdapter;
        int position;

        FontItemPositionClickListener(FontAdapter fontAdapter, int position) {
            this.fontAdapter = fontAdapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            handleFontClick(position);
        }
    }

    /**
     * Draws rows straight from fontItems, reusing each row's ViewHolder through the view tag.
     */
    class FontAdapter extends BaseAdapter {
        final FontSettingActivity activity = FontSettingActivity.this;

        public FontItem getFontItem(int position) {
            return (FontItem) fontItems.get(position);
        }

        @Override
        public int getCount() {
            return fontItems.size();
        }

        @Override
        public Object getItem(int arg0) {
            return getFontItem(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {

            ViewHolder holder;

            // A new row view is inflated only when the list has none to recycle; otherwise the
            // cached holder is reused.
            if (arg1 == null) {

                LayoutInflater layoutInflater = LayoutInflater.from(FontSettingActivity.this);
                arg1 = layoutInflater.inflate(R.layout.font_set_item, null);

                holder = new ViewHolder();
                holder.nameText = (TextView) arg1.findViewById(R.id.font_set_name_txt);
                holder.tagText = (TextView) arg1.findViewById(R.id.font_jianfan_tag_text);
                holder.statusText = (TextView) arg1.findViewById(R.id.font_set_downloaded_text);
                holder.selectIcon = (ImageView) arg1.findViewById(R.id.font_set_select_img);
                holder.downloadIcon = (ImageView) arg1.findViewById(R.id.font_set_download_font);
                holder.continueIcon = (ImageView) arg1.findViewById(R.id.font_set_continue_download);
                holder.progressBar = (ProgressBar) arg1.findViewById(R.id.font_set_progress_download);
                holder.stepText = (TextView) arg1.findViewById(R.id.font_set_download_step);
                holder.buttonLayout = (FrameLayout) arg1.findViewById(R.id.font_button_layout);
                arg1.setTag(holder);

            } else {
                holder = (ViewHolder) arg1.getTag();
            }

            FontItem item = getFontItem(arg0);
            if (item.typeface != null) {
                holder.nameText.setTypeface(item.typeface);
                holder.tagText.setTypeface(item.typeface);
            } else {
                holder.nameText.setTypeface(Typeface.DEFAULT);
                holder.tagText.setTypeface(Typeface.DEFAULT);
            }
            holder.nameText.setText(item.displayName);
            // Uses getItemStatus, so a name in downloadedNames overrides the row's own status.
            int status = getItemStatus(item.fileName, arg0);
            if (status == 4) {
                // A downloaded font with a subtitle drops the (简/繁) name, for example showing
                // 锐字云字库楷体 instead of 锐字云字库楷体(简/繁), and the tag text then marks which variant the
                // row is.
                if (!TextUtils.isEmpty(item.subtitle)) {
                    holder.nameText.setText(item.subtitle);
                }
                holder.statusText.setText("已下载");
                holder.downloadIcon.setVisibility(View.GONE);
                holder.continueIcon.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.stepText.setVisibility(View.GONE);
            } else if (status == 2) {
                holder.statusText.setText("下载中");
                holder.downloadIcon.setVisibility(View.GONE);
                holder.continueIcon.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.stepText.setVisibility(View.VISIBLE);
            } else if (status == 3) {
                holder.statusText.setText("暂停下载");
                holder.downloadIcon.setVisibility(View.GONE);
                holder.continueIcon.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.stepText.setVisibility(View.GONE);
            } else {
                holder.statusText.setText("未下载");
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.continueIcon.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.stepText.setVisibility(View.GONE);
            }

            // Each case sets the visibility explicitly, because a recycled view may still carry
            // the previous row's state.
            if (item.variant == -1) {
                holder.tagText.setVisibility(View.GONE);
            } else if (item.variant == 1) {
                holder.tagText.setText("(简体)");
                holder.tagText.setVisibility(View.VISIBLE);
            } else if (item.variant == 2) {
                holder.tagText.setText("(繁体)");
                holder.tagText.setVisibility(View.VISIBLE);
            }
            // The check icon compares storedName, not fileName, so only one of two twins is
            // marked.
            if (currentFontPath.equals(item.storedName)) {
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectIcon.setVisibility(View.GONE);
            }
            // A fresh listener is attached on every bind so it carries this row's current
            // position.
            holder.buttonLayout.setOnClickListener(new FontItemPositionClickListener(this, arg0));
            return arg1;
        }
    }

    /**
     * downloadedNames wins over the row's own status, so after a download both twins read 4. index
     * must be a valid position in fontItems.
     */
    final int getItemStatus(String fileName, int index) {
        if (downloadedNames.contains(fileName)) {
            return 4;
        }
        return fontItems.get(index).status;
    }

    /**
     * Saves pendingFont. It writes the traditional flag, then the path: the asset path for the
     * system or bundled hwzs row, or getFontDir() plus the file name for a row whose own status is
     * 4. It applies the path through TypefaceManager and notifies SettingsNotifier with 1 for
     * traditional or 2 otherwise, then closes.
     */
    private void saveFont() {
        if (pendingFont != null) {
            boolean isFanti = false;
            FontItem value = pendingFont;

            if (value.variant == FontSettingActivity.traditionalTag) {
                isFanti = true;
            }
            String fontPath = value.fileName;
            if (isFanti) {
                NetworkUtils2.setFantiEnabled(context, true);
            } else {
                NetworkUtils2.setFantiEnabled(context, false);
            }
            // The previous path is read before any setFontPath call so that switching away from
            // ksj can still be detected.
            String lastFontPath = NetworkUtils2.getFontPath(this.getApplicationContext());

            if (fontPath.equals("system") || fontPath.equals("fonts/font_hwzs.ttf")) {
                TypefaceManager.applyFont(context, fontPath);
                NetworkUtils2.setFontPath(context, fontPath);
                if (lastFontPath.contains("font_ksj.ttf")) {
                    SettingsNotifier.getInstance().resetTextSize();
                    LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(
                            new Intent("com.kk.poem.action.broadcast_text_size_reset_by_configuration"));
                    this.finish();
                    LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(
                            new Intent("com.kk.poem.action.broadcast_main_activity_recreate"));
                    return;
                }
            } else {
                if (value.status == 4) {
                    TypefaceManager.applyFont(context, getFontDir() + fontPath);
                    NetworkUtils2.setFontPath(context, getFontDir() + fontPath);
                    // Switching to or from ksj resets the text size and asks the main activity to
                    // recreate. It returns early, so notifyChanged is not called on that path.
                    if (fontPath.contains("font_ksj.ttf")) {
                        SettingsNotifier.getInstance().resetTextSize();
                        LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(
                                new Intent("com.kk.poem.action.broadcast_text_size_reset_by_configuration"));
                        this.finish();
                        LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(
                                new Intent("com.kk.poem.action.broadcast_main_activity_recreate"));
                        return;
                    }
                    if (lastFontPath.contains("font_ksj.ttf")) {
                        SettingsNotifier.getInstance().resetTextSize();
                        LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(
                                new Intent("com.kk.poem.action.broadcast_text_size_reset_by_configuration"));
                        this.finish();
                        LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(
                                new Intent("com.kk.poem.action.broadcast_main_activity_recreate"));
                        return;
                    }
                }
            }

            if (isFanti) {
                SettingsNotifier.getInstance().notifyChanged(context, 1);
            } else {
                SettingsNotifier.getInstance().notifyChanged(context, 2);
            }
            this.finish();
        }
    }

    /**
     * Counts system and the asset hwzs as always downloaded, then adds each new file in the font
     * directory and updates its row, which may insert a twin. Last, it marks rows whose download
     * is still running.
     */
    private void loadDownloadedFonts() {
        if (!downloadedNames.contains("system")) {
            downloadedNames.add("system");
        }
        if (!downloadedNames.contains("fonts/font_hwzs.ttf")) {
            downloadedNames.add("fonts/font_hwzs.ttf");
        }

        String result = this.getFontDir();
        File fontDir = new File(result);
        if (fontDir.isDirectory()) {
            File[] arrayOfFile = fontDir.listFiles();
            // listFiles returns null on an I/O error, in which case no files are added.
            if (arrayOfFile != null) {
                for (int i = 0; i < arrayOfFile.length; i++) {
                    File childFile = arrayOfFile[i];
                    if (!downloadedNames.contains(childFile.getName())) {
                        downloadedNames.add(childFile.getName());
                        updateItemStatusByName(childFile.getName(), 4);
                    }
                }
            }
        }

        refreshDownloadStatus();
        if (fontAdapter != null) {
            fontAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts at index 2 because rows 0 and 1 are always the system and simplified hwzs rows; their
     * keys are empty and twins are only ever inserted further down.
     */
    private void refreshDownloadStatus() {
        int size = fontItems.size();
        for (int index = 2; index < size; index ++) {
            FontItem item = fontItems.get(index);
            if (PoemResourceManager.isDownloadRunning(item.key)) {
                item.status = STATE_DOWNLOADING;
            }
        }
    }

    /**
     * Ends in a slash so a file name can be appended directly, as in getFontDir() +
     * "font_ruikt.ttf".
     */
    final String getFontDir() {
        return AppState.cacheDir + "font/";
    }

    /**
     * After a hwzs download, the simplified row's asset path is replaced with the downloaded file
     * name, matching the traditional row and downloadedNames. If that row was selected, the check
     * mark and the saved font path follow it to the downloaded file.
     */
    private void syncHwzsFontEntry() {
        Iterator<FontItem> iterator = fontItems.iterator();
        while (iterator.hasNext()) {
            FontItem fontItem = (FontItem) iterator.next();
            if (!fontItem.fileName.equals("fonts/font_hwzs.ttf")) {
                continue;
            }
            fontItem.storedName = "font_hwzs.ttf";
            fontItem.fileName = "font_hwzs.ttf";
            if (currentFontPath.equals("fonts/font_hwzs.ttf")) {
                currentFontPath = fontItem.storedName;
                NetworkUtils2.setFontPath(context, getFontDir() + fontItem.fileName);
            }
            break;
        }
    }

    /**
     * Unregisters before super so no broadcast reaches this activity once it is being destroyed.
     */
    @Override
    protected void onDestroy() {
        unregisterDownloadReceiver();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the saved brightness every time the screen returns to the foreground.
        ScreenBrightness.applySavedBrightness(this);
    }

    /**
     * One list row. displayName is shown by default and subtitle replaces it once downloaded.
     * fileName is an asset path, "system" or a file in getFontDir(), and storedName identifies the
     * row for selection. key is the download resource name (empty for built-ins), status is one of
     * the codes above, and variant is -1, 1 or 2.
     */
    class FontItem {
        Typeface typeface;
        String displayName;
        String fileName;
        String subtitle;
        String storedName;
        String key;
        int status;
        int variant = -1;

        FontItem(String displayName, String subtitle, String fileName, String storedName, String key, int status, Typeface typeface) {
            this.displayName = displayName;
            this.subtitle = subtitle;
            this.fileName = fileName;
            this.storedName = storedName;
            this.key = key;
            this.status = status;
            this.typeface = typeface;
        }
    }

    /**
     * Views of one row, cached as the row view's tag; updateDownloadProgress also reads it to
     * update progress text in place.
     */
    class ViewHolder {
        TextView nameText;
        TextView tagText;
        TextView statusText;
        ImageView selectIcon;
        ImageView downloadIcon;
        ImageView continueIcon;
        ProgressBar progressBar;
        TextView stepText;
        FrameLayout buttonLayout;
    }

}
