/*
 * Handles a long press on a font row by offering to delete a downloaded font. Rows whose display
 * name matches either of two fixed names are ignored, as are fonts not in the activity's
 * downloaded set. For a downloaded font, the item key picks a delete prompt string; an unknown key
 * is only logged and no dialog appears. The method returns true on every path, so the press is
 * always consumed.
 */
package com.kk.poem.activity;

import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.R;
import com.kk.poem.util.Logger3;

class FontItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final FontSettingActivity activity;

    FontItemLongClickListener(FontSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        FontSettingActivity.FontItem fontItem = activity.fontItems.get(position);
        if (fontItem.displayName.equals("系统默认字体") || fontItem.displayName.equals("华文中宋")) {
            return true;
        }
        if (activity.downloadedNames.contains(fontItem.fileName)) {
            // -1 marks that no prompt string matched; the dialog is shown only once a real string
            // id has replaced it.
            int msgId = -1;
            String name = fontItem.key;
            if (name.equals("font_SentyZHAO")) {
                msgId = R.string.delete_font_sentyzhao_prompt;
            } else if (name.equals("font_ruifs")) {
                msgId = R.string.delete_font_ruifs_prompt;
            } else if (name.equals("font_ruikt")) {
                msgId = R.string.delete_font_ruikt_prompt;
            } else if (name.equals("font_ruinb")) {
                msgId = R.string.delete_font_ruinb_prompt;
            } else if (name.equals("font_ruiyt")) {
                msgId = R.string.delete_font_ruiyt_prompt;
            } else if (name.equals("font_ksj")) {
                // The key font_ksj maps to the ybks prompt, not to a prompt of the same name.
                msgId = R.string.delete_font_ybks_prompt;
            } else {
                Logger3.log(name);
            }
            if (msgId != -1) {
                activity.showConfirmDialog(msgId, name);
            }
        }
        return true;
    }
}
