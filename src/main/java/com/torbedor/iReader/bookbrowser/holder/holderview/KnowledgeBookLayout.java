/*
 * Builds a list row for one book: a fixed-size cover on the left and, to its right, a title row
 * with a tag, a description of up to three lines, and an author line pinned to the cover's bottom.
 * Almost every margin and padding adds or subtracts a cover shadow size so the visible cover and
 * the text line up on the dp spacing. Callers fill the public views; this layout only positions
 * and styles them.
 */
package com.torbedor.iReader.bookbrowser.holder.holderview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.ui.widget.BookView;
import com.torbedor.iReader.bookbrowser.ui.widget.CustomLayout;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.bookbrowser.util.DrawableUtils;
import com.torbedor.iReader.plugin.PluginRely;

public class KnowledgeBookLayout extends RelativeLayout {
    public BookView              mBookView;
    public CustomLayout          mBookTitleLayout;
    public TextView              mBookTitle;
    public TextView              mBookTitleTag;
    public TextView              mBookDesc;
    public TextView              mBookAuthor;
    /**
     * Stored only so init can compute them; nothing else reads these five fields.
     */
    private int paddingLeft;
    private int paddingTop;
    private int     paddingRight;
    private int basePadding;
    private int gap;

    /**
     * All four shadow sizes are read once at class load through PluginRely's app context, so that
     * context must be ready before this class is first used.
     */
    private static int bookShadowRight = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_shadow_r);
    private static int bookShadowLr = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_shadow_lr);

    public static  int sBookShadowTop = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_shadow_top);
    public static  int sBookShadowBottom = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_book_shadow_bottom);



    public KnowledgeBookLayout(Context context) {
        this(context, null);
    }

    public KnowledgeBookLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KnowledgeBookLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        basePadding = AppUtils.dipToPixel(context, 16);
        gap = AppUtils.dipToPixel(context, 12);

        // 阴影偏移问题
        paddingLeft =  basePadding-bookShadowLr;
        // Right padding is the plain 16dp since text, not a cover, meets the right edge.
        paddingRight = basePadding;
        // The cover's visible top falls at paddingTop plus the top shadow, that is 20dp minus the
        // bottom shadow below the row top; bottom padding is 0.
        paddingTop = AppUtils.dipToPixel(context, 20)-sBookShadowTop-sBookShadowBottom;
        // 阴影偏移问题 end

        setPadding(paddingLeft, paddingTop,
                paddingRight, 0);
        setBackgroundDrawable(AppUtils.getItemBackground());

        mBookView = new BookView(context);
        mBookView.setId(R.id.id_book_cover);
        // The cover box is 81.67dp by 110dp of visible cover plus the shadow on every side.
        int bookWidth = AppUtils.dipToPixel(context, 81.67f)+bookShadowLr+bookShadowRight;
        int bookHeight = AppUtils.dipToPixel(context, 110)+sBookShadowTop+sBookShadowBottom;
        LayoutParams params = new LayoutParams(bookWidth, bookHeight);
        addView(mBookView, params);

        mBookTitleLayout = new CustomLayout(context);
        // Ids let the RIGHT_OF and BELOW rules of later views refer to these children, so they
        // must be set before those rules call getId().
        mBookTitleLayout.setId(R.id.id_book_title_layout);
        params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.RIGHT_OF, mBookView.getId());
        // The cover's right shadow already sits in the gap, so the visible space between cover and
        // title is 12dp.
        params.leftMargin = gap-bookShadowRight;  // 阴影偏移问题
        // Starting the title at the top shadow aligns it with the visible top of the cover.
        params.topMargin = sBookShadowTop;
        addView(mBookTitleLayout, params);

        mBookTitle = new TextView(context);
        mBookTitle.setId(R.id.id_tv_book_name);
        mBookTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        mBookTitle.setTextColor(context.getResources().getColor(R.color.color_222222));
        mBookTitle.setMaxLines(1);
        mBookTitle.setGravity(Gravity.CENTER_VERTICAL);
        mBookTitle.setEllipsize(TextUtils.TruncateAt.END);
        mBookTitleLayout.addView(mBookTitle, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mBookTitleTag = new TextView(context);
        mBookTitleTag.setId(R.id.tv_tag_operations);
        mBookTitleTag.setTextColor(context.getResources().getColor(R.color.white));
        // Size in dip rather than sp keeps the tag text from following the user's font-size
        // setting.
        mBookTitleTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
        int tagColor = getResources().getColor(R.color.color_A6E8554D);
        mBookTitleTag.setBackgroundDrawable(DrawableUtils.getShapeRoundBg(0, tagColor, context.getResources().getDimensionPixelSize(R.dimen.round_corner_radius_2), tagColor));
        mBookTitleTag.setPadding(AppUtils.dipToPixel(context, 3), AppUtils.dipToPixel(context, 1), AppUtils.dipToPixel(context, 3), AppUtils.dipToPixel(context, 1));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = AppUtils.dipToPixel(context, 8);
        mBookTitleLayout.addView(mBookTitleTag, lp);


        mBookDesc = new TextView(context);
        mBookDesc.setId(R.id.id_book_desc);
        mBookDesc.setTextColor(context.getResources().getColor(R.color.color_A6222222));
        mBookDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        mBookDesc.setMaxLines(3);
        mBookDesc.setLineSpacing(0f, 1.2f);
        mBookDesc.setEllipsize(TextUtils.TruncateAt.END);
        params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = AppUtils.dipToPixel(context, 6);
        params.leftMargin = gap-bookShadowRight; // 阴影偏移问题
        params.addRule(RelativeLayout.RIGHT_OF, mBookView.getId());
        // Placed below the title row and right of the cover, with the same 12dp visible gap and
        // 6dp under the title.
        params.addRule(RelativeLayout.BELOW, mBookTitleLayout.getId());
        addView(mBookDesc, params);

        mBookAuthor = new TextView(context);
        mBookAuthor.setId(R.id.id_book_author);
        mBookAuthor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        mBookAuthor.setTextColor(context.getResources().getColor(R.color.color_59222222));
        mBookAuthor.setMaxLines(1);
        mBookAuthor.setEllipsize(TextUtils.TruncateAt.END);
        params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Aligning to the cover's bottom and lifting by the bottom shadow puts the author line on
        // the visible bottom edge of the cover.
        params.addRule(RelativeLayout.ALIGN_BOTTOM, mBookView.getId());
        params.bottomMargin = sBookShadowBottom; // 阴影偏移问题
        params.addRule(RelativeLayout.RIGHT_OF, mBookView.getId());
        params.leftMargin = gap-bookShadowRight; // 阴影偏移问题
        addView(mBookAuthor, params);
    }
}
