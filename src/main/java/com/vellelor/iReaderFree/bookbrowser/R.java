package com.vellelor.iReaderFree.bookbrowser;

public final class R {
    public static final class anim {
        public static final int anim_enter_center = 0x69040000;
        public static final int anim_exit_left_top = 0x69040001;
        public static final int push_left_out = 0x69040002;
        public static final int push_right_out = 0x69040003;
    }
    public static final class array {
        public static final int knowledge_goto_read = 0x69050000;
    }
    public static final class attr {
        public static final int border_color = 0x69010006;
        public static final int border_width = 0x69010005;
        public static final int bottomLine = 0x69010003;
        public static final int bottomShadow = 0x69010002;
        public static final int cover_color = 0x69010007;
        public static final int leftShadow = 0x69010000;
        public static final int rightShadow = 0x69010001;
        public static final int round_radius = 0x69010008;
        public static final int shape = 0x69010004;
    }
    public static final class color {
        public static final int NXcolorTintControlPressed = 0x69060000;
        public static final int black = 0x69060001;
        public static final int color_00fefefe = 0x69060002;
        public static final int color_0D222222 = 0x69060003;
        public static final int color_181A22 = 0x69060004;
        public static final int color_222222 = 0x69060005;
        public static final int color_26222222 = 0x69060006;
        public static final int color_59181A22 = 0x69060007;
        public static final int color_59222222 = 0x69060008;
        public static final int color_A6101010 = 0x69060009;
        public static final int color_A6222222 = 0x6906000a;
        public static final int color_A6E8554D = 0x6906000b;
        public static final int color_CFCFCF = 0x6906000c;
        public static final int color_D957595B = 0x6906000d;
        public static final int color_E9E7E6 = 0x6906000e;
        public static final int color_F1EFEC = 0x6906000f;
        public static final int color_F36A11 = 0x69060010;
        public static final int color_F97A29 = 0x69060011;
        public static final int color_FF181A22 = 0x69060012;
        public static final int color_FFBBBEC6 = 0x69060013;
        public static final int color_FFE8554D = 0x69060014;
        public static final int color_FFFF6F2D = 0x69060015;
        public static final int color_book_bottom_line = 0x69060016;
        public static final int color_book_bottom_shadow = 0x69060017;
        public static final int color_book_tag = 0x69060018;
        public static final int color_book_tag_content = 0x69060019;
        public static final int color_book_tag_price = 0x6906001a;
        public static final int color_fcfcfc = 0x6906001b;
        public static final int color_fff5f5f5 = 0x6906001c;
        public static final int color_magazine_bg_one = 0x6906001d;
        public static final int color_magazine_bg_two = 0x6906001e;
        public static final int item_book_cover_gradient_end_color = 0x6906001f;
        public static final int item_book_cover_gradient_start_color = 0x69060020;
        public static final int item_book_pressed_color = 0x69060021;
        public static final int item_book_tv_tag_operation_color = 0x69060022;
        public static final int item_h1_text_color = 0x69060023;
        public static final int item_h2_text_color = 0x69060024;
        public static final int item_h3_back_color = 0x69060025;
        public static final int item_h3_text_color = 0x69060026;
        public static final int item_h4_text_color = 0x69060027;
        public static final int item_h5_text_color = 0x69060028;
        public static final int item_pressed_color = 0x69060029;
        public static final int item_shader_color = 0x6906002a;
        public static final int nxTintControlNormal = 0x6906002b;
        public static final int transparent = 0x6906002c;
        public static final int white = 0x6906002d;
    }
    public static final class dimen {
        public static final int dp_1 = 0x69070000;
        public static final int dp_10 = 0x69070001;
        public static final int dp_11 = 0x69070002;
        public static final int dp_12 = 0x69070003;
        public static final int dp_128 = 0x69070004;
        public static final int dp_14 = 0x69070005;
        public static final int dp_15 = 0x69070006;
        public static final int dp_16 = 0x69070007;
        public static final int dp_18 = 0x69070008;
        public static final int dp_19 = 0x69070009;
        public static final int dp_2 = 0x6907000a;
        public static final int dp_20 = 0x6907000b;
        public static final int dp_24 = 0x6907000c;
        public static final int dp_26 = 0x6907000d;
        public static final int dp_3 = 0x6907000e;
        public static final int dp_30 = 0x6907000f;
        public static final int dp_32 = 0x69070010;
        public static final int dp_34 = 0x69070011;
        public static final int dp_35 = 0x69070012;
        public static final int dp_4 = 0x69070013;
        public static final int dp_40 = 0x69070014;
        public static final int dp_45 = 0x69070015;
        public static final int dp_46 = 0x69070016;
        public static final int dp_5 = 0x69070017;
        public static final int dp_50 = 0x69070018;
        public static final int dp_6 = 0x69070019;
        public static final int dp_7 = 0x6907001a;
        public static final int dp_8 = 0x6907001b;
        public static final int dp_9 = 0x6907001c;
        public static final int item_book_center_x = 0x6907001d;
        public static final int item_book_center_y = 0x6907001e;
        public static final int item_book_horizontal_height = 0x6907001f;
        public static final int item_book_horizontal_iv_rank_height = 0x69070020;
        public static final int item_book_horizontal_iv_rank_right_margin = 0x69070021;
        public static final int item_book_horizontal_iv_rank_width = 0x69070022;
        public static final int item_book_horizontal_padding_top_bottom = 0x69070023;
        public static final int item_book_horizontal_tv_name_size = 0x69070024;
        public static final int item_book_horizontal_tv_price_size = 0x69070025;
        public static final int item_book_horizontal_tv_tag_size = 0x69070026;
        public static final int item_book_horizontal_width = 0x69070027;
        public static final int item_book_horizontal_without_shadow = 0x69070028;
        public static final int item_book_shadow_bottom = 0x69070029;
        public static final int item_book_shadow_lr = 0x6907002a;
        public static final int item_book_shadow_r = 0x6907002b;
        public static final int item_book_shadow_top = 0x6907002c;
        public static final int px_1 = 0x6907002d;
        public static final int px_2 = 0x6907002e;
        public static final int px_3 = 0x6907002f;
        public static final int round_corner_radius_1 = 0x69070030;
        public static final int round_corner_radius_2 = 0x69070031;
        public static final int round_corner_radius_3 = 0x69070032;
        public static final int round_corner_radius_4 = 0x69070033;
        public static final int round_corner_radius_5 = 0x69070034;
        public static final int round_corner_radius_6 = 0x69070035;
        public static final int round_corner_radius_7 = 0x69070036;
        public static final int sp_13 = 0x69070037;
        public static final int sp_14 = 0x69070038;
        public static final int sp_16 = 0x69070039;
        public static final int sp_18 = 0x6907003a;
    }
    public static final class drawable {
        public static final int arrow_pull_down = 0x69020000;
        public static final int base_shadow_bg = 0x69020001;
        public static final int bg_award_login_tips = 0x69020002;
        public static final int bg_award_login_tips_night = 0x69020003;
        public static final int bg_chapter_reward_dialog = 0x69020004;
        public static final int bg_chapter_reward_dialog_video_btn = 0x69020005;
        public static final int bg_coin_dialog = 0x69020006;
        public static final int bg_coin_select_ration = 0x69020007;
        public static final int bg_knowledge_bottom_gradient = 0x69020008;
        public static final int bg_read_coin_count_down_pop = 0x69020009;
        public static final int bg_read_coin_count_down_pop1 = 0x6902000a;
        public static final int book_description_empty_icon = 0x6902000b;
        public static final int book_left_shadow = 0x6902000c;
        public static final int booklibrary_channel_manager_close_icon_pressed = 0x6902000d;
        public static final int chongchai = 0x6902000e;
        public static final int chongzeng = 0x6902000f;
        public static final int cover_default = 0x69020010;
        public static final int cover_default_2 = 0x69020011;
        public static final int cover_voice = 0x69020012;
        public static final int cover_voice_bg = 0x69020013;
        public static final int dialog_close_btn = 0x69020014;
        public static final int guide_long_press = 0x69020015;
        public static final int ic_box = 0x69020016;
        public static final int ic_box_open = 0x69020017;
        public static final int ic_change_next_book = 0x69020018;
        public static final int ic_chapter_reward = 0x69020019;
        public static final int ic_chapter_reward_disable = 0x6902001a;
        public static final int ic_chapter_reward_night = 0x6902001b;
        public static final int ic_chapter_reward_night_disable = 0x6902001c;
        public static final int ic_dialog_close = 0x6902001d;
        public static final int ic_light_1 = 0x6902001e;
        public static final int ic_light_2 = 0x6902001f;
        public static final int ic_light_3 = 0x69020020;
        public static final int ic_new_commend_heart = 0x69020021;
        public static final int icon_arrow_right_jump_chapter = 0x69020022;
        public static final int icon_can_listen = 0x69020023;
        public static final int icon_chapter_reward_bg = 0x69020024;
        public static final int icon_chapter_reward_coin = 0x69020025;
        public static final int icon_chapter_reward_coin_video = 0x69020026;
        public static final int icon_close_small = 0x69020027;
        public static final int icon_coin = 0x69020028;
        public static final int icon_coin_close = 0x69020029;
        public static final int icon_coin_noselect = 0x6902002a;
        public static final int icon_coin_select = 0x6902002b;
        public static final int icon_knowledge_default = 0x6902002c;
        public static final int icon_knowledge_dialog_close = 0x6902002d;
        public static final int icon_knowledge_more = 0x6902002e;
        public static final int icon_loading_error = 0x6902002f;
        public static final int icon_read_coin_count_down = 0x69020030;
        public static final int icon_read_coin_count_down_night = 0x69020031;
        public static final int icon_read_sign = 0x69020032;
        public static final int icon_search = 0x69020033;
        public static final int icon_tag_bg = 0x69020034;
        public static final int icon_video_play = 0x69020035;
        public static final int pop_tip_sign_arrow = 0x69020036;
        public static final int pop_tip_sign_arrow1 = 0x69020037;
        public static final int shadow_bottom = 0x69020038;
        public static final int shadow_cover = 0x69020039;
        public static final int shadow_gradient_btn = 0x6902003a;
        public static final int shadow_left = 0x6902003b;
        public static final int shadow_right = 0x6902003c;
        public static final int shadow_top = 0x6902003d;
        public static final int shape_coin_btn_press = 0x6902003e;
        public static final int shape_knowledge_dialog_bg = 0x6902003f;
        public static final int shape_knowledge_lead_dialog_btn = 0x69020040;
        public static final int shape_knowledge_search_bg = 0x69020041;
        public static final int shape_round_box = 0x69020042;
        public static final int shape_search_bg = 0x69020043;
        public static final int shape_search_cursor_drawable = 0x69020044;
        public static final int shape_toast_bg = 0x69020045;
        public static final int titlebar_navi_back_icon = 0x69020046;
        public static final int trans_inter_bg = 0x69020047;
        public static final int vip = 0x69020048;
        public static final int welfare = 0x69020049;
    }
    public static final class id {
        public static final int bottom_shape = 0x69080032;
        public static final int circle = 0x6908001e;
        public static final int close_btn = 0x69080029;
        public static final int empty_view = 0x6908002e;
        public static final int exit_stay_scroll_view = 0x69080000;
        public static final int fl_main = 0x69080020;
        public static final int fl_reward_video = 0x69080024;
        public static final int id_award_container_layout = 0x69080001;
        public static final int id_award_text = 0x69080002;
        public static final int id_award_view = 0x69080003;
        public static final int id_book_author = 0x69080004;
        public static final int id_book_cover = 0x69080005;
        public static final int id_book_desc = 0x69080006;
        public static final int id_book_title_layout = 0x69080007;
        public static final int id_chapter_item_title = 0x69080008;
        public static final int id_chapter_item_title_more = 0x69080009;
        public static final int id_float_message_view = 0x6908000a;
        public static final int id_knowledge_dialog_bottom_btn = 0x6908000b;
        public static final int id_knowledge_dialog_close_btn = 0x6908000c;
        public static final int id_knowledge_dialog_divider = 0x6908000d;
        public static final int id_knowledge_dialog_lead_image = 0x6908000e;
        public static final int id_knowledge_dialog_text_1 = 0x6908000f;
        public static final int id_knowledge_dialog_text_2 = 0x69080010;
        public static final int id_knowledge_dialog_text_3 = 0x69080011;
        public static final int id_knowledge_dialog_tips_image = 0x69080012;
        public static final int id_knowledge_dialog_tips_text = 0x69080013;
        public static final int id_knowledge_fragment = 0x69080014;
        public static final int id_knowledge_right_image = 0x69080015;
        public static final int id_show_gold_coin = 0x69080016;
        public static final int id_tips = 0x69080017;
        public static final int id_tv_book_name = 0x69080018;
        public static final int recommend_change_next = 0x69080019;
        public static final int recommend_top_id = 0x6908001a;
        public static final int search_shape = 0x69080033;
        public static final int tv_right = 0x69080034;
        public static final int title_layout = 0x69080028;
        public static final int v_night = 0x69080027;
        public static final int title_back = 0x6908002a;
        public static final int title = 0x6908002b;
        public static final int search_edit = 0x6908002c;
        public static final int search_close = 0x6908002d;
        public static final int refreshLayout = 0x6908002f;
        public static final int recyclerview = 0x69080030;
        public static final int title_bottom_line = 0x69080031;
        public static final int toastID = 0x69080035;
        public static final int tv_add_to_wishes = 0x6908001b;
        public static final int tv_rank = 0x6908001c;
        public static final int tv_tag_operations = 0x6908001d;
        public static final int rect = 0x6908001f;
        public static final int ll_main = 0x69080021;
        public static final int tv_reward = 0x69080022;
        public static final int tv_reward_more = 0x69080023;
        public static final int tv_reward_video = 0x69080025;
        public static final int iv_close = 0x69080026;
    }
    public static final class layout {
        public static final int dialog_chapter_read_reward = 0x69030000;
        public static final int fragment_knowledge = 0x69030001;
        public static final int toast = 0x69030002;
    }
    public static final class string {
        public static final int add_bookshelf = 0x69090000;
        public static final int add_bookshelf_already = 0x69090001;
        public static final int coin_change_title = 0x69090002;
        public static final int dialog_i_know = 0x69090003;
        public static final int knowledge_from_chapter = 0x69090004;
        public static final int knowledge_goto_read = 0x69090005;
        public static final int knowledge_lead_text1 = 0x69090006;
        public static final int knowledge_lead_text2 = 0x69090007;
        public static final int knowledge_lead_text3 = 0x69090008;
        public static final int knowledge_logo = 0x69090009;
        public static final int knowledge_more_info = 0x6909000a;
        public static final int knowledge_switch_close = 0x6909000b;
        public static final int knowledge_switch_open = 0x6909000c;
        public static final int konwledge_read_no = 0x6909000d;
        public static final int net_error = 0x6909000e;
        public static final int none_data = 0x6909000f;
        public static final int none_data_1 = 0x69090010;
        public static final int not_more = 0x69090011;
        public static final int read_more_menu_cancel = 0x69090012;
        public static final int reload = 0x69090013;
        public static final int tip_net_error = 0x69090014;
    }
    public static final class style {
        public static final int search_Dialog = 0x690a0000;
    }
    public static final class styleable {
        public static final int[] BookView = { 0x69010000,0x69010001,0x69010002,0x69010003 };
        /**
         * Each index is the position of its attribute in BookViewAttrs, and TypedArray reads use these
         * indexes.
         */
        public static final int BookView_bottomLine = 3;
        public static final int BookView_bottomShadow = 2;
        public static final int BookView_leftShadow = 0;
        public static final int BookView_rightShadow = 1;
        public static final int[] MultiShapeView = { 0x69010004,0x69010005,0x69010006,0x69010007,0x69010008 };
        public static final int MultiShapeView_border_color = 2;
        public static final int MultiShapeView_border_width = 1;
        public static final int MultiShapeView_cover_color = 3;
        public static final int MultiShapeView_round_radius = 4;
        public static final int MultiShapeView_shape = 0;
        /**
         * Each array lists attribute IDs in ascending order. The index constants above must follow any
         * change in order.
         */
        public static final int[] BookViewAttrs;
        public static final int[] MultiShapeViewAttrs;

        static {
            int[] bookViewAttrs = new int[4];
            bookViewAttrs[0] = attr.leftShadow;
            bookViewAttrs[1] = attr.rightShadow;
            bookViewAttrs[2] = attr.bottomShadow;
            bookViewAttrs[3] = attr.bottomLine;
            BookViewAttrs = bookViewAttrs;

            // This array has five entries at positions 0 to 4, matching the MultiShapeView_ constants.
            // For example, round_radius is at 4.
            int[] multiShapeViewAttrs = new int[5];
            multiShapeViewAttrs[0] = attr.shape;
            multiShapeViewAttrs[1] = attr.border_width;
            multiShapeViewAttrs[2] = attr.border_color;
            multiShapeViewAttrs[3] = attr.cover_color;
            multiShapeViewAttrs[4] = attr.round_radius;
            MultiShapeViewAttrs = multiShapeViewAttrs;
        }
    }
}
