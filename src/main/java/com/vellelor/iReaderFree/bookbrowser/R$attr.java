package com.vellelor.iReaderFree.bookbrowser;

/**
 * Holds nine int constants whose values run without gaps from 1761673216 to 1761673224. The values
 * do not follow the declared order, so a field's position in the list says nothing about its
 * value.
 */
public final class R$attr {
    public static final int border_color = 1761673222;
    public static final int border_width = 1761673221;
    public static final int bottomLine = 1761673219;
    public static final int bottomShadow = 1761673218;
    public static final int cover_color = 1761673223;
    public static final int leftShadow = 1761673216;
    public static final int rightShadow = 1761673217;
    public static final int round_radius = 1761673224;
    public static final int shape = 1761673220;
}
