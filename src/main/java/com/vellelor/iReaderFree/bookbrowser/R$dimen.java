/*
 * Holds 59 int constants whose values climb by one in declared order, from 1762066432 to
 * 1762066490. The names are sorted as text, not by the number they contain, so the values follow
 * that text order.
 */
package com.vellelor.iReaderFree.bookbrowser;

public final class R$dimen {
    /**
     * Example of the text ordering: dp_1 is 1762066432 and dp_10 is 1762066433, while dp_2 is only
     * 1762066442, so comparing these values says nothing about the numbers in the names.
     */
    public static final int dp_1 = 1762066432;
    public static final int dp_10 = 1762066433;
    public static final int dp_11 = 1762066434;
    public static final int dp_12 = 1762066435;
    public static final int dp_128 = 1762066436;
    public static final int dp_14 = 1762066437;
    public static final int dp_15 = 1762066438;
    public static final int dp_16 = 1762066439;
    public static final int dp_18 = 1762066440;
    public static final int dp_19 = 1762066441;
    public static final int dp_2 = 1762066442;
    public static final int dp_20 = 1762066443;
    public static final int dp_24 = 1762066444;
    public static final int dp_26 = 1762066445;
    public static final int dp_3 = 1762066446;
    public static final int dp_30 = 1762066447;
    public static final int dp_32 = 1762066448;
    public static final int dp_34 = 1762066449;
    public static final int dp_35 = 1762066450;
    public static final int dp_4 = 1762066451;
    public static final int dp_40 = 1762066452;
    public static final int dp_45 = 1762066453;
    public static final int dp_46 = 1762066454;
    public static final int dp_5 = 1762066455;
    public static final int dp_50 = 1762066456;
    public static final int dp_6 = 1762066457;
    public static final int dp_7 = 1762066458;
    public static final int dp_8 = 1762066459;
    public static final int dp_9 = 1762066460;
    /**
     * The item_book entries start right after dp_9, at 1762066461, and run to item_book_shadow_top
     * at 1762066476, again in name order.
     */
    public static final int item_book_center_x = 1762066461;
    public static final int item_book_center_y = 1762066462;
    public static final int item_book_horizontal_height = 1762066463;
    public static final int item_book_horizontal_iv_rank_height = 1762066464;
    public static final int item_book_horizontal_iv_rank_right_margin = 1762066465;
    public static final int item_book_horizontal_iv_rank_width = 1762066466;
    public static final int item_book_horizontal_padding_top_bottom = 1762066467;
    public static final int item_book_horizontal_tv_name_size = 1762066468;
    public static final int item_book_horizontal_tv_price_size = 1762066469;
    public static final int item_book_horizontal_tv_tag_size = 1762066470;
    public static final int item_book_horizontal_width = 1762066471;
    public static final int item_book_horizontal_without_shadow = 1762066472;
    public static final int item_book_shadow_bottom = 1762066473;
    public static final int item_book_shadow_lr = 1762066474;
    public static final int item_book_shadow_r = 1762066475;
    public static final int item_book_shadow_top = 1762066476;
    /**
     * px_1 to px_3 take 1762066477 through 1762066479, and the round_corner_radius entries
     * continue from 1762066480 to 1762066486.
     */
    public static final int px_1 = 1762066477;
    public static final int px_2 = 1762066478;
    public static final int px_3 = 1762066479;
    public static final int round_corner_radius_1 = 1762066480;
    public static final int round_corner_radius_2 = 1762066481;
    public static final int round_corner_radius_3 = 1762066482;
    public static final int round_corner_radius_4 = 1762066483;
    public static final int round_corner_radius_5 = 1762066484;
    public static final int round_corner_radius_6 = 1762066485;
    public static final int round_corner_radius_7 = 1762066486;
    /**
     * The sp entries close the block with 1762066487 through 1762066490, so no two constants in
     * this class share a value.
     */
    public static final int sp_13 = 1762066487;
    public static final int sp_14 = 1762066488;
    public static final int sp_16 = 1762066489;
    public static final int sp_18 = 1762066490;
}
