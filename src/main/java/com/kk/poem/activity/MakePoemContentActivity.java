/*
 * Lets the user edit the title and body of a poem picture passed in as PoemPictureInfo JSON,
 * beside a paged list of search results. onCreate reads and parses the extras. readCondition then
 * takes a Condition parcelable from the intent and asks DataLoader for the first page, with
 * request code 5 and this activity as listener. onResult replaces or extends results and advances
 * page, which pageLimit turns into an offset and size. The scroll and item-click listeners are
 * given this activity. Confirm copies the edits into pictureInfo and returns them as JSON with the
 * type code, while close finishes with no result.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.data.BaseTaskExecutor;
import com.kk.poem.data.DataLoader;
import com.kk.poem.bean.Condition;
import com.kk.poem.bean.PoemPictureInfo;
import com.kk.poem.dao.SearchRepository;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.TypefaceManager;

import java.util.List;

/**
 * 输入内容
 */
public class MakePoemContentActivity extends BaseActivity implements View.OnClickListener,BaseTaskExecutor.ResultListener{
    private static final String TAG = "MakePoemContentActivity";
    /**
     * -1 means no type was supplied; onCreate finishes when it is still -1 or the JSON is empty.
     */
    private int paramType = -1;
    private String paramJson;

    private PoemPictureInfo pictureInfo;

    private ImageButton closeButton;
    private TextView confirmButton;

    private TextView classicText;
   private ListView poemsList;
   PoemResultAdapter resultAdapter;
   private TextView emptyView;

    EditText titleEdit;
    EditText contentEdit;



    /**
     * Returns null on any Gson failure, so callers guard on pictureInfo being null.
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
     * Uses the same result keys as the couplet screen, so one caller can read either screen's
     * result.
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

            // Edits are copied only when the incoming JSON parsed.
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

        titleEdit = (EditText) findViewById(R.id.edit_title);

        contentEdit = (EditText) findViewById(R.id.edit_content);

        classicText = (TextView) findViewById(R.id.classic_text);
      poemsList = (ListView) findViewById(R.id.poems_lsw);
      resultAdapter = new PoemResultAdapter();
        poemsList.setAdapter(resultAdapter);
        emptyView = (TextView) findViewById(R.id.emptyView);


        OnItemClickListener l = new MakePoemItemClickListener(this);
        poemsList.setOnItemClickListener(l);
        // The scroll listener and the item-click listener both get this activity, so they share
        // its page, condition and results.
        poemsList.setOnScrollListener(new MakePoemScrollListener(this));

        pictureInfo = parseInfo(paramJson);

        // Unlike the couplet screen, the title is copied even when empty.
        if (pictureInfo != null) {
            titleEdit.setText(pictureInfo.getTitle().getTitle());
            contentEdit.setText(pictureInfo.getContent().getContent());
        }

        TypefaceManager.applyTypeface(this, confirmButton, titleEdit, contentEdit, classicText);
        ScreenBrightness.applySavedBrightness(this);
      readCondition();
    }


    /**
     * Adds a newline after each Chinese or ASCII comma, period or question mark. The index then
     * lands on the inserted newline and skips it, so each mark gets one break.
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
   * Turns a 1-based page into an offset and a page size of 10. Page 1 gives "0, 10" and page 3
   * gives "20, 10"; pages below 1 clamp the offset to 0.
   */
  String pageLimit(int page) {
    final int pageSize = 10;
    int startIndex = (page - 1) * pageSize;
    if (startIndex < 0) startIndex = 0;
    return startIndex + ", " + pageSize;
  }
  /**
   * The active search condition; page is the next page to request, and results is the list shown
   * by PoemResultAdapter.
   */
  Condition condition;
  int page = 1;
  List<SearchRepository.SearchItem> results;

  /**
   * Without a Condition extra no search runs, so the list stays empty and emptyView keeps its
   * layout text.
   */
  private void readCondition() {
    Condition c = getIntent().getParcelableExtra("condition");

    if (c != null) {
        search(c);
    }
  }

  /**
   * A new search restarts at page 1 and clears pagePositions before requesting the first page for
   * the condition's category.
   */
  private void search(Condition c) {
    this.condition = c;
    page = 1;
    this.pagePositions.clear();
    DataLoader.getInstance().searchHistory(5, this.condition.mFenlei, pageLimit(page), 31L, this);
  }

  /**
   * Per-search map keyed by int; search empties it each time a new condition is applied.
   */
  SparseIntArray pagePositions = new SparseIntArray();

  @Override
  public void onResult(int result, Object o) {
    switch (result) {
      case 5:
            if (o == null) {
                 String msg = getString(R.string.poems_no_result);
                 emptyView.setText(msg);
            } else {
          if (page == 1) {
                  results = (List<SearchRepository.SearchItem>) o;
                  if (results.size() == 0) {
                      String msg = getString(R.string.poems_no_result);
                      emptyView.setText(msg);
                      emptyView.setVisibility(View.VISIBLE);
                      break;
                  }
              } else {
                  List<SearchRepository.SearchItem> info = (List<SearchRepository.SearchItem>) o;
                  results.addAll(info);
              }

          if (results.size() >= 10)
            page++;

          resultAdapter.notifyDataSetChanged();
            }
        break;
    }
  }
  class PoemResultAdapter extends BaseAdapter {
    public SearchRepository.SearchItem getPoem(int position) {
      return results.get(position);
    }

    @Override
    public int getCount() {
      // Returns 0 until the first non-null result arrives, because results starts null.
      return results == null ? 0 : results.size();
    }

    @Override
    public Object getItem(int position) {
      return getPoem(position);
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      ViewHolder holder;
      // New rows are inflated and given the typeface once; recycled rows reuse the ViewHolder
      // stored in the tag.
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

      SearchRepository.SearchItem dao = results.get(position);
      String title = dao.title;

      holder.titleView.setText(title);

      // The summary is set only when the content is non-empty; the title is set unconditionally.
      String summary = dao.content;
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
