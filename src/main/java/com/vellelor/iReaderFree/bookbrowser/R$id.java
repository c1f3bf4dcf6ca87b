/*
 * Holds 36 int constants whose values fill 1762131968 to 1762132003 with no gaps and no repeats,
 * but the values are not assigned in declared order.
 */
package com.vellelor.iReaderFree.bookbrowser;

public final class R$id {
    /**
     * bottom_shape is listed first but has 1762132002, one of the highest values, while
     * id_book_author on a later line holds the lowest, 1762131968, so code must not infer a value
     * from listing order.
     */
    public static final int bottom_shape = 1762132002;
    /**
     * circle and rect take 1762131990 and 1762131991, and the title, search and list names fill
     * the values above them.
     */
    public static final int circle = 1762131990;
    public static final int close_btn = 1762131993;
    public static final int empty_view = 1762131998;
    /**
     * The id_ names take 1762131968 to 1762131986 in their own name order, and tv_add_to_wishes,
     * tv_rank and tv_tag_operations follow with 1762131987 to 1762131989.
     */
    public static final int id_book_author = 1762131968;
    public static final int id_book_cover = 1762131969;
    public static final int id_book_desc = 1762131970;
    public static final int id_book_title_layout = 1762131971;
    public static final int id_chapter_item_title = 1762131972;
    public static final int id_chapter_item_title_more = 1762131973;
    public static final int id_float_message_view = 1762131974;
    public static final int id_knowledge_dialog_bottom_btn = 1762131975;
    public static final int id_knowledge_dialog_close_btn = 1762131976;
    public static final int id_knowledge_dialog_divider = 1762131977;
    public static final int id_knowledge_dialog_lead_image = 1762131978;
    public static final int id_knowledge_dialog_text_1 = 1762131979;
    public static final int id_knowledge_dialog_text_2 = 1762131980;
    public static final int id_knowledge_dialog_text_3 = 1762131981;
    public static final int id_knowledge_dialog_tips_image = 1762131982;
    public static final int id_knowledge_dialog_tips_text = 1762131983;
    public static final int id_knowledge_fragment = 1762131984;
    public static final int id_knowledge_right_image = 1762131985;
    public static final int id_tv_book_name = 1762131986;
    public static final int rect = 1762131991;
    public static final int recyclerview = 1762132000;
    public static final int refreshLayout = 1762131999;
    public static final int search_close = 1762131997;
    public static final int search_edit = 1762131996;
    public static final int search_shape = 1762132003;
    public static final int title = 1762131995;
    public static final int title_back = 1762131994;
    public static final int title_bottom_line = 1762132001;
    public static final int title_layout = 1762131992;
    public static final int tv_add_to_wishes = 1762131987;
    public static final int tv_rank = 1762131988;
    public static final int tv_tag_operations = 1762131989;
}
