/*
 * Handles taps on the poem template list. Once the templates list holds at least as many entries
 * as there are template paths, a tap marks the item as selected and, if needed, starts a
 * RenderTask on the item's JSON. Items not yet loaded render with the flag true. Loaded ones
 * render with false, but only when switching template or when the current bitmap can't be used.
 */
package com.kk.poem.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;

class MakePoemTemplateItemClickListener implements AdapterView.OnItemClickListener {
    final MakePoemTemplateActivity activity;

    MakePoemTemplateItemClickListener(MakePoemTemplateActivity paramMakePoemTemplateActivity) {
        this.activity = paramMakePoemTemplateActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt,
            long paramLong) {
        // Taps are ignored while the templates list is shorter than the path array, for example 3
        // entries for 5 paths, so the selection does not change then.
        if (this.activity.templates.size() < this.activity.templatePaths.length) {
            return;
        }
        // The selection is updated and redrawn before the item is checked, so even a null item
        // moves the highlight.
        this.activity.adapter.setSelectedIndex(paramInt);
        this.activity.adapter.notifyDataSetChanged();
        MakePoemTemplateActivity.TemplateItem templateItem = (MakePoemTemplateActivity.TemplateItem) paramAdapterView
                .getItemAtPosition(paramInt);
        if (templateItem != null)
            if (!templateItem.loaded) {
                MakePoemTemplateActivity.RenderTask localTemplateTask2 = this.activity.new RenderTask(
                        templateItem.type,
                        true,
                        this.activity.templates);
                String[] arrayOfString2 = new String[1];
                arrayOfString2[0] = templateItem.json;
                localTemplateTask2.execute(arrayOfString2);
            } else {
                // Reload only when another template is chosen or the current bitmap is no longer usable
                int i = 0;
                if (this.activity.currentType != templateItem.type) {
                    i = 1;
                } else {
                    // The reference may be missing or cleared; in both cases null is passed to
                    // isBitmapUsable, and a reload follows when it says no.
                    Bitmap localBitmap = null;
                    if ((this.activity.currentBitmapRef != null)
                            && (this.activity.currentBitmapRef.get() != null)) {
                        localBitmap = (Bitmap) this.activity.currentBitmapRef.get();
                    }
                    if (!this.activity.isBitmapUsable(localBitmap)) {
                        i = 1;
                    }
                }
                if (i != 0) {
                    MakePoemTemplateActivity.RenderTask localTemplateTask1 = this.activity.new RenderTask(
                            templateItem.type,
                            false,
                            this.activity.templates);
                    String[] arrayOfString1 = new String[1];
                    arrayOfString1[0] = templateItem.json;
                    localTemplateTask1.execute(arrayOfString1);
                    return;
                }
            }
    }
}
