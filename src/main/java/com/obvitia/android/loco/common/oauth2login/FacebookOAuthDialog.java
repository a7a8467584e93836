/*
 * Shows a dialog hosting a WebView that loads the given OAuth URL under a custom title bar, sized
 * from fixed dp dimensions chosen by screen orientation. The inner WebViewClient shows a spinner
 * while each page loads and copies each page's title into the header. It also watches finished
 * URLs for the callback prefix. When that prefix appears, it parses the parameters after it into a
 * Bundle, reports the outcome to the GenericDialogListener and closes the dialog. A load error
 * closes the dialog directly.
 */
package com.obvitia.android.loco.common.oauth2login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvitia.android.loco.R;
import com.obvitia.android.loco.common.AppContext;
import com.obvitia.android.loco.common.CommonUtils;
import com.obvitia.android.loco.common.listeners.GenericDialogListener;

public class FacebookOAuthDialog extends Dialog {
	
	private static final String TAG = "FacebookOAuthDialog";

	public static final String SIGNIN_URI = AppContext.FB_APP_REDIRECT_SIGNIN;
	
	public static final String OAUTHCALLBACK_URI = AppContext.FB_APP_CALLBACK_OAUTHCALLBACK;
	public static final String CANCEL_URI = "fbconnect://cancel";
	static final String DISPLAY_STRING = "touch";

	/**
	 * Width and height in dp. onCreate scales them by screen density to get pixels.
	 */
	static final float[] DIMENSIONS_LANDSCAPE = { 460, 260 };
	static final float[] DIMENSIONS_PORTRAIT = { 280, 420 };
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);
	static final int MARGIN = 4;
	static final int PADDING = 2;
	static final int BG_COLOR = Color.LTGRAY;

	private String mUrl;
	private GenericDialogListener mListener;
	private ProgressDialog mSpinner;
	private WebView mWebView;
	private LinearLayout mContent;
	private TextView mTitle;

	public FacebookOAuthDialog(Context context, String url, GenericDialogListener listener) {
		super(context);
		mUrl = url;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSpinner = new ProgressDialog(getContext());
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage("Loading...");

		mContent = new LinearLayout(getContext());
		mContent.setOrientation(LinearLayout.VERTICAL);
		// setUpTitle calls requestWindowFeature, which only works before any content is added to
		// the window, so it must run before addContentView below. It also runs before setUpWebView
		// so the header sits above the WebView in the vertical layout.
		setUpTitle();
		setUpWebView();
		
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		float scale = getContext().getResources().getDisplayMetrics().density;
		// Portrait is chosen when width is less than height. Example: at density 2.0, portrait
		// gives 280*2+0.5=560.5, cast to 560 px wide, and 840 px high. Adding 0.5 before the int
		// cast rounds to the nearest pixel.
		float[] dimensions = display.getWidth() < display.getHeight() ? DIMENSIONS_PORTRAIT : DIMENSIONS_LANDSCAPE;
		addContentView(mContent, new FrameLayout.LayoutParams(
				(int) (dimensions[0] * scale + 0.5f), 
				(int) (dimensions[1] * scale + 0.5f)));
	}

	private void setUpTitle() {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Drawable icon = getContext().getResources().getDrawable(R.drawable.img_icon_facebooklogin_header_small);
		mTitle = new TextView(getContext());
		mTitle.setText(getContext().getString(R.string.appmain_outhlogin_facebook_title));
		mTitle.setTextColor(Color.WHITE);
		mTitle.setTypeface(Typeface.DEFAULT_BOLD);
		mTitle.setBackgroundColor(BG_COLOR);
		mTitle.setPadding(MARGIN + PADDING, MARGIN, MARGIN, MARGIN);
		mTitle.setCompoundDrawablePadding(MARGIN + PADDING);
		mTitle.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		mContent.addView(mTitle);
	}

	private void setUpWebView() {
		mWebView = new WebView(getContext());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new OAuthWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSavePassword(false);
		
		// Loading starts before the layout is attached to the window. The client set above is
		// already in place, so it receives the first page's callbacks.
		mWebView.loadUrl(mUrl);
		
		mWebView.setLayoutParams(FILL);
		mContent.addView(mWebView);
	}

	private class OAuthWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			dismiss();
		}

		/*
		 * show loading spinner 
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (AppContext.isDebugMode()) Log.d(TAG, "onPageStarted->Webview loading URL: " + url);
			super.onPageStarted(view, url, favicon);
			try {
				// Any exception from show is only logged in debug mode, so a spinner failure never
				// interrupts the page load.
				mSpinner.show();
			}catch (Exception ex) {
				if (AppContext.isDebugMode()) Log.w(TAG, "wtf exception onPageFinished! " + ex.toString());
			}
		}

		/*
		 * dismisses loading spinner 
		 * If the oauth callback url is reached, reports the result to the listener and closes the dialog
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			if (AppContext.isDebugMode()) Log.d(TAG, "onPageFinished->Webview URL: " + url);
			super.onPageFinished(view, url);
			
			String title = mWebView.getTitle();
			if (title != null && title.length() > 0) {
				mTitle.setText(title);
			}
			try {
				if (mSpinner != null && mSpinner.isShowing()) {
					mSpinner.dismiss();
				}
			}
			catch (Exception ex) {
				Log.w(TAG, "wtf exception onPageFinished! " + ex.toString());
			}
			
			// The title update and spinner dismissal happen for every page. Only URLs beginning
			// with the callback prefix end the flow.
			if (url.startsWith(OAUTHCALLBACK_URI)) {
				if (AppContext.isDebugMode()) Log.d(TAG, "url1->" + url);
				
				String furl = "";
				//callback url has (url#queryparams format) such as:
				//fbconnect://success/#access_token=xxx&param1=val1
				if (url.startsWith(OAUTHCALLBACK_URI+"/#")) {
					//keep only the part after "#"
					furl = "http://dummy_uri?"+url.substring(url.indexOf("#")+1);
				}else {
					//remove fbconnect://success (first occurrence)
					furl = "http://dummy_uri?" + url.substring(OAUTHCALLBACK_URI.length());
				}
				if (AppContext.isDebugMode()) Log.d(TAG, "url2->" + furl);
				
				Bundle values = CommonUtils.parseUrl(furl);

				String error = null;
				// "error" takes precedence. "error_type" is read only when "error" is absent.
				if (values.containsKey("error")) {
					error = values.getString("error");
				}
				if (error == null && values.containsKey("error_type")) {
					error = values.getString("error_type");
				}

				// With no error key, the whole parsed Bundle goes to onComplete. The two
				// access-denied values map to onCancel.
				if (error == null) {
					mListener.onComplete(values);
				} else if (error.equals("access_denied")
						|| error.equals("OAuthAccessDeniedException")) {
					mListener.onCancel();
				} 
				// The dialog is dismissed for every callback URL, after the listener has been
				// called.
				FacebookOAuthDialog.this.dismiss();
			}
		}
	}
}
