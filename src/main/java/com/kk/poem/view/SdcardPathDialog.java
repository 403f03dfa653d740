/*
 * Dialog that lists storage volumes so the user can pick one. Each row shows the volume's last
 * path segment, its available and total size, and a check icon on the currently configured cache
 * path. Rendering that row also records its path as selectedPath. Tapping a row dismisses the
 * dialog. A non-writable volume gets an OK-only confirm dialog, and a writable one is passed to
 * the listener along with the previous path.
 */
package com.kk.poem.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.provider.CacheDirProvider;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.StorageUtil;
import com.kk.poem.util.TypefaceManager;

import java.util.List;

public class SdcardPathDialog implements AdapterView.OnItemClickListener {

    private Context context;
    private Dialog dialog;
    /**
     * Set only by the adapter when it renders the row matching CacheDirProvider's current path; it
     * stays null if no row matches.
     */
    private String selectedPath;
    private ListView listView;
    private TextView titleText;

    private PathSelectListener listener;
    private SdcardPathAdapter adapter;

    List<StorageUtil.StorageVolume> paths;

    public static interface PathSelectListener {
        public void onPathSelected(String currentPath, String path);
    }

    public SdcardPathDialog(Context context, List<StorageUtil.StorageVolume> pathList) {
        this.context = context;
        this.paths = pathList;

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.download_path_popup);
        adapter = new SdcardPathAdapter();
    }

    /**
     * The views are looked up and the adapter attached on each call, after the content view set in
     * the constructor exists.
     */
    public void show() {

        titleText = (TextView) dialog.findViewById(R.id.text_title_path);
        listView = (ListView) dialog.findViewById(R.id.list_container);
        TypefaceManager.applyTypeface(context, titleText);

        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        dialog.show();
    }

    public void setListener(PathSelectListener listener) {
        this.listener = listener;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Dismissed first in all cases; with no listener set the tap only closes the dialog, and
        // writability is not checked.
        dialog.dismiss();
        if (listener != null) {
            // Item ids equal positions, so position indexes paths directly.
            StorageUtil.StorageVolume sv = this.paths.get(position);
            if (!sv.writable) {
                ConfirmDialog confirmDialog = new ConfirmDialog(context);
                confirmDialog.setMessageRes(R.string.sdcard_cannot_write);
                confirmDialog.setShowCancel(false);
                confirmDialog.setPositiveRes(R.string.ok);
                confirmDialog.setOnOkClickListener(new DismissClickListener(this, confirmDialog));
                confirmDialog.show();
                return;
            }
            String selected = sv.path;
            // Passes the previously configured path and the newly chosen one, so the listener can
            // tell whether the choice changed.
            listener.onPathSelected(selectedPath, selected);
        }
    }

    /**
     * Row adapter over paths; the three view fields are reassigned on every getView and hold only
     * the row being bound.
     */
    private class SdcardPathAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;

        private TextView nameText;
        private TextView usageText;
        private ImageView checkIcon;

        public SdcardPathAdapter() {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                view = inflater.inflate(R.layout.sdcard_item, null);
            }

            nameText = (TextView) view.findViewById(R.id.text_sdcard_path);
            usageText = (TextView) view.findViewById(R.id.text_usage_info);
            checkIcon = (ImageView) view.findViewById(R.id.image_choose);

            StorageUtil.StorageVolume sv = paths.get(position);
            String path = sv.path;

            // Takes the text after the last '/', so "/storage/sdcard1" becomes "sdcard1"; a path
            // with no '/' gives lastIndexOf -1, so the whole string is kept.
            String name = path.substring(path.lastIndexOf("/") + 1, path.length());
            nameText.setText(name);

            // Fills the resource's format string with the available and total byte counts as
            // formatted by CommonUtils.formatFileSize.
            String size = String.format(context.getResources().getString(
                    R.string.sdcard_avail_size_dialog),
                    CommonUtils.formatFileSize(sv.availableBytes, 1),
                    CommonUtils.formatFileSize(sv.totalBytes, 1));
            usageText.setText(size);

            String currentPath = CacheDirProvider.getSdcardPath(context);

            // Remember the currently configured path so it can be reported on selection
            if (currentPath.equals(path)) {
                selectedPath = path;
                checkIcon.setBackgroundResource(R.drawable.fontsize_bg_seleted);
            } else {
                checkIcon.setBackgroundResource(R.drawable.fontsize_bg);
            }

            return view;
        }
    }
}
