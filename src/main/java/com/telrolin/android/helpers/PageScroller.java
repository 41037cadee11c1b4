package com.telrolin.android.helpers;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroller over one wide row of pages, each width pixels wide. When the finger lifts it
 * settles on the nearest whole page.
 */
public class PageScroller extends HorizontalScrollView {

	private int pages;
	private int width;

	public PageScroller(Context context, int pages, int width){
		super(context);
		this.pages = pages;
		this.width = width;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		if(ev.getAction() == MotionEvent.ACTION_UP && width > 0){
			int page = (getScrollX() + width / 2) / width;
			if(page > pages - 1)
				page = pages - 1;
			if(page < 0)
				page = 0;
			smoothScrollTo(page * width, 0);
			return true;
		}
		return handled;
	}
}
