/*
 * Holds 43 int constants whose values rise by one in declared order, from 1761738752 to
 * 1761738794, so every name maps to a distinct value. As in the other constant holders, the fields
 * are static final compile-time constants, and their values are copied into the code that reads
 * them.
 */
package com.vellelor.iReaderFree.bookbrowser;

public final class R$drawable {
    /**
     * The value blocks of these classes do not overlap: R$attr lies below this class, and
     * R$layout, R$anim, R$array, R$color, R$dimen, R$id and R$string lie above it in that order.
     */
    public static final int arrow_pull_down = 1761738752;
    public static final int base_shadow_bg = 1761738753;
    public static final int bg_knowledge_bottom_gradient = 1761738754;
    public static final int book_description_empty_icon = 1761738755;
    public static final int book_left_shadow = 1761738756;
    public static final int booklibrary_channel_manager_close_icon_pressed = 1761738757;
    public static final int chongchai = 1761738758;
    public static final int chongzeng = 1761738759;
    public static final int cover_default = 1761738760;
    public static final int cover_voice = 1761738761;
    public static final int cover_voice_bg = 1761738762;
    public static final int guide_long_press = 1761738763;
    public static final int ic_box = 1761738764;
    public static final int ic_box_open = 1761738765;
    /**
     * ic_light_1 to ic_light_3 take 1761738766 through 1761738768 and are adjacent because their
     * names sort together.
     */
    public static final int ic_light_1 = 1761738766;
    public static final int ic_light_2 = 1761738767;
    public static final int ic_light_3 = 1761738768;
    public static final int icon_arrow_right_jump_chapter = 1761738769;
    public static final int icon_can_listen = 1761738770;
    public static final int icon_close_small = 1761738771;
    public static final int icon_knowledge_default = 1761738772;
    public static final int icon_knowledge_dialog_close = 1761738773;
    public static final int icon_knowledge_more = 1761738774;
    public static final int icon_loading_error = 1761738775;
    public static final int icon_search = 1761738776;
    public static final int icon_tag_bg = 1761738777;
    public static final int icon_video_play = 1761738778;
    public static final int shadow_bottom = 1761738779;
    public static final int shadow_cover = 1761738780;
    public static final int shadow_gradient_btn = 1761738781;
    public static final int shadow_left = 1761738782;
    public static final int shadow_right = 1761738783;
    public static final int shadow_top = 1761738784;
    public static final int shape_knowledge_dialog_bg = 1761738785;
    public static final int shape_knowledge_lead_dialog_btn = 1761738786;
    public static final int shape_knowledge_search_bg = 1761738787;
    public static final int shape_round_box = 1761738788;
    public static final int shape_search_bg = 1761738789;
    public static final int shape_search_cursor_drawable = 1761738790;
    /**
     * titlebar_navi_back_icon sits at 1761738791, and welfare, last by name, ends the block at
     * 1761738794.
     */
    public static final int titlebar_navi_back_icon = 1761738791;
    public static final int trans_inter_bg = 1761738792;
    public static final int vip = 1761738793;
    public static final int welfare = 1761738794;
}
