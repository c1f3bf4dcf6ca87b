/*
 * Holds 18 int constants whose values climb by one in declared order, from 1762197504 to
 * 1762197521.
 */
package com.vellelor.iReaderFree.bookbrowser;

public final class R$string {
    public static final int dialog_i_know = 1762197504;
    public static final int knowledge_from_chapter = 1762197505;
    /**
     * This field shares its name with R$array.knowledge_goto_read but not its value, 1762197506
     * against 1761935360, so callers must name the class explicitly.
     */
    public static final int knowledge_goto_read = 1762197506;
    public static final int knowledge_lead_text1 = 1762197507;
    public static final int knowledge_lead_text2 = 1762197508;
    public static final int knowledge_lead_text3 = 1762197509;
    public static final int knowledge_logo = 1762197510;
    public static final int knowledge_more_info = 1762197511;
    public static final int knowledge_switch_close = 1762197512;
    public static final int knowledge_switch_open = 1762197513;
    /**
     * konwledge_read_no, as spelled, sorts after the knowledge_ names, which places it at
     * 1762197514.
     */
    public static final int konwledge_read_no = 1762197514;
    public static final int net_error = 1762197515;
    public static final int none_data = 1762197516;
    public static final int none_data_1 = 1762197517;
    public static final int not_more = 1762197518;
    public static final int read_more_menu_cancel = 1762197519;
    public static final int reload = 1762197520;
    public static final int tip_net_error = 1762197521;
}
