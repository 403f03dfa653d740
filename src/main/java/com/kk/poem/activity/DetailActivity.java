/*
 * Shows one poem on a detail screen that hosts five reading views (main text, notes, translation,
 * appreciation, author) as tagged fragments, plus a bottom audio bar and favorite, share and
 * reading-setting actions. onCreate takes the poem id from the launching intent or from a push
 * extra and finds its neighbours in the static POEM_ID_LIST for previous and next navigation. It
 * then adds the main-text fragment and connects to the shared play controller, the settings
 * observer, local broadcasts and the favorite registry; onDestroy undoes these registrations.
 * Before any view other than the main text is shown, getPackageState checks its resource package.
 * Player callbacks and the play button keep the audio bar in step with the player through
 * formatTime, durationMs and isSeeking.
 */
package com.kk.poem.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.RequestQueue;
import com.kk.sync.core.DataListener;
import com.kk.sync.core.DataListenerRegistry;
import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.data2.ReadHistory;
import com.kk.poem.data.poem.FavoriteRecord;
import com.kk.poem.author.AuthorDatabase;
import com.kk.poem.shangxidb.ShangxiDatabase;
import com.kk.poem.a.yiwen.YiwenDatabase;
import com.kk.poem.a.zhujie.ZhujieDatabase;
import com.kk.poem.download.PoemResourceManager;
import com.kk.poem.download.VoiceManager;
import com.kk.poem.image.RequestQueueHolder;
import com.kk.poem.media.MediaItem;
import com.kk.poem.media.PlayStateListener;
import com.kk.poem.media.PoemPlayController;
import com.kk.poem.net.request.BasicRespRequest;
import com.kk.poem.net.request.PoemArticleCountRequest;
import com.kk.poem.presenter.ReadListPresenterImpl;
import com.kk.poem.provider.CacheDirProvider;
import com.kk.poem.service.PlayService;
import com.kk.poem.util.BackgroundConfig;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.ContextInit;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.GuideSettings;
import com.kk.poem.util.Logger3;
import com.kk.poem.util.NetworkUtils;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.ResourceIdFinder;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.SettingsNotifier;
import com.kk.poem.util.ShareManager;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.ConfirmDialog;
import com.kk.poem.view.GuideDialog;
import com.kk.poem.view.PoemDetailTextView;
import com.kk.poem.view.PoemReadSettingDialog;
import com.kk.poem.view.ShareDialog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * Acts as the fragments' callback target (poem info, font size, previous and next, menu toggle,
 * audio buttons), as the player's state listener, as the reading-setting dialog's listener, and as
 * a java.util.Observer of settings changes.
 */
public class DetailActivity extends BaseFragmentActivity implements View.OnClickListener ,
        PoemDetailFragment.OnDetailFragmentListener ,
        PlayStateListener ,
        PoemReadSettingDialog.DialogListener ,
        Observer {

    /**
     * These read types serve as both the fragment tags and the type passed to
     * PoemDetailFragment.newInstance, so each type has at most one fragment in the manager.
     */
    public static final String TYPE_WEN = "read_type_wen" ;
    public static final String TYPE_ZHU = "read_type_zhu" ;
    public static final String TYPE_YI = "read_type_yi" ;
    public static final String TYPE_SHANG = "read_type_shang" ;
    public static final String TYPE_ZUO = "read_type_zuo" ;
    /**
     * Request code for the background picker, checked in onActivityResult. It has the same value
     * as MSG_SHOW_READLIST_GUIDE, but request codes and handler message codes never meet, so the
     * two do not clash.
     */
    public static final int REQUEST_PICK_BACKGROUND = 200 ;

    /**
     * Message codes for DetailHandler. Touch input stays blocked until MSG_ENABLE_TOUCH arrives
     * 500 ms after onCreate.
     */
    private static final int MSG_ENABLE_TOUCH = 100 ;
    private static final int MSG_SHOW_READLIST_GUIDE = 200 ;
    private static final int MSG_SHOW_BLANK_GUIDE = 300 ;

    private static final String TAG = "PoemDetailActivity" ;
    // 资源包状态
    private static final int PACKAGE_STATE_NONE = 0 ;
    /**
     * getPackageState returns one of these values. PACKAGE_STATE_NONE is only its starting value,
     * because every branch there overwrites it.
     */
    private static final int PACKAGE_STATE_NOT_DOWNLOADED = 1 ;
    private static final int PACKAGE_STATE_DOWNLOADING = 2 ;
    private static final int PACKAGE_STATE_PREPARING = 3 ;
    private static final int PACKAGE_STATE_READY = 4 ;
    private static final int PACKAGE_STATE_WAITING = 5 ;
    private static final int PACKAGE_STATE_UPGRADE = 6 ;
    private static final String ARTICLE_COUNT_PATH = "api/article/getPoemArticleCount.do" ;
    private static final String STAT_DOT_PATH = "api/stat/dot.do" ;
    /**
     * The push extra is read as a String and parsed, so a push that carries the id as an int is
     * not found here and the screen closes.
     */
    private static final String EXTRA_PUSH_POEM_ID = "push_poem_id" ;
    /**
     * The order matters: index 0 is the main text, and showFragment, restoreFunctionFragment and
     * the click handlers index this array in the same order as functionButtons.
     */
    private static String[] READ_TYPES = new String[] { TYPE_WEN , TYPE_ZHU , TYPE_YI , TYPE_SHANG , TYPE_ZUO } ;
    /**
     * Static, insertion-ordered ids of the poems being browsed, with no duplicates. This class
     * only reads it: onCreate uses the position of poemId to pick the neighbours, and
     * updateReadHistory uses its size.
     */
    public static Set<Integer> POEM_ID_LIST = new LinkedHashSet<Integer>() ;

    private View rootLayout ;
    private GuideDialog readlistGuide ;
    private GuideDialog blankGuide ;
    private ViewFlipper detailFlipper ;
    private ImageButton backButton ;
    private ImageButton audioButton ;
    private ImageButton readlistButton ;
    private ImageButton shareButton ;
    private ImageButton moreButton ;
    private View functionMenu ;
    private PoemDetailTextView zhengwenText ;
    private PoemDetailTextView zhushiText ;
    private PoemDetailTextView yiwenText ;
    private PoemDetailTextView shangxiText ;
    private PoemDetailTextView zuozheText ;
    /**
     * Filled in initViews in READ_TYPES order before selectFunctionButton first runs. That method
     * calls equals on every element, so all five slots must be set by then.
     */
    private PoemDetailTextView[] functionButtons = new PoemDetailTextView[5] ;
    private TextView titleText ;
    private TextView audioSourceText ;
    private ImageButton playStartButton ;
    private ImageButton downloadButton ;
    private ImageButton playCircleButton ;
    private ImageButton audioListButton ;
    private ProgressBar loadingProgress ;
    TextView currTimeText ;
    private TextView totalTimeText ;
    private SeekBar seekBar ;

    /**
     * Total length in ms of the audio on the bar, where 0 means not yet known. The play button and
     * resetPlayerUi set it back to 0, and the first playing callback with a known total fills it
     * in.
     */
    int durationMs = 0 ;
    /**
     * Mirrors the player's repeat-one flag. syncPlayerState reads it from the player, and the loop
     * button changes it only after the player accepts the change.
     */
    private boolean isLooping ;
    /**
     * While this is true, playing callbacks leave the elapsed-time text and seek bar alone so they
     * do not fight the user's drag.
     */
    boolean isSeeking ;
    /**
     * formatter writes into timeBuilder. formatTime empties the builder before each use, so the
     * two must always be created together, as in onCreate.
     */
    private StringBuilder timeBuilder ;
    private Formatter formatter ;
    DetailHandler messageHandler ;
    private ReadListPresenterImpl configManager ;

    private DetailReceiver receiver ;
    int poemId ;
    /**
     * The view id of the chosen function button. It is 0 until the first click, and
     * restoreFunctionFragment treats 0 as the main text.
     */
    private int selectedFunctionId ;
    /**
     * Tags every request this screen enqueues so that onDestroy can cancel them all in one call.
     */
    private Object requestTag = new Object() ;
    private boolean updateReadFlag ;
    /**
     * Ids of the neighbouring poems in POEM_ID_LIST; -1 means there is none in that direction.
     */
    private int prevPoemId = -1 ;
    private int nextPoemId = -1 ;
    /**
     * Stays false for the first 500 ms. Until then dispatchTouchEvent swallows every touch.
     */
    private boolean touchEnabled = false ;
	ShareManager shareManager ;
    /**
     * The drawable key and display name of the chosen background. The alias is shown in the
     * reading-setting dialog, and the name is passed to the picker.
     */
    private String backgroundName = PickBackgroundActivity.DEFAULT_BACKGROUND_KEY ;
    private String backgroundAlias = "默认背景" ;
    String poemTitle ;
	private String poemAuthor ;
	private String poemContent ;

    /**
     * Three keys derived from hashCode with offsets 0, 1 and 2. They mark the registry query, add
     * and remove calls of this activity instance so that their replies can be told apart.
     */
    int observerKey ;
    int addKey ;
    int removeKey ;
    /**
     * The click handler uses this flag to choose between add and remove, and updateReadlistIcon
     * reads it. It is not changed in this class outside onCreate.
     */
    boolean isFavorite = false ;
    private FavoriteRecord favoriteState ;
    private DataListener favoriteListener = null ;

    /**
     * The shared controller from PoemPlayController.getInstance. It is null until syncPlayerState
     * runs in onCreate, which is why several helpers check for null.
     */
    PoemPlayController player ;
    private boolean traditionalChinese ;
    private FontConverter chineseConverter ;
    private ResourceIdFinder backgroundResolver ;
    private ImageButton recordButton ;
	TextView commentCountText ;
    TextView readlistTipsText ;
    private boolean nightMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState) ;
        // A missing "_id" extra gives 0, which sends control into the push path below.
        poemId = getIntent().getIntExtra( "_id" , 0 ) ;
        updateReadFlag = getIntent().getBooleanExtra( "poem_param_update_read" , false ) ;
        boolean pushed = false ;
        // Push path: only the first key that equals the push key is used. For example, a value of
        // "123" gives poemId 123 and marks the entry as pushed, while "abc" throws, is logged, and
        // leaves 0 so that the screen finishes.
        if ( poemId <= 0 ) {
            // 推送入口则从extras读取poemId
            Bundle bundle = getIntent().getExtras() ;
            if ( bundle != null ) {
                Set<String> keys = bundle.keySet() ;
                for ( String key : keys ) {
                    if ( EXTRA_PUSH_POEM_ID.equals( key ) ) {
                        String value = bundle.getString(key);
                        try {
                            if (!TextUtils.isEmpty(value)) {
                                poemId = Integer.parseInt(value);
                                pushed = true;
                            }
                        } catch (NumberFormatException e) {
                            poemId = 0;
                            // A fresh Throwable is created only to read the file name and line of
                            // this spot for the log entry.
                            final StackTraceElement[] trace = new Throwable().getStackTrace() ;
                            ErrorLogger.logError(trace[0].getFileName() + ":" + trace[0].getLineNumber(), e.toString());
                        }
                        break ;
                    }
                }
            }
        }
        // When no usable id is found, the activity finishes before any view, player or listener is
        // set up, so those fields stay null.
        if ( poemId <= 0 ) {
            // 没有有效的poemId则结束
            finish() ;
        } else {
			if ( pushed ) {
				// 推送入口需要重新设置语言和夜间模式
				applyLocaleAndTheme() ;
			}
            setContentView(R.layout.ac_poem_detail);
            // Keeps the screen on while this activity's window is visible, for reading and
            // listening.
            getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON ) ;
	        // The converter table is loaded before any text is set, because refreshTexts and the
	        // fragments use it. A load failure is only logged, and startup goes on.
	        chineseConverter = FontConverter.getInstance( getApplicationContext() ) ;
	        try {
		        chineseConverter.loadTable() ;
	        } catch ( IOException e ) {
		        final StackTraceElement[] trace = new Throwable().getStackTrace() ;
		        ErrorLogger.logError(trace[0].getFileName() + ":" + trace[0].getLineNumber(), e.toString());
	        }
			if ( NetworkUtils2.isTraditionalLocale( getApplicationContext() ) ) {
				traditionalChinese = true ;
			} else {
				traditionalChinese = false ;
			}
            // Registered here and removed first thing in onDestroy. update() then receives every
            // settings event while this screen exists.
            SettingsNotifier.getInstance().addObserver( this ) ;
            messageHandler = new DetailHandler( this ) ;
            // Night mode must be read before initViews, which skips the saved background when
            // night mode is on.
            nightMode = CacheDirProvider.loadNightMode(this);
            initViews() ;
            // Reading history is written only when the caller asks for it through the update-read
            // extra and the entry is not a push.
            if ( ! pushed && updateReadFlag ) {
                // 推送入口不更新阅读记录
                updateReadHistory();
            }
            initConfigManager() ;
            // 分别获取前后poemId
            List<Integer> list = new ArrayList<Integer>() ;
            list.addAll( POEM_ID_LIST ) ;
            int pos = list.indexOf( poemId ) ;
            pos -= 1 ;
            if ( pos < 0 ) {
                pos = -1 ;
            }
            if ( pos >= 0 ) {
                prevPoemId = list.get( pos ) ;
            }
            pos = list.indexOf( poemId ) ;
            pos += 1 ;
            if ( pos >= list.size() ) {
                pos = -1 ;
            }
            if ( pos >= 0 ) {
                nextPoemId = list.get( pos ) ;
            }
            // Starts the 500 ms touch gate described at touchEnabled.
            messageHandler.sendEmptyMessageDelayed( MSG_ENABLE_TOUCH , 500 ) ;
            // 初始化一个Fragment用于展示正文
            FragmentManager fragmentManager = getSupportFragmentManager() ;
            FragmentTransaction transaction = fragmentManager.beginTransaction() ;
            // Only a fresh start adds the main-text fragment. After a system restore the fragment
            // manager brings back the old fragments, so the traditional-script flag and the
            // converter are set again on each of them instead.
            if ( savedInstanceState == null ) {
                PoemDetailFragment fragment = PoemDetailFragment.newInstance( poemId , READ_TYPES[ 0 ] ) ;
                fragment.setTraditional( traditionalChinese ) ;
                fragment.setChineseConverter( chineseConverter ) ;
                transaction.add( R.id.fragment_content_layout , fragment , READ_TYPES[ 0 ] ) ;
                transaction.show( fragment ) ;
            } else {
                // 系统恢复时为已有的fragment重新设置繁简转换
                for ( String type : READ_TYPES ) {
                    PoemDetailFragment fragment = ( PoemDetailFragment ) fragmentManager.findFragmentByTag( type ) ;
                    if ( fragment != null ) {
                        fragment.setTraditional( traditionalChinese ) ;
                        fragment.setChineseConverter( chineseConverter ) ;
                    }
                }
            }
            // Commits in both cases, and the commit is empty on restore.
            transaction.commit() ;
            timeBuilder = new StringBuilder() ;
            formatter = new Formatter( timeBuilder , Locale.getDefault() ) ;
            // The service is checked by its class-name string, so the service is started only when
            // it is not already running.
            if ( ! CommonUtils.isServiceRunning( getApplicationContext() , "com.kk.poem.service.PlayService" ) ) {
                startPlayService() ;
            }
            // This must follow initViews, because it reads and changes the audio bar views.
            syncPlayerState() ;
            // The label shows whether a downloaded voice file exists for this poem. playAudio
            // picks the same source by the same test.
            if ( VoiceManager.hasVoiceFile( poemId ) ) {
                audioSourceText.setText( R.string.audio_local ) ;
            } else {
                audioSourceText.setText( R.string.audio_online ) ;
            }
            registerDownloadReceiver() ;
            // 判断是否需要打开引导界面
            if ( ! GuideSettings.isPoemDetailShown( this ) ) {
                messageHandler.sendEmptyMessageDelayed( MSG_SHOW_READLIST_GUIDE , 500 ) ;
            }
            // 获取评论数
	        if ( NetworkUtils.isConnected( this ) ) {
		        fetchArticleCount() ;
		        // 发送统计流水
		        sendStatDot() ;
	        }
	        ScreenBrightness.applySavedBrightness( this ) ;
	        isFavorite = false ;
	        // The favorite record and the three keys must exist before initFavoriteListener, which
	        // registers a query under observerKey for this record.
	        favoriteState = FavoriteRecord.ofPoem( poemId ) ;
	        updateReadlistIcon();
			int seed = hashCode() ;
	        observerKey = seed + 0 ;
			addKey = seed + 1 ;
	        removeKey = seed + 2 ;
	        initFavoriteListener();
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown mirrors onCreate: observer, broadcast receiver, fragments, guide dialogs,
        // registry listener and queued requests.
        SettingsNotifier.getInstance().removeObserver( this ) ;
        unregisterDownloadReceiver() ;
        FragmentManager fragmentManager = getSupportFragmentManager() ;
        FragmentTransaction transaction = fragmentManager.beginTransaction() ;
        // Each of the five tagged fragments is removed. commitAllowingStateLoss is used because by
        // onDestroy the state may already have been saved, and a plain commit would then throw.
        for ( String type : READ_TYPES ) {
            PoemDetailFragment fragment = ( PoemDetailFragment ) fragmentManager.findFragmentByTag( type ) ;
            if ( fragment != null ) {
                transaction.remove( fragment ) ;
	            ContextInit.init( getApplicationContext() , fragment ) ;
            }
        }
        transaction.commitAllowingStateLoss() ;
        super.onDestroy();
        if ( readlistGuide != null ) {
            readlistGuide.dismiss() ;
        }
        if ( blankGuide != null ) {
            blankGuide.dismiss() ;
        }
	    DataListenerRegistry.getInstance( this ).unregister( favoriteListener );
        // Cancelling by tag stops pending article-count and stat requests from calling back into a
        // destroyed activity.
        RequestQueue queue = RequestQueueHolder.getMainQueue() ;
        if ( queue != null ) {
            queue.cancelAll( requestTag ) ;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 恢复当前选中的功能页
        restoreFunctionFragment();
        // Each time this screen returns to the front, it turns the controller's silent flag off
        // and registers itself as the state listener again.
        if ( player != null ) {
            player.setSilent( false );
            player.setPlayStateListener( this );
        }
        ErrorLogger.logEvent( this , "poem_detail_resume" ) ;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode , resultCode , data ) ;
        // The share manager is created only in showShareDialog, so results reach it only after a
        // share has been opened.
        if ( shareManager != null ) {
            shareManager.onActivityResult( requestCode , resultCode , data ) ;
        }
        // A background name is applied only when it resolves to a non-zero drawable id. The
        // default key means the plain main background colour instead. The choice is saved only
        // when both the name and the alias are present.
        if ( requestCode == REQUEST_PICK_BACKGROUND && data != null ) {
            String name = data.getStringExtra( "pick_background_param_result_name" ) ;
            String alias = data.getStringExtra( "pick_background_param_result_alias" ) ;
            if ( ! TextUtils.isEmpty( name ) ) {
                int resId = backgroundResolver.getDrawableId( name ) ;
                if ( resId != 0 ) {
                    backgroundName = name ;
                    if ( PickBackgroundActivity.DEFAULT_BACKGROUND_KEY.equals( name ) ) {
                        rootLayout.setBackgroundColor( getResources().getColor(R.color.main_bg_color) ) ;
                    } else {
                        rootLayout.setBackgroundResource( resId ) ;
                    }
                }
            }
            if ( ! TextUtils.isEmpty( alias ) ) {
                backgroundAlias = alias ;
            }
            if ( ! TextUtils.isEmpty( name ) && ! TextUtils.isEmpty( alias ) ) {
                // 保存背景设置
                BackgroundConfig.BackgroundInfo info = new BackgroundConfig.BackgroundInfo() ;
                info.drawableName = name ;
                info.backgroundName = alias ;
                BackgroundConfig.saveBackground( this , info ) ;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes the audio bar (child 1) and shows the main bar again. After
        // that, back goes through the back button's click so that its service-stop check still
        // runs.
        if ( detailFlipper.getDisplayedChild() != 0 ) {
            detailFlipper.setDisplayedChild( 0 );
        } else if ( backButton != null ) {
            backButton.performClick() ;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch ( view.getId() ) {
            case R.id.image_back:
                // The listener is detached before finishing so that this activity gets no more
                // player callbacks.
                if ( player != null ) {
                    player.setPlayStateListener( null );
                }
                // The play service is stopped on exit only when the main screen is not in front
                // and nothing is loading or active, so audio started here keeps running elsewhere.
                if ( ! MainActivity.isForeground && player != null && ! player.isLoading() && ! player.isPlayerActive() ) {
                    stopPlayService() ;
                }
                finish() ;
                break ;
            // 功能选择区域
            case R.id.detail_function_zhengwen_btn:
                // The view switches only when a different button is chosen. Tapping the current
                // one just logs the event.
                if ( selectedFunctionId == 0 || selectedFunctionId != zhengwenText.getId() ) {
                    selectedFunctionId = zhengwenText.getId() ;
                    selectFunctionButton( zhengwenText ) ;
                    showFragment( READ_TYPES[ 0 ] ) ;
                }
                ErrorLogger.logEvent( this , "poem_detail_zhengwen_click" ) ;
                break ;
            case R.id.detail_function_zhushi_btn:
                // The button is marked selected before the package check, so it stays highlighted
                // even when no fragment is shown. UPGRADE asks to upgrade, READY shows the view if
                // the database file exists, NOT_DOWNLOADED asks to download, and DOWNLOADING,
                // WAITING and PREPARING all show the downloading toast.
                if ( selectedFunctionId == 0 || selectedFunctionId != zhushiText.getId() ) {
                    selectedFunctionId = zhushiText.getId() ;
                    selectFunctionButton( zhushiText ) ;
	                int ret = getPackageState( "poem_zhujie" ) ;
	                if ( ret == PACKAGE_STATE_UPGRADE ) {
	                	handlePackageDownload( "poem_zhujie" ) ;
	                } else if ( ret == PACKAGE_STATE_READY ) {
		                // 判断ZHUJIE数据库是否可用
		                if ( ZhujieDatabase.getInstance().databaseExists() ) {
			                showFragment( READ_TYPES[ 1 ] ) ;
		                }
	                } else if ( ret == PACKAGE_STATE_NOT_DOWNLOADED ) {
                        // 未下载则提示下载
                        ConfirmDialog wifiDialog = new ConfirmDialog( this ) ;
                        wifiDialog.setMessageRes( R.string.wifi_download_zhujie_package ) ;
	                    wifiDialog.setOnOkClickListener( new DetailDownloadClickListener( this , wifiDialog ) ) ;
	                    wifiDialog.show();
	                } else {
		                Toast.makeText( this , R.string.setting_download_downloading_text , Toast.LENGTH_SHORT ).show() ;
	                }
                }
                ErrorLogger.logEvent( this , "poem_detail_zhujie_click" ) ;
                break ;
            case R.id.detail_function_yiwen_btn:
                // Same flow as the notes button, for the translation package and its database.
                if ( selectedFunctionId == 0 || selectedFunctionId != yiwenText.getId() ) {
                    selectedFunctionId = yiwenText.getId() ;
                    selectFunctionButton( yiwenText ) ;
	                int ret = getPackageState( "poem_yiwen" ) ;
	                if ( ret == PACKAGE_STATE_UPGRADE ) {
	                	handlePackageDownload( "poem_yiwen" ) ;
	                } else if ( ret == PACKAGE_STATE_READY ) {
		                // 判断YIWEN数据库是否可用
		                if ( YiwenDatabase.getInstance().databaseExists() ) {
			                showFragment( READ_TYPES[ 2 ] ) ;
		                }
	                } else if ( ret == PACKAGE_STATE_NOT_DOWNLOADED ) {
		                // 未下载则提示下载
		                ConfirmDialog yiwenDownloadDialog = new ConfirmDialog( this ) ;
		                yiwenDownloadDialog.setMessageRes( R.string.wifi_download_yiwen_package ) ;
		                yiwenDownloadDialog.setOnOkClickListener( new DetailYiwenDownloadClickListener( this , yiwenDownloadDialog ) ) ;
		                yiwenDownloadDialog.show();
	                } else {
		                Toast.makeText( this , R.string.setting_download_downloading_text , Toast.LENGTH_SHORT ).show() ;
	                }
                }
                ErrorLogger.logEvent( this , "poem_detail_yiwen_click" ) ;
                break ;
            case R.id.detail_function_shangxi_btn:
                // Same flow as the notes button, for the appreciation package; its database is
                // checked with exists2.
                if ( selectedFunctionId == 0 || selectedFunctionId != shangxiText.getId() ) {
                    selectedFunctionId = shangxiText.getId() ;
                    selectFunctionButton( shangxiText ) ;
	                int ret = getPackageState( "poem_shangxi" ) ;
	                if ( ret == PACKAGE_STATE_UPGRADE ) {
		                handlePackageDownload( "poem_shangxi" ) ;
	                } else if ( ret == PACKAGE_STATE_READY ) {
		                // 判断SHANGXI数据库是否可用
		                if ( ShangxiDatabase.getInstance().exists2() ) {
			                showFragment( READ_TYPES[ 3 ] ) ;
		                }
	                } else if ( ret == PACKAGE_STATE_NOT_DOWNLOADED ) {
		                // 未下载则提示下载
		                ConfirmDialog shangxiDownloadDialog = new ConfirmDialog( this ) ;
		                shangxiDownloadDialog.setMessageRes( R.string.wifi_download_shangxi_package ) ;
		                shangxiDownloadDialog.setOnOkClickListener( new DetailShangxiDownloadClickListener( this , shangxiDownloadDialog ) ) ;
		                shangxiDownloadDialog.show();
	                } else {
		                Toast.makeText( this , R.string.setting_download_downloading_text , Toast.LENGTH_SHORT ).show() ;
	                }
                }
                ErrorLogger.logEvent( this , "poem_detail_shangxi_click" ) ;
                break ;
            case R.id.detail_function_zuozhe_btn:
                // Same flow as the notes button, for the author package; its database is checked
                // with dbExists.
                if ( selectedFunctionId == 0 || selectedFunctionId != zuozheText.getId() ) {
                    selectedFunctionId = zuozheText.getId() ;
                    selectFunctionButton( zuozheText ) ;
	                int ret = getPackageState( "poem_zuozhe" ) ;
	                if ( ret == PACKAGE_STATE_UPGRADE ) {
	                	handlePackageDownload( "poem_zuozhe" ) ;
	                } else if ( ret == PACKAGE_STATE_READY ) {
		                // 判断AUTHOR数据库是否可用
		                if ( AuthorDatabase.getInstance().dbExists() ) {
			                showFragment( READ_TYPES[ 4 ] ) ;
		                }
	                } else if ( ret == PACKAGE_STATE_NOT_DOWNLOADED ) {
		                // 未下载则提示下载
		                ConfirmDialog zuozheDownloadDialog = new ConfirmDialog( this ) ;
		                zuozheDownloadDialog.setMessageRes( R.string.wifi_download_zuozhe_package ) ;
		                zuozheDownloadDialog.setOnOkClickListener( new DetailZuozheDownloadClickListener( this , zuozheDownloadDialog ) ) ;
		                zuozheDownloadDialog.show();
	                } else {
		                Toast.makeText( this , R.string.setting_download_downloading_text , Toast.LENGTH_SHORT ).show() ;
	                }
                }
                ErrorLogger.logEvent( this , "poem_detail_zuozhe_click" ) ;
                break ;
            // 播放区域
            case R.id.bar_audio_btn:
                // Shows the audio bar, which is child 1 of the flipper.
                if ( detailFlipper != null ) {
                    detailFlipper.setDisplayedChild( 1 );
                }
                ErrorLogger.logEvent( this , "poem_detail_play_click" ) ;
                break ;
            case R.id.bar_poem_audio_id:
            case R.id.bar_poem_play_online_text:
                // 点收起图标或者音源文字收起
                if ( detailFlipper != null ) {
                    detailFlipper.setDisplayedChild( 0 );
                }
                break ;
            case R.id.bar_poem_play_start_btn:
                // Example: when the player holds this poem in a playing state, click becomes false
                // and the audio is paused, or resumed if it was paused. When it holds another
                // poem, or nothing, click stays true and this poem's audio is queued. In a stopped
                // or failed state with a network source and no connection, a toast is shown and
                // nothing plays.
                boolean sameAudio = false ;
                MediaItem curMedia = player.getCurrentPoem() ;
	            int currId = 0 ;
	            if ( curMedia != null ) {
		            currId = curMedia.getId() ;
	            }
	            if ( currId == poemId ) {
		            sameAudio = true ;
	            }
				boolean click = true ;
				if ( curMedia != null ) {
					// 99、104：停止，106：播放失败
					if ( player.getPlayState() == 99
							|| player.getPlayState() == 104
							|| player.getPlayState() == 106 ) {
						if ( curMedia.isNetworkSource() && ! NetworkUtils.isConnected( getApplicationContext() ) ) {
							Toast.makeText( this , R.string.network_disabled , Toast.LENGTH_SHORT ).show() ;
							click = false ;
						}
					// 100：加载中，101：开始，102：播放中，103：暂停
					} else if ( player.getPlayState() == 101
							|| player.getPlayState() == 100
							|| player.getPlayState() == 103
							|| player.getPlayState() == 102 ) {
						click = ! sameAudio ;
					}
				}
				if ( click ) {
					durationMs = 0 ;
					seekBar.setEnabled( true );
	                // 开始播放
					playAudio() ;
				} else {
					if ( sameAudio ) {
						if ( player.getPlayState() == 101 || player.getPlayState() == 102 ) {
							// 暂停播放
							pauseAudio() ;
						} else if ( player.getPlayState() == 103 ) {
							// 如果收听同一首且状态为暂停，则继续收听
							resumeAudio() ;
						}
					}
				}
                ErrorLogger.logEvent( this , "poem_detail_audio_play_click" ) ;
                break ;
            case R.id.bar_poem_download_btn:
                downloadAudio() ;
                break ;
            case R.id.bar_poem_play_circle_btn:
                // isOne keeps the old value so the icon and toast show the change. Nothing changes
                // unless the player is active and setLoopOne returns true.
                boolean isOne = isLooping ;
                boolean value = true ;
                if ( isLooping ) {
                    value = false ;
                }
                if ( player != null && player.isPlayerActive() ) {
                    if ( player.setLoopOne( value ) ) {
                        isLooping = value ;
                        if ( isOne ) {
                            playCircleButton.setBackgroundResource( R.drawable.detail_bar_play_circle_normal );
                            showToast( R.string.audio_looping_stop ) ;
                        } else {
                            playCircleButton.setBackgroundResource( R.drawable.detail_bar_play_circle_pressed );
                            showToast( R.string.audio_looping_start ) ;
                        }
                    }
                }
                ErrorLogger.logEvent( this , "poem_detail_audio_play_circle_click" ) ;
                break ;
            case R.id.bar_poem_audio_list_btn:
                // 打开录音列表
                openRecordList() ;
                break ;
	        case R.id.detail_function_record_btn:
		        // 打开录音页面
		        openRecord() ;
		        ErrorLogger.logEvent( this , "poem_detail_audio_record_click" ) ;
	        	break ;
            case R.id.detail_bar_comment_layout:
                // 查看文章列表
                Intent i = new Intent( this , PoemArticleActivity.class ) ;
                i.putExtra( "_id" , poemId ) ;
                i.putExtra( "param_poem_name" , poemTitle ) ;
                startActivity( i ) ;
                ErrorLogger.logEvent( this , "poem_detail_article_click" ) ;
                break ;
            case R.id.bar_more_btn:
                // 弹出阅读设置
                showFontSettings() ;
                ErrorLogger.logEvent( this , "poem_detail_font_click" ) ;
                break ;
            case R.id.bar_share_btn:
                // 弹出分享
                showShareDialog() ;
                ErrorLogger.logEvent( this , "poem_detail_share_click" ) ;
                break ;
            case R.id.bar_readlist_btn:
	            // isFavorite is not changed here. The add or remove is sent to the registry under
	            // addKey or removeKey, tied to this poem's record.
	            if ( isFavorite ) {
		            DataListenerRegistry.getInstance( this ).remove( removeKey , favoriteState );
	            } else {
		            DataListenerRegistry.getInstance( this ).add( addKey , favoriteState );
	            }
	            ErrorLogger.logEvent( this , "poem_detail_favorite_click" ) ;
                break ;
            default:
                break ;
        }
    }

	public void showShareDialog() {
		// The share manager is created once and kept, so onActivityResult can pass it later
		// results.
		if ( shareManager == null ) {
			shareManager = new ShareManager( this ) ;
		}
		ShareDialog dialog = new ShareDialog( this ) ;
		dialog.setListener( new DetailShareListener( this ) ) ;
		dialog.show();
	}

    @Override
    public void onReadBgClicked() {
        // An empty name is replaced by the default key, so the picker always gets a key to
        // preselect. The poem's title, author and text go along with it.
        if ( ! nightMode ) {
            // 夜间模式不显示背景选择器
	        Intent intent = new Intent(this, PickBackgroundActivity.class);
	        if ( TextUtils.isEmpty(backgroundName) ) {
	            backgroundName = PickBackgroundActivity.DEFAULT_BACKGROUND_KEY;
	        }
	        intent.putExtra( "pick_background_param_result_name", backgroundName );
	        intent.putExtra( "pick_background_param_poem_mingcheng" , poemTitle ) ;
	        intent.putExtra( "pick_background_param_poem_author" , poemAuthor ) ;
	        intent.putExtra( "pick_background_param_poem_content" , poemContent ) ;
	        startActivityForResult(intent, REQUEST_PICK_BACKGROUND);
        }
    }

    // 显示引导页
    private void showReadlistGuide() {
        // The dialog is kept in a field so that onDestroy can dismiss it.
        readlistGuide = new GuideDialog( this ) ;
        readlistGuide.setBackgroundRes( R.drawable.guide_poem_detail_readlist ) ;
        readlistGuide.setGuideType( 3 ) ;
        readlistGuide.setListener( new DetailPlayerStateListener( this ) );
        readlistGuide.show();
    }

    private void showBlankGuide() {
        blankGuide = new GuideDialog( this ) ;
        blankGuide.setBackgroundRes( R.drawable.guide_poem_detail_blank_click ) ;
        blankGuide.setGuideType( 4 ) ;
        blankGuide.show();
    }

    // 启动播放服务
    private void startPlayService() {
        Intent intent = new Intent( this , PlayService.class ) ;
        startService( intent ) ;
    }

    // 停止播放服务
    private void stopPlayService() {
        // The service is asked to stop through a local broadcast rather than stopService.
        LocalBroadcastManager.getInstance( this ).sendBroadcast( new Intent(
                "com.kk.poem.action.broadcast_stop_play_service" ) ) ;
    }

    // 注册BroadcastReceiver
    private void registerDownloadReceiver() {
        // Listens for two local broadcasts: a finished voice download and a text-size reset.
        // Registration and removal both use the application context's LocalBroadcastManager, so
        // they act on the same manager.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.kk.poem.action.broadcast_download_voice_finished");
        intentFilter.addAction("com.kk.poem.action.broadcast_text_size_reset_by_configuration");
        receiver = new DetailReceiver();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                receiver, intentFilter);
    }

    private void unregisterDownloadReceiver() {
        // The null check covers the case where onCreate finished early and never registered the
        // receiver.
        if ( receiver != null ) {
            LocalBroadcastManager.getInstance( getApplicationContext( ) ).unregisterReceiver( receiver ) ;
        }
    }

    // 获取评论数
    private void fetchArticleCount() {
        // Adds poemId as a query parameter. The reply goes to the article-count listener, and
        // errors go to the error listener.
        String url = StringUtil.setUrlParam( "http://bbs.poem.example/api/article/getPoemArticleCount.do" ,
                "poemId" , String.valueOf( poemId ) ) ;
        PoemArticleCountRequest request = new PoemArticleCountRequest( url , new DetailArticleCountListener( this ) ,
                new DetailErrorListener( this ) ) ;
        request.setRequestTag( requestTag ) ;
        request.enqueue();
    }

	private void sendStatDot() {
		String url;
		// Builds the stat URL with action=1, a small JSON value and the current time in ms as t,
		// which makes each URL different. Null listeners mean the reply is ignored.
		url = StringUtil.setUrlParam( "http://poem.example/api/stat/dot.do" , "action" , "1" ) ;
		String json = buildStatJson() ;
		url = StringUtil.setUrlParam( url , "val" , json ) ;
		url = StringUtil.setUrlParam( url , "t" , String.valueOf( System.currentTimeMillis() ) ) ;
		BasicRespRequest request = new BasicRespRequest( url , null , null ) ;
		request.setRequestTag( requestTag ) ;
		request.enqueue();
	}

	private String buildStatJson() {
		// For example, poemId 42 gives {"poemId":42}.
		return "{\"poemId\":" + poemId + "}" ;
	}

    // 打开录音界面，传入poemId
    private void openRecord() {
        // The poem's title, author and text are passed under the same extra keys that the
        // background picker uses.
        Intent intent = new Intent( this , PoemRecordActivity.class ) ;
        intent.putExtra( "_id" , poemId ) ;
	    intent.putExtra( "pick_background_param_poem_mingcheng" , poemTitle ) ;
	    intent.putExtra( "pick_background_param_poem_author" , poemAuthor ) ;
	    intent.putExtra( "pick_background_param_poem_content" , poemContent ) ;
        startActivity( intent ) ;
    }

    // 打开该poemId的录音列表界面
    private void openRecordList() {
        Intent intent = new Intent( this , PoemRecordArticleListActivity.class ) ;
        intent.putExtra( "_id" , poemId ) ;
	    intent.putExtra( "pick_background_param_poem_mingcheng" , poemTitle ) ;
	    intent.putExtra( "pick_background_param_poem_author" , poemAuthor ) ;
	    intent.putExtra( "pick_background_param_poem_content" , poemContent ) ;
        startActivity( intent ) ;
    }

    // 功能Button选中/未选中
    private void selectFunctionButton( PoemDetailTextView view ) {
        // Passing null leaves all five buttons deactivated. equals is called on each array
        // element, so all five must be non-null.
        if ( view != null ) {
            view.setActivated( true );
        }
        // 其他的要未选中
        for ( PoemDetailTextView btn : functionButtons ) {
            if ( ! btn.equals( view ) ) {
                btn.setActivated( false );
            }
        }
    }

    // 获取包名对应的标题
    public static int getPackageTitleRes(String packageName) {
        // Returns 0 for an unknown name and logs it. The author package is matched with contains,
        // so any name that includes it matches. handlePackageDownload uses this text on networks
        // that are not mobile.
        int resId = 0 ;
        if ( packageName.equals( "poem_zhujie" ) ) {
            resId = R.string.wifi_upgrade_zhujie_package ;
        } else if ( packageName.equals( "poem_yiwen" ) ) {
            resId = R.string.wifi_upgrade_yiwen_package ;
        } else if ( packageName.equals( "poem_shangxi" ) ) {
            resId = R.string.wifi_upgrade_shangxi_package ;
        } else if ( packageName.contains( "poem_zuozhe" ) ) {
            resId = R.string.wifi_upgrade_zuozhe_package ;
        } else if ( packageName.equals( "poem_full" ) ) {
            resId = R.string.wifi_upgrade_poem_full_package ;
        } else {
	        Logger3.log( packageName ) ;
        }
        return resId ;
    }

    /**
     * A non-static inner class, so it reads poemId and the bar views of this activity.
     */
    private class DetailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive( Context context , Intent intent ) {
            String action = intent.getAction() ;
            if ( action.equals( "com.kk.poem.action.broadcast_download_voice_finished" ) ) {
                // 设置对应的页面的下载按钮隐藏，提示成功
                int downloadPoemId = intent.getIntExtra("param_download_voice_poem_id", 0);
                // Only a successful download of this poem's voice hides the download button.
                // Results for other poems, or failures, are ignored.
                if ( downloadPoemId > 0 && downloadPoemId == poemId ) {
                    boolean result = intent.getBooleanExtra( "param_download_voice_result" , false ) ;
                    if ( result ) {
                        if ( downloadButton != null ) {
                            downloadButton.setVisibility( View.GONE ) ;
                        }
                        showToast( R.string.audio_downloaded ) ;
                    }
                }
            } else if ( action.equals( "com.kk.poem.action.broadcast_text_size_reset_by_configuration" ) ) {
                // 接收到重新设置的广播则先关闭页面
                if ( backButton != null ) {
                    // A text-size reset closes the screen, going through the back button path when
                    // it exists.
                    backButton.performClick() ;
                } else {
                    finish();
                }
            }
        }
    }

    // toggle功能列表
    @Override
    public void toggleFunctionMenu() {
        // isShown is true only when the menu and all its ancestors are visible, so a hidden parent
        // also leads to the show branch.
        if ( functionMenu.isShown() ) {
            hideFunctionMenu() ;
        } else {
            showFunctionMenu() ;
        }
    }

    // 隐藏功能列表
    private void hideFunctionMenu() {
        // 加载隐藏动画
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.out_to_bottom);
        // The animation is attached first, then the view is set to GONE and the animation started,
        // so the slide-out still plays after the visibility change.
        functionMenu.setAnimation( animation ) ;
        functionMenu.setVisibility( View.GONE ) ;
        animation.startNow();
    }

    // 显示功能列表
    private void showFunctionMenu() {
        // 加载显示动画
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_from_bottom);
        // The animation is attached before the view becomes visible, so the menu slides in from
        // the bottom.
        functionMenu.setAnimation( animation ) ;
        functionMenu.setVisibility( View.VISIBLE ) ;
        animation.startNow();
    }

    /**
     * Runs on every resume. It hides all five fragments, then shows the one that matches
     * selectedFunctionId. When that view has no fragment yet, all of them stay hidden.
     */
    private void restoreFunctionFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager() ;
        FragmentTransaction transaction = fragmentManager.beginTransaction() ;
        for ( String type : READ_TYPES ) {
            PoemDetailFragment fragment = ( PoemDetailFragment ) fragmentManager.findFragmentByTag( type ) ;
            if ( fragment != null ) {
                transaction.hide( fragment ) ;
            }
        }
        PoemDetailFragment fragment = null ;
        // An id of 0 counts as the main text, matching the initial selection made in initViews.
        if ( selectedFunctionId == 0 || selectedFunctionId == zhengwenText.getId() ) {
            fragment = ( PoemDetailFragment ) fragmentManager.findFragmentByTag( READ_TYPES[ 0 ] ) ;
        } else if ( selectedFunctionId == zhushiText.getId() ) {
            fragment = ( PoemDetailFragment ) fragmentManager.findFragmentByTag( READ_TYPES[ 1 ] ) ;
        } else if ( selectedFunctionId == yiwenText.getId() ) {
            fragment = ( PoemDetailFragment ) fragmentManager.findFragmentByTag( READ_TYPES[ 2 ] ) ;
        } else if ( selectedFunctionId == shangxiText.getId() ) {
            fragment = ( PoemDetailFragment ) fragmentManager.findFragmentByTag( READ_TYPES[ 3 ] ) ;
        } else if ( selectedFunctionId == zuozheText.getId() ) {
            fragment = ( PoemDetailFragment ) fragmentManager.findFragmentByTag( READ_TYPES[ 4 ] ) ;
        }
        if ( fragment != null ) {
            transaction.show( fragment ) ;
        }
        transaction.commitAllowingStateLoss() ;
    }

    /**
     * Reuses the fragment with tag key or creates it. A new fragment gets the converter, the
     * script flag and the title if one is known. Later titles reach it through onPoemInfoUpdated.
     */
    private void showFragment( String key ) {
        FragmentManager fragmentManager = getSupportFragmentManager() ;
        FragmentTransaction transaction = fragmentManager.beginTransaction() ;
        // 隐藏其他fragment
        for ( String type : READ_TYPES ) {
            PoemDetailFragment fragment = ( PoemDetailFragment ) fragmentManager.findFragmentByTag( type ) ;
            if ( fragment != null && ! type.equals( key ) ) {
                transaction.hide( fragment ) ;
            }
        }
        PoemDetailFragment fragment = ( PoemDetailFragment ) fragmentManager.findFragmentByTag( key ) ;
        if ( fragment != null ) {
                transaction.show( fragment ) ;
        } else {
			fragment = PoemDetailFragment.newInstance( poemId , key ) ;
			fragment.setTraditional(traditionalChinese);
			fragment.setChineseConverter(chineseConverter);
			if ( ! TextUtils.isEmpty( poemTitle ) ) {
				fragment.setTitle( poemTitle , traditionalChinese );
			}
			transaction.add( R.id.fragment_content_layout , fragment , key ) ;
			transaction.show( fragment ) ;
        }
        transaction.commitAllowingStateLoss() ;
    }

    // 初始化视图
    private void initViews() {
        // Order matters here: functionButtons is filled before selectFunctionButton, and
        // refreshTexts relies on the converter that onCreate set before this call.
        rootLayout = findViewById( R.id.detail_layout ) ;
        detailFlipper = ( ViewFlipper ) findViewById( R.id.detail_bar_viewflipper ) ;
        detailFlipper.setDisplayedChild( 0 ) ;
        backButton = ( ImageButton ) findViewById( R.id.image_back ) ;
        audioButton = ( ImageButton ) findViewById( R.id.bar_audio_btn ) ;
        readlistButton = ( ImageButton ) findViewById( R.id.bar_readlist_btn ) ;
        shareButton = ( ImageButton ) findViewById( R.id.bar_share_btn ) ;
        moreButton = ( ImageButton ) findViewById( R.id.bar_more_btn ) ;
        backButton.setOnClickListener( this );
        audioButton.setOnClickListener( this );
        readlistButton.setOnClickListener( this );
        shareButton.setOnClickListener( this );
        moreButton.setOnClickListener( this );
        findViewById( R.id.bar_poem_audio_id ).setOnClickListener( this ) ;
        functionMenu = findViewById( R.id.detail_function_menu ) ;
        zhengwenText = ( PoemDetailTextView ) findViewById( R.id.detail_function_zhengwen_btn ) ;
        zhushiText = ( PoemDetailTextView ) findViewById( R.id.detail_function_zhushi_btn ) ;
        yiwenText = ( PoemDetailTextView ) findViewById( R.id.detail_function_yiwen_btn ) ;
        shangxiText = ( PoemDetailTextView ) findViewById( R.id.detail_function_shangxi_btn ) ;
        zuozheText = ( PoemDetailTextView ) findViewById( R.id.detail_function_zuozhe_btn ) ;
        functionButtons[ 0 ] = zhengwenText ;
        functionButtons[ 1 ] = zhushiText ;
        functionButtons[ 2 ] = yiwenText ;
        functionButtons[ 3 ] = shangxiText ;
        functionButtons[ 4 ] = zuozheText ;
        selectFunctionButton( zhengwenText ) ;
        zhengwenText.setOnClickListener( this );
        zhushiText.setOnClickListener( this );
        yiwenText.setOnClickListener( this );
        shangxiText.setOnClickListener( this );
        zuozheText.setOnClickListener( this );
	    titleText = ( TextView ) findViewById( R.id.bar_poem_play_name ) ;
        audioSourceText = ( TextView ) findViewById( R.id.bar_poem_play_online_text ) ;
        audioSourceText.setOnClickListener( this ) ;
        playStartButton = ( ImageButton ) findViewById( R.id.bar_poem_play_start_btn ) ;
        downloadButton = ( ImageButton ) findViewById( R.id.bar_poem_download_btn ) ;
        playCircleButton = ( ImageButton ) findViewById( R.id.bar_poem_play_circle_btn ) ;
        audioListButton = ( ImageButton ) findViewById( R.id.bar_poem_audio_list_btn ) ;
        loadingProgress = ( ProgressBar ) findViewById( R.id.bar_poem_play_loading_progressbar ) ;
        playStartButton.setOnClickListener( this ) ;
        downloadButton.setOnClickListener( this ) ;
        playCircleButton.setOnClickListener( this ) ;
        audioListButton.setOnClickListener( this ) ;
        currTimeText = ( TextView ) findViewById( R.id.bar_poem_play_curr_time_text ) ;
        totalTimeText = ( TextView ) findViewById( R.id.bar_poem_play_total_time_text ) ;
        seekBar = ( SeekBar ) findViewById( R.id.bar_poem_play_seekbar ) ;
        // The seek bar stays off until playback of this poem starts, as in syncPlayerState or the
        // state-101 callback.
        seekBar.setEnabled( false );
        seekBar.setOnSeekBarChangeListener( seekBarListener ) ;
        findViewById( R.id.detail_bar_comment_layout ).setOnClickListener( this ) ;
	    commentCountText = ( TextView ) findViewById( R.id.detail_bar_comment_count_text ) ;
        readlistTipsText = ( TextView ) findViewById( R.id.bar_readlist_add_tips_text ) ;
        // When a local voice file exists, the download button is hidden from the start.
        if ( VoiceManager.hasVoiceFile( poemId ) ) {
            downloadButton.setVisibility( View.GONE ) ;
        }
        // 设置背景为上次选择
        backgroundResolver = new ResourceIdFinder( getResources() , getApplicationContext() ) ;
        // In night mode the root background is not touched at all.
        if ( ! nightMode ) {
            boolean found = false;
            BackgroundConfig.BackgroundInfo info = new BackgroundConfig.BackgroundInfo();
            BackgroundConfig.loadBackground( this, info );
            // A saved background is used only if it is not the default key and resolves to a
            // drawable. Otherwise the main background colour is used and the alias keeps its
            // default.
            if ( ! TextUtils.isEmpty( info.drawableName ) && ! PickBackgroundActivity.DEFAULT_BACKGROUND_KEY
                    .equals( info.drawableName ) ) {
                int resId = backgroundResolver.getDrawableId( info.drawableName );
                if ( resId != 0 ) {
                    found = true;
                    backgroundName = info.drawableName;
                    rootLayout.setBackgroundResource( resId );
                    if ( ! TextUtils.isEmpty( info.backgroundName ) ) {
                        backgroundAlias = info.backgroundName;
                    } else {
                        backgroundAlias = "默认背景";
                    }
                }
            }
            if ( ! found ) {
                rootLayout.setBackgroundColor( getResources().getColor( R.color.main_bg_color ) );
            }
        }
        recordButton = (ImageButton) findViewById( R.id.detail_function_record_btn );
        recordButton.setOnClickListener( this );
	    refreshTexts( traditionalChinese );
	    // The same list of text views is passed to applyTypeface again in update() when fonts
	    // change.
	    TypefaceManager.applyTypeface( this , titleText , zhengwenText , zhushiText , yiwenText , shangxiText ,
			    zuozheText , audioSourceText , currTimeText , totalTimeText , commentCountText , readlistTipsText ) ;
    }

	private void applyLocaleAndTheme() {
		// Used only for push entry, before setContentView, so the layout inflates with these
		// settings. The night bits are first cleared with the mask and then set, so only the
		// night-mode part of uiMode changes.
		Configuration configuration = getResources().getConfiguration() ;
		if ( NetworkUtils2.getFontPath( getApplicationContext() ).contains( "font_ksj.ttf" ) ) {
			configuration.locale = Locale.FRENCH ;
		} else if ( NetworkUtils2.isTraditionalLocale( getApplicationContext() ) ) {
			configuration.locale = Locale.TRADITIONAL_CHINESE ;
		} else {
			configuration.locale = Locale.SIMPLIFIED_CHINESE ;
		}
		if ( CacheDirProvider.loadNightMode( getApplicationContext() ) ) {
			// 设置夜间模式
			configuration.uiMode &= ~ Configuration.UI_MODE_NIGHT_MASK ;
			configuration.uiMode |= Configuration.UI_MODE_NIGHT_YES ;
		} else {
			// 取消夜间模式
			configuration.uiMode &= ~ Configuration.UI_MODE_NIGHT_MASK ;
			configuration.uiMode |= Configuration.UI_MODE_NIGHT_NO ;
		}
		getResources().updateConfiguration( configuration , getResources().getDisplayMetrics() );
	}

	private void initConfigManager()
    {
        // 初始化阅读列表
        configManager = ReadListPresenterImpl.getInstance( this ) ;
        configManager.loadReadList() ;
    }

	private void initFavoriteListener() {
		// The listener is registered before the favorite query under observerKey is made.
		favoriteListener = new DetailFavoriteListener( this ) ;
		DataListenerRegistry.getInstance( this ).register( favoriteListener );
		// 查询收藏状态
		DataListenerRegistry.getInstance(this).register( observerKey , favoriteState );
	}

	/**
	 * Shows the filled icon when isFavorite is true and the plain icon otherwise.
	 */
	final void updateReadlistIcon() {
		if ( isFavorite ) {
			readlistButton.setImageResource( R.drawable.detail_bar_readlist_added_slt );
		} else {
			readlistButton.setImageResource( R.drawable.detail_bar_readlist_slt );
		}
	}

    // 阅读记录数量在范围内时记录当前诗词
    private void updateReadHistory() {
        // count is the list size minus one. Example: a size of 1 gives 0, so nothing is recorded;
        // 2001 gives 2000, so the poem is recorded; 2002 is skipped.
        int count = POEM_ID_LIST.size() - 1 ;
        if ( count > 0 && count <= 2000 ) {
            ReadHistory history = ReadHistory.getInstance( getApplicationContext() ) ;
            history.addPoem( poemId ) ;
            history.save() ;
        }
    }

    // 打开阅读设置
    private void showFontSettings() {
        // The dialog gets the current script, poem id, night mode and background alias before it
        // is shown. Its callbacks come back to onReadBgClicked and onFontSizeChanged.
        PoemReadSettingDialog dialog = new PoemReadSettingDialog( this ) ;
        dialog.setListener( this ) ;
        dialog.updateTexts( traditionalChinese , chineseConverter ) ;
        dialog.setPoemId( poemId ) ;
        dialog.setReadBgVisible( nightMode ) ;
        dialog.setBgName( backgroundAlias ) ;
        dialog.show() ;
    }

    // 同步播放器状态到播放栏
    private void syncPlayerState() {
        // The controller is fetched once and then kept in the player field.
        if ( player == null ) {
            player = PoemPlayController.getInstance( getApplicationContext() ) ;
        }
        player.setPlayStateListener( this ) ;
        int state = player.getPlayState() ;
        MediaItem item = player.getCurrentPoem() ;
        // The bar is restored only when the player's current item is this poem in one of the four
        // active states. Otherwise the bar keeps the idle look from the layout.
        if ( item != null && item.getId() == poemId && ( state == 101 || state == 102 || state == 100 || state == 103 ) ) {
            if ( detailFlipper != null ) {
                detailFlipper.setDisplayedChild( 1 ) ;
            }
            audioButton.setImageResource( R.drawable.detail_bar_audio_big_activited ) ;
            seekBar.setEnabled( true ) ;
            isLooping = player.isRepeatOne() ;
            if ( isLooping ) {
                playCircleButton.setBackgroundResource( R.drawable.detail_bar_play_circle_pressed ) ;
            } else {
                playCircleButton.setBackgroundResource( R.drawable.detail_bar_play_circle_normal ) ;
            }
            if ( state != 101 && state != 102 ) {
                if ( state == 100 ) {
                    playStartButton.setVisibility( View.INVISIBLE ) ;
                    loadingProgress.setVisibility( View.VISIBLE ) ;
                } else {
                    // position[0]为当前进度，position[1]为总时长
                    long[] position = new long[2] ;
                    position[1] = 0L ;
                    position[0] = 0L ;
                    player.fillPlayTime( position ) ;
                    if ( position[0] > 0L ) {
                        String currTime = formatTime( ( int ) position[0] ) ;
                        currTimeText.setText( currTime ) ;
                    }
                    if ( position[1] > 0L ) {
                        durationMs = ( int ) position[1] ;
                        String totalTime = formatTime( ( int ) position[1] ) ;
                        totalTimeText.setText( totalTime ) ;
                    }
                    if ( position[1] > 0L ) {
                        long progress = 1000L * position[0] / position[1] ;
                        seekBar.setProgress( ( int ) progress ) ;
                    }
                    playStartButton.setBackgroundResource( R.drawable.detail_bar_play_big_slt ) ;
                }
            } else {
                playStartButton.setBackgroundResource( R.drawable.detail_bar_pause_big_slt ) ;
                loadingProgress.setVisibility( View.GONE ) ;
            }
        }
    }

    // 开始播放当前诗词的音频
    private void playAudio() {
        // A downloaded voice file is preferred over the online URL, and the source label is
        // updated to match.
        boolean online = true ;
        String data = null ;
        if ( VoiceManager.hasVoiceFile( poemId ) ) {
            data = VoiceManager.getVoicePath( poemId ) ;
            online = false ;
        } else {
            data = VoiceManager.getVoiceUrl( poemId ) ;
        }
        if ( online ) {
            audioSourceText.setText( R.string.audio_online ) ;
        } else {
            audioSourceText.setText( R.string.audio_local ) ;
        }
        if ( player != null ) {
            MediaItem item = new MediaItem( poemId , poemTitle , data ) ;
            // Nothing is queued when the source needs the network and there is no connection.
            if ( item.isNetworkSource() && ! NetworkUtils.isConnected( getApplicationContext() ) ) {
                // 网络收听但无网络则提示
                Toast.makeText( this , R.string.network_disabled , Toast.LENGTH_SHORT ).show() ;
            } else {
                player.queuePlay( item );
            }
        }
    }

    // 暂停播放
    private void pauseAudio() {
        if ( player != null ) {
            player.pause();
        }
    }

    // 继续播放
    private void resumeAudio() {
        if ( player != null ) {
            player.resume();
        }
    }

    // 停止播放
    private void stopAudio() {
        // Stops the player, if there is one, and then always puts the bar back in its idle state.
        if ( player != null ) {
            player.stop();
        }
        resetPlayerUi() ;
    }

    // 播放状态变化时更新播放栏
    @Override
    public void onPlayStateChanged( int state , int timeElapsedMs , int timeTotalMs , int buffer , MediaItem item) {
        // Events about other poems are ignored, so audio started on another screen does not change
        // this bar.
        if ( poemId == item.getId() ) {
            switch ( state ) {
                case 99:
                case 104:
                    playStartButton.setBackgroundResource( R.drawable.detail_bar_play_big_slt );
                    resetPlayerUi() ;
                    break ;
                case 100:
                    playStartButton.setVisibility( View.INVISIBLE );
                    loadingProgress.setVisibility( View.VISIBLE );
                    break ;
                case 101:
                    playStartButton.setVisibility( View.VISIBLE ) ;
                    playStartButton.setBackgroundResource( R.drawable.detail_bar_pause_big_slt );
                    loadingProgress.setVisibility( View.GONE ) ;
                    seekBar.setEnabled( true ) ;
                    audioButton.setImageResource( R.drawable.detail_bar_audio_big_activited ) ;
                    break ;
                case 102:
                    // 获取时长并设置
                    if ( durationMs == 0 ) {
                        String totalTime = formatTime( timeTotalMs ) ;
                        if ( totalTimeText != null ) {
                            durationMs = timeTotalMs ;
                            totalTimeText.setText( totalTime ) ;
                        }
                    }
                    // 并非用户拖动的时候
                    if ( ! isSeeking ) {
                        String currTime = formatTime(timeElapsedMs);
                        if ( currTimeText != null ) {
                            currTimeText.setText( currTime ) ;
                        }
                        if ( seekBar != null && timeTotalMs > 0 ) {
                            // 设置progress
                            long totalMs = 1000L * timeElapsedMs / timeTotalMs;
                            seekBar.setProgress((int) totalMs);
                        }
                    }
                    break ;
                case 103:
                    playStartButton.setBackgroundResource( R.drawable.detail_bar_play_big_slt );
                    break ;
                case 106:
                    Toast.makeText( this , R.string.poem_play_fail , Toast.LENGTH_SHORT ).show() ;
                    playStartButton.setBackgroundResource( R.drawable.detail_bar_play_big_slt );
                    resetPlayerUi() ;
                    break ;
                default:
                    break ;
            }
        }
    }

    @Override
    public void onPoemInfoUpdated(String title, String author, String content) {
        // Empty values never overwrite known ones. The shown title is converted to traditional
        // script when needed, and that same, possibly converted, title is passed to every fragment
        // along with the flag.
        if ( ! TextUtils.isEmpty( title ) ) {
			this.poemTitle = title;
        }
	    if ( ! TextUtils.isEmpty( author ) ) {
		    this.poemAuthor = author;
	    }
		if ( ! TextUtils.isEmpty( content ) ) {
			this.poemContent = content;
		}
		if ( ! TextUtils.isEmpty( title ) ) {
			if ( traditionalChinese ) {
				title = chineseConverter.unmapString( title );
			}
			titleText.setText( title );
		}
        FragmentManager fragmentManager = getSupportFragmentManager() ;
        for ( String type : READ_TYPES ) {
            PoemDetailFragment fragment = ( PoemDetailFragment )
                    fragmentManager.findFragmentByTag(type);
            if ( fragment != null ) {
                fragment.setTitle( title , traditionalChinese );
            }
        }
    }

    @Override
    public void onFontSizeChanged( int textSize ) {
        dispatchTextSize( textSize );
    }

    public void resetPlayerUi() {
        // Does nothing unless all bar views exist, so it is harmless after an early finish.
        if ( currTimeText != null && totalTimeText != null && seekBar != null &&
                playStartButton != null && loadingProgress != null ) {
            currTimeText.setText( "00:00" );
            totalTimeText.setText( "00:00" );
            durationMs = 0 ;
            seekBar.setProgress( 0 );
            seekBar.setEnabled( false ) ;
            playStartButton.setVisibility( View.VISIBLE );
            playStartButton.setBackgroundResource( R.drawable.detail_bar_play_big_slt );
            loadingProgress.setVisibility( View.GONE );
            audioButton.setImageResource( R.drawable.detail_bar_audio_slt );
        }
    }

	// 字体设置变化
	@Override
	public void update( Observable observable , Object data ) {
		TypefaceManager.applyTypeface( this , titleText , zhengwenText , zhushiText , yiwenText , shangxiText ,
				zuozheText , audioSourceText , currTimeText , totalTimeText , commentCountText , readlistTipsText ) ;
		// The data is always cast to SettingsEvent, and mode 1 means traditional script. The texts
		// are refreshed, and each fragment gets the same event.
		if ( ( ( SettingsNotifier.SettingsEvent ) data ).getMode() == 1 ) {
			traditionalChinese = true ;
			refreshTexts( true ) ;
		} else {
			traditionalChinese = false ;
			refreshTexts( false ) ;
		}
		FragmentManager fragmentManager = getSupportFragmentManager() ;
		for ( String type : READ_TYPES ) {
			PoemDetailFragment fragment = ( PoemDetailFragment )
					fragmentManager.findFragmentByTag(type);
			if ( fragment != null ) {
				fragment.onFontSettingChanged( (SettingsNotifier.SettingsEvent) data );
			}
		}
	}

    /**
     * Static and holding only a weak reference, so delayed messages do not keep a closed activity
     * alive. Messages that arrive after finishing are dropped.
     */
    static class DetailHandler extends Handler {

        private WeakReference<DetailActivity> activityRef ;

        public DetailHandler(DetailActivity activity) {
            activityRef = new WeakReference<DetailActivity>( activity ) ;
        }

        @Override
        public void handleMessage(Message msg) {
            DetailActivity activity = activityRef.get() ;
            if ( activity != null && ! activity.isFinishing() ) {
                switch ( msg.what ) {
                    case MSG_ENABLE_TOUCH:
                        activity.touchEnabled = true ;
                        break ;
                    case MSG_SHOW_READLIST_GUIDE:
                        activity.showReadlistGuide() ;
                        break ;
                    case MSG_SHOW_BLANK_GUIDE:
                        activity.showBlankGuide() ;
                        break ;
                    default:
                        break ;
                }
            }
        }
    }

    @Override
    public void showAudioButtons( boolean showAudio ) {
        // The showing branch reveals only the audio entry button. The hiding branch hides the
        // play, download and loop buttons.
        if ( showAudio ) {
            audioButton.setVisibility( View.VISIBLE ) ;
        } else {
            playStartButton.setVisibility( View.GONE ) ;
            downloadButton.setVisibility( View.GONE ) ;
            playCircleButton.setVisibility( View.GONE ) ;
        }
    }

    private void dispatchTextSize( int textSize ) {
        // Passes the new size level to every fragment that exists, visible or not.
        FragmentManager fragmentManager = getSupportFragmentManager() ;
        for ( String type : READ_TYPES ) {
            PoemDetailFragment fragment = ( PoemDetailFragment )
                    fragmentManager.findFragmentByTag(type);
            if ( fragment != null ) {
                fragment.setTextSizeLevel( textSize );
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent( MotionEvent ev ) {
        // Returning true without calling super consumes the event, so no view sees touches while
        // the gate is closed.
        boolean handled = true ;
        if ( touchEnabled ) {
            handled = super.dispatchTouchEvent( ev );
        }
        return handled ;
    }

    @Override
    public void openNextPoem() {
        if ( ! isFinishing() ) {
            if ( nextPoemId < 0 ) {
                Toast.makeText(getApplicationContext(), getString(R.string.first_poem),
                        Toast.LENGTH_SHORT).show();
            } else {
                // Opens the next poem as a new instance of this screen, passing the same
                // update-read flag, and finishes this one so screens do not pile up.
                Intent i = new Intent() ;
                i.setClass( this , DetailActivity.class ) ;
                i.putExtra( "_id" , nextPoemId ) ;
                i.putExtra( "poem_param_update_read" , updateReadFlag ) ;
                startActivity( i ) ;
                // 转场动画
                overridePendingTransition( R.anim.in_from_right, R.anim.out_to_left ) ;
                finish();
            }
        }
    }

    @Override
    public void openPrevPoem() {
        if ( ! isFinishing() ) {
            if ( prevPoemId < 0 ) {
                Toast.makeText(getApplicationContext(), getString(R.string.last_poem),
                        Toast.LENGTH_SHORT).show();
            } else {
                // Like openNextPoem, but for the previous id and with the reverse slide animation.
                Intent i = new Intent() ;
                i.setClass( this , DetailActivity.class ) ;
                i.putExtra( "_id" , prevPoemId ) ;
                i.putExtra( "poem_param_update_read" , updateReadFlag ) ;
                startActivity( i ) ;
                // 转场动画
                overridePendingTransition( R.anim.in_from_left , R.anim.out_to_right ) ;
                finish();
            }
        }
    }

	// 格式化毫秒为 00:00格式时间
	String formatTime( int ms ) {
		// Example: 3725000 ms is 3725 s, shown as 1:02:05, and 65000 ms is shown as 01:05. The
		// shared builder is emptied first, so each result must be used before the next call.
		int totalSeconds = ms / 1000 ;
		int seconds = totalSeconds % 60;
		int minutes = ( totalSeconds / 60 ) % 60;
		int hours = totalSeconds / 3600;
		timeBuilder.setLength( 0 ) ;
		return hours > 0 ? formatter.format( "%d:%02d:%02d" , hours,
				minutes, seconds).toString() : formatter.format( "%02d:%02d" ,
				minutes, seconds ).toString() ;
	}

	/**
	 * A field initializer, so it is created when the activity object is built, before onCreate.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new DetailSeekBarListener( this ) ;

	// 查询资源包状态：下载中、等待下载、可升级、可用、准备中或未下载
	private int getPackageState(String packageName) {
		// Checks are made in order of precedence: a running download, then waiting, then a local
		// file, which is UPGRADE if selected and READY if not, then a finished but unprepared
		// download (PREPARING), and finally NOT_DOWNLOADED.
		int resId = PACKAGE_STATE_NONE ;
		if ( PoemResourceManager.isDownloadRunning( packageName ) ) {
			resId = PACKAGE_STATE_DOWNLOADING ;
		} else {
			if ( PoemResourceManager.isWaiting( packageName ) ) {
				resId = PACKAGE_STATE_WAITING ;
			} else {
				if ( PoemResourceManager.hasLocalFile( packageName ) ) {
					if ( PoemResourceManager.isSelected( packageName ) ) {
						resId = PACKAGE_STATE_UPGRADE ;
					} else {
						resId = PACKAGE_STATE_READY ;
					}
				} else {
					if ( PoemResourceManager.isDownloaded( this , packageName ) ) {
						resId = PACKAGE_STATE_PREPARING ;
					} else {
						resId = PACKAGE_STATE_NOT_DOWNLOADED ;
					}
				}
			}
		}
		return resId ;
	}

	// 资源包需要更新时提示下载
	private void handlePackageDownload( String packageName ) {
		// On mobile data the upgrade prompt text comes from DownloadActivity. With no connection
		// at all, a toast is shown and no dialog opens. On other connections the text comes from
		// getPackageTitleRes.
		if ( PoemResourceManager.isDownloadRunning( packageName ) ) {
			Toast.makeText( this , R.string.package_downloading_before_dialog , Toast.LENGTH_SHORT ).show() ;
		} else {
			int messageRes ;
			if ( NetworkUtils.isMobile( this ) ) {
				messageRes = DownloadActivity.getUpgradePromptRes( packageName ) ;
			} else {
				if ( ! NetworkUtils.isConnected( this ) ) {
					Toast.makeText( this , R.string.without_network_to_download , Toast.LENGTH_SHORT ).show() ;
					return ;
				}
				messageRes = getPackageTitleRes( packageName ) ;
			}
			ConfirmDialog confirmDialog = new ConfirmDialog( this ) ;
			confirmDialog.setMessageRes( messageRes ) ;
			confirmDialog.setNegativeRes( R.string.no ) ;
			confirmDialog.setPositiveRes( R.string.yes ) ;
			confirmDialog.setOnCancelClickListener( new DetailDismissClickListener( this , confirmDialog ) ) ;
			confirmDialog.setOnOkClickListener( new DetailPackageDownloadClickListener( this , packageName , confirmDialog ) ) ;
			confirmDialog.show() ;
		}
	}

	// 按繁简设置标题和按钮文字
	private void refreshTexts(boolean isTraditional) {
		// The local poemContent holds the title, not the poem text, and it is only shown when not
		// empty.
		String poemContent = poemTitle ;
		if ( isTraditional ) {
			poemContent = chineseConverter.unmapString( poemContent );
		}
		if ( ! TextUtils.isEmpty( poemContent ) ) {
			titleText.setText( poemContent );
		}
		String zhengwen = getString( R.string.poem_content );
		String zhushi = getString( R.string.poem_zhushi );
		String yiwen = getString( R.string.poem_yiwen );
		String shangxi = getString( R.string.poem_shangxi );
		if ( isTraditional ) {
			zhengwen = chineseConverter.unmapString( zhengwen );
			zhushi = chineseConverter.unmapString( zhushi );
			yiwen = chineseConverter.unmapString( yiwen );
			shangxi = chineseConverter.unmapString( shangxi );
		}
		zhengwenText.setText( zhengwen );
		zhushiText.setText( zhushi );
		yiwenText.setText( yiwen );
		shangxiText.setText( shangxi );
		String commentString = getString( R.string.poem_article_count_empty ) ;
		if ( isTraditional ) {
			commentString = chineseConverter.unmapString( commentString );
		}
		commentCountText.setText( commentString );
		String onlineAudioString = getString( R.string.audio_online );
		String localAudioString = getString( R.string.audio_local );
		// The audio label is converted only when it is not currently the local label and the
		// script is traditional. The simplified label is not set back here.
		if ( ! audioSourceText.getText().toString().equals( localAudioString ) && isTraditional ) {
			onlineAudioString = chineseConverter.unmapString( onlineAudioString );
			audioSourceText.setText( onlineAudioString );
		}
	}

	final void startDownload() {
		// The toast is chosen after the download is requested, based on whether this poem is then
		// reported as queued or downloading.
		VoiceManager vm = new VoiceManager();
		vm.startVoiceDownload( this , poemId );
		if ( ! VoiceManager.isQueued( poemId ) && ! VoiceManager.isDownloading( poemId ) ) {
			showToast( R.string.setting_download_download_start_text ) ;
		} else {
			showToast( R.string.setting_download_downloading_text ) ;
		}
	}

	private void downloadAudio() {
		// 下载音频
		if ( NetworkUtils.isMobile( getApplicationContext() ) ) {
			if ( VoiceManager.isVoiceEnabled() ) {
				startDownload() ;
			} else {
				// 移动网络下载提示
				ConfirmDialog confirmDialog = new ConfirmDialog( this ) ;
				confirmDialog.setMessageRes( R.string.mobiledata_download_audio ) ;
				confirmDialog.setNegativeRes( R.string.no ) ;
				confirmDialog.setPositiveRes( R.string.yes ) ;
				confirmDialog.setOnCancelClickListener( new DetailCancelDownloadClickListener( this , confirmDialog ) ) ;
				confirmDialog.setOnOkClickListener( new DetailConfirmDownloadClickListener( this , confirmDialog ) ) ;
				confirmDialog.show() ;
			}
		} else if ( NetworkUtils.isWifi( getApplicationContext() ) ) {
			// Wifi下载
			startDownload() ;
		} else {
			showToast( R.string.network_disabled ) ;
		}
	}
}
