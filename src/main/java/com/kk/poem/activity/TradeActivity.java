/*
 * Shows a paged list of recommended apps fetched as JSON, with pull-to-refresh, load-more, a
 * waiting view, an error view with retry, and a tap that opens an app's URL in the browser.
 * loadPage builds the request URL and starts an AppListLoadTask, which fetches the text in the
 * background and parses it on the UI thread in onProgressUpdate, filling appItems. The task then
 * posts one of three message codes to ResultHandler, which switches the visible container, ends
 * the header or footer spinner and decides whether more pages may load. The refreshing and
 * loadingMore flags, set by the pull callbacks, tell both the task and the handler what kind of
 * load is in flight.
 */
package com.kk.poem.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.Holder;
import com.kk.poem.util.Logger3;
import com.kk.poem.util.NetworkUtils;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.view.PullRefreshListView;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class TradeActivity extends BaseActivity 
    implements View.OnClickListener, AdapterView.OnItemClickListener, PullRefreshListView.RefreshListener{

    /**
     * These are message codes the load task sends to ResultHandler; a load-more failure keeps the
     * current list visible instead of showing the error view.
     */
    private static final int   MSG_LOAD_FAILED = 0;
    private static final int   MSG_LOAD_SUCCESS = 1;
    private static final int   MSG_LOAD_MORE_FAILED = 3;

    /**
     * Once this many items are held, load-more is turned off.
     */
    private static final int   MAX_ITEMS = 200;
    private static final String APP_LIST_URL = "http://dict.example/appRecommend/listkk.do?";
    private static final String START_INDEX_PARAM  = "startIndex";
    private static final String LIMIT_PARAM = "limit";

    private static final String STATUS_KEY = "status";
    private static final String DATA_KEY   = "data";
    private static final String APP_NAME_KEY = "appName";
    private static final String ICON_URL_KEY = "iconUrl";
    private static final String SLOGAN_KEY   = "slogan";
    private static final String URL_KEY      = "url";
    /**
     * Number of items asked for per request, and the step by which startIndex advances on each
     * load-more.
     */
    private static final int    PAGE_SIZE   = 10;

    private AppListAdapter    adapter;

    private ImageButton       closeButton;
    private Button            retryButton;
    private PullRefreshListView appListView;

    // 内容容器（正常情况下）
    private LinearLayout      contentContainer;
    
    // 等待视图
    private LinearLayout      waitingView;
    
    // 错误提示视图
    private LinearLayout      errorView;
    
    /**
     * Offset of the last requested page: it is reset to 0 by refresh and retry, raised by
     * PAGE_SIZE on load-more, and never lowered when a load fails; ResultHandler compares it with
     * the item count.
     */
    private int               startIndex = 0;
    /**
     * Rows that back the adapter; they are read and changed only on the UI thread, in
     * onProgressUpdate, the adapter, the handler and item clicks.
     */
    private List<AppItem>     appItems;

    private ResultHandler     resultHandler;
    /**
     * Set on the task's background thread and cleared on the UI thread once a result is handled,
     * hence volatile; while it is true, loadPage ignores calls.
     */
    private volatile boolean  loading;
    /**
     * Both this and loadingMore are false for the first load and for retry, which the task then
     * treats like a refresh; the handler finishes that case with no toast and no spinner call.
     */
    private boolean           refreshing;
    private boolean           loadingMore;

    private final String      logTag = "kkdict_trade";

    // 对应Listview
    public static class AppItem{
        public String appName;
        public String iconUrl;
        public String slogan;
        public String url;
    }

    /**
     * The list is created here, before onCreate, and is never reassigned, so the adapter always
     * has a list to read.
     */
    public TradeActivity(){
        appItems = new LinkedList<TradeActivity.AppItem>();
    }

    /**
     * Does nothing while loading is true. For startIndex 10 the URL ends with
     * startIndex=10&limit=10&r= followed by a random integer, so each request URL differs.
     */
    private void loadPage(int startIndex){
        if(!loading){
            StringBuilder loadUrl = new StringBuilder(APP_LIST_URL);
            loadUrl.append(START_INDEX_PARAM).append("=").append(startIndex).append("&").append(LIMIT_PARAM).append("=").append(PAGE_SIZE);
            loadUrl.append("&r=").append(new Random(System.currentTimeMillis()).nextInt());
            AppListLoadTask task = new AppListLoadTask(this);
            // From API 11 on, the pool executor is named explicitly, because plain execute runs
            // tasks one at a time on those versions.
            if(Build.VERSION.SDK_INT > 10){
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loadUrl.toString());
            }else{
                task.execute(loadUrl.toString());
            }
        }
    }

    private class AppListAdapter extends BaseAdapter{

        private LayoutInflater  inflater;
        private Context         context;

        public AppListAdapter(Context context){
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount(){
            return appItems.size();
        }

        public Object getItem(int position){
            return position;
        }

        public long getItemId(int position){
            return position;
        }

        /**
         * A recycled view is reused only when its id matches the root of the row layout; any other
         * view, or none, is replaced by a fresh inflation.
         */
        public View getView(int position, View convertView, ViewGroup parent){
            if (convertView == null || convertView.getId() != R.id.linear_row_item){
                convertView = inflater.inflate(R.layout.row_listview_item, null);
            }

            TextView appName = (TextView) convertView.findViewById(R.id.text_app_name);
            NetworkImageView iconUrl = (NetworkImageView) convertView.findViewById(R.id.image_app_icon);
            TextView slogan         = (TextView) convertView.findViewById(R.id.text_app_explanation);
            ImageView  spliter      = (ImageView) convertView.findViewById(R.id.image_split_line);

            AppItem item = appItems.get(position);
            appName.setText(item.appName);
            slogan.setText(item.slogan);
            // The split line is hidden under the last row only; for example, with 10 items, row 9
            // has none.
            if(position == appItems.size() - 1){
                spliter.setVisibility(View.GONE);
            }else{
                spliter.setVisibility(View.VISIBLE);
            }
            ImageLoaderHelper.getInstance(context).displayNetworkImage(item.iconUrl, iconUrl, R.drawable.app_default);
            return convertView;
        }
    }

    /**
     * Fetches one page with an HTTP GET off the UI thread, then hands the code and body to
     * onProgressUpdate, which runs on the UI thread and does all the parsing and list changes
     * there.
     */
    private class AppListLoadTask extends AsyncTask<Object, Object, Object> {

        private Context context;

        AppListLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected Object doInBackground(Object... params) {
            loading = true;
            String url = (String) params[0];
            long threadId = Thread.currentThread().getId();
            Log.i(logTag , "Thread: " + threadId + "  GET Url: " + url);
            Holder<String> holder = new Holder<String>(null);
            int httpCode = CommonUtils.httpGetText(url, holder);
            Log.i(logTag,"Thread: " + threadId + "  RetCode: " + httpCode + "  Response: " + holder.value);
            // Publishing progress, instead of returning a result, moves the handling to the UI
            // thread; doInBackground itself returns null.
            publishProgress(httpCode, holder.value);
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            Integer code = (Integer) values[0];
            String  responseText = (String) values[1];
            // The HTTP code and the JSON status field must both be 200; any other value, an empty
            // body or a parse error ends in the failure message for the current load kind, and
            // every path clears loading.
            if(code == 200 && !TextUtils.isEmpty(responseText)){
                try {
                    JSONObject obj = new JSONObject(responseText);
                    if(obj.getInt(STATUS_KEY) == 200){
                        JSONArray dataNode = obj.getJSONArray(DATA_KEY);
                        int size = dataNode.length();
                        // During load-more, an empty page only reports that no more items exist.
                        // For the first load or a refresh it is a failure, and the old rows are
                        // kept because clear comes after this check.
                        if(loadingMore){
                            if(size == 0){
                                resultHandler.sendEmptyMessage(MSG_LOAD_MORE_FAILED);
                                loading = false;
                                return;
                            }
                        }else{
                            if(size == 0){
                                resultHandler.sendEmptyMessage(MSG_LOAD_FAILED);
                                loading = false;
                                return;
                            }
                            // Reached only for a non-empty first page or refresh, which replaces
                            // the whole list; load-more appends to it instead.
                            appItems.clear();
                        }
                        for(int i = 0 ; i < size ; i++){
                            AppItem appItem = new AppItem();
                            // Each entry needs all four string keys. A missing key throws and
                            // lands in the catch, after the earlier entries of this page have
                            // already been added.
                            JSONObject jsonObject = (JSONObject) dataNode.get(i);
                            appItem.appName = jsonObject.getString(APP_NAME_KEY);
                            appItem.iconUrl = jsonObject.getString(ICON_URL_KEY);
                            appItem.slogan  = jsonObject.getString(SLOGAN_KEY);
                            appItem.url     = jsonObject.getString(URL_KEY);
                            appItems.add(appItem);
                        }
                        
                    }else{
                        if(loadingMore){
                            resultHandler.sendEmptyMessage(MSG_LOAD_MORE_FAILED);
                        }else{
                            resultHandler.sendEmptyMessage(MSG_LOAD_FAILED);
                        }
                        loading = false;
                        return;
                    }
                 } catch (Exception e) {
                     // The first frame of a new Throwable gives this file and line, which are used
                     // as the event name in the error log.
                     StackTraceElement maxDepth = new Throwable().getStackTrace()[0];
                     ErrorLogger.logEvent(maxDepth.getFileName() + ":" + maxDepth.getLineNumber() , e.toString());
                    if(loadingMore){
                        resultHandler.sendEmptyMessage(MSG_LOAD_MORE_FAILED);
                    }else{
                        resultHandler.sendEmptyMessage(MSG_LOAD_FAILED);
                    }
                    loading = false;
                    return ;
                }
                resultHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
                loading = false;
            }else{
                if(loadingMore){
                    resultHandler.sendEmptyMessage(MSG_LOAD_MORE_FAILED);
                }else{
                    resultHandler.sendEmptyMessage(MSG_LOAD_FAILED);
                }
                loading = false;
                return ;
            }
        }
    }

    // 下拉刷新的实现
    @Override
    public void onRefresh(PullRefreshListView listView){
        // Re-enables load-more and restarts from offset 0; without a connection, the header
        // spinner is ended at once.
        if(listView.equals(appListView)){
            if(NetworkUtils.isConnected(this)){
                refreshing = true;
                appListView.setFooterCanRefresh(true);
                startIndex = 0;
                loadPage(startIndex); 
            }else{
                Toast.makeText(this, R.string.network_disabled, Toast.LENGTH_SHORT).show();
                appListView.headerRefreshComplete();
            }
        }
    }

    // 上拉加载更多的实现
    @Override
    public void onLoadMore(PullRefreshListView listView){
        // Advances startIndex before loading, for example from 10 to 20 to ask for items 20 to 29;
        // without a connection, the footer spinner is ended and startIndex stays as it was.
        if(listView.equals(appListView)){
            if(NetworkUtils.isConnected(this)){
                loadingMore = true;
                startIndex += PAGE_SIZE;
                loadPage(startIndex);
            }else{
                Toast.makeText(this, R.string.network_disabled, Toast.LENGTH_SHORT).show();
                appListView.footerRefreshComplete();
            }
        }
    }
    
    /**
     * Goes to MainActivity, clearing the activities above it, instead of the default back
     * handling.
     */
    public void onBackPressed (){
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void onClick(View v) {
        if(v.equals(closeButton)){
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }else if(v.equals(retryButton)){
            waitingView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            startIndex = 0;
            loadPage(startIndex);
        }
    }

    /**
     * Created in onCreate on the UI thread, so its messages run there and can change views
     * directly.
     */
    private class ResultHandler extends Handler{

        private Context context;

        ResultHandler(Context context){
            this.context = context;
        }

        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch(msg.what){
            // A full failure hides the list, shows the error view with its retry button, and ends
            // both spinners.
            case MSG_LOAD_FAILED:
                refreshing = false;
                loadingMore = false;
                contentContainer.setVisibility(View.GONE);
                waitingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                appListView.headerRefreshComplete();
                appListView.footerRefreshComplete();
                break;
            case MSG_LOAD_SUCCESS:
                contentContainer.setVisibility(View.VISIBLE);
                waitingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                
                int size = appItems.size();
                // Load-more stops when the last page came back short or the cap is reached. For
                // example, startIndex 10 with 17 items gives 17 < 20, so the footer is disabled,
                // while 20 items keep it on.
                if(size < startIndex + PAGE_SIZE || size >= MAX_ITEMS){
                    appListView.setFooterCanRefresh(false);
                }
                adapter.notifyDataSetChanged();
                if(refreshing){
                    refreshing = false;
                    appListView.headerRefreshComplete();
                    Toast.makeText(context, R.string.refresh_succ, Toast.LENGTH_SHORT).show();
                }
                if(loadingMore){
                    loadingMore = false;
                    appListView.footerRefreshComplete();
                }
                break;
            // The list stays visible. Because startIndex was already raised, the count check below
            // can turn load-more off; for example, 20 items with startIndex 20 gives 20 < 30.
            case MSG_LOAD_MORE_FAILED:
                contentContainer.setVisibility(View.VISIBLE);
                waitingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                if(refreshing){
                    refreshing = false;
                    appListView.headerRefreshComplete();
                    Toast.makeText(context, R.string.refresh_succ, Toast.LENGTH_SHORT).show();
                }
                if(loadingMore){
                    loadingMore = false;
                    appListView.footerRefreshComplete();
                }
                size = appItems.size();
                if(size < startIndex + PAGE_SIZE || size >= MAX_ITEMS){
                    appListView.setFooterCanRefresh(false);
                }
                break;
            default:
                Logger3.log();
                break;
            }
        }
    }

    /**
     * The handler is created before loadPage so that the task can post to it, and the views and
     * adapter are set up before the first load starts at offset 0.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        resultHandler   = new ResultHandler(this);
        
        closeButton         = (ImageButton) findViewById(R.id.setting_close_button_id);
        contentContainer    = (LinearLayout) findViewById(R.id.linear_container);
        appListView         = (PullRefreshListView) findViewById(R.id.list_app);
        waitingView         = (LinearLayout) findViewById(R.id.linear_waiting);
        errorView           = (LinearLayout) findViewById(R.id.linear_error);
        retryButton         = (Button) findViewById(R.id.button_retry);
        
        closeButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        adapter = new AppListAdapter(this);
        appListView.setAdapter(adapter);
        appListView.setActivity(this);
        appListView.setOnActionListener(this);
        appListView.setOnItemClickListener(this);
        
        loadPage(startIndex);
    }
    
    protected void onDestroy() {
        appListView.setAdapter(null);
        super.onDestroy();
    }
    
    /**
     * Position 0 maps to no app and is ignored; position 1 opens the URL of appItems entry 0, and
     * only when a connection is present.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - 1;
        if(index >= 0){
            if(NetworkUtils.isConnected(this)){
                CommonUtils.openUrlInBrowser(this, appItems.get(index).url);
            }else{
                Toast.makeText(this, R.string.trade_download_without_network, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    protected void onPause(){
        super.onPause();
    }

    /**
     * Logs a resume event and reapplies the saved screen brightness each time the page comes back.
     */
    protected void onResume(){
        super.onResume();
        ErrorLogger.logEvent(this, "trade_page_resume");
        ScreenBrightness.applySavedBrightness(this);
    }
}
