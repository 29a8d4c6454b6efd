package com.dalvaria.iboxtv;

public final class R {

    public static final class color {
        public static int black = 2131099707;
        public static int bufferedColor = 2131099718;
        public static int colorAccent = 2131099727;
        public static int colorPrimary = 2131099728;
        public static int colorPrimaryDark = 2131099729;
        public static int goldColor = 2131099819;
        public static int greyDark = 2131099820;
        public static int greyText = 2131099821;
        public static int mainColor = 2131100284;
        public static int playedColor = 2131100597;
        public static int progressBarColor = 2131100608;
        public static int scrubberColor = 2131100612;
        public static int secondaryColor = 2131100613;
        public static int unplayedColor = 2131100641;
        public static int white = 2131100642;

        private color() {
        }
    }

    public static final class drawable {
        public static int adblock = 2131230853;
        public static int add = 2131230854;
        public static int add_folder = 2131230855;
        public static int arrow = 2131230909;
        public static int arrow_back = 2131230910;
        public static int arrow_down = 2131230911;
        public static int arrow_up = 2131230912;
        public static int baseline_anime = 2131230915;
        public static int baseline_arabic = 2131230916;
        public static int baseline_arrow = 2131230917;
        public static int baseline_download = 2131230918;
        public static int baseline_high_quality_24 = 2131230919;
        public static int baseline_home_24 = 2131230920;
        public static int baseline_info_24 = 2131230921;
        public static int baseline_menu = 2131230922;
        public static int baseline_movie_filter_24 = 2131230923;
        public static int baseline_settings_24 = 2131230924;
        public static int baseline_subtitles_24 = 2131230925;
        public static int baseline_translate_24 = 2131230926;
        public static int blackgradient = 2131231070;
        public static int bottom_sheet_dialog_background = 2131231071;
        public static int brave_icon = 2131231073;
        public static int cancel_folder = 2131231083;
        public static int close = 2131231120;
        public static int countdown = 2131231140;
        public static int disney = 2131231157;
        public static int divider_socials = 2131231160;
        public static int download = 2131231161;
        public static int download_item_gradient = 2131231162;
        public static int facebook = 2131231267;
        public static int folder = 2131231272;
        public static int fp_file = 2131231273;
        public static int fp_folder = 2131231274;
        public static int fp_ic_action_add = 2131231275;
        public static int fp_ic_action_back = 2131231276;
        public static int fp_ic_action_cancel = 2131231277;
        public static int fp_ic_action_up = 2131231278;
        public static int fp_outline_black_1dp = 2131231279;
        public static int hitv = 2131231282;
        public static int home = 2131231283;
        public static int ic_action_fullscreen = 2131231310;
        public static int ic_action_mute = 2131231311;
        public static int ic_action_volume_up = 2131231312;
        public static int ic_arrow_forward = 2131231315;
        public static int ic_chevron_left = 2131231322;
        public static int ic_chevron_right = 2131231323;
        public static int ic_construction = 2131231326;
        public static int ic_football = 2131231327;
        public static int ic_fullscreen = 2131231328;
        public static int ic_fullscreen_exit = 2131231329;
        public static int ic_launcher_background = 2131231331;
        public static int ic_launcher_foreground = 2131231332;
        public static int ic_lock = 2131231333;
        public static int ic_lock_open = 2131231334;
        public static int ic_refresh = 2131231343;
        public static int instagram = 2131231357;
        public static int main_logo = 2131231369;
        public static int messenger = 2131231534;
        public static int netflix = 2131231671;
        public static int one_piece_1 = 2131231688;
        public static int online = 2131231689;
        public static int oppen = 2131231690;
        public static int outline_privacy = 2131231691;
        public static int outline_share_24 = 2131231692;
        public static int pause_btn = 2131231694;
        public static int play = 2131231695;
        public static int play_btn_big = 2131231696;
        public static int quality_indicator = 2131231701;
        public static int redambient = 2131231702;
        public static int redbar = 2131231703;
        public static int remove = 2131231704;
        public static int rounded_corner_background = 2131231705;
        public static int rounded_search_bg = 2131231706;
        public static int search = 2131231707;
        public static int search_black = 2131231708;
        public static int select_folder = 2131231709;
        public static int settings_ic = 2131231710;
        public static int share = 2131231711;
        public static int slayer = 2131231712;
        public static int splash_background = 2131231713;
        public static int star = 2131231714;
        public static int star_sv = 2131231715;
        public static int telegram = 2131231717;
        public static int text_border = 2131231719;
        public static int up_folder = 2131231811;
        public static int x = 2131231815;
        public static int yalla = 2131231816;

        private drawable() {
        }
    }

    public static final class font {
        public static int bold = 2131296256;
        public static int plain = 2131296267;

        private font() {
        }
    }

    public static final class id {
        public static int adContainer = 2131361877;
        public static int adContainer1 = 2131361878;
        public static int adContainer2 = 2131361879;
        public static int addToListBtn = 2131361893;
        public static int appIcon = 2131361912;
        public static int arrow = 2131361933;
        public static int autoQuality = 2131361940;
        public static int backBtn = 2131361941;
        public static int backbtn = 2131361942;
        public static int bannerLayout = 2131361943;
        public static int bottomLoading = 2131362013;
        public static int bottom_progress = 2131362014;
        public static int brave_description = 2131362019;
        public static int brave_icon = 2131362020;
        public static int brave_title = 2131362021;
        public static int btnContainer = 2131362027;
        public static int btnFullScreen = 2131362028;
        public static int btnMute = 2131362029;
        public static int btn_cancel = 2131362030;
        public static int btn_close = 2131362032;
        public static int btn_install = 2131362034;
        public static int btn_next = 2131362035;
        public static int btn_previous = 2131362036;
        public static int buttonsContainer = 2131362044;
        public static int carousel = 2131362050;
        public static int cate_container_1 = 2131362086;
        public static int cate_container_2 = 2131362087;
        public static int cate_container_3 = 2131362088;
        public static int cate_container_4 = 2131362089;
        public static int cate_container_5 = 2131362090;
        public static int cate_container_6 = 2131362091;
        public static int cate_container_7 = 2131362092;
        public static int cate_container_8 = 2131362093;
        public static int cate_container_9 = 2131362094;
        public static int cate_rv_1 = 2131362095;
        public static int cate_rv_2 = 2131362096;
        public static int cate_rv_3 = 2131362097;
        public static int cate_rv_4 = 2131362098;
        public static int cate_rv_5 = 2131362099;
        public static int cate_rv_6 = 2131362100;
        public static int cate_rv_7 = 2131362101;
        public static int cate_rv_8 = 2131362102;
        public static int cate_rv_9 = 2131362103;
        public static int channelImage = 2131362112;
        public static int channelName = 2131362113;
        public static int channelsRecyclerView = 2131362114;
        public static int channelsTitle = 2131362115;
        public static int closeBtn = 2131362129;
        public static int closeSeasons = 2131362130;
        public static int comingSoonContainer = 2131362135;
        public static int comingSoonIcon = 2131362136;
        public static int comingSoonMessage = 2131362137;
        public static int comingSoonTitle = 2131362138;
        public static int contact_btn = 2131362142;
        public static int contentLoadingContainer = 2131362146;
        public static int contentLoadingMessage = 2131362147;
        public static int contentLoadingProgress = 2131362148;
        public static int content_poster = 2131362151;
        public static int continue_rv = 2131362153;
        public static int continue_watching = 2131362154;
        public static int ctaBtn = 2131362160;
        public static int customNative = 2131362163;
        public static int desc = 2131362175;
        public static int dgtextview = 2131362182;
        public static int dismiss_fail = 2131362191;
        public static int disney = 2131362192;
        public static int divider = 2131362211;
        public static int downloadBtn = 2131362214;
        public static int download_button = 2131362215;
        public static int download_ep_btn = 2131362216;
        public static int download_icon = 2131362217;
        public static int drawerExitButton = 2131362227;
        public static int drawerIcon = 2131362228;
        public static int drawer_content = 2131362229;
        public static int drawer_layout = 2131362230;
        public static int editTextSearch = 2131362238;
        public static int emptyListOverlay = 2131362244;
        public static int emptyState = 2131362245;
        public static int episodeName = 2131362251;
        public static int episode_title = 2131362252;
        public static int episodesRV = 2131362253;
        public static int episodes_container = 2131362254;
        public static int extra_cate = 2131362333;
        public static int facebookbtn = 2131362334;
        public static int featured_tab_layout = 2131362338;
        public static int footballbtn = 2131362357;
        public static int fp_btn_new = 2131362359;
        public static int fp_btn_select = 2131362360;
        public static int fp_buttonsLayout = 2131362361;
        public static int fp_iv_icon = 2131362362;
        public static int fp_listView = 2131362363;
        public static int fp_tv_location = 2131362364;
        public static int fp_tv_name = 2131362365;
        public static int fp_tv_title = 2131362366;
        public static int fullscreen_btn = 2131362369;
        public static int fullscreen_button = 2131362370;
        public static int genreContainer = 2131362372;
        public static int header = 2131362383;
        public static int headerX = 2131362384;
        public static int hitvbtn = 2131362389;
        public static int home_btn = 2131362393;
        public static int icon = 2131362437;
        public static int icon_container = 2131362439;
        public static int imageView = 2131362451;
        public static int in_watch_tab_lauout = 2131362456;
        public static int initialCate = 2131362461;
        public static int instagrambtn = 2131362462;
        public static int links_container = 2131362721;
        public static int liveIndicator = 2131362725;
        public static int loadMoreProgress = 2131362727;
        public static int load_more_button = 2131362728;
        public static int loadingMessage = 2131362730;
        public static int loadingProgress = 2131362731;
        public static int loading_message = 2131362732;
        public static int loading_progress = 2131362733;
        public static int loading_title = 2131362734;
        public static int lock_button = 2131362737;
        public static int logo = 2131362738;
        public static int main = 2131362741;
        public static int main_logo = 2131362742;
        public static int matchInfoContainer = 2131362745;
        public static int matchTime = 2131362746;
        public static int matchesEmptyState = 2131362749;
        public static int matchesRecyclerView = 2131362750;
        public static int matchesTitle = 2131362751;
        public static int message = 2131362967;
        public static int moreAnimeMovies = 2131362976;
        public static int moreAnimeSeries = 2131362977;
        public static int moreAsianMovies = 2131362978;
        public static int moreAsianSeries = 2131362979;
        public static int moreDubbedMovies = 2131362980;
        public static int moreIndianMovies = 2131362981;
        public static int moreTvPrograms = 2131362982;
        public static int moreWestMovies = 2131362983;
        public static int moreWestSeries = 2131362984;
        public static int movieName = 2131362986;
        public static int moviePoster = 2131362987;
        public static int movieQuality = 2131362988;
        public static int movieStory = 2131362989;
        public static int mywebview = 2131363018;
        public static int native1 = 2131363019;
        public static int native2 = 2131363020;
        public static int nativeContainer = 2131363021;
        public static int nav_pages = 2131363029;
        public static int nestedScrollView = 2131363038;
        public static int netflix = 2131363039;
        public static int not_found = 2131363050;
        public static int not_found_message = 2131363051;
        public static int not_found_sub = 2131363052;
        public static int notificaiton_close = 2131363053;
        public static int notificationTitle = 2131363054;
        public static int notification_desc = 2131363056;
        public static int pageHeader = 2131363085;
        public static int pageTitle = 2131363086;
        public static int player_view = 2131363098;
        public static int popup_title = 2131363101;
        public static int privacy_btn = 2131363112;
        public static int processLoading = 2131363114;
        public static int progressBar = 2131363115;
        public static int progressLayout = 2131363116;
        public static int q1080p = 2131363119;
        public static int q360p = 2131363120;
        public static int q720p = 2131363121;
        public static int qualities_container = 2131363124;
        public static int quality = 2131363125;
        public static int quality_title = 2131363126;
        public static int recyclerView = 2131363133;
        public static int recycler_view = 2131363134;
        public static int refreshBtn = 2131363135;
        public static int related_rv = 2131363136;
        public static int releaseYear = 2131363137;
        public static int removeAll = 2131363138;
        public static int request_btn = 2131363141;
        public static int rootView = 2131363152;
        public static int scaledBackground = 2131363161;
        public static int scrollView = 2131363166;
        public static int searchArea = 2131363168;
        public static int searchIcon = 2131363169;
        public static int searchSubmit = 2131363170;
        public static int seasonsNested = 2131363181;
        public static int seasonsSpinner = 2131363182;
        public static int server1 = 2131363189;
        public static int server2 = 2131363190;
        public static int server3 = 2131363191;
        public static int server4 = 2131363192;
        public static int server_info = 2131363193;
        public static int server_name = 2131363194;
        public static int server_quality = 2131363195;
        public static int serversContainer = 2131363196;
        public static int serversTitle = 2131363197;
        public static int shareBtn = 2131363198;
        public static int share_btn = 2131363199;
        public static int social_buttons = 2131363216;
        public static int tabContainer = 2131363255;
        public static int tabLayout = 2131363256;
        public static int tab_layout = 2131363259;
        public static int team1Container = 2131363274;
        public static int team1Logo = 2131363275;
        public static int team1Name = 2131363276;
        public static int team2Container = 2131363277;
        public static int team2Logo = 2131363278;
        public static int team2Name = 2131363279;
        public static int telegrambtn = 2131363280;
        public static int thumbImg = 2131363299;
        public static int title = 2131363303;
        public static int tryagainbtn = 2131363326;
        public static int tvChild = 2131363327;
        public static int tvParent = 2131363328;
        public static int updateBtn = 2131363337;
        public static int updateTitle = 2131363338;
        public static int update_desc = 2131363339;
        public static int video_view = 2131363353;
        public static int vsText = 2131363365;
        public static int watchBtn = 2131363367;
        public static int watchNative = 2131363368;
        public static int watch_ep_btn = 2131363369;
        public static int webView = 2131363370;
        public static int xcombtn = 2131363383;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_adguard = 2131558428;
        public static int activity_cima_download = 2131558429;
        public static int activity_cima_search = 2131558430;
        public static int activity_cima_video_server = 2131558431;
        public static int activity_cima_watch = 2131558432;
        public static int activity_download = 2131558434;
        public static int activity_download_test = 2131558435;
        public static int activity_external_cima_player = 2131558436;
        public static int activity_external_player = 2131558437;
        public static int activity_external_video = 2131558438;
        public static int activity_fetch = 2131558439;
        public static int activity_football_matches = 2131558440;
        public static int activity_fourth_server = 2131558441;
        public static int activity_main = 2131558442;
        public static int activity_main_video = 2131558443;
        public static int activity_more_cima = 2131558444;
        public static int activity_movie_poster = 2131558445;
        public static int activity_my_list = 2131558446;
        public static int activity_private_dnswarning = 2131558447;
        public static int activity_search = 2131558448;
        public static int activity_splash = 2131558449;
        public static int activity_third_server = 2131558450;
        public static int activity_vid_src = 2131558451;
        public static int activity_video = 2131558452;
        public static int activity_video_player = 2131558453;
        public static int activity_watch = 2131558454;
        public static int activity_wecima = 2131558455;
        public static int bottom_loading = 2131558628;
        public static int bottom_sheet = 2131558629;
        public static int brave_install_popup = 2131558630;
        public static int cima_bottom_sheet = 2131558647;
        public static int content_item = 2131558649;
        public static int custom_popup = 2131558652;
        public static int dialogui = 2131558677;
        public static int download_link_item = 2131558678;
        public static int download_not_found = 2131558679;
        public static int download_popup = 2131558680;
        public static int download_selection_popup = 2131558681;
        public static int drawer_content = 2131558682;
        public static int episode_bottom_sheet = 2131558684;
        public static int episode_item = 2131558685;
        public static int exo_playback_control_view = 2131558688;
        public static int featured_item = 2131558707;
        public static int fp_filerow = 2131558708;
        public static int fp_main_layout = 2131558709;
        public static int fullscreen_view = 2131558710;
        public static int item_football_match = 2131558728;
        public static int item_tv_channel = 2131558729;
        public static int layout_child = 2131558730;
        public static int layout_parent = 2131558731;
        public static int loading_dialog = 2131558733;
        public static int next_layout = 2131558873;
        public static int notification_dialog = 2131558876;
        public static int prev_layout = 2131558910;
        public static int quality_button = 2131558912;
        public static int quality_layout = 2131558913;
        public static int quality_section = 2131558914;
        public static int row_linear_layout = 2131558915;
        public static int seasonsdialog = 2131558916;
        public static int single_download_button = 2131558920;
        public static int stream_not_found = 2131558921;
        public static int subtitles_button = 2131558922;
        public static int update_dialog = 2131558925;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131755008;
        public static int ic_launcher_background = 2131755009;
        public static int ic_launcher_foreground = 2131755010;
        public static int ic_launcher_monochrome = 2131755011;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int cas_settings17r = 2131886083;
        public static int cas_settings19v = 2131886084;

        private raw() {
        }
    }

    public static final class string {
        public static int allow_storage_permission = 2131951649;
        public static int apk_url = 2131951652;
        public static int app_name = 2131951653;
        public static int arabic_movies = 2131951669;
        public static int arabic_series = 2131951670;
        public static int cancel = 2131951738;
        public static int disable_adblock = 2131951777;
        public static int down_fail_main_message = 2131951781;
        public static int down_fail_sub_text = 2131951782;
        public static int empty_list = 2131951800;
        public static int empty_list_desc = 2131951801;
        public static int error_instantiating_decoder = 2131951805;
        public static int error_no_decoder = 2131951806;
        public static int error_no_secure_decoder = 2131951807;
        public static int error_querying_decoders = 2131951808;
        public static int fail_404 = 2131951871;
        public static int fail_exit_btn = 2131951872;
        public static int fail_main_message = 2131951873;
        public static int fail_sub_text = 2131951874;
        public static int gcm_defaultSenderId = 2131951893;
        public static int google_api_key = 2131951894;
        public static int google_app_id = 2131951895;
        public static int google_crash_reporting_api_key = 2131951896;
        public static int google_storage_bucket = 2131951897;
        public static int location = 2131951919;
        public static int my_list_title = 2131952106;
        public static int neww = 2131952110;
        public static int notification_continue_btn = 2131952115;
        public static int project_id = 2131952137;
        public static int ramadan_series = 2131952139;
        public static int recent_movies_title = 2131952140;
        public static int recent_series_title = 2131952141;
        public static int select = 2131952158;
        public static int title = 2131952168;
        public static int try_again_btn = 2131952169;
        public static int up = 2131952296;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_EgyBeest = 2132017243;
        public static int BottomSheetDialogStyle = 2132017444;
        public static int SpinnerHintText = 2132017667;
        public static int SpinnerTextStyle = 2132017668;
        public static int SpinnerTheme = 2132017669;
        public static int SplashTheme = 2132017670;
        public static int TabTextAppearance = 2132017671;
        public static int Theme_EgyBeest = 2132017825;
        public static int carouselFont = 2132018404;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132148225;
        public static int data_extraction_rules = 2132148226;

        private xml() {
        }
    }

    private R() {
    }
}
