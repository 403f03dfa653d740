/*
 * Lets the user edit the title and body text of a couplet picture passed in as PoemPictureInfo
 * JSON, then returns the edited info as JSON. onCreate reads the type code and JSON extras and
 * sets up the editors and heading for codes 110 to 114. It fills the editors from the parsed info
 * and loads ready-made couplets from a JSON file chosen by the same code. Taps on list items go to
 * a MakeCoupletItemClickListener that holds this activity. The confirm button copies the editor
 * text into pictureInfo and finishes with RESULT_OK, while close finishes with no result.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.bean.PoemPictureInfo;
import com.kk.poem.util.CoupletLoader;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.TypefaceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入内容
 */
public class MakeCoupletContentActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "MakePoemContentActivity";
    /**
     * -1 means no type was supplied, and onCreate finishes the activity when it is still -1 after
     * reading the extras.
     */
    private int paramType = -1;
    private String paramJson;

    private PoemPictureInfo pictureInfo;

    private ImageButton closeButton;
    private TextView confirmButton;

    private TextView classicText;
    private ListView poemsList;
    private TextView emptyView;

    private LinearLayout editContentLayout;

    EditText titleEdit;
    EditText contentEdit;

    private CoupletListAdapter listAdapter;
    /**
     * Backing list read by CoupletListAdapter; loadPoems only appends to it, so the adapter shows
     * whatever has been added so far.
     */
    private List<CoupletLoader.Couplet> poems = new ArrayList<CoupletLoader.Couplet>() ;


    /**
     * Returns null instead of throwing when Gson cannot parse the JSON, which is why onCreate and
     * onClick check pictureInfo for null.
     */
    private PoemPictureInfo parseInfo(String json) {
        PoemPictureInfo info = null;
        try{
            com.google.gson.Gson gson = new com.google.gson.Gson();
            info = gson.fromJson(json, PoemPictureInfo.class);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return info;
    }

    private String toJson() {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        return gson.toJson(pictureInfo);
    }

    /**
     * The caller reads the edited picture JSON under make_poem_param_result_json and the unchanged
     * type code under make_poem_param_result_type.
     */
    private void finishWithResult() {
        String json = toJson();

        Intent i = new Intent();
        i.putExtra("make_poem_param_result_json", json);
        i.putExtra("make_poem_param_result_type", paramType);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.equals(closeButton)) {
            finish();
        }else if (view.equals(confirmButton)) {

            // Edits are copied only when the incoming JSON parsed; otherwise the result JSON is
            // built from a null pictureInfo.
            if (pictureInfo != null) {
                pictureInfo.getTitle().setTitle(titleEdit.getText().toString());
                pictureInfo.getContent().setContent(contentEdit.getText().toString());
            }
            finishWithResult();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.make_poem_content);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            paramType = extras.getInt("make_poem_param_type", -1);
            paramJson = extras.getString("make_poem_param_json");
        }

        if (paramType == -1 || TextUtils.isEmpty(paramJson)) {
            finish();
        }

        closeButton = (ImageButton) findViewById(R.id.close_button_id);
        confirmButton = (TextView) findViewById(R.id.confirm_button_id);
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        editContentLayout = (LinearLayout) findViewById(R.id.edit_content_layout);

        titleEdit = (EditText) findViewById(R.id.edit_title);

        // Setting the filter array replaces any layout filters, so the title is capped at 5
        // characters and the body at 36 characters on at most 4 lines.
        titleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        contentEdit = (EditText) findViewById(R.id.edit_content);
        contentEdit.setMaxLines(4);
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(36)});

        titleEdit.setHint(R.string.make_couplet_title);
        contentEdit.setHint(R.string.make_couplet_content);

        classicText = (TextView) findViewById(R.id.classic_text);
        // Codes 110 to 114 pick the heading text, and other codes leave the layout's text. Code
        // 112 also hides the title editor and puts a text-box background behind the body.
        if (paramType == 110) {
            classicText.setText("春意盎然");
        } else if (paramType == 111) {
            classicText.setText("金猴献瑞");
        }else if (paramType == 112) {
            titleEdit.setVisibility(View.GONE);
            editContentLayout.setBackgroundResource(R.drawable.textbox_bg);
            classicText.setText("学子励志");
        }else if (paramType == 113) {
            classicText.setText("祝福满满");
        }else if (paramType == 114) {
            classicText.setText("福气春节");
        }

        poemsList = (ListView) findViewById(R.id.poems_lsw);
        listAdapter = new CoupletListAdapter();
        poemsList.setAdapter(listAdapter);
        emptyView = (TextView) findViewById(R.id.emptyView);


        OnItemClickListener l = new MakeCoupletItemClickListener(this);
        poemsList.setOnItemClickListener(l);

        pictureInfo = parseInfo(paramJson);

        if (pictureInfo != null) {
            // The title is copied only when present and non-empty, so the hint stays visible for
            // couplets without a title.
            if (pictureInfo.getTitle() != null && !TextUtils.isEmpty(pictureInfo.getTitle().getTitle())) {
                titleEdit.setText(pictureInfo.getTitle().getTitle());
            }

            contentEdit.setText(pictureInfo.getContent().getContent());
        }

        TypefaceManager.applyTypeface(this, confirmButton, titleEdit, contentEdit, classicText);
        ScreenBrightness.applySavedBrightness(this);


        String fileName = null;

        // Same 110 to 114 mapping as the heading above, here choosing which couplet collection to
        // load.
        if (paramType == 110) {
            fileName = "couplet_chunyiangran.json";
        } else if (paramType == 111) {
            fileName = "couplet_jinhouxianrui.json";
        }else if (paramType == 112) {
            fileName = "couplet_xuezilizhi.json";
        }else if (paramType == 113) {
            fileName = "couplet_zhufumanman.json";
        }else if (paramType == 114) {
            fileName = "couplet_fuqichunjie.json";
        }

        // Any other code leaves fileName null, so the spring collection is the fallback; for
        // example, code 100 loads couplet_chunyiangran.json.
        loadPoems(TextUtils.isEmpty(fileName) ? "couplet_chunyiangran.json" : fileName);
    }

    /**
     * A null or empty load leaves the list unchanged, but the adapter is still notified so the
     * list redraws either way.
     */
    private void loadPoems(String fileName) {
        List<CoupletLoader.Couplet> couplets = CoupletLoader.loadCouplets(getApplicationContext(), fileName);
        if (couplets != null && !couplets.isEmpty()) {
            poems.addAll(couplets);
        }

        listAdapter.notifyDataSetChanged();
    }


    /**
     * Puts a newline after each Chinese or ASCII comma, period or question mark. The loop re-reads
     * the growing builder, so it next lands on the inserted newline and moves past it, giving one
     * break per mark. For example, "春风，万里。" becomes "春风，\n万里。\n".
     */
    final String insertLineBreaks(String s) {
        StringBuilder content = new StringBuilder();
        content.append(s);

        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            if (c == '，' ||
                    c == '。'||
                    c == ','||
                    c == '.' ||
                    c == '？' ||
                    c == '?' )
                content.insert(i + 1, '\n');
        }

        return content.toString();

    }

    /**
     * Adapts the activity's poems list to rows of the mingju_item layout, with the couplet heading
     * as the title and both lines as the summary.
     */
    private class CoupletListAdapter extends BaseAdapter {
        public CoupletLoader.Couplet getPoem(int position) {
            return poems.get(position);
        }

        @Override
        public int getCount() {
            return poems == null ? 0 : poems.size();
        }

        @Override
        public Object getItem(int position) {
            return getPoem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // Inflates the row and applies the typeface only for new views; recycled views reuse
            // the ViewHolder kept in their tag.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.mingju_item, parent, false);
                holder = new ViewHolder();
                holder.titleView = (TextView)view.findViewById(R.id.item_mingcheng);
                holder.summaryView = (TextView) view.findViewById(R.id.item_zhaiyao);

                view.setTag(holder);

                TypefaceManager.applyTypeface(getApplicationContext(), holder.titleView, holder.summaryView);
            }else {
                holder = (ViewHolder) view.getTag();
            }

            CoupletLoader.Couplet c = poems.get(position);
            String title = c.top;

            // Couplets without a top line get a numbered label instead, using a 1-based index:
            // position 0 shows "第1幅".
            if (!TextUtils.isEmpty(title)) {
                holder.titleView.setText(title);
            }else {
                holder.titleView.setText("第"+(position+1)+"幅");
            }

            // Joins the two lines with a full-width comma, so a couplet with lines A and B shows
            // "A，B".
            String summary = c.left +"，"+c.right;

            if (!TextUtils.isEmpty(summary)) {
                holder.summaryView.setText(summary);
            }

            return view;
        }

        class ViewHolder {
            TextView titleView;
            TextView summaryView;
        }
    }

}
