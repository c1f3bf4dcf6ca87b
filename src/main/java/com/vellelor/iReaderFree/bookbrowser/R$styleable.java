package com.vellelor.iReaderFree.bookbrowser;

public final class R$styleable {
    /**
     * Each index is the position of its attribute in BookViewAttrs, and TypedArray reads use these
     * indexes.
     */
    public static final int BookView_bottomLine = 3;
    public static final int BookView_bottomShadow = 2;
    public static final int BookView_leftShadow = 0;
    public static final int BookView_rightShadow = 1;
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
        bookViewAttrs[0] = R$attr.leftShadow;
        bookViewAttrs[1] = R$attr.rightShadow;
        bookViewAttrs[2] = R$attr.bottomShadow;
        bookViewAttrs[3] = R$attr.bottomLine;
        BookViewAttrs = bookViewAttrs;

        // This array has five entries at positions 0 to 4, matching the MultiShapeView_ constants.
        // For example, round_radius is at 4.
        int[] multiShapeViewAttrs = new int[5];
        multiShapeViewAttrs[0] = R$attr.shape;
        multiShapeViewAttrs[1] = R$attr.border_width;
        multiShapeViewAttrs[2] = R$attr.border_color;
        multiShapeViewAttrs[3] = R$attr.cover_color;
        multiShapeViewAttrs[4] = R$attr.round_radius;
        MultiShapeViewAttrs = multiShapeViewAttrs;
    }
}
