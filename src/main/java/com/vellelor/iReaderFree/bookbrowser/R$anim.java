/*
 * Holds four int constants with consecutive values, 1761869824 through 1761869827, one distinct
 * value per name.
 */
package com.vellelor.iReaderFree.bookbrowser;

public final class R$anim {
    public static final int anim_enter_center = 1761869824;
    public static final int anim_exit_left_top = 1761869825;
    public static final int push_left_out = 1761869826;
    public static final int push_right_out = 1761869827;
}
