package net.ixnotix.prayerbook;

public final class R {

    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int ic_back = 2131165321;
	public static int circle_icon_bg = 2131165314;
	public static int circle_dot = 2131165313;
    }

    public static final class id {
        private id() {}

        public static int prayerTitle = 2131231063;
        public static int webView = 2131231229;
        public static int categoryTitle = 2131230829;
        public static int editLeaderColor = 2131230893;

        public static int editBgColor = 2131230891;
	public static int editFontColor = 2131230892;
        public static int previewBg = 2131231067;
	public static int previewFont = 2131231068;
	public static int previewLeader = 2131231069;

	// seekbars + values
	public static int seekBrightnessBg = 2131231121;
	public static int seekBrightnessFont = 2131231122;
	public static int seekBrightnessLeader = 2131231123;
	public static int seekFontSize = 2131231125;
	public static int textFontSize = 2131231183;

	public static int editPrayerBgColor = 2131230894;
	public static int previewPrayerBg = 2131231070;
	public static int seekBrightnessPrayerBg = 2131231124;
        public static int btnTogglePrayerBgWheel = 2131230822;
        public static int prayerBgWheel = 2131231061;

	// header/banner + FAB
	public static int headerBanner = 2131230931;
	public static int bannerImage  = 2131230806;
	public static int fab_settings = 2131230905;

	// appearance rows
	public static int editAppTextColor = 2131230890;
	public static int seekBrightnessAppText = 2131231120;
	public static int previewAppText = 2131231066;

	// appearance wheels
	public static int btnToggleBgWheel = 2131230819;
	public static int bgWheel = 2131230811;
	public static int bgWheelContainer = 2131230812;

	public static int btnToggleLeaderWheel = 2131230821;
	public static int leaderWheel = 2131230959;
	public static int leaderWheelContainer = 2131230960;

	public static int btnToggleFontWheel = 2131230820;
	public static int fontWheel = 2131230919;
	public static int fontWheelContainer = 2131230920;

	public static int btnToggleAccentWheel = 2131230817;
	public static int accentWheel = 2131230736;
	public static int accentWheelContainer = 2131230737;

	public static int btnToggleAppTextWheel = 2131230818;
	public static int appTextWheel = 2131230797;
	public static int appTextWheelContainer = 2131230798;

	// preview text views for leader/app text
	public static int textPreviewLeader = 2131231186;
	public static int textPreviewApp    = 2131231185;

	public static int labelAppTheme = 2131230954;
	public static int labelFontFace = 2131230955;
	public static int labelKeepScreenOn = 2131230956;

	public static int textPreview = 2131231184;

	// General settings widgets
	public static int spinnerTheme = 2131231145;
	public static int spinnerFontFace = 2131231144;
	public static int switchKeepScreenOn = 2131231165;
	public static int textVersion = 2131231191;

	// Reader container
	public static int readerContainer = 2131231075;

	// Accent color preview
	public static int previewAccent = 2131231065;

	// Reader icon header
	public static int iconCircle   = 2131230939;

	// Back button
	public static int btnBack = 2131230816;
	public static int accentDot = 2131230735;
        public static int buttonSave = 2131230824;
        public static int prayerBgWheelContainer = 2131231062;

        public static int cardBottom = 2131230826;
        public static int categoryIcon = 2131230827;
        public static int categoryRoot = 2131230828;
        public static int colorSettingsContainer = 2131230846;
        public static int editAccentColor = 2131230889;
        public static int headerFrame = 2131230932;
        public static int recycler = 2131231077;
        public static int settingsContent = 2131231129;
        public static int settingsScrollView = 2131231130;
    }

    public static final class layout {
        private layout() {}

        public static int activity_category = 2131427356;
        public static int activity_main = 2131427357;
        public static int activity_reader = 2131427358;
        public static int activity_settings = 2131427359;
        public static int item_category = 2131427376;
        public static int item_prayer = 2131427377;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131558400;
    }
}
