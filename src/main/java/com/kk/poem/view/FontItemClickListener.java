/*
 * Handles taps in FontSelectDialog's font list by writing the tapped row into the dialog's shared
 * selectedItem and selectedFont fields. Nothing is saved here; the dialog's confirm button applies
 * the choice later. Bundled fonts are picked at once and downloaded ones by status. A downloading
 * font only shows a toast, and any other status opens FontSettingActivity and closes the dialog.
 */
package com.kk.poem.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.kk.poem.R;
import com.kk.poem.activity.FontSettingActivity;

class FontItemClickListener implements AdapterView.OnItemClickListener
{
    final FontSelectDialog owner;

    FontItemClickListener(FontSelectDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        FontSelectDialog.FontItem fitem = (FontSelectDialog.FontItem) parent.getItemAtPosition(position);
        if (fitem != null)
        {
            boolean isTraditional = fitem.variantMark == FontSelectDialog.traditionalStyle;
            String filename = fitem.fileName;
            if (filename.equals("system") || filename.equals("fonts/font_hwzs.ttf"))
            {
                owner.selectedItem = fitem;
                owner.selectedFont = filename;
                if (isTraditional && filename.equals("fonts/font_hwzs.ttf"))
                {
                    owner.selectedFont = fitem.selectKey;
                }
            }
            else
            {
                // getStatus reports 4 for any file name recorded as present, so a simplified row
                // and its traditional twin, which share a file name, both count as downloaded.
                switch (owner.getStatus(filename, position))
                {
                    // downloaded
                    case 4:
                        owner.selectedItem = fitem;
                        owner.selectedFont = filename;
                        if (isTraditional)
                        {
                            // Builds the same key that addTraditionalVariant stores in selectKey,
                            // e.g. font_ruikt.ttf becomes FANTI_font_ruikt.ttf, so only the
                            // traditional row gets the check mark.
                            owner.selectedFont = "FANTI_" + owner.selectedFont;
                        }
                        break;
                    // downloading
                    case 2:
                        Toast.makeText(owner.context, R.string.setting_download_downloading_text, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Intent intent = new Intent(owner.context, FontSettingActivity.class);
                        owner.context.startActivity(intent);
                        owner.dismiss();
                }
            }
            // Redraws the rows so the check mark follows the new selectedFont.
            owner.adapter.notifyDataSetChanged();
        }
    }

}
