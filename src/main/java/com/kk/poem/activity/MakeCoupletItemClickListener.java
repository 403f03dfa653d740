/*
 * Fills the couplet editor from a tapped list item: the item's top becomes the title and its two
 * lines become the content.
 */
package com.kk.poem.activity;

import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.util.CoupletLoader;

class MakeCoupletItemClickListener implements AdapterView.OnItemClickListener {
    final MakeCoupletContentActivity activity;

    MakeCoupletItemClickListener(MakeCoupletContentActivity paramMakeCoupletContentActivity) {
        this.activity = paramMakeCoupletContentActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
            int paramInt, long paramLong) {
        CoupletLoader.Couplet localCouplet = (CoupletLoader.Couplet) paramAdapterView
                .getItemAtPosition(paramInt);
        // A null item at the tapped position leaves both fields untouched.
        if (localCouplet != null) {
            this.activity.titleEdit.setText(localCouplet.top);
            // Left and right are joined with a newline before insertLineBreaks runs; for example,
            // left AB and right CD give AB, a newline, then CD as its input.
            String str = this.activity
                    .insertLineBreaks(new StringBuilder().append(localCouplet.left).append("\n")
                            .append(localCouplet.right)
                    .toString());
            this.activity.contentEdit.setText(str);
        }
    }
}
