/*
 * Single cell of a book grid: a cover stretched to the cell width with a name of up to two lines
 * below it. Margins use shadow sizes from dimension resources so the name aligns with the visible
 * cover edges.
 */
package com.torbedor.iReader.bookbrowser.holder.holderview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.ui.widget.BookView;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * 书籍分组里的单本书item
 */
public class KnowledgeBookItemLayout extends LinearLayout {

    public BookView mBookView;
    public TextView mBookName;

    /**
     * Read once at class load through PluginRely's app context, which therefore must be available
     * before this class is first used.
     */
    private static int bookShadowRight = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_shadow_r);
    private static int bookShadowLr = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_shadow_lr);
    private static int bookShadowBottom = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_shadow_bottom);

    public KnowledgeBookItemLayout(Context context) {
        this(context, null);
    }

    public KnowledgeBookItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KnowledgeBookItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        mBookView = new BookView(context);
        // The cover fills the cell width, shadows included; its height wraps to BookView's own
        // measurement.
        addView(mBookView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mBookName = new TextView(context);
        mBookName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        mBookName.setTextColor(context.getResources().getColor(R.color.color_222222));
        mBookName.setMaxLines(2);
        mBookName.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The cover's bottom shadow already adds space, so 8dp minus that shadow leaves an 8dp gap
        // under the visible cover; a shadow taller than 8dp makes this margin negative.
        params.topMargin = AppUtils.dipToPixel(context, 8) - bookShadowBottom;    // 阴影偏移问题
        // Insetting by the left and right shadow widths makes the name start and end where the
        // visible cover does.
        params.leftMargin = bookShadowLr;   // 阴影偏移问题
        params.rightMargin = bookShadowRight;   // 阴影偏移问题
        addView(mBookName, params);

    }
}
