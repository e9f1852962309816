/*
 * A WebView that, on a double tap, shows or hides the menu and toggles full screen in one of
 * several activities, chosen by the static activity_flag. Each touch event goes to a
 * GestureDetector and then to the normal WebView handling. The activities' menus, title bars and
 * full-screen methods are reached as static members, so the flag must match the activity currently
 * showing this view.
 */
package com.sellalio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public class CustomWebView extends WebView {
	private GestureDetector gd = new GestureDetector(new OnDoubleClick());
	/**
	 * Shared by all instances: 0 ContentGalleryActivity, 3 WebBrowserActivity, 4
	 * WebWeiZhangActivity, 5 WebGongJiaoActivity, 6 NikkanContentActivity, 7
	 * TehuiContentGalleryActivity. Any other value makes a double tap change nothing.
	 */
	public static int activity_flag = 0;
	public CustomWebView(Context context) { 
		super(context);
	}
	
	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The detector only observes; its return value is ignored, so every event still reaches
		// the WebView.
		gd.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
	
	class OnDoubleClick extends GestureDetector.SimpleOnGestureListener
	{
		@Override
	    public boolean onDoubleTap(MotionEvent e) {
			// Cases 0, 6 and 7 toggle on the menu's own visibility. Cases 3 to 5 test the title
			// bar but change layout_menu, and do nothing while hiddenmenu is true.
			switch(activity_flag){
				case 0:	//ContentGalleryActivity
					if(ContentGalleryActivity.menu.getVisibility() == View.GONE){
						ContentGalleryActivity.menu.setVisibility(View.VISIBLE);
						ContentGalleryActivity.cancelFullScreen();
					}else{
						ContentGalleryActivity.menu.setVisibility(View.GONE);
						ContentGalleryActivity.setFullScreen();
					}
					break;
				case 3:
					if(WebBrowserActivity.titleBar.getVisibility() == View.GONE && WebBrowserActivity.hiddenmenu == false){
						WebBrowserActivity.layout_menu.setVisibility(View.VISIBLE);
						WebBrowserActivity.cancelFullScreen();
					}else if(WebBrowserActivity.hiddenmenu == false){
						WebBrowserActivity.layout_menu.setVisibility(View.GONE);
						WebBrowserActivity.setFullScreen();
					}
					break;
				case 4:
					if(WebWeiZhangActivity.titleBar.getVisibility() == View.GONE && WebWeiZhangActivity.hiddenmenu == false){
						WebWeiZhangActivity.layout_menu.setVisibility(View.VISIBLE);
						WebWeiZhangActivity.cancelFullScreen();
					}else if(WebWeiZhangActivity.hiddenmenu == false){
						WebWeiZhangActivity.layout_menu.setVisibility(View.GONE);
						WebWeiZhangActivity.setFullScreen();
					}
					break;
				case 5:
					if(WebGongJiaoActivity.titleBar.getVisibility() == View.GONE && WebGongJiaoActivity.hiddenmenu == false){
						WebGongJiaoActivity.layout_menu.setVisibility(View.VISIBLE);
						WebGongJiaoActivity.cancelFullScreen();
					}else if(WebGongJiaoActivity.hiddenmenu == false){
						WebGongJiaoActivity.layout_menu.setVisibility(View.GONE);
						WebGongJiaoActivity.setFullScreen();
					}
					break;
				case 6:
					if(NikkanContentActivity.menu.getVisibility() == View.GONE ){
						NikkanContentActivity.menu.setVisibility(View.VISIBLE);
						NikkanContentActivity.cancelFullScreen();
					}else{
						NikkanContentActivity.menu.setVisibility(View.GONE);
						NikkanContentActivity.setFullScreen();
					}
					break;
				case 7:
					if(TehuiContentGalleryActivity.menu.getVisibility() == View.GONE){
						TehuiContentGalleryActivity.menu.setVisibility(View.VISIBLE);
						TehuiContentGalleryActivity.cancelFullScreen();
					}else{
						TehuiContentGalleryActivity.menu.setVisibility(View.GONE);
						TehuiContentGalleryActivity.setFullScreen();
					}
					break;
			}
			// Consumes every double tap, including those under an unmatched flag.
			return true;
		}
	}
}
