/*
 * Holds only public string constants used as analytics event names, together with the attribute
 * keys and attribute values reported with some of those events. The class has no methods and no
 * state, so nothing here decides when an event fires. Callers elsewhere pick a constant and pass
 * its string on. Nearly every value is its Java name in lower case, for example
 * DOWNLOAD_MD5_CALC_FAILED3 holds "download_md5_calc_failed3", so the quoted text is what gets
 * reported. Renaming a Java identifier leaves reports unchanged, while editing a quoted value
 * changes them. Related constants come in families: an event name followed by a _KEY attribute
 * name, a share action followed by outcome variants, and some names carrying a trailing digit that
 * is also part of the value.
 */
package com.kk.poem.analytics;

/**
 * Every member is a public static final String initialised with a literal, so each is a
 * compile-time constant that javac copies into every class that reads it. After changing a value
 * here, the classes that use it must be recompiled as well, or they keep reporting the old string.
 * Because the strings are what get reported, two constants with the same value would show up as
 * one event; values in this class are distinct by text.
 */
public class EventKeys {
	
	/** 修复本地包名数据的事件统计 */
	public static final String LOCAL_PACKAGE_RENAME_KEY = "local_package_rename_key";
	
	/** 数据库发现与数据包不一致, 尝试修复的统计 */
	public static final String DATABASE_CORRUPTION3 = "database_corruption3";
	/** 数据库问题, 尝试修复的统计的 key */
	public static final String DATABASE_CORRUPTION_KEY = "database_corruption_key";
	
	/** 下载包文件 md5 校验计算失败事件 */
	public static final String DOWNLOAD_MD5_CALC_FAILED3 = "download_md5_calc_failed3";
	/** 计算文件 md5 失败属性 */
	public static final String DOWNLOAD_MD5_CALC_FAILED_KEY = "download_md5_calc_failed_key";
	
    /** 系统设置页面恢复 */
    public static final String SYSTEM_SETTING_RESUME = "system_setting_resume";
    
    /** 友盟推送通知点击型的时间 */
    public static final String UMENG_PUSH_NOTIFICATION_TIME = "umeng_push_notification_time";
    /** 友盟推送点击型 代表每次点击了推送内容 并跳转到了详情页 */
    public static final String UMENG_PUSH_NOTIFICATION_OPEN = "umeng_push_notification_open";
    
    /** 小米推送通知点击型的时间 */
    public static final String XIAOMI_PUSH_NOTIFICATION_TIME = "xiaomi_push_notification_time";
    /** 小米推送通知点击型 代表每次点击了推送内容 并跳转到了详情页*/
    public static final String XIAOMI_PUSH_NOTIFICATION_OPEN = "xiaomi_push_notification_open";
    
    
    /** 代表每次自定义点击型推送成功到达通知栏被成功创建 */
    public static final String UMENG_PUSH_CUSTOM_ARRIVE = "umeng_push_custom_arrive";
    /** 代表每次自定义点击型推送时间 */
    public static final String UMENG_PUSH_CUSTOM_TIME = "umeng_push_custom_time";
    /** 代表每次自定义点击型推送打开了详情页, 也代表打开了应用 */
    public static final String UMENG_PUSH_CUSTOM_OPEN = "umeng_push_custom_open";
    /** 代表每次自定义点击型推送在收到后, 用户没去查看, 该条推送被移除通知栏 */
    public static final String UMENG_PUSH_CUSTOM_CANCEL = "umeng_push_custom_cancel";
    
    
    /** 代表每次透传型推送消息被成功接收到 */
    public static final String XIAOMI_PUSH_PASS_THROUGH_ARRIVE = "xiaomi_push_pass_through_arrive";
    /** 代表每次透传型推送的收到推送的时间 */
    public static final String XIAOMI_PUSH_PASS_THROUGH_TIME = "xiaomi_push_pass_through_time";
    /** 代表每次透传型推送的跳转到其他页面 , 也代表打开了应用 */
    public static final String XIAOMI_PUSH_PASS_THROUGH_OPEN = "xiaomi_push_pass_through_open";
    /** 代表每次透传型推送被取消 */
    public static final String XIAOMI_PUSH_PASS_THROUGH_CANCEL = "xiaomi_push_pass_through_cannel";
    
    /** 推送时间 */
    public static final String PUSH_TIME_KEY = "push_time_key";
   
    /** 引导页恢复 */
    public static final String SPLASH_RESUME = "splash_resume";
    /** 引导页数据库更新开始 */
    public static final String SPLASH_UPDATE_DATABASE2 = "splash_update_database2";
    /** 引导页数据库更新属性 */
    public static final String SPLASH_KEY_RESULT = "splash_key_result";
    
    /** 表示数据库正常, 不需要更新 */
    public static final String SPLASH_VALUE_SUCC = "splash_value_succ";
    /** 表示没有sdcard */
    public static final String SPLASH_VALUE_WITHOUT_SDCARD = "splash_value_without_sdcard";
    /** 表示没有足够空间 */
    public static final String SPLASH_VALUE_SDCARD_FULL = "splash_value_sdcard_full";
    /** 表示删除旧数据失败 */
    public static final String SPLASH_VALUE_UPDATE_DELETE_ERROR = "splash_value_update_delete_error";
    /** 包签名 */
    public static final String PACKAGE_SIGNATURE4 = "package_signature4";
    
    /** 表示复制数据库更新失败 */
    public static final String SPLASH_VALUE_UPDATE_EXCEPTION = "splash_value_update_exception";
    /** 表示复制数据库CRC失败 */
    public static final String SPLASH_VALUE_UPDATE_CRC_ERROR = "splash_value_update_crc_error";
    
    
    /** 主页恢复 */
    public static final String MAIN_RESUME = "main_resume";
    
    /** 设置页面 */
    public static final String SETTING_RESUME = "setting_resume";
    /** 设置页面, 字体设置小号 */
    public static final String SETTING_FONTSIZE_SMALL = "setting_fontsize_small";
    /** 设置页面, 字体设置中号 */
    public static final String SETTING_FONTSIZE_MIDDLE = "setting_fontsize_middle";
    /** 设置页面, 字体设置大号 */
    public static final String SETTING_FONTSIZE_LARGE = "setting_fontsize_large";
    /** 设置页面, 历史记录 */
    public static final String SETTING_SAVE_HISTORY = "setting_save_history";

    /** 关于页面 */
    public static final String ABOUT_RESUME = "about_resume";
    
    /** 交易页面恢复 */
    public static final String TRADE_PAGE_RESUME = "trade_page_resume";
    
    /** 下载页面恢复 */
    public static final String DOWNLOAD_PAGE_RESUME = "download_page_resume";
    
    /** 下载页面开始 WIFI 自动下载功能 */
    public static final String DOWNLOAD_PAGE_WIFI_AUTO = "download_page_wifi_auto";
    
    /** 请求诗包 */
    public static final String REQUEST_PACKAGE = "request_package";
    /** 请求服务器数据 */
    public static final String REQUEST_PACKAGE_KEY = "request_package_key";
    /** 单位字节数 */
    public static final String REQUEST_PACKAGE_MESSAGE = "request_package_message";
    
    /** 下载诗包 */
    public static final String DOWNLOAD_PACKAGE_REQUEST2 = "download_package_request2";
    /** 请求服务器数据 */
    public static final String DOWNLOAD_PACKAGE_REQUEST_KEY = "download_package_request_key";
    /** md5校验数据 */
    public static final String DOWNLOAD_PACKAGE_MD5_KEY = "download_package_md5_key";
    /** 单位字节数 */
    public static final String DOWNLOAD_PACKAGE_MESSAGE = "download_package_message";
    
    /** 下载注解诗包开始 */
    public static final String DOWNLOAD_ZHUJIE_START = "download_zhujie_start";
    /** 下载背景诗包开始 */
    public static final String DOWNLOAD_BEIJING_START = "download_beijing_start";
    /** 下载译文诗包开始 */
    public static final String DOWNLOAD_YIWEN_START = "download_yiwen_start";
    /** 下载赏析诗包开始 */
    public static final String DOWNLOAD_SHANGXI_START = "download_shangxi_start";
    /** 下载英文诗包开始 */
    public static final String DOWNLOAD_YINGWEN_START = "download_yingwen_start";
    /** 下载格律诗包开始 */
    public static final String DOWNLOAD_GELV_START = "download_gelv_start";
    /** 下载词牌诗包开始 */
    public static final String DOWNLOAD_CIPAI_START = "download_cipai_start";
    
    /** 下载注解诗包完成 */
    public static final String DOWNLOAD_ZHUJIE_FINISH = "download_zhujie_finish";
    /** 下载背景诗包完成 */
    public static final String DOWNLOAD_BEIJING_FINISH = "download_beijing_finish";
    /** 下载译文诗包完成 */
    public static final String DOWNLOAD_YIWEN_FINISH = "download_yiwen_finish";
    /** 下载赏析诗包完成 */
    public static final String DOWNLOAD_SHANGXI_FINISH = "download_shangxi_finish";
    /** 下载英文诗包完成 */
    public static final String DOWNLOAD_YINGWEN_FINISH = "download_yingwen_finish";
    /** 下载格律诗包完成 */
    public static final String DOWNLOAD_GELV_FINISH = "download_gelv_finish";
    /** 下载词牌诗包完成 */
    public static final String DOWNLOAD_CIPAI_FINISH = "download_cipai_finish";
    
    /** 更新提示框恢复 */
    public static final String UPDATE_DIALOG_RESUME = "update_dialog_resume";
    
    /** 更新提示框确定 */
    public static final String UPDATE_DIALOG_CONFIRM = "update_dialog_confirm";
    
    /** 推广页面恢复 */
    public static final String EVENT_RESUME = "event_resume";
    
    /** QQ群页面恢复 */
    public static final String QQ_GROUP_RESUME = "qq_group_resume";
    
    /** 分享给QQ好友 */
    public static final String SHARE_QQ = "share_qq";
    /**
     * First of three outcome values for the share action above: success, failure and cancel, each
     * built as the base value plus a suffix. The same suffix scheme is used for every share family
     * below.
     */
    public static final String SHARE_QQ_SUCCESS = "share_qq_success";
    /**
     * The failure suffix is the literal text _faild in every share family, so anything that
     * matches or aggregates these strings by text must use that exact spelling.
     */
    public static final String SHARE_QQ_FAILD = "share_qq_faild";
    /**
     * Cancel outcome for the SHARE_QQ family; value is the base share value plus _cancel.
     */
    public static final String SHARE_QQ_CANCEL = "share_qq_cancel";
    
    /** 分享到qq空间 */
    public static final String SHARE_QQZONE = "share_qqzone";
    /**
     * Outcome triple for SHARE_QQZONE, with the same success, _faild and _cancel suffixes as the
     * group above.
     */
    public static final String SHARE_QQZONE_SUCCESS = "share_qqzone_success";
    /**
     * Failure value for this family, again spelled with the _faild suffix.
     */
    public static final String SHARE_QQZONE_FAILD = "share_qqzone_faild";
    /**
     * Cancel outcome for the SHARE_QQZONE family.
     */
    public static final String SHARE_QQZONE_CANCEL = "share_qqzone_cancel";
    
    /** 分享到微信朋友圈 */
    public static final String SHARE_WXZONE = "share_wxzone";
    /**
     * Outcome triple for SHARE_WXZONE, using the same three suffixes as the other share families.
     */
    public static final String SHARE_WXZONE_SUCCESS = "share_wxzone_success";
    public static final String SHARE_WXZONE_FAILD = "share_wxzone_faild";
	/**
	 * Cancel outcome for SHARE_WXZONE; the tab indentation differs from its neighbours but the
	 * declaration is the same kind.
	 */
	public static final String SHARE_WXZONE_CANCEL = "share_wxzone_cancel";
    
    /** 分享给微信好友 */
    public static final String SHARE_WXFRIEND = "share_wxfriend";
    /**
     * Outcome triple for SHARE_WXFRIEND, following the same success, _faild and _cancel scheme.
     */
    public static final String SHARE_WXFRIEND_SUCCESS = "share_wxfriend_success";
    public static final String SHARE_WXFRIEND_FAILD = "share_wxfriend_faild";
	/**
	 * Cancel outcome for the SHARE_WXFRIEND family.
	 */
	public static final String SHARE_WXFRIEND_CANCEL = "share_wxfriend_cancel";
    
    /** 分享到新浪微博 */
    public static final String SHARE_SINAWEIBO = "share_sinaweibo";
    /**
     * Outcome triple for SHARE_SINAWEIBO, using the same suffix scheme.
     */
    public static final String SHARE_SINAWEIBO_SUCCESS = "share_sinaweibo_success";
    public static final String SHARE_SINAWEIBO_FAILD = "share_sinaweibo_faild";
	/**
	 * Cancel outcome for the SHARE_SINAWEIBO family.
	 */
	public static final String SHARE_SINAWEIBO_CANCEL = "share_sinaweibo_cancel";
    
    /** 分享到腾讯微博 */
    public static final String SHARE_TENCENTWEIBO = "share_tencentweibo";
    /**
     * The SHARE_TENCENTWEIBO family declares only a success and a failure value, so it has no
     * _cancel constant, unlike the four share families above.
     */
    public static final String SHARE_TENCENTWEIBO_SUCCESS = "share_tencentweibo_success";
    /**
     * Failure value for SHARE_TENCENTWEIBO, with the same _faild suffix as the others.
     */
    public static final String SHARE_TENCENTWEIBO_FAILD = "share_tencentweibo_faild";
    
    /**点击主页写诗按钮时*/
    public static final String MAKE_POEM_MAIN = "make_poem_main";
    /**诗文编辑分享时*/
    public static final String MAKE_POEM_SHARE_CLICK = "make_poem_share_click";
    /**选择背景时*/
    public static final String PICK_BACKGROUND_MAIN = "pick_background_main";
    /**点击侧边栏个人信息按钮时*/
    public static final String MAIN_SIDE_LAYOUT_CLICK = "main_side_layout_click";
    /**点击搜索按钮时*/
    public static final String MAIN_SEARCH_CLICK = "main_search_click";
    /**点击专辑和诗人按钮时*/
    public static final String MAIN_CATEGORY_CLICK = "main_category_click";
    /**
     * Follows the poem_main_..._click pattern of POEM_MAIN_SHICI_CLICK just below. Its value is
     * its lower-cased name.
     */
    public static final String POEM_MAIN_YISHOU_CLICK = "poem_main_yishou_click";
    /**点击诗词按钮时*/
    public static final String POEM_MAIN_SHICI_CLICK = "poem_main_shici_click";
    /**
     * Another poem_main_..._click event, in the same pattern as the constants around it; the value
     * is its lower-cased name.
     */
    public static final String POEM_MAIN_YUJUNYU_CLICK = "poem_main_yujunyu_click";
    /**点击顶部banner时*/
    public static final String POEM_MAIN_BANNER_CLICK = "poem_main_banner_click";
    /**点击侧边栏阅读清单*/
    public static final String SIDEBAR_READLIST_CLICK = "sidebar_readlist_click";
    /**点击侧边栏下载音频*/
    public static final String SIDEBAR_AUDIO_DOWNLOAD_CLICK = "sidebar_audio_download_click";
    /**点击侧边栏我的消息*/
    public static final String BBS_USER_CENTER_MESSAGE_ITEM = "bbs_user_center_message_item";
    /**点击侧边栏风格词曲*/
    public static final String SIDEBAR_SHICI_CLICK = "sidebar_shici_click";
    /**点击侧边栏诗文创作按钮*/
    public static final String MAKE_POEM_CLICK = "make_poem_click";
    /**点击侧边栏夜间模式选项*/
    public static final String SIDEBAR_NIGHT_MODE_CLICK = "sidebar_night_mode_click";
    /**搜索页面恢复时 */
    public static final String SEARCH_RESUME = "search_resume";
    /**点击热门诗人选项时*/
    public static final String SEARCH_HOT_AUTHOR_CLICK = "search_hot_author_click";
    /**点击搜索按钮时*/
    public static final String SEARCH_BUTTON_CLICK = "search_button_click";
    /**点击诗文列表中点赞按钮*/
    public static final String POEM_ARTICLE_PRAISE_CLICK = "poem_article_praise_click";
    /**点击诗文列表中评论按钮*/
    public static final String POEM_ARTICLE_COMMENT_CLICK = "poem_article_comment_click";
    /**诗内容页面恢复时 */
    public static final String POEM_DETAIL_RESUME = "poem_detail_resume";
    /**点击正文按钮时 */
    public static final String POEM_DETAIL_ZHENGWEN_CLICK = "poem_detail_zhengwen_click";
    /**点击注解按钮时 */
    public static final String POEM_DETAIL_ZHUJIE_CLICK = "poem_detail_zhujie_click";
    /**点击译文按钮时 */
    public static final String POEM_DETAIL_YIWEN_CLICK = "poem_detail_yiwen_click";
    /**点击赏析按钮时 */
    public static final String POEM_DETAIL_SHANGXI_CLICK = "poem_detail_shangxi_click";
    /**点击作者按钮时 */
    public static final String POEM_DETAIL_ZUOZHE_CLICK = "poem_detail_zuozhe_click";
    /**点击字体按钮时 */
    public static final String POEM_DETAIL_FONT_CLICK = "poem_detail_font_click";
    /**点击收藏按钮时 */
    public static final String POEM_DETAIL_FAVORITE_CLICK = "poem_detail_favorite_click";
    /**点击分享按钮时 */
    public static final String POEM_DETAIL_SHARE_CLICK = "poem_detail_share_click";
    /**点击朗读按钮时 */
    public static final String POEM_DETAIL_PLAY_CLICK = "poem_detail_play_click";
    /**点击音频朗读按钮时 */
    public static final String POEM_DETAIL_AUDIO_PLAY_CLICK = "poem_detail_audio_play_click";
    /**点击音频朗读圆环时 */
    public static final String POEM_DETAIL_AUDIO_PLAY_CIRCLE_CLICK = "poem_detail_audio_play_circle_click";
    /**点击主页-诗文时 */
    public static final String POEM_DETAIL_ARTICLE_CLICK = "poem_detail_article_click";
    /**切换主页诗文排序选项时 */
    public static final String POEM_DETAIL_ARTICLE_SORT_CLICK = "poem_detail_article_sort_click";
    /**点击主页摆摊按钮时*/
    public static final String MAIN_ENTRANCE_BBS = "main_entrance_bbs";
    /**点击侧边栏摆摊按钮时*/
    public static final String SIDE_ENTRANCE_BBS = "side_entrance_bbs";
    /**摆摊页面显示时*/
    public static final String BBS_TOPIC_MAIN = "bbs_topic_main";
    /**摆摊专辑内容点击时*/
    public static final String BBS_TOPIC_DETAIL = "bbs_topic_detail";
    /**搬摊页面点击关注时*/
    public static final String BBS_TOPIC_FOLLOW = "bbs_topic_follow";
    /**搬摊页面点击分享时*/
    public static final String BBS_TOPIC_SHARE = "bbs_topic_share";
    /**摆摊登录页面显示时*/
    public static final String BBS_LOGIN_MAIN = "bbs_login_main";
    /**摆摊登录页面一键登录失败时*/
    public static final String BBS_LOGIN_ERROR = "bbs_login_error";
    /**用户主页*/
    public static final String BBS_USERCENTER = "bbs_usercenter";
    /**用户主页话题标签时*/
    public static final String BBS_USERCENTER_TOPIC = "bbs_usercenter_topic";
    /**用户主页发表标签时*/
    public static final String BBS_USERCENTER_PUBLISH = "bbs_usercenter_publish";
    /**用户主页粉丝标签时*/
    public static final String BBS_USERCENTER_FANS = "bbs_usercenter_fans";
    /**用户主页关注标签时*/
    public static final String BBS_USERCENTER_FOCUS = "bbs_usercenter_focus";
    /**侧边栏-我的主页-话题点开时*/
    public static final String BBS_USER_CENTER_TOPIC_ITEM = "bbs_user_center_topic_item";
    /**侧边栏-我的主页-话题群点开时*/
    public static final String BBS_USER_CENTER_GROUP_ITEM = "bbs_user_center_group_item";
    /** 侧边栏-我的主页-名句点开时 */
    public static final String BBS_USER_CENTER_POETRY_ITEM = "bbs_user_center_poetry_item";
    /**侧边栏-我的主页-情趣点开时*/
    public static final String BBS_USER_CENTER_RECORD_ITEM = "bbs_user_center_record_item";
    /**侧边栏-我的主页-编辑个人信息点开时*/
    public static final String BBS_USER_CENTER_EDIT_INFO = "bbs_user_center_edit_info";
    /**侧边栏-设置-显示情趣入口*/
    public static final String BBS_SETTING_SHOW_ENTRANCE = "bbs_setting_show_entrance";
    /**侧边栏-设置-是否接收推送*/
    public static final String BBS_SETTING_RECEIVE = "bbs_setting_receive";
    /**侧边栏-设置-声音动作*/
    public static final String BBS_PUSH_VOICE = "bbs_push_voice";
    /**侧边栏-设置-震动动作*/
    public static final String BBS_PUSH_VIBRATE = "bbs_push_vibrate";
    /**情趣主页-名句入口*/
    public static final String BBS_MAIN_POEM_ENTRANCE = "bbs_main_poem_entrance";
    /**情趣主页-头像进入用户主页*/
    public static final String BBS_MAIN_PORTRAIT = "bbs_main_portrait";
    /**情趣主页-热门*/
    public static final String BBS_MAIN_HOT = "bbs_main_hot";
    /**情趣主页-话题广场*/
    public static final String BBS_MAIN_PLAZA = "bbs_main_plaza";
    /**情趣主页-群聊*/
    public static final String BBS_MAIN_GROUP = "bbs_main_group";
    /**情趣主页-推荐用户*/
    public static final String BBS_MAIN_RECOMMEND = "bbs_main_recommend";
    /**情趣主页-话题广场*/
    public static final String BBS_MAIN_PLAZA_TOPIC = "bbs_main_plaza_topic";
    /**情趣主页-话题广场-最新*/
    public static final String BBS_MAIN_PLAZA_TOPIC_NEWS = "bbs_main_plaza_topic_news";
    /**情趣主页-话题广场-关注*/
    public static final String BBS_MAIN_PLAZA_FRIEND_NEWS = "bbs_main_plaza_friend_news";
    /**情趣主页-群聊-热门*/
    public static final String BBS_MAIN_GROUP_HOT = "bbs_main_group_hot";
    /**情趣主页-群聊-最新*/
    public static final String BBS_MAIN_GROUP_NEW = "bbs_main_group_new";
    /**情趣主页-创建*/
    public static final String BBS_MAIN_CREATE = "bbs_main_create";
    /**情趣主页-创建-创建话题*/
    public static final String BBS_MAIN_CREATE_TOPIC = "bbs_main_create_topic";
    /**情趣主页-创建-录名句*/
    public static final String BBS_MAIN_CREATE_POETRY = "bbs_main_create_poetry";
    /**情趣主页-创建-审批*/
    public static final String BBS_MAIN_APPROVE_TOPIC = "bbs_main_approve_topic";
    /**情趣-群组详情-首页*/
    public static final String BBS_MAIN_GROUP_DETAIL_MAIN = "bbs_main_group_detail_main";
    /**情趣-群组详情-加入*/
    public static final String BBS_MAIN_GROUP_DETAIL_JOIN = "bbs_main_group_detail_join";
    /**情趣-群组详情-简介*/
    public static final String BBS_MAIN_GROUP_DETAIL_INFO = "bbs_main_group_detail_info";
    /**群组内-创建话题*/
    public static final String BBS_MAIN_GROUP_DETAIL_CREATE_TOPIC = "bbs_main_group_detail_create_topic";
    /**群组内-查看话题*/
    public static final String BBS_MAIN_GROUP_DETAIL_VIEW_TOPIC = "bbs_main_group_detail_view_topic";
    /**情趣主题详情页-详细内容*/
    public static final String BBS_TOPIC_DETAIL_DESC_ARTICLE = "bbs_topic_detail_desc_article";
    /**情趣主题详情页-主题点滴*/
    public static final String BBS_TOPIC_DETAIL_ACS_ARTICLE = "bbs_topic_detail_acs_article";
    /**情趣主题详情页-热门话题*/
    public static final String BBS_TOPIC_DETAIL_HOT_ARTICLE = "bbs_topic_detail_hot_article";
    /**情趣主题详情页-单个用户*/
    public static final String BBS_TOPIC_DETAIL_FOCUS_USER = "bbs_topic_detail_focus_user";
    /**情趣主题详情页-评论*/
    public static final String BBS_TOPIC_DETAIL_COMMENT_ARTICLE = "bbs_topic_detail_comment_article";
    /**情趣主题详情页-点赞*/
    public static final String BBS_TOPIC_DETAIL_PRAISE_ARTICLE = "bbs_topic_detail_praise_article";
    /** 名句详情页 */
    public static final String BBS_POETRY_DETAIL = "bbs_poetry_detail";
    /** 名句详情页 - 追诗 */
    public static final String BBS_POETRY_DETAIL_FOLLOW = "bbs_poetry_detail_follow";
    /** 名句详情页 - 分享 */
    public static final String BBS_POETRY_DETAIL_SHARE = "bbs_poetry_detail_share";
    /** 名句详情页 - 评论 */
    public static final String BBS_POETRY_DETAIL_COMMENT_ARTICLE = "bbs_poetry_detail_comment_article";
    /** 名句详情页 - 点赞 */
    public static final String BBS_POETRY_DETAIL_PRAISE_ARTICLE = "bbs_poetry_detail_praise_article";
    /**user_protocol_resume恢复协议时*/
    public static final String USER_PROTOCOL_RESUME = "user_protocol_resume";
    /**创建assets中font文件夹失败*/
    public static final String FONT_ASSETS_CREATE_ERROR = "font_assets_create_error";
    /** 主站文章分享按钮 */
    public static final String POEM_ARTICLE_SHARE_CLICK = "poem_article_share_click";
    /** 情趣文章分享按钮 */
    public static final String BBS_ARTICLE_SHARE_CLICK = "bbs_article_share_click";

    /**系统MediaPlayer在finalize时抛出TimeoutException */
    public static final String MEDIAPLAYER_FINALIZE_TIMEOUT_EXCEPTION = "mediaplayer_finalize_timeout_exception";
    /**连续录音 - 页面resume时 */
    public static final String POEM_RECORD_AUDIO_LIST_RESUME = "poem_record_audio_list_resume";

    /** 触发连续录音 */
    public static final String POEM_DETAIL_AUDIO_RECORD_CLICK = "poem_detail_audio_record_click";
    /**点击录音-开始录音 */
    public static final String POEM_START_RECORD_CLICK = "poem_start_record_click";
    /**点击录音-保存录音 */
    public static final String POEM_SAVE_RECORD_CLICK = "poem_save_record_click";
    /**点击连续录音-上传录音 */
    public static final String POEM_UPLOAD_RECORD_CLICK = "poem_upload_record_click";
    /**点击连续录音-分享录音 */
    public static final String POEM_RECORD_SHARE_CLICK = "poem_record_share_click";
    /**点击连续录音-评论 */
    public static final String POEM_RECORD_COMMENT_CLICK = "poem_record_comment_click";
    /**点击连续录音-点赞 */
    public static final String POEM_RECORD_PRAISE_CLICK = "poem_record_praise_click";

    /** 米汁音 - 主页展示次数 */
    public static final String BBS_MIZHIYIN_MAIN_SHOW = "bbs_mizhiyin_main_show";
    /** 热门圈子-查看更多 */
    public static final String BBS_HOT_GROUP_CHAT_MORE_CLICK = "bbs_hot_group_chat_more_click";
    /** 加入圈子-点击加入 */
    public static final String GROUP_CHAT_JOIN_CLICK = "group_chat_join_click";
    /** 圈子详情-点击退出 */
    public static final String GROUP_CHAT_QUIT_CLICK = "group_chat_quit_click";
    /** 群聊主页 */
    public static final String BBS_GROUP_CHAT_FRAGMENT_SHOW = "bbs_group_chat_fragment_show";
    /** 米汁园 - 社群主页显示 */
    public static final String BBS_GROUP_FRAGMENT_SHOW = "bbs_group_fragment_show";
    /** 通过自己加入的圈子的会话item进入群聊主页的次数 */
    public static final String GROUP_CHAT_CONVERSATION_SHOW = "group_chat_conversation_show";

    /** 获取 IM token 时间上报 */
    public static final String IM_GET_TOKEN_TIME_REPORT = "im_get_token_time_report";

    /**
     * The value true_activity_resume differs from activity_resume, declared further down as
     * ACTIVITY_RESUME, so the two are reported as separate events.
     */
    public static final String TRUE_ACTIVITY_RESUME = "true_activity_resume";

    /** 应用启动 */
    public static final String APP_LAUNCH = "app_launch";

    /** 动态同步接口 */
    public static final String POST_SYNC = "post_sync";
    /** 类型 */
    public static final String TYPE = "type";
    /**
     * Short generic key with no feature prefix, declared next to TYPE under the POST_SYNC block.
     * Any event that uses it shares the plain name ret.
     */
    public static final String RET = "ret";

    /**
     * The four *_INTERVAL constants each share a word with one of the four plain values below, for
     * example CLICK_INTERVAL with CLICK and LOGIN_INTERVAL with LOGIN.
     */
    public static final String CLICK_INTERVAL = "click_interval";
    /**
     * Interval key that shares its leading word with AUTO below.
     */
    public static final String AUTO_INTERVAL = "auto_interval";
    /**
     * Interval key that shares its leading word with INIT below.
     */
    public static final String INIT_INTERVAL = "init_interval";
    /**
     * Interval key that shares its leading word with LOGIN below.
     */
    public static final String LOGIN_INTERVAL = "login_interval";

    /**
     * One-word values click, auto, init and login, the same words that begin the interval keys
     * above. Their plain text means any event using them matches on these bare words.
     */
    public static final String CLICK = "click";
    /**
     * Bare value auto, the word shared with AUTO_INTERVAL.
     */
    public static final String AUTO = "auto";
    /**
     * Bare value init, the word shared with INIT_INTERVAL.
     */
    public static final String INIT = "init";
    /**
     * Bare value login, the word shared with LOGIN_INTERVAL.
     */
    public static final String LOGIN = "login";

    /** APK 安装事件统计 */
    public static final String APK_INSTALL = "apk_install";
    /** 包信息 */
    public static final String PACKAGE_INFO = "package_info";

    /** 包名渠道 */
    public static final String PACKAGE_CHANNEL = "package_channel";
    /**
     * Attribute key for the PACKAGE_CHANNEL event, in the event-then-_KEY pairing also used by
     * NETWORK_TYPE and NETWORK_TYPE_KEY below.
     */
    public static final String PACKAGE_CHANNEL_KEY = "package_channel_key";

    /** 时间统计-页面resume的用 */
    public static final String ACTIVITY_RESUME = "activity_resume";
    /** 时间统计-页面pause的用 */
    public static final String ACTIVITY_PAUSE = "activity_pause";

    /** 反编译事件统计 */
    public static final String DECOMPILE = "decompile";
    /** 反编译事件属性 */
    public static final String DECOMPILE_KEY = "decompile_key";

    /** 网络类型事件统计（wifi, 4G 等） */
    public static final String NETWORK_TYPE = "network_type";
    /** 网络类型事件统计 */
    public static final String NETWORK_TYPE_KEY = "network_type_key";

    /** 网络运营商事件统计（中国移动，中国联通，中国电信等） */
    public static final String NETWORK_MOBILE_TYPE = "network_mobile_type";
    /** 网络运营商 */
    public static final String NETWORK_MOBILE_TYPE_KEY = "network_mobile_type_key";

    /** CPU_ABI */
    public static final String MACHINE_CPU = "machine_cpu";
    /** CPU_ABI */
    public static final String MACHINE_CPU_KEY = "machine_cpu_key";

    /** 错误统计 */
    public static final String ERROR_REPORT3 = "error_report3";
    /** 错误统计 */
    public static final String ERROR_REPORT_KEY = "error_report_key";

    /** 其他错误统计 */
    public static final String ERROR_REPORT_OTHER = "error_report_other";
    /** 其他错误统计 */
    public static final String ERROR_REPORT_OTHER_VIEW = "error_report_other_view";

    /** 创建快捷 */
    public static final String CREATE_SHORTCUT = "create_shortcut";

    /** 本地包名不存在 */
    public static final String LOCAL_PACKAGE_MISSING3 = "local_package_missing3";
    /** 本地包名不存在 */
    public static final String LOCAL_PACKAGE_MISSING_KEY3 = "local_package_missing_key3";

    /** 本地包名不存在 */
    public static final String LOCAL_PACKAGE_MISSING2 = "local_package_missing2";
    /** 本地包名不存在 */
    public static final String LOCAL_PACKAGE_MISSING_KEY2 = "local_package_missing_key2";

    /** 本地包名删除 */
    public static final String LOCAL_PACKAGE_DELETE = "local_package_delete";
    /** 本地包名删除 */
    public static final String LOCAL_PACKAGE_DELETE_KEY = "local_package_delete_key";

    /** 本地包名重命名 */
    public static final String LOCAL_PACKAGE_RENAME = "local_package_rename";
}
