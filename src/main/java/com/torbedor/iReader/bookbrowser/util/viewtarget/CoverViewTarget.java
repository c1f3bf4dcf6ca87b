/*
 * Adapts an image-loading bitmap target to a CoverView. Most overrides only delegate to the
 * superclass. The two that add work reset the cover when the resource is cleared and hand a loaded
 * bitmap to the view. Both guard against a null view, so callbacks arriving with no view attached
 * are ignored.
 */
package com.torbedor.iReader.bookbrowser.util.viewtarget;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.request.transition.Transition;
import com.torbedor.iReader.bookbrowser.ui.widget.CoverView;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.cache.glide.request.target.BitmapCustomViewTarget7400;

public class CoverViewTarget extends BitmapCustomViewTarget7400<CoverView> {

	public CoverViewTarget(CoverView view) {
		super(view);
	}

	@Override
	public void setImageListener(ZyImageLoaderListener defaultListener) {
		super.setImageListener(defaultListener);
	}
	
    @Override
	public void onStart() {
    	super.onStart();
	}
    
    @Override
	public void onStop() {
    	super.onStop();
	}
    
    @Override
	public void onDestroy() {
    	super.onDestroy();
	}
	
	@Override
	protected void onResourceLoading(@Nullable Drawable placeholder) {
		super.onResourceLoading(placeholder);
	}
	
	@Override
	protected void onResourceCleared(@Nullable Drawable placeholder) {
		super.onResourceCleared(placeholder);
		// After the superclass clears the resource, the cover is reset so the view does not keep
		// showing a bitmap it no longer owns.
		if (view != null) {
			view.resetCover();
		}
	}
	
	@Override
	public void onLoadFailed(@Nullable Drawable errorDrawable, Object model) {
		super.onLoadFailed(errorDrawable, model);
	}
	
	@Override
	public void onResourceReady(@NonNull Bitmap resource, Object model, 
			@Nullable Transition<? super Bitmap> transition, boolean isCache) {
		super.onResourceReady(resource, model, transition, isCache);
		if (view != null) {
			// The second argument is the negation of isCache, so a bitmap served from cache is
			// passed false and a freshly loaded one true.
			view.setImageBitmap(resource, !isCache);
		}
	}
}
