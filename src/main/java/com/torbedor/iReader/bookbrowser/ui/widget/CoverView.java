/*
 * ImageView for book covers that carries a gif flag and a tag object of any type. When
 * AppUtils.isVersionAbove790() is true, it also holds an image target whose bitmaps are routed
 * back into this view. Both setImageBitmap overloads end in the two-argument form, which takes an
 * isSmooth flag.
 */
package com.torbedor.iReader.bookbrowser.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.cache.glide.load.resource.gif.GifDrawable;
import com.torbedor.iReader.cache.glide.request.target.ZyImageTargetView;

public class CoverView extends ImageView {


    public boolean          mIsGif       =  false;
    /**
     * Null unless the version check in init passes; it is exposed as Object, so callers cast it.
     */
    public Object           mZyTargetView;
    protected boolean       isPressEffect = true;

    protected Object                  mObject;

    public Object getZyTargetView(){
        return mZyTargetView;
    }

    public CoverView(Context context) {
        this(context, null);
    }

    public CoverView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoverView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if(AppUtils.isVersionAbove790()){
            mZyTargetView = new ZyImageTargetView(context) {
                @Override
                public void setImageBitmap(Bitmap bitmap, String url, boolean isRealTarget) {
                    // isRealTarget is inverted into isSmooth, so a bitmap delivered for a non-real
                    // target arrives with isSmooth true.
                    CoverView.this.setImageBitmap(bitmap, !isRealTarget);
                }
            };
        }
    }

    public void setCoverDefault(){
    }

    public void resetCover() {
    }

    public void setGif(boolean isGif) {
        mIsGif = isGif;
    }

    public void setZyTag(Object tag) {
        mObject = tag;
    }

    public Object getZyTag() {
        return mObject;
    }

    public void setImageDefault(BitmapDrawable defaultCover) {

    }

    public void setImageDefault(Bitmap defaultCover) {

    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // The platform entry point maps to isSmooth false.
        this.setImageBitmap(bitmap, false);
    }

    public void setImageBitmap(Bitmap bitmap, boolean isSmooth) {

    }

    public void setDrawable(GifDrawable gifDrawable, boolean isSmooth){

    }


}
