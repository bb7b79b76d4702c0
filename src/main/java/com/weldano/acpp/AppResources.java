/*
 * Holds integer resource identifiers grouped into nested classes by resource kind (attributes,
 * drawables, layouts, animations, view ids, strings and a menu), so code can refer to resources by
 * constant name. Every field is a static final int with a constant initializer, so the Java
 * compiler inlines each value into the classes that use it; changing a number here without
 * rebuilding those classes leaves them using the old one. TStoreWarningActivity uses
 * layout.tstore_warning to build its panel, five view ids to find its controls and
 * string.tstore_msg1 as its fallback message. It loads its checkbox images by file name instead of
 * through the drawable constants.
 */
package com.weldano.acpp;

/**
 * Final and used only through its nested classes, which are all final too, so no instance of it is
 * needed.
 */
public final class AppResources {
    /**
     * Declares no constants at all, so code that names an attribute id from this class will not
     * compile.
     */
    public static final class attr {
    }

    /**
     * In this class, each value is one higher than the value before it, from acpp_banner_bg at
     * 2130837504 up to share_text_box_bg at 2130837576. Because of that, adding a name in the
     * middle means moving every later value, or the names and images no longer line up.
     */
    public static final class drawable {
        public static final int acpp_banner_bg = 2130837504;
        public static final int acpp_banner_icon_frame = 2130837505;
        public static final int acpp_icon_ani01 = 2130837506;
        public static final int acpp_icon_ani02 = 2130837507;
        public static final int acpp_icon_ani03 = 2130837508;
        public static final int acpp_icon_ani04 = 2130837509;
        public static final int acpp_icon_close = 2130837510;
        public static final int acpp_icon_close_n = 2130837511;
        public static final int acpp_icon_close_p = 2130837512;
        public static final int acpp_icon_frame = 2130837513;
        public static final int bottom_app_icon_frame = 2130837514;
        public static final int bottom_menu_bg = 2130837515;
        public static final int bottom_menu_bg_center = 2130837516;
        public static final int bottom_menu_bg_left = 2130837517;
        public static final int bottom_menu_bg_n_center = 2130837518;
        public static final int bottom_menu_bg_n_left = 2130837519;
        public static final int bottom_menu_bg_n_right = 2130837520;
        public static final int bottom_menu_bg_p_center = 2130837521;
        public static final int bottom_menu_bg_p_left = 2130837522;
        public static final int bottom_menu_bg_p_right = 2130837523;
        public static final int bottom_menu_bg_right = 2130837524;
        public static final int btn_icon_epilogue = 2130837525;
        public static final int btn_icon_epilogue_n = 2130837526;
        public static final int btn_icon_epilogue_p = 2130837527;
        public static final int btn_icon_share = 2130837528;
        public static final int btn_icon_share_n = 2130837529;
        public static final int btn_icon_share_p = 2130837530;
        /**
         * Several drawables share a base name with _n, _p or _s variants, such as btn_share,
         * btn_share_n and btn_share_p. Each variant is a separate id, so code that picks a state
         * image must name the exact variant it wants.
         */
        public static final int btn_share = 2130837531;
        public static final int btn_share_n = 2130837532;
        public static final int btn_share_p = 2130837533;
        /**
         * checkbox_n and checkbox_s have the same base names as the files checkbox_n.png and
         * checkbox_s.png that TStoreWarningActivity fetches through DrawableCacheManager. That
         * path goes by file name and does not read these constants, so renaming one side does not
         * update the other.
         */
        public static final int checkbox = 2130837534;
        public static final int checkbox_n = 2130837535;
        public static final int checkbox_s = 2130837536;
        public static final int coverflow_bg = 2130837537;
        public static final int coverflow_page_sign01 = 2130837538;
        public static final int coverflow_page_sign02 = 2130837539;
        public static final int coverflow_page_sign03 = 2130837540;
        public static final int coverflow_page_sign04 = 2130837541;
        public static final int coverflow_page_sign05 = 2130837542;
        public static final int coverflow_text_symbol = 2130837543;
        public static final int filled_box = 2130837544;
        public static final int ic_family_treasure = 2130837545;
        public static final int icon = 2130837546;
        public static final int info_bottom_bg = 2130837547;
        public static final int list_app_icon_frame = 2130837548;
        public static final int list_bg = 2130837549;
        public static final int list_bg_p = 2130837550;
        public static final int list_down_btn = 2130837551;
        public static final int list_down_btn_n = 2130837552;
        public static final int list_down_btn_p = 2130837553;
        public static final int list_down_icon_n = 2130837554;
        public static final int list_down_icon_p = 2130837555;
        public static final int list_line = 2130837556;
        public static final int list_more_icon = 2130837557;
        public static final int list_more_icon_n = 2130837558;
        public static final int list_more_icon_p = 2130837559;
        public static final int list_more_left = 2130837560;
        public static final int list_more_left_n = 2130837561;
        public static final int list_more_left_p = 2130837562;
        public static final int list_more_right = 2130837563;
        public static final int list_more_right_n = 2130837564;
        public static final int list_more_right_p = 2130837565;
        public static final int list_up_icon = 2130837566;
        public static final int list_up_icon_n = 2130837567;
        public static final int list_up_icon_p = 2130837568;
        public static final int main_bg = 2130837569;
        public static final int popup_bg = 2130837570;
        public static final int popup_btn = 2130837571;
        public static final int popup_btn_n = 2130837572;
        public static final int popup_btn_p = 2130837573;
        public static final int scrollbar = 2130837574;
        public static final int share_box_bg = 2130837575;
        public static final int share_text_box_bg = 2130837576;
        /**
         * tab_bg is 2130837578, two above share_text_box_bg, so the one-per-entry step does not
         * hold across these two names.
         */
        public static final int tab_bg = 2130837578;
        public static final int tab_bg_bottom = 2130837579;
        public static final int tab_bg_line = 2130837580;
        public static final int tab_bg_n = 2130837581;
        public static final int tab_bg_nn = 2130837582;
        public static final int tab_bg_p = 2130837583;
        public static final int tab_bg_s = 2130837584;
        public static final int title_bg = 2130837585;
        public static final int title_btn_close = 2130837586;
        public static final int title_btn_close_n = 2130837587;
        public static final int title_btn_close_p = 2130837588;
        public static final int title_btn_home = 2130837589;
        public static final int title_btn_home_n = 2130837590;
        public static final int title_btn_home_p = 2130837591;
        public static final int title_btn_info = 2130837592;
        public static final int title_btn_info_n = 2130837593;
        public static final int title_btn_info_p = 2130837594;
    }

    /**
     * Layout values are not in name order: icon_view holds 2130903043, the value between
     * bar_view_test and chest_view_test. Code must look layouts up by name, not by position in
     * this list.
     */
    public static final class layout {
        public static final int acpp_main = 2130903040;
        public static final int bar_view = 2130903041;
        public static final int bar_view_test = 2130903042;
        public static final int chest_view_test = 2130903044;
        public static final int circle_view = 2130903045;
        public static final int circle_view_test = 2130903046;
        public static final int cover_flow_item = 2130903047;
        public static final int icon_view = 2130903043;
        public static final int invisible_view_test = 2130903048;
        public static final int list_bottom_ctl = 2130903049;
        public static final int list_item = 2130903050;
        public static final int log_activity = 2130903051;
        public static final int main = 2130903052;
        public static final int menu_trigger_test = 2130903053;
        /**
         * Passed to ViewBuilder.build by TStoreWarningActivity.onCreate to build its warning
         * panel.
         */
        public static final int tstore_warning = 2130903054;
    }

    /**
     * Four consecutive ids from 2130968576 to 2130968579, declared in name order.
     */
    public static final class anim {
        public static final int chest = 2130968576;
        public static final int push_down_out = 2130968577;
        public static final int push_up_in = 2130968578;
        public static final int push_up_out = 2130968579;
    }

    /**
     * View ids are declared in name order, but their values are not. For example, frTitle holds
     * 2131165184, the lowest value, while WebView01, listed first, holds 2131165244.
     */
    public static final class id {
        public static final int WebView01 = 2131165244;
        public static final int barview = 2131165227;
        public static final int btBottom1 = 2131165190;
        public static final int btBottom2 = 2131165191;
        public static final int btBottom3 = 2131165192;
        public static final int btBottom4 = 2131165193;
        public static final int btClose = 2131165187;
        public static final int btDeleteAppInfo = 2131165253;
        public static final int btDeleteLog = 2131165251;
        public static final int btDownload = 2131165243;
        public static final int btHome = 2131165185;
        public static final int btInfo = 2131165186;
        public static final int btMonthly = 2131165204;
        public static final int btMore = 2131165241;
        public static final int btShareEpilogue = 2131165209;
        public static final int btShareShare = 2131165208;
        public static final int btShowBarView = 2131165245;
        public static final int btShowChestView = 2131165247;
        public static final int btShowCircleView = 2131165246;
        public static final int btShowInvisibleView = 2131165248;
        public static final int btShowLog = 2131165252;
        public static final int btShowMenuView = 2131165249;
        public static final int btToday = 2131165202;
        public static final int btTop = 2131165242;
        public static final int btUploadLog = 2131165250;
        public static final int btWeekly = 2131165203;
        public static final int chestview = 2131165229;
        public static final int circleview = 2131165232;
        public static final int dialog = 2131165254;
        public static final int frButtons = 2131165189;
        public static final int frDeveloperRecommanded = 2131165199;
        public static final int frFamilyRecommanded = 2131165197;
        public static final int frInformation = 2131165218;
        public static final int frInformation_dn = 2131165219;
        public static final int frInformation_up = 2131165220;
        public static final int frMiddle = 2131165194;
        public static final int frPopularRecommanded = 2131165201;
        public static final int frShare = 2131165206;
        public static final int frShare_dn = 2131165207;
        public static final int frTitle = 2131165184;
        public static final int frTodayRecommanded = 2131165195;
        public static final int frTrigger = 2131165221;
        public static final int invisible_view = 2131165240;
        public static final int item01 = 2131165260;
        /**
         * TStoreWarningActivity looks up ivCheckbox, tvCheckboxMsg, tvClose, tvOk and tvMsg with
         * findViewById. Each one must be present in the tstore_warning layout, or that lookup
         * returns null and the later calls on the view fail.
         */
        public static final int ivCheckbox = 2131165256;
        public static final int ivChest = 2131165228;
        public static final int ivClose = 2131165231;
        public static final int ivIcon = 2131165222;
        public static final int ivIconDst = 2131165230;
        public static final int ivIconFrame = 2131165223;
        public static final int ivPageIndicator = 2131165196;
        public static final int ivShareIcon = 2131165210;
        public static final int ivShareIconFrame = 2131165211;
        public static final int ivTabLine1 = 2131165265;
        public static final int ivTabLine2 = 2131165266;
        public static final int lvDeveloper = 2131165200;
        public static final int lvFamily = 2131165198;
        public static final int lvPopular = 2131165205;
        public static final int tvCapacity = 2131165239;
        public static final int tvCapacity1 = 2131165238;
        public static final int tvCategory = 2131165225;
        public static final int tvCheckboxMsg = 2131165257;
        public static final int tvClose = 2131165258;
        public static final int tvDescription = 2131165226;
        public static final int tvGrade = 2131165237;
        public static final int tvGrade1 = 2131165236;
        public static final int tvMsg = 2131165255;
        public static final int tvName = 2131165224;
        public static final int tvOk = 2131165259;
        public static final int tvPrice = 2131165234;
        public static final int tvPrice1 = 2131165233;
        public static final int tvPrice2 = 2131165235;
        public static final int tvShareCapacity = 2131165216;
        public static final int tvShareCategory = 2131165213;
        public static final int tvShareDescription = 2131165217;
        public static final int tvShareName = 2131165212;
        public static final int tvSharePrice = 2131165214;
        public static final int tvShareUserGrade = 2131165215;
        public static final int tvTitle = 2131165188;
    }

    /**
     * Values run from 2131034112 for hello to 2131034123 for androidmarket_msg2, but the
     * declarations are in name order, not value order.
     */
    public static final class string {
        public static final int admin_email_link = 2131034115;
        public static final int androidmarket_msg1 = 2131034122;
        public static final int androidmarket_msg2 = 2131034123;
        public static final int app_name = 2131034113;
        public static final int hello = 2131034112;
        public static final int homepage_link = 2131034114;
        public static final int info_bottom = 2131034116;
        public static final int info_top1 = 2131034117;
        public static final int info_top2 = 2131034118;
        public static final int info_top3 = 2131034119;
        /**
         * Read through ResourceManager as the default message when the launching intent carries no
         * msg extra. The text is used as a format string with the market name as its argument.
         */
        public static final int tstore_msg1 = 2131034120;
        public static final int tstore_msg2 = 2131034121;
    }

    /**
     * Holds one id, test_menu.
     */
    public static final class menu {
        public static final int test_menu = 2131099648;
    }
}
