package com.vellelor.iReaderFree.bookbrowser;

/**
 * Holds 33 int constants whose values rise by one in declared order, from 1762000896 to
 * 1762000928. Each field is static final and set by a constant expression, so Java copies its
 * value into any class compiled against it. A changed number here reaches callers only after they
 * are recompiled.
 */
public final class R$color {
    public static final int black = 1762000896;
    public static final int color_00fefefe = 1762000897;
    public static final int color_0D222222 = 1762000898;
    public static final int color_222222 = 1762000899;
    public static final int color_26222222 = 1762000900;
    public static final int color_59222222 = 1762000901;
    public static final int color_A6101010 = 1762000902;
    public static final int color_A6222222 = 1762000903;
    public static final int color_A6E8554D = 1762000904;
    public static final int color_FFE8554D = 1762000905;
    public static final int color_book_bottom_line = 1762000906;
    public static final int color_book_bottom_shadow = 1762000907;
    public static final int color_book_tag = 1762000908;
    public static final int color_book_tag_content = 1762000909;
    public static final int color_book_tag_price = 1762000910;
    public static final int color_fcfcfc = 1762000911;
    public static final int color_fff5f5f5 = 1762000912;
    public static final int color_magazine_bg_one = 1762000913;
    public static final int color_magazine_bg_two = 1762000914;
    public static final int item_book_cover_gradient_end_color = 1762000915;
    public static final int item_book_cover_gradient_start_color = 1762000916;
    public static final int item_book_pressed_color = 1762000917;
    public static final int item_book_tv_tag_operation_color = 1762000918;
    public static final int item_h1_text_color = 1762000919;
    public static final int item_h2_text_color = 1762000920;
    public static final int item_h3_back_color = 1762000921;
    public static final int item_h3_text_color = 1762000922;
    public static final int item_h4_text_color = 1762000923;
    public static final int item_h5_text_color = 1762000924;
    public static final int item_pressed_color = 1762000925;
    public static final int item_shader_color = 1762000926;
    /**
     * transparent and white come last by name order, so they take the two highest values,
     * 1762000927 and 1762000928.
     */
    public static final int transparent = 1762000927;
    public static final int white = 1762000928;
}
