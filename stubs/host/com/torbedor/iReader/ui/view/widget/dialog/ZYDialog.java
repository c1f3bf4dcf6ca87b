// Stand-in for the host app's dialog: a Dialog without a title that shows a given root view, set
// up through the builder that newDialog returns.
package com.torbedor.iReader.ui.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class ZYDialog extends Dialog {

    ZYDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static Builder newDialog(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private final Context mContext;
        private int mTheme;
        private int mWindowFormat = Integer.MIN_VALUE;
        private int mGravity = Gravity.CENTER;
        private boolean mTransparent;
        private boolean mCancelable = true;
        private boolean mCanceledOnTouchOutside = true;
        private View mRootView;

        Builder(Context context) {
            mContext = context;
        }

        /** The dialog's style resource; 0 (the default) uses the context's dialog theme. */
        public Builder setTheme(int themeResId) {
            mTheme = themeResId;
            return this;
        }

        /** The window's PixelFormat, e.g. PixelFormat.TRANSLUCENT (-3). */
        public Builder setWindowFormat(int format) {
            mWindowFormat = format;
            return this;
        }

        /** Where the window sits on screen (a Gravity value); CENTER by default. */
        public Builder setGravity(int gravity) {
            mGravity = gravity;
            return this;
        }

        /** true: the window's own background is transparent, so only the root view is drawn. */
        public Builder setTransparent(boolean transparent) {
            mTransparent = transparent;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            mCanceledOnTouchOutside = cancel;
            return this;
        }

        /** The view the dialog shows. */
        public Builder setRootView(View rootView) {
            mRootView = rootView;
            return this;
        }

        public ZYDialog create() {
            ZYDialog dialog = new ZYDialog(mContext, mTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (mRootView != null) {
                if (mRootView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mRootView.getParent()).removeView(mRootView);
                }
                dialog.setContentView(mRootView);
            }
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            Window window = dialog.getWindow();
            if (window != null) {
                if (mWindowFormat != Integer.MIN_VALUE) {
                    window.setFormat(mWindowFormat);
                }
                window.setGravity(mGravity);
                WindowManager.LayoutParams lp = window.getAttributes();
                boolean horizontalEdge = (mGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM
                        || (mGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP;
                // A dialog at the top or bottom edge spans the screen's width.
                lp.width = horizontalEdge ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                if (mTransparent) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            }
            return dialog;
        }
    }
}
