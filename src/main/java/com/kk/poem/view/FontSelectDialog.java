/*
 * Shows a bottom-anchored list dialog for picking the reading font and its simplified or
 * traditional variant, then saves the pick through NetworkUtils2 and TypefaceManager. The
 * constructor builds a fixed list of bundled and downloadable fonts and loads the saved choice
 * into selectedFont. It then scans the font cache directory, marks the files found as downloaded
 * and inserts a traditional twin row after most of them. FontItemClickListener only changes
 * selectedFont and selectedItem, and the confirm button runs applySelection to write settings.
 * Each show() re-reads the saved choice, so an unconfirmed tap is dropped.
 */
package com.kk.poem.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.download.PoemResourceManager;
import com.kk.poem.util.AppState;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.FontManager;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.SettingsNotifier;
import com.kk.poem.util.TypefaceManager;

import java.io.File;
import java.util.ArrayList;

public class FontSelectDialog implements View.OnClickListener
{

    /**
     * One list row. selectedFont is compared with selectKey to place the check mark. fileName is
     * matched against cache file names and downloadedNames, and fontId is what PoemResourceManager
     * is asked about. variantMark is -1 for no tag, otherwise simplifiedStyle or traditionalStyle.
     */
    class FontItem
    {
        String title;
        String subtitle;
        String fileName;
        String selectKey;
        String fontId;
        int status;
        int variantMark = -1;
        Typeface typeface;

        FontItem(String title, String subtitle, String fileName, String selectKey, String fontId, int status, Typeface typeface)
        {
            this.title = title;
            this.subtitle = subtitle;
            this.fileName = fileName;
            this.selectKey = selectKey;
            this.fontId = fontId;
            this.status = status;
            this.typeface = typeface;
        }
    }

    class FontViewHolder
    {
        ImageView selectImage;
        TextView nameView;
        TextView tagView;
        TextView statusView;
    }

    class FontAdapter extends BaseAdapter
    {
        private FontAdapter()
        {
        }

        public FontItem getFontItem(int pos)
        {
            return fontItems.get(pos);
        }

        @Override
        public int getCount()
        {
            return fontItems.size();
        }

        @Override
        public Object getItem(int position)
        {
            return getFontItem(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            FontViewHolder holder = null;
            // A row is inflated and its views cached in the tag only when no recycled view is
            // offered; either way the holder is read back from the tag below.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.poem_font_select_item, null);
                holder = new FontViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.font_set_name_txt);
                holder.tagView = (TextView) convertView.findViewById(R.id.font_jianfan_tag_text);
                holder.statusView = (TextView) convertView.findViewById(R.id.font_set_downloaded_text);
                holder.selectImage = (ImageView) convertView.findViewById(R.id.font_set_select_img);
                convertView.setTag(holder);
            }
            holder = (FontViewHolder) convertView.getTag();
            FontItem fitem = getFontItem(position);
            // Rows with a null typeface (the system row) are reset to the default, because a
            // recycled view may still carry another row's typeface.
            if (fitem.typeface != null)
            {
                holder.nameView.setTypeface(fitem.typeface);
                holder.tagView.setTypeface(fitem.typeface);
            }
            else
            {
                holder.nameView.setTypeface(Typeface.DEFAULT);
                holder.tagView.setTypeface(Typeface.DEFAULT);
            }
            holder.nameView.setText(fitem.title);
            // Uses getStatus rather than fitem.status, so a file in downloadedNames shows as
            // downloaded even if the row's own status differs. A downloaded row with a subtitle
            // shows that shorter name instead of the title.
            int status = getStatus(fitem.fileName, position);
            if (status == STATUS_DOWNLOADED)
            {
                if (!TextUtils.isEmpty(fitem.subtitle))
                {
                    holder.nameView.setText(fitem.subtitle);
                }
                holder.statusView.setText("已下载");
            }
            else
                if (status == STATUS_DOWNLOADING)
                {
                    holder.statusView.setText("下载中");
                }
                else
                    if (status == STATUS_PAUSED)
                    {
                        holder.statusView.setText("暂停下载");
                    }
                    else
                    {
                        holder.statusView.setText("未下载");
                    }
            // Visibility is set in each branch because the view may be recycled. A variantMark of
            // -1 (the system row and any font without a twin) hides the tag.
            if (fitem.variantMark == -1)
            {
                holder.tagView.setVisibility(View.GONE);
            }
            else
                if (fitem.variantMark == simplifiedStyle)
                {
                    holder.tagView.setText("(简体)");
                    holder.tagView.setVisibility(View.VISIBLE);
                }
                else
                    if (fitem.variantMark == traditionalStyle)
                    {
                        holder.tagView.setText("(繁体)");
                        holder.tagView.setVisibility(View.VISIBLE);
                    }
            // A row shows the check mark only when its selectKey equals selectedFont, e.g. system,
            // font_ruikt.ttf or FANTI_font_ruikt.ttf.
            if (selectedFont.equals(fitem.selectKey))
            {
                holder.selectImage.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.selectImage.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    private static final String TAG = "PoemReadSettingDialog";
    Context context;
    private Dialog dialog;
    private TextView styleText;
    private TextView confirmButton;
    private ListView fontListView;
    private ArrayList<FontItem> fontItems = new ArrayList<FontItem>();
    /**
     * File names treated as present: the two bundled names plus each name found in the font cache
     * directory. Each is added once and nothing removes them.
     */
    private ArrayList<String> downloadedNames = new ArrayList<String>();
    /**
     * Row status values. getStatus and FontItemClickListener use the literals 4 and 2, which must
     * stay equal to STATUS_DOWNLOADED and STATUS_DOWNLOADING.
     */
    private static final int STATUS_NOT_DOWNLOADED = 0;
    private static final int STATUS_UNUSED_ONE = 1;
    private static final int STATUS_DOWNLOADING = 2;
    private static final int STATUS_PAUSED = 3;
    private static final int STATUS_DOWNLOADED = 4;
    private static final int STATUS_UNUSED_FIVE = 5;
    // Prefix marking the selection key of a font's traditional-Chinese variant
    private static final String TRADITIONAL_PREFIX = "FANTI_";
    private static int simplifiedStyle = 1;
    static int traditionalStyle = 2;
    FontAdapter adapter;
    /**
     * selectedFont holds the selectKey of the checked row. selectedItem is the row tapped since
     * the last refreshSelection, or null, and is what applySelection saves.
     */
    String selectedFont;
    FontItem selectedItem;

    /**
     * initViews must run first, because it creates the adapter and base rows that
     * scanDownloadedFonts then updates and extends. requestWindowFeature(1) asks for a title-less
     * window and must come before setContentView.
     */
    public FontSelectDialog(Context context)
    {
        this.dialog = new Dialog(context, R.style.loading_dialog);
        this.dialog.requestWindowFeature(1);
        this.dialog.setContentView(R.layout.poem_font_select_dialog_layout);
        this.dialog.setCancelable(true);
        this.context = context;
        initViews();
        scanDownloadedFonts();
    }

    /**
     * Marks the row simplified and inserts a traditional twin right after it with the same title,
     * file, font id and typeface, status 4 and selectKey FANTI_ plus the file name. Every later
     * index shifts by one.
     */
    private void addTraditionalVariant(FontItem fitem, int pos)
    {
        fitem.variantMark = simplifiedStyle;
        FontItem riemRead = new FontItem(fitem.title, fitem.subtitle, fitem.fileName, "FANTI_" + fitem.fileName, fitem.fontId, 4, fitem.typeface);
        riemRead.variantMark = traditionalStyle;
        fontItems.add(pos + 1, riemRead);
    }

    /**
     * Updates only the first row whose fileName matches, then returns at once, so the loop never
     * walks onto a just-inserted twin with a stale size. A name that matches no row changes
     * nothing. A downloaded file gets a twin unless it is the ksj font, which gets none, or hwzs,
     * whose twin initViews adds.
     */
    private void updateStatus(String filename, int status)
    {
        int index = 0;
        int size = fontItems.size();
        while (index < size)
        {
            FontItem fitem = fontItems.get(index);
            if (fitem.fileName.equals(filename))
            {
                fitem.status = status;
                if (status == STATUS_DOWNLOADED && !filename.contains("font_ksj.ttf") && !filename.contains("font_hwzs.ttf"))
                {
                    addTraditionalVariant(fontItems.get(index), index);
                }
                return;
            }
            index++;
        }
    }

    /**
     * A file name in downloadedNames wins and yields 4; otherwise the row's own status is used, so
     * pos must be a valid index into fontItems.
     */
    final int getStatus(String filename, int pos)
    {
        if (downloadedNames.contains(filename))
        {
            return 4;
        }
        return fontItems.get(pos).status;
    }

    /**
     * Anchors the window at the bottom (80 is Gravity.BOTTOM) and clears the decor padding. Width
     * -1 and height -2 are MATCH_PARENT and WRAP_CONTENT, so the list spans the screen width.
     */
    private void setupWindow()
    {
        Window window = this.dialog.getWindow();
        window.setGravity(80);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.getDecorView().setPadding(0, 0, 0, 0);
        lp.width = -1;
        lp.height = -2;
        window.setAttributes(lp);
    }

    /**
     * The bundled names are recorded first so they always count as downloaded. Each cache file
     * seen for the first time is recorded and passed to updateStatus. For example, font_ruikt.ttf
     * sets that row to 4 and inserts FANTI_font_ruikt.ttf after it. A missing directory or a null
     * listing leaves only the bundled names.
     */
    private void scanDownloadedFonts()
    {
        if (!downloadedNames.contains("system"))
        {
            downloadedNames.add("system");
        }
        if (!downloadedNames.contains("fonts/font_hwzs.ttf"))
        {
            downloadedNames.add("fonts/font_hwzs.ttf");
        }
        String cacheDir = getFontDir();
        File fontDir = new File(cacheDir);
        if (fontDir.isDirectory())
        {
            File[] files = fontDir.listFiles();
            if (files != null)
            {
                for (int i = 0; i < files.length; i++)
                {
                    File logFile = files[i];
                    if (!downloadedNames.contains(logFile.getName()))
                    {
                        downloadedNames.add(logFile.getName());
                        updateStatus(logFile.getName(), 4);
                    }
                }
            }
        }

        markDownloadingFonts();
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Derives selectedFont from the saved path and traditional flag, in selectKey format. Bundled
     * names are used as is, and any other path is reduced to its file name. For example, a saved
     * path ending in font/font_ruikt.ttf with traditional on gives FANTI_font_ruikt.ttf. A saved
     * file that no longer exists falls back to the bundled hwzs key. Clearing selectedItem makes a
     * confirm without a tap change nothing.
     */
    private void refreshSelection()
    {
        String current = NetworkUtils2.getFontPath(context);
        if (current.equals("system") || current.equals("fonts/font_hwzs.ttf"))
        {
            selectedFont = current;
            if (NetworkUtils2.isTraditional(context))
            {
                selectedFont = TRADITIONAL_PREFIX + current;
            }
        }
        else
        {
            File font = new File(current);
            if (font.exists())
            {
                selectedFont = new File(current).getName();
                if (NetworkUtils2.isTraditional(context))
                {
                    selectedFont = TRADITIONAL_PREFIX + selectedFont;
                }
            }
            else
            {
                selectedFont = "fonts/font_hwzs.ttf";
            }
        }
        selectedItem = null;
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets status 2 on each row from index 2 on whose fontId has a running download, skipping the
     * system row and the first hwzs row, whose fontId is empty. getStatus still reports 4 for a
     * file already recorded.
     */
    private void markDownloadingFonts()
    {
        int size = fontItems.size();
        for (int i = 2; i < size; i++)
        {
            FontItem fitem = fontItems.get(i);
            if (PoemResourceManager.isDownloadRunning(fitem.fontId))
            {
                fitem.status = STATUS_DOWNLOADING;
            }
        }
    }

    /**
     * Plain concatenation with no separator check, used both as the scan directory and as the
     * prefix of saved font paths.
     */
    private String getFontDir()
    {
        return AppState.cacheDir + "font" + '/';
    }

    /**
     * Saves selectedItem, or does nothing if none was tapped. The traditional flag is written
     * first, and the old path is read before setFontPath overwrites it, because the ksj checks
     * compare against it. Bundled fonts are saved by name. Other fonts are saved by full cache
     * path, only when the row's own status is 4. Switching to or from ksj resets the text size,
     * finishes the activity, requests a main-activity recreate and returns. Otherwise listeners
     * get 1 for traditional or 2 for simplified.
     */
    private void applySelection()
    {
        if (selectedItem != null)
        {
            int currentPos = 0;
            boolean isTraditional = selectedItem.variantMark == traditionalStyle;
            String fontFile = selectedItem.fileName;
            if (isTraditional)
            {
                currentPos = 1;
                NetworkUtils2.setFantiEnabled(context, true);
            }
            else
            {
                NetworkUtils2.setFantiEnabled(context, false);
            }
            String oldFontPath = NetworkUtils2.getFontPath(context);
            if (fontFile.equals("system") || fontFile.equals("fonts/font_hwzs.ttf"))
            {
                TypefaceManager.applyFont(context, fontFile);
                NetworkUtils2.setFontPath(context, fontFile);
                if (oldFontPath.contains("font_ksj.ttf"))
                {
                    SettingsNotifier.getInstance().resetTextSize();
                    LocalBroadcastManager.getInstance(context).sendBroadcast(
                            new Intent("com.kk.poem.action.broadcast_text_size_reset_by_configuration"));
                    // Only an Activity context is finished here; any other context falls through
                    // to notifyChanged.
                    if (context instanceof Activity)
                    {
                        ((Activity) context).finish();
                        LocalBroadcastManager.getInstance(context).sendBroadcast(
                                new Intent("com.kk.poem.action.broadcast_main_activity_recreate"));
                        return;
                    }
                }
            }
            else if (selectedItem.status == 4)
            {
                TypefaceManager.applyFont(context, getFontDir() + fontFile);
                NetworkUtils2.setFontPath(context, getFontDir() + fontFile);
                if (fontFile.contains("font_ksj.ttf"))
                {
                    SettingsNotifier.getInstance().resetTextSize();
                    LocalBroadcastManager.getInstance(context).sendBroadcast(
                            new Intent("com.kk.poem.action.broadcast_text_size_reset_by_configuration"));
                    ((Activity) context).finish();
                    LocalBroadcastManager.getInstance(context).sendBroadcast(
                            new Intent("com.kk.poem.action.broadcast_main_activity_recreate"));
                    return;
                }
                if (oldFontPath.contains("font_ksj.ttf"))
                {
                    SettingsNotifier.getInstance().resetTextSize();
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.kk.poem.action.broadcast_text_size_reset_by_configuration"));
                    ((Activity) context).finish();
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.kk.poem.action.broadcast_main_activity_recreate"));
                    return;
                }
            }
            if (currentPos != 0)
            {
                SettingsNotifier.getInstance().notifyChanged(context, 1);
            }
            else
            {
                SettingsNotifier.getInstance().notifyChanged(context, 2);
            }
        }
    }

    /**
     * Does nothing if already showing. refreshSelection runs on each opening, so the check mark
     * reflects the saved settings.
     */
    public void show()
    {
        if (this.dialog != null && !this.dialog.isShowing())
        {
            setupWindow();
            refreshSelection();
            this.dialog.show();
        }
    }

    public void updateTitle(boolean isSimplified, FontConverter fontConverter)
    {
        TypefaceManager.applyTypeface(context, this.styleText);
        String text = context.getString(R.string.font_style_set);
        if (isSimplified)
        {
            text = fontConverter.convert(text);
        }
        this.styleText.setText(text);
    }

    public void dismiss()
    {
        if (this.dialog != null && this.dialog.isShowing())
        {
            this.dialog.dismiss();
        }
    }

    /**
     * The base rows are added in a fixed order: system at 0, simplified hwzs at 1, and from 2 on
     * the rows that markDownloadingFonts checks. If font_hwzs.ttf exists in the cache, the hwzs
     * row switches to that file name so it is saved by cache path; otherwise the fixed traditional
     * hwzs row starts as not downloaded. Names are drawn in the asset typefaces loaded here,
     * whatever the download status.
     */
    private void initViews()
    {
        this.styleText = (TextView) this.dialog.findViewById(R.id.font_style_text);
        this.confirmButton = (TextView) this.dialog.findViewById(R.id.font_select_confirm_btn);
        this.confirmButton.setOnClickListener(this);
        TypefaceManager.applyTypeface(context, this.styleText, this.confirmButton);
        this.fontListView = (ListView) this.dialog.findViewById(R.id.font_select_lsw);
        this.adapter = new FontAdapter();
        this.fontListView.setAdapter(this.adapter);
        this.fontListView.setOnItemClickListener(new FontItemClickListener(this));
        boolean hasHwzsDownloaded = new File(getFontDir() + "font_hwzs.ttf").exists();
        Typeface hwzsTypeface = FontManager.loadAssetTypeface(context.getAssets(), "fonts/font_hwzs.ttf");
        Typeface ksjTypeface = FontManager.loadAssetTypeface(context.getAssets(), "fonts/font_cut_ksj.ttf");
        Typeface senty = FontManager.loadAssetTypeface(context.getAssets(), "fonts/font_cut_SentyZHAO.ttf");
        Typeface ruifs = FontManager.loadAssetTypeface(context.getAssets(), "fonts/font_cut_ruifs.ttf");
        Typeface ruikt = FontManager.loadAssetTypeface(context.getAssets(), "fonts/font_cut_ruikt.ttf");
        Typeface ruinb = FontManager.loadAssetTypeface(context.getAssets(), "fonts/font_cut_ruinb.ttf");
        Typeface ruiyt = FontManager.loadAssetTypeface(context.getAssets(), "fonts/font_cut_ruiyt.ttf");
        fontItems.add(new FontItem("系统默认字体", "", "system", "system", "", STATUS_DOWNLOADED, null));
        FontItem hwzsElem = new FontItem("华文中宋", "", "fonts/font_hwzs.ttf", "fonts/font_hwzs.ttf", "", STATUS_DOWNLOADED, hwzsTypeface);
        hwzsElem.variantMark = simplifiedStyle;
        if (hasHwzsDownloaded)
        {
            hwzsElem.selectKey = "font_hwzs.ttf";
            hwzsElem.fileName = "font_hwzs.ttf";
        }
        fontItems.add(hwzsElem);
        FontItem riemRead = new FontItem("华文中宋", "", "font_hwzs.ttf", "FANTI_font_hwzs.ttf", "font_hwzs", 4, hwzsTypeface);
        riemRead.variantMark = traditionalStyle;
        if (!hasHwzsDownloaded)
        {
            riemRead.status = STATUS_NOT_DOWNLOADED;
        }
        fontItems.add(riemRead);
        fontItems.add(new FontItem("全新硬笔楷书", "", "font_ksj.ttf", "font_ksj.ttf", "font_ksj", STATUS_NOT_DOWNLOADED, ksjTypeface));
        fontItems.add(new FontItem("新蒂赵孟頫字体(简/繁)", "新蒂赵孟頫字体", "font_SentyZHAO.ttf", "font_SentyZHAO.ttf", "font_SentyZHAO", STATUS_NOT_DOWNLOADED, senty));
        fontItems.add(new FontItem("锐字云字库仿宋体(简/繁)", "锐字云字库仿宋体", "font_ruifs.ttf", "font_ruifs.ttf", "font_ruifs", STATUS_NOT_DOWNLOADED, ruifs));
        fontItems.add(new FontItem("锐字云字库楷体(简/繁)", "锐字云字库楷体", "font_ruikt.ttf", "font_ruikt.ttf", "font_ruikt", STATUS_NOT_DOWNLOADED, ruikt));
        fontItems.add(new FontItem("锐字云字库隶变体(简/繁)", "锐字云字库隶变体", "font_ruinb.ttf", "font_ruinb.ttf", "font_ruinb", STATUS_NOT_DOWNLOADED, ruinb));
        fontItems.add(new FontItem("锐字云字库姚体(简/繁)", "锐字云字库姚体", "font_ruiyt.ttf", "font_ruiyt.ttf", "font_ruiyt", STATUS_NOT_DOWNLOADED, ruiyt));
        // Must follow adapter creation, since refreshSelection notifies the adapter.
        refreshSelection();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.font_select_confirm_btn:
                applySelection();
                dismiss();
                break;
        }
    }

}
