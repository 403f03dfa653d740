package com.kk.poem;

public final class R {

    public static final class styleable {

        public static final int[] CircleImageView = {
                2130771968, 2130771969, 2130771970, 2130771971,
                2130771972, 2130771973, 2130771974, 2130771975
        };
        public static final int CircleImageView_bottomCircleOnColor = 0;
        public static final int CircleImageView_bottomCircleOffColor = 1;
        public static final int CircleImageView_bottomCircleIndent = 2;
        public static final int CircleImageView_middleCircleOnColor = 3;
        public static final int CircleImageView_middleCircleOffColor = 4;
        public static final int CircleImageView_middleCircleIndent = 5;
        public static final int CircleImageView_border_width = 6;
        public static final int CircleImageView_border_color = 7;

        public static final int[] HorizontalListView = {
                16842976, 16843049,
                16843685, 2130771976
        };
        public static final int HorizontalListView_android_fadingEdgeLength = 0;
        public static final int HorizontalListView_android_divider = 1;
        public static final int HorizontalListView_android_requiresFadingEdge = 2;
        public static final int HorizontalListView_dividerWidth = 3;

        public static final int[] MineItem = { 2130771977, 2130771978 };
        public static final int MineItem_itemText = 0;
        public static final int MineItem_itemDrawable = 1;

        public static final int[] PoemDetailTextView = { 2130771979, 2130771980 };
        public static final int PoemDetailTextView_normal_drawable = 0;
        public static final int PoemDetailTextView_activated_drawable = 1;

        public static final int[] RecyclerView = {
                16842948, 2130771981, 2130771982,
                2130771983, 2130771984
        };
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_spanCount = 2;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_stackFromEnd = 4;

        public static final int[] SelectableTextButton = { 2130771985, 2130771986 };
        public static final int SelectableTextButton_selectableTextDrawableLeft = 0;
        public static final int SelectableTextButton_selectableText = 1;

        public static final int[] SlidingMenu = {
                2130771987, 2130771988, 2130771989, 2130771990,
                2130771991, 2130771992, 2130771993, 2130771994,
                2130771995, 2130771996, 2130771997, 2130771998,
                2130771999, 2130772000
        };
        public static final int SlidingMenu_mode = 0;
        public static final int SlidingMenu_viewAbove = 1;
        public static final int SlidingMenu_viewBehind = 2;
        public static final int SlidingMenu_behindOffset = 3;
        public static final int SlidingMenu_behindWidth = 4;
        public static final int SlidingMenu_behindScrollScale = 5;
        public static final int SlidingMenu_touchModeAbove = 6;
        public static final int SlidingMenu_touchModeBehind = 7;
        public static final int SlidingMenu_shadowDrawable = 8;
        public static final int SlidingMenu_shadowWidth = 9;
        public static final int SlidingMenu_fadeEnabled = 10;
        public static final int SlidingMenu_fadeDegree = 11;
        public static final int SlidingMenu_selectorEnabled = 12;
        public static final int SlidingMenu_selectorDrawable = 13;

        public static final int[] SwipeLayout = {
                2130772001, 2130772002, 2130772003, 2130772004,
                2130772005, 2130772006, 2130772007
        };
        public static final int SwipeLayout_drag_edge = 0;
        public static final int SwipeLayout_leftEdgeSwipeOffset = 1;
        public static final int SwipeLayout_rightEdgeSwipeOffset = 2;
        public static final int SwipeLayout_topEdgeSwipeOffset = 3;
        public static final int SwipeLayout_bottomEdgeSwipeOffset = 4;
        public static final int SwipeLayout_show_mode = 5;
        public static final int SwipeLayout_clickToClose = 6;

        public static final int[] TagFlowLayout = { 2130772008, 2130772009, 2130772010 };
        public static final int TagFlowLayout_auto_select_effect = 0;
        public static final int TagFlowLayout_max_select = 1;
        public static final int TagFlowLayout_gravity = 2;

        public static final int[] TextViewBottomLine = { 2130772011, 2130772012, 2130772013 };
        public static final int TextViewBottomLine_bottomLineText = 0;
        public static final int TextViewBottomLine_bottomLineTextSize = 1;
        public static final int TextViewBottomLine_bottomLinePadding = 2;

        public static final int[] VerticalTextView = {
                2130772014, 2130772015, 2130772016, 2130772017
        };
        public static final int VerticalTextView_vertical_text = 0;
        public static final int VerticalTextView_vertical_text_size = 1;
        public static final int VerticalTextView_vertical_text_color = 2;
        public static final int VerticalTextView_vertical_text_count = 3;
    }

    public static final class style {

        public static final int AnimationPopwindow = 2131427328;
        public static final int AppTheme = 2131427329;
        public static final int EditTopicTextStyle = 2131427330;
        public static final int SplashTheme = 2131427331;
        public static final int TextStyle1 = 2131427332;
        public static final int TextStyle2 = 2131427333;
        public static final int TextStyle3 = 2131427334;
        public static final int TextStyle4 = 2131427335;
        public static final int Theme_darkStatus = 2131427336;
        public static final int ali_feedback_common_title_left_btn_shadow = 2131427337;
        public static final int ali_feedback_common_title_style = 2131427338;
        public static final int ali_feedback_common_title_text_shadow = 2131427339;
        public static final int ali_feedback_commont_title_right_btn_shadow = 2131427340;
        public static final int ali_feedback_contentoverlay = 2131427341;
        public static final int dialog_transparent = 2131427342;
        public static final int loading_dialog = 2131427343;
        public static final int phone_login_button_style = 2131427344;
        public static final int style_login_edittext = 2131427345;
    }

    public static final class string {

        public static final int UMAppUpdate = 2131099835;
        public static final int UMBreak_Network = 2131099836;
        public static final int UMDialog_InstallAPK = 2131099837;
        public static final int UMGprsCondition = 2131099838;
        public static final int UMIgnore = 2131099839;
        public static final int UMNewVersion = 2131099840;
        public static final int UMNotNow = 2131099841;
        public static final int UMTargetSize = 2131099842;
        public static final int UMToast_IsUpdating = 2131099843;
        public static final int UMUpdateContent = 2131099844;
        public static final int UMUpdateNow = 2131099845;
        public static final int UMUpdateSize = 2131099846;
        public static final int UMUpdateTitle = 2131099847;

        public static final int about_nowupdate_toast_text = 2131099848;
        public static final int about_without_network = 2131099849;
        public static final int add_my_poem_article = 2131099672;
        public static final int add_my_poem_article_comment = 2131099673;
        public static final int agree = 2131099850;
        public static final int agreed = 2131099851;
        public static final int app_check_update_timeout = 2131099852;
        public static final int app_desc = 2131099674;
        public static final int app_name = 2131099853;
        public static final int app_without_update = 2131099854;
        public static final int approve_topic = 2131099675;
        public static final int approve_topic_desc = 2131099676;
        public static final int approve_topic_desc_1 = 2131099677;
        public static final int approve_topic_desc_2 = 2131099678;
        public static final int approve_topic_desc_3 = 2131099679;
        public static final int approve_topic_desc_4 = 2131099680;
        public static final int approve_topic_empty = 2131099681;
        public static final int approve_topic_fail_tips = 2131099682;
        public static final int approve_topic_ignore = 2131099683;
        public static final int approve_topic_ignore_tips = 2131099684;
        public static final int approve_topic_pass = 2131099685;
        public static final int approve_topic_refuse = 2131099686;
        public static final int approve_topic_refuse_tips = 2131099687;
        public static final int approve_topic_start = 2131099688;
        public static final int approve_topic_success_tips = 2131099689;
        public static final int article_comment_empty = 2131099855;
        public static final int audio_all = 2131099856;
        public static final int audio_download_empty = 2131099857;
        public static final int audio_downloaded = 2131099858;
        public static final int audio_local = 2131099859;
        public static final int audio_looping_start = 2131099860;
        public static final int audio_looping_stop = 2131099861;
        public static final int audio_online = 2131099862;
        public static final int auth_input_null_short_prompt_text = 2131099863;
        public static final int auto_download_functionpackage = 2131099864;
        public static final int auto_download_functionpackage_detail = 2131099865;
        public static final int background_detail_select_info = 2131099866;
        public static final int background_select = 2131099867;
        public static final int background_select_more = 2131099868;
        public static final int background_select_preview_author = 2131099869;
        public static final int background_select_preview_content = 2131099870;
        public static final int background_select_preview_mingcheng = 2131099871;
        public static final int bbs_acs_article = 2131099872;
        public static final int bbs_acs_order_article = 2131099873;
        public static final int bbs_approve_topic = 2131099690;
        public static final int bbs_article_comment_empty = 2131099691;
        public static final int bbs_article_comment_sub = 2131099692;
        public static final int bbs_article_empty = 2131099693;
        public static final int bbs_article_not_exists = 2131099874;
        public static final int bbs_author_postfix = 2131099875;
        public static final int bbs_back_topic = 2131099694;
        public static final int bbs_change_mine_portrait_fail = 2131099695;
        public static final int bbs_chashe = 2131099876;
        public static final int bbs_chashe_mizhiyin = 2131099877;
        public static final int bbs_chashe_qingcha = 2131099878;
        public static final int bbs_chashe_yizhan = 2131099879;
        public static final int bbs_comment = 2131099696;
        public static final int bbs_create = 2131099880;
        public static final int bbs_create_group = 2131099881;
        public static final int bbs_create_group_checking = 2131099882;
        public static final int bbs_create_group_cover = 2131099883;
        public static final int bbs_create_group_cover_empty = 2131099884;
        public static final int bbs_create_group_create_failed = 2131099885;
        public static final int bbs_create_group_description = 2131099886;
        public static final int bbs_create_group_description_empty = 2131099887;
        public static final int bbs_create_group_description_hint = 2131099888;
        public static final int bbs_create_group_info = 2131099889;
        public static final int bbs_create_group_name = 2131099890;
        public static final int bbs_create_group_name_empty = 2131099891;
        public static final int bbs_create_group_name_hint = 2131099892;
        public static final int bbs_create_poetry = 2131099697;
        public static final int bbs_create_poetry_add_new = 2131099698;
        public static final int bbs_create_poetry_content_add_next = 2131099893;
        public static final int bbs_create_poetry_content_edit = 2131099894;
        public static final int bbs_create_poetry_cover = 2131099699;
        public static final int bbs_create_poetry_desc = 2131099895;
        public static final int bbs_create_poetry_frame = 2131099700;
        public static final int bbs_create_poetry_reedit = 2131099701;
        public static final int bbs_create_poetry_title_desc_nickname = 2131099896;
        public static final int bbs_create_poetry_title_edit = 2131099702;
        public static final int bbs_create_poetry_title_edit_2 = 2131099703;
        public static final int bbs_create_poetry_title_edit_3 = 2131099897;
        public static final int bbs_create_poetry_topic_not_create = 2131099898;
        public static final int bbs_create_topic = 2131099899;
        public static final int bbs_create_topic_desc = 2131099704;
        public static final int bbs_create_topic_submit = 2131099900;
        public static final int bbs_create_topic_unauthorized = 2131099705;
        public static final int bbs_delete_confirm = 2131099901;
        public static final int bbs_delete_fail = 2131099902;
        public static final int bbs_delete_success = 2131099903;
        public static final int bbs_desc_article = 2131099904;
        public static final int bbs_desc_order_article = 2131099905;
        public static final int bbs_edit = 2131099706;
        public static final int bbs_edit_age = 2131099707;
        public static final int bbs_edit_birth = 2131099906;
        public static final int bbs_edit_change_fail = 2131099708;
        public static final int bbs_edit_change_ok = 2131099907;
        public static final int bbs_edit_gender = 2131099908;
        public static final int bbs_edit_gender_female = 2131099909;
        public static final int bbs_edit_gender_male = 2131099910;
        public static final int bbs_edit_mine_info = 2131099709;
        public static final int bbs_edit_mine_info_save = 2131099911;
        public static final int bbs_edit_mine_portrait = 2131099710;
        public static final int bbs_edit_nickname = 2131099711;
        public static final int bbs_edit_nickname_empty = 2131099712;
        public static final int bbs_edit_nickname_hint = 2131099713;
        public static final int bbs_edit_user_nickname = 2131099912;
        public static final int bbs_fans = 2131099913;
        public static final int bbs_focus = 2131099714;
        public static final int bbs_focus_already = 2131099715;
        public static final int bbs_focus_eachother = 2131099716;
        public static final int bbs_friend_focus_on_user = 2131099914;
        public static final int bbs_friend_news_create_group_topic = 2131099915;
        public static final int bbs_friend_news_create_poetry = 2131099916;
        public static final int bbs_friend_news_create_topic = 2131099917;
        public static final int bbs_friend_news_join_group = 2131099918;
        public static final int bbs_friend_news_reply_group_topic = 2131099919;
        public static final int bbs_friend_news_reply_topic = 2131099920;
        public static final int bbs_friend_news_unknown = 2131099921;
        public static final int bbs_friend_news_update_poetry = 2131099922;
        public static final int bbs_group_all = 2131099923;
        public static final int bbs_group_chat_detail = 2131099717;
        public static final int bbs_group_chat_detail_owner = 2131099718;
        public static final int bbs_group_chat_info = 2131099719;
        public static final int bbs_group_chat_members = 2131099720;
        public static final int bbs_group_create_time = 2131099721;
        public static final int bbs_group_delete = 2131099924;
        public static final int bbs_group_delete_confirm = 2131099925;
        public static final int bbs_group_delete_success = 2131099926;
        public static final int bbs_group_delete_topic = 2131099927;
        public static final int bbs_group_detail = 2131099722;
        public static final int bbs_group_detail_owner = 2131099928;
        public static final int bbs_group_down_topic = 2131099929;
        public static final int bbs_group_down_topic_failed = 2131099930;
        public static final int bbs_group_down_topic_success = 2131099931;
        public static final int bbs_group_hot = 2131099932;
        public static final int bbs_group_join = 2131099933;
        public static final int bbs_group_join_success = 2131099934;
        public static final int bbs_group_member_count = 2131099935;
        public static final int bbs_group_members = 2131099723;
        public static final int bbs_group_not_exists = 2131099936;
        public static final int bbs_group_not_join = 2131099937;
        public static final int bbs_group_out = 2131099938;
        public static final int bbs_group_out_confirm = 2131099939;
        public static final int bbs_group_out_success = 2131099940;
        public static final int bbs_group_reedit = 2131099941;
        public static final int bbs_group_top_topic = 2131099942;
        public static final int bbs_group_top_topic_failed = 2131099943;
        public static final int bbs_group_top_topic_success = 2131099944;
        public static final int bbs_group_topic_count = 2131099724;
        public static final int bbs_hot_article = 2131099945;
        public static final int bbs_input_comment_hint = 2131099725;
        public static final int bbs_input_poetry_content_hint = 2131099946;
        public static final int bbs_input_poetry_title_hint = 2131099726;
        public static final int bbs_input_topic_content_count_warn = 2131099947;
        public static final int bbs_input_topic_content_empty = 2131099948;
        public static final int bbs_input_topic_content_hint = 2131099949;
        public static final int bbs_input_topic_content_lines_limit = 2131099950;
        public static final int bbs_input_topic_exit = 2131099951;
        public static final int bbs_input_topic_title_count_warn = 2131099952;
        public static final int bbs_input_topic_title_empty = 2131099953;
        public static final int bbs_input_topic_title_hint = 2131099954;
        public static final int bbs_list_refresh_mizhiyin = 2131099955;
        public static final int bbs_list_refresh_qingcha = 2131099956;
        public static final int bbs_list_refresh_yizhan = 2131099957;
        public static final int bbs_load_fail = 2131099958;
        public static final int bbs_loading = 2131099959;
        public static final int bbs_logout = 2131099727;
        public static final int bbs_message = 2131099960;
        public static final int bbs_mine = 2131099961;
        public static final int bbs_mine_approve_auth = 2131099962;
        public static final int bbs_mine_focus_friend = 2131099963;
        public static final int bbs_mine_friend_focus_on_me = 2131099964;
        public static final int bbs_mine_group = 2131099965;
        public static final int bbs_mine_group_auth = 2131099966;
        public static final int bbs_mine_group_chat_auth = 2131099728;
        public static final int bbs_mine_group_in = 2131099967;
        public static final int bbs_mine_info_fans = 2131099968;
        public static final int bbs_mine_info_focus = 2131099969;
        public static final int bbs_mine_message = 2131099970;
        public static final int bbs_mine_poetry = 2131099971;
        public static final int bbs_mine_poetry_delete_confirm = 2131099972;
        public static final int bbs_mine_poetry_detail = 2131099729;
        public static final int bbs_mine_poetry_manage = 2131099730;
        public static final int bbs_mine_topic = 2131099731;
        public static final int bbs_mine_topic_created = 2131099732;
        public static final int bbs_mine_topic_focus = 2131099733;
        public static final int bbs_mine_topic_publish = 2131099734;
        public static final int bbs_modify = 2131099973;
        public static final int bbs_netuser_group = 2131099974;
        public static final int bbs_netuser_group_created = 2131099735;
        public static final int bbs_netuser_group_join = 2131099975;
        public static final int bbs_netuser_poetry = 2131099976;
        public static final int bbs_netuser_topic = 2131099977;
        public static final int bbs_netuser_topic_created = 2131099978;
        public static final int bbs_netuser_topic_focus = 2131099979;
        public static final int bbs_netuser_topic_publish = 2131099980;
        public static final int bbs_new_fans = 2131099981;
        public static final int bbs_not_login_tips = 2131099982;
        public static final int bbs_plaza_friend_news = 2131099983;
        public static final int bbs_plaza_friend_news_empty = 2131099984;
        public static final int bbs_plaza_news = 2131099985;
        public static final int bbs_plaza_topic_news = 2131099986;
        public static final int bbs_plaza_topic_news_empty = 2131099987;
        public static final int bbs_poetry_article_sub = 2131099988;
        public static final int bbs_praise = 2131099989;
        public static final int bbs_praise_failed = 2131099736;
        public static final int bbs_publish = 2131099737;
        public static final int bbs_publish_poetry = 2131099990;
        public static final int bbs_report = 2131099738;
        public static final int bbs_report_failed = 2131099739;
        public static final int bbs_report_success = 2131099740;
        public static final int bbs_rev_comment = 2131099991;
        public static final int bbs_share = 2131099992;
        public static final int bbs_special_topic = 2131099741;
        public static final int bbs_system_notification = 2131099742;
        public static final int bbs_today_new_tea = 2131099993;
        public static final int bbs_topic = 2131099994;
        public static final int bbs_topic_check_not_pass = 2131099995;
        public static final int bbs_topic_check_not_pass_system_msg = 2131099996;
        public static final int bbs_topic_check_pass_system_msg = 2131099997;
        public static final int bbs_topic_comment_count = 2131099998;
        public static final int bbs_topic_comment_count_2 = 2131099999;
        public static final int bbs_topic_content = 2131100000;
        public static final int bbs_topic_count = 2131100001;
        public static final int bbs_topic_event_names_desc_1 = 2131100002;
        public static final int bbs_topic_event_names_desc_2 = 2131100003;
        public static final int bbs_topic_not_exists = 2131099743;
        public static final int bbs_topic_oncheck = 2131100004;
        public static final int bbs_topic_publish = 2131100005;
        public static final int bbs_topic_publish_checking = 2131099744;
        public static final int bbs_topic_publish_fail = 2131099745;
        public static final int bbs_topic_publish_fail_2 = 2131100006;
        public static final int bbs_topic_publish_fail_3 = 2131100007;
        public static final int bbs_topic_publish_success = 2131099746;
        public static final int bbs_topic_reedit = 2131100008;
        public static final int bbs_topic_type_group = 2131100009;
        public static final int bbs_topic_type_normal = 2131100010;
        public static final int bbs_topic_type_poetry = 2131100011;
        public static final int bbs_topic_type_recommend = 2131100012;
        public static final int bbs_topic_type_top = 2131100013;
        public static final int bbs_topic_view_count = 2131100014;
        public static final int bbs_update_group = 2131100015;
        public static final int bbs_update_group_failed = 2131100016;
        public static final int bbs_user_focus_friend = 2131100017;
        public static final int brightness_set = 2131100018;
        public static final int by_message_reset = 2131100019;
        public static final int cancel = 2131100020;
        public static final int cancel_record = 2131099747;
        public static final int category_title = 2131100021;
        public static final int chaodai_s = 2131100022;
        public static final int chaodaizuozhe = 2131100023;
        public static final int chashe = 2131100024;
        public static final int chat = 2131100025;
        public static final int chinese_calendar = 2131100026;
        public static final int classic_poems = 2131100027;
        public static final int clean_all = 2131100028;
        public static final int clear_history_confirm = 2131100029;
        public static final int clear_search_history = 2131100030;
        public static final int click_to_enter = 2131100031;
        public static final int click_to_search = 2131100032;
        public static final int comment_content_length_limit = 2131099748;
        public static final int comment_fail = 2131100033;
        public static final int comment_fail_2 = 2131099749;
        public static final int comment_fail_3 = 2131100034;
        public static final int comment_fail_duplicate = 2131099750;
        public static final int comment_success = 2131099751;
        public static final int confirm_apply_join_group_chat = 2131099752;
        public static final int confirm_cancel_record = 2131099753;
        public static final int confirm_not_focus_user = 2131100035;
        public static final int confirm_quit_group_chat = 2131099754;
        public static final int confirm_report_user = 2131099755;
        public static final int copy_all = 2131100036;
        public static final int copy_success = 2131099756;
        public static final int count_down_info = 2131100037;
        public static final int countdown = 2131100038;
        public static final int create_topic_desc_1 = 2131099757;
        public static final int create_topic_desc_2 = 2131099758;
        public static final int create_topic_desc_3 = 2131099759;
        public static final int daily_next = 2131100039;
        public static final int daily_poem = 2131100040;
        public static final int dark_mode = 2131100041;
        public static final int delete_font_ruifs_prompt = 2131100042;
        public static final int delete_font_ruikt_prompt = 2131100043;
        public static final int delete_font_ruinb_prompt = 2131100044;
        public static final int delete_font_ruiyt_prompt = 2131100045;
        public static final int delete_font_sentyzhao_prompt = 2131100046;
        public static final int delete_font_ybks_prompt = 2131100047;
        public static final int delete_poem_article = 2131100048;
        public static final int delete_poem_full_prompt = 2131100049;
        public static final int delete_shangxi_prompt = 2131100050;
        public static final int delete_yiwen_prompt = 2131100051;
        public static final int delete_zhujie_prompt = 2131100052;
        public static final int delete_zuozhe_prompt = 2131100053;
        public static final int detail_kkdict = 2131100054;
        public static final int detail_poem_full = 2131100055;
        public static final int detail_shangxi = 2131100056;
        public static final int detail_yiwen = 2131100057;
    }
}
