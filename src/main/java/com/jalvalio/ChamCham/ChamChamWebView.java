/*
 * Provides a WebView driven from native code, each one wrapped in an AbsoluteLayout clipping view
 * that is added to the activity. createInstance builds the view through the activity's
 * callOnUiThread and returns it. Every jni_ setter posts its work to the UI thread, so the effects
 * apply in call order but after the call returns. Page navigations are handed to native with the
 * view's id, and native decides whether the WebView loads them. webViewIsVisible keeps the
 * visibility last set by jni_setVisible so jni_forceRedraw can reapply it.
 */
package com.jalvalio.ChamCham;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import java.util.concurrent.Callable;

public class ChamChamWebView extends WebView {
    
    static final String TAG = "ChamChamWebView";

    /**
     * Parent of this web view. jni_setRect positions the web view inside it, and
     * jni_setClippingRect positions the clipping view itself.
     */
    private ViewGroup clippingView = null;
    private boolean webViewIsVisible = false; //Initially don't show
	/**
	 * Stays 0 until jni_setId runs and is sent with every intercepted URL.
	 */
	private int id;

    private ChamChamWebView(Context context) {
        super(context);

        //Nearly transparent background
        setBackgroundColor(Color.argb(1, 255, 255, 255));
        
        // JavaScript is needed because jni_executeJs and jni_setBaseUrl work by loading
        // javascript: URLs.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setSupportZoom(false);
        getSettings().setUseWideViewPort(true);
        getSettings().setMinimumFontSize(1);
        getSettings().setMinimumLogicalFontSize(1);
        
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        
        final ChamChamWebView webView = this;

        //Create the clipping view which provides Scrolling ability
        clippingView = new AbsoluteLayout(context);

        // The web view is the clipping view's only child, and the clipping view is what
        // createInstance adds to the activity.
        clippingView.addView(this);
        
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        setOverScrollMode(WebView.OVER_SCROLL_NEVER);         //No over-scroll
        setVerticalScrollBarEnabled(false);                   //No need for scroll indicators
        setHorizontalScrollBarEnabled(false);
        setVisibility(View.INVISIBLE);                        //Hidden until jni_setVisible
        
        setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Under the WebViewClient contract, a true return stops this view loading the URL,
                // so native's answer decides.
                return nativeInterceptUrl(url, id);
            }
			@Override
			public void onPageFinished(WebView view, String url)
			{
			    ChamLog.i(TAG, "WebViewClient::onPageFinished - url: " + url);
				super.onPageFinished(view, url);

	            webView.scrollTo(1, 0);  //Nudge the scroll position to get scrolling working
	            webView.scrollTo(0, 0);  //Restore the x coord
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				ChamLog.i(TAG, "WebViewClient::onReceivedError - errorCode: " + errorCode + " description: " + description + " failingUrl: " + failingUrl);
			}
			@Override
			public void onLoadResource(WebView view, String url)
			{
				ChamLog.i(TAG, "WebViewClient::onLoadResource - url: " + url);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				ChamLog.i(TAG, "WebViewClient::onPageStarted - url: " + url);
			}
        });
    }
    
    public static ChamChamWebView createInstance() {
    	
    	// The view must be constructed on the UI thread, and the created instance is returned to
    	// the caller's thread.
    	final ChamChamWebView result = ChamChamActivity.getInstance().callOnUiThread(
    		    new Callable<ChamChamWebView>() {
    		      @Override
    		      public ChamChamWebView call() {
    		    	  return new ChamChamWebView(ChamChamActivity.getInstance());
    		      }
	    });
    	
    	// When called off the UI thread, the add is only queued and may not have run when the view
    	// is returned. jni_ calls queued later run after it.
    	ChamChamActivity.getInstance().runOnUiThread(new Runnable()
	    {
	      public void run()
	      {
	          ChamChamActivity.getInstance().addView(result.getClippingView());
	      }
	    });
    	
    	return result;
    }

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
	    if (event.getAction() == MotionEvent.ACTION_DOWN)
	    {
	        //Workaround for scrolling that stops working in some cases:
	        //scrolling the page down by y+1 and back makes the problem go away.

	        int temp_ScrollY = getScrollY();
	        scrollTo(getScrollX(), getScrollY()+1);
	        scrollTo(getScrollX(), temp_ScrollY);
	    }
	    // The nudge does not consume the touch, and normal handling continues.
	    return super.onTouchEvent(event);
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public ViewGroup getClippingView()
    {
        return clippingView;
    }

	public void jni_setId(int id)
	{
	    //Assign unique ID for this webView to distinguish different webView's which always have the same url
	    this.id = id;
	}
	
    public void jni_setHtml(final String html)
	{
    	ChamChamActivity.getInstance().runOnUiThread(new Runnable()
	    {
	      public void run()
	      {
	    	  loadUrl("file:///android_asset" + html);
	      }
	    });
	}

	public void jni_setVisible(final boolean visible)
	{
		final ChamChamWebView webView = this;
		
		ChamChamActivity.getInstance().runOnUiThread(new Runnable()
	    {
	      public void run()
	      {
	          // Written only on the UI thread and read by jni_forceRedraw to restore the same
	          // state.
	          webViewIsVisible = visible;
	          
	          webView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	          webView.invalidate();
	          // This reports a scroll change with identical old and new positions, running the
	          // scroll-change handling without moving the page.
	          webView.onScrollChanged(webView.getScrollX(), webView.getScrollY(), webView.getScrollX(), webView.getScrollY());
	      }
	    });
	}

	public void jni_executeJs(final String js)
	{
		ChamChamActivity.getInstance().runOnUiThread(new Runnable()
	    {
	      public void run()
	      {
	    	  // The script runs in the current page, and no result comes back to the caller.
	    	  loadUrl("javascript:" + js);
	      }
	    });
	}

	public void jni_setBaseUrl(final String url)
	{
		ChamChamActivity.getInstance().runOnUiThread(new Runnable()
	    {
	      public void run()
	      {
	    	  // The url is placed between single quotes as a JavaScript string. For example,
	    	  // "assets/" produces window.base_url = 'assets/'.
	    	  loadUrl("javascript:window.base_url = '" + url + "'");
	      }
	    });
	}

	public void jni_setRect(final int x, final int y, final int width, final int height)
	{
		final ChamChamWebView webView = this;
		
		ChamChamActivity.getInstance().runOnUiThread(new Runnable()
	    {
	      public void run()
	      {
	            // AbsoluteLayout.LayoutParams takes width, height, x, y in that order, placing the
	            // web view in pixels within the clipping view.
	            webView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
	            webView.requestLayout();
	      }
	    });
	}

	public void jni_setClippingRect(final int x, final int y, final int width, final int height)
	{
		final ViewGroup view = getClippingView();

		ChamChamActivity.getInstance().runOnUiThread(new Runnable()
	    {
	      public void run()
	      {
	            // This replaces the clipping view's own layout params in whatever parent the
	            // activity added it to.
	            view.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
	            view.requestLayout();
	      }
	    });
	}

	public void jni_forceRedraw()
	{
		final ChamChamWebView webView = this;
		
		ChamChamActivity.getInstance().runOnUiThread(new Runnable()
	    {
	      public void run()
	      {
	            //Redraw both views to work around scrolling problems
	          
	            webView.setVisibility(webViewIsVisible ? View.VISIBLE : View.INVISIBLE);
	            // Both the clipping view and the web view are invalidated and relaid out.
	            getClippingView().invalidate();
	            webView.invalidate();
	            
	            getClippingView().requestLayout();
	            webView.requestLayout();
	      }
	    });
	    
	}

	/**
	 * Called on the UI thread from shouldOverrideUrlLoading. A true return means native has taken
	 * the URL.
	 */
	public static native boolean nativeInterceptUrl(String url, int id);
    
}
