/*
 * A RelativeLayout with no added behaviour, whose shorter constructors pass a null attribute set
 * and a zero default style to the three-argument one.
 */
package com.torbedor.iReader.bookbrowser.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class KnowledgeDialogLayout extends RelativeLayout{

	public KnowledgeDialogLayout(Context context) {
		this(context, null);
	}
	
	public KnowledgeDialogLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public KnowledgeDialogLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	

}
