/*
 * Connects MRAID ad creatives running in a WebView to the Android host. It pushes javascript:
 * command strings into the page to set the mraid object's state, sizes and events, and it acts on
 * the mraid URIs the page emits, which are routed through handleCommands. Expand and resize move
 * the banner's WebView into a Dialog that carries a close button, and closeBanner, reached from
 * close() or from the dialog's dismiss listener, puts it back and reports the default state. The
 * fields state, currentWebview, currentBanner, currentDialog and closeButton are shared across
 * these calls, so setupMRAID or an expand/resize has to set them before closeBanner or the
 * close-button logic relies on them. Orientation is locked while expanded or resized and is
 * restored from the value saved at the first lock.
 */
package com.tapfortap.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MRAIDController {
	/**
	 * WebView that the last setup, expand, resize or close-button call worked on; every
	 * javascript: command after that goes to it.
	 */
	private WebView currentWebview = null;
	/**
	 * Banner whose WebView was moved into the dialog; closeBanner re-adds the banner's current
	 * BannerAd and the WebView to it.
	 */
	private Banner currentBanner = null;
	/**
	 * Dialog that hosts the WebView while it is expanded or resized; closeBanner dismisses it.
	 */
	private Dialog currentDialog = null;
	/**
	 * Button made by positionCloseButton; each call replaces it, and closeBanner detaches it from
	 * the WebView.
	 */
	private ImageView closeButton = null;

	private FrameLayout container = null;
	private Activity activity = null;
	/**
	 * True once the creative asks for its own close control; positionCloseButton then creates
	 * nothing, and close() resets it to false.
	 */
	private boolean useCustomClose = false;
	/**
	 * MRAID state mirrored into the page: "loading" until setupMRAID sets "default", then
	 * "expanded" or "resized"; closeBanner only acts when this is not "default".
	 */
	public String state = "loading";
	/**
	 * Compared with "interstitial" in close() and with "inline" in handleCommands; expand and
	 * resize take effect only for "inline".
	 */
	public String placementType = "";
	/**
	 * Set when an expand carries a URL to load; cleared by close().
	 */
	public boolean twoStageExpanded = false;
	/**
	 * Requested orientation saved at the first lock, so that unlockOrientation can return to the
	 * pre-lock value.
	 */
	private int previousOrientation;
	/**
	 * Guards previousOrientation, so a second lock before an unlock does not overwrite the saved
	 * value with the locked one.
	 */
	private boolean orientationLocked = false;
	/**
	 * Black overlay with a spinner, shown while the video activity starts; ClearCallReceiver
	 * removes it.
	 */
	private LinearLayout videoBackground;
	/**
	 * Registered in playVideo; it unregisters itself after its broadcast arrives.
	 */
	private ClearCallReceiver clearCallReceiver = new ClearCallReceiver();

	/**
	 * placementType must not be null, because close() and handleCommands call equals on it.
	 */
	public MRAIDController(Activity activity, String placementType) {
		this.activity = activity;
		this.placementType = placementType;
	}

	/**
	 * Clears the custom-close and two-stage flags and restores orientation before closing.
	 * Interstitials close through the activity's back handling; every other placement goes through
	 * closeBanner.
	 */
	public void close() {
		useCustomClose = false;

		twoStageExpanded = false;
		unlockOrientation();
		if(placementType.equals("interstitial")) {
			this.activity.onBackPressed();
		} else {
			closeBanner();
		}
	}

	/**
	 * Undoes expandBanner or resizeBanner. The dialog's dismiss listener also calls this method,
	 * so the state check below is what stops a second restore once state is back to "default".
	 */
	public void closeBanner() {
		TapForTapLog.d("MRAIDController", "closing from expanded/resized banner");

		// Check that we're not default, i.e. still in the banner/interstital
		if (!state.equals("default")) {
			// Dismissing here also fires the dismiss listener set in expand/resize, which calls
			// back into this method.
			currentDialog.dismiss();

			// get the current banner view so we can add it back.
			BannerAd bannerAd = (BannerAd) currentBanner.getCurrentView();

			// The banner is emptied first, then the ad is re-added and the WebView after it, so
			// the WebView is stacked on top of the ad.
			currentBanner.removeAllViews();

			// Density turns pixel sizes into the density-independent units the page works in. For
			// example, a 640 px wide banner at density 2.0 is reported as 320.
			DisplayMetrics displaymetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

			// Detach the container if it is still attached
			if (container != null && container.getParent() != null) {
				((ViewGroup) container.getParent()).removeView(container);
			}

			// Move the webview
			((ViewGroup) currentWebview.getParent()).removeView(currentWebview);
			currentWebview.removeView(closeButton);

			// Put the webview back to the original layout params
			ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			// MATCH_PARENT makes the WebView fill the banner again, in place of the pixel size it
			// was given in the dialog.
			currentWebview.setLayoutParams(params);
			currentBanner.addView(bannerAd);
			currentBanner.addView(currentWebview);

			// Set before the command is built, so that _setState receives "default".
			state = "default";

			// Set state to default, send size change Event
			String command = "javascript:";
			command += "mraid._setState('" + state + "');";
			command += "mraid._currentX = "+ currentBanner.getX() / displaymetrics.density + ";";
			command += "mraid._currentY = "+ currentBanner.getY() / displaymetrics.density + ";";
			command += "mraid._currentWidth = "+ currentBanner.getWidth() / displaymetrics.density + ";";
			command += "mraid._currentHeight = "+ currentBanner.getHeight() / displaymetrics.density + ";";
			command += "mraid._sendSizeChangeEvent("+ currentBanner.getWidth() / displaymetrics.density + "," + currentBanner.getHeight() / displaymetrics.density + ");";
			// All updates go in one javascript: URL: state, then position and size, then the
			// size-change event.
			currentWebview.loadUrl(command);

			// Called only after the WebView is back in the banner.
			currentBanner.showNewAd();
		}
	}

	/**
	 * ACTION_VIEW on the parsed URI. It is used for links and for mailto:, tel: and sms: URIs. If
	 * no activity can handle the URI, startActivity throws, and handleCommands reports the command
	 * as not handled.
	 */
	public void open(String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(uri));
		activity.startActivity(intent);
	}

	/**
	 * A forceOrientation other than "none" wins. Failing that, allowOrientationChange set to false
	 * locks to the current rotation, and otherwise nothing changes. For example,
	 * {"forceOrientation":"none","allowOrientationChange":false} falls through to the
	 * current-rotation lock.
	 */
	public void setOrientationProperties(JSONObject properties) {
		// Parse out the properties
		try {
			if(properties.has("forceOrientation") && !properties.getString("forceOrientation").equals("none")) {
				lockOrientation(properties.getString("forceOrientation"));
			} else if(properties.has("allowOrientationChange") && !properties.getBoolean("allowOrientationChange")) {
				// lock to the current orientation
				lockOrientation();
			}
		} catch (JSONException e) {
			// Reported to the page under the 'expand' action, even though the call arrives through
			// setOrientationProperties.
			e.printStackTrace();
			// Fire an error - invalid params
			this.currentWebview.loadUrl("javascript:mraid._sendErrorEvent('expand', 'Invalid orientationProperties parameters');");
		}
	}

	/**
	 * Moves the banner's WebView into a full-screen dialog sized to the display. It reports
	 * position 0,0 and the screen size in density units, marks the state "expanded", adds a
	 * top-right close button and locks orientation.
	 */
	public void expandBanner(Banner banner, WebView webview) {
		TapForTapLog.d("MRAIDController", "expanding banner");

		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		// Pixel size of the display; the dialog content uses it as is, and the page receives it
		// divided by density.
		Point displaySize = Utils.getDisplaySize(activity.getWindowManager().getDefaultDisplay());
		float screenWidth = displaySize.x;
		float screenHeight = displaySize.y;

		currentBanner = banner;
		currentWebview = webview;
		
		// The WebView must be detached from wherever it sits before the dialog can take it.
		if(currentWebview != null && currentWebview.getParent() != null) {
			((ViewGroup) currentWebview.getParent()).removeView(currentWebview);
		}
		currentBanner.removeView(currentWebview);

		// The full-screen theme without a title bar lets the WebView cover the whole display.
		currentDialog = new Dialog(this.activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		currentDialog.setContentView(R.layout.webview_modal);
		
		// Any dismissal, whether by back key, rotation or close(), restores the banner through
		// closeBanner.
		currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) 
            {
            	TapForTapLog.d("DialogOnDismissListener","Dialog was dismissed, probably because of rotation.");
                closeBanner();
            }
        });
		
		FrameLayout.LayoutParams attributes = new FrameLayout.LayoutParams((int)screenWidth, (int)screenHeight);
		// The WebView goes in as extra content over the modal layout, sized in pixels to the full
		// display.
		currentDialog.addContentView(currentWebview, attributes);
		currentDialog.show();
		
		// Added after show(). The button's click path is close(), which for inline ads ends in
		// closeBanner.
		positionCloseButton("top-right", currentWebview, true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});

		// State is set before the command is built, so _setState reports "expanded".
		state = "expanded";

		// Change state
		String command = "javascript:";
		command += "mraid._currentX = 0;";
		command += "mraid._currentY = 0;";
		command += "mraid._currentWidth = "+ screenWidth / displaymetrics.density + ";";
		command += "mraid._currentHeight = "+ screenHeight / displaymetrics.density + ";";
		command += "mraid._setState('" + state + "');";
		command += "mraid._sendSizeChangeEvent("+ screenWidth / displaymetrics.density + "," + screenHeight / displaymetrics.density + ");";
		currentWebview.loadUrl(command);
		// Gives the page focus, so that key input reaches it inside the dialog.
		currentWebview.requestFocus(View.FOCUS_DOWN);
		
        // Takes focus back on press and release. It returns false, so the WebView still gets the
        // touch.
        currentWebview.setOnTouchListener(new OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (!v.hasFocus())
                    {
                        v.requestFocus();
                    }
                    break;
                }
                return false;
            }
        });
        
        // Holds the current rotation while expanded; close() releases it through
        // unlockOrientation.
        lockOrientation();
	}

	/**
	 * Places the WebView in a positioned dialog at the banner's position plus the requested
	 * offsets. All inputs and outputs are in density units. offsetX, offsetY, width and height are
	 * required; allowOffscreen defaults to false and customClosePosition defaults to "top-right".
	 * Unless offscreen placement is allowed, the position is clamped to the visible window frame.
	 */
	public void resizeBanner(Banner banner, WebView webview, JSONObject properties) {
		TapForTapLog.d("MRAIDController", "resizing banner");
		currentBanner = banner;
		currentWebview = webview;

		// Get screen sizes.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		if(currentWebview != null && currentWebview.getParent() != null) {
			((ViewGroup) currentWebview.getParent()).removeView(currentWebview);
		}
		currentBanner.removeView(currentWebview);

		// Visible display frame: the part of the window not covered by system bars. Clamping uses
		// this frame rather than the full display.
		Rect rect = new Rect();
		Window win = this.activity.getWindow();  // Get the Window
		win.getDecorView().getWindowVisibleDisplayFrame(rect);

		// Get Screen width/height
		float screenWidth = (rect.width()) / displaymetrics.density;
		float screenHeight = (rect.height()) / displaymetrics.density;
		// Banner's on-screen position in density units, used as the origin for the offsets.
		float originalX = banner.getX() / displaymetrics.density;
		float originalY = banner.getY() / displaymetrics.density;

		// Parse out the properties
		int offsetX, offsetY, width, height = 0;
		boolean allowOffscreen = false;
		String customClosePosition = "top-right";
		
		//width, height, offsetX, and offsetY are required. An error event should be fired if one of the values is not passed in.
		try {
			offsetX = properties.getInt("offsetX");
			offsetY = properties.getInt("offsetY");
			width = properties.getInt("width");
			height = properties.getInt("height");
			// A missing or mistyped optional key falls back to its default and does not fail the
			// resize.
			try {
				allowOffscreen = properties.getBoolean("allowOffscreen");
			} catch (JSONException e) {
				allowOffscreen = false;
			}
			try {
				customClosePosition = properties.getString("customClosePosition");
			} catch (JSONException e) {
				customClosePosition = "top-right";
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Fire an error - invalid params
			this.currentWebview.loadUrl("javascript:mraid._sendErrorEvent('resize', 'Invalid resize parameters');");
			currentBanner.addView(currentWebview);

			return;
		}

		// Set the new width height, X and Y.
		int newX = (int) originalX;
		int newY = (int) originalY;

		// Apply the requested offsets
		newX += offsetX;
		newY += offsetY;

		String command = "javascript:";

		// Clamping example with a 360-unit-wide frame: a banner at x 0 with offsetX 300 and width
		// 100 gets newX 300, and because 300+100 exceeds 360 it moves to 260. A width of 400 ends
		// centred at -20, and an error event is queued.
		if(!allowOffscreen) {
			if(newX < 0) {
				newX = 0;
			}
			if((newX + width) > screenWidth) {
				newX = (int) screenWidth - width;
			}
			if(width > screenWidth) {
				// An ad wider than the frame is centred and overhangs both sides equally. The
				// error goes into the same command, ahead of the state change.
				newX = 0 - (int) ((width - screenWidth) / 2);
				command += "mraid._sendErrorEvent('resize', 'allowOffscreen is set to false, but the ad can't fit onscreen.');";
			}
			if(newY < 0) {
				newY = 0;
			}
			if((newY  + height) > screenHeight) {
				newY = (int) screenHeight - height;
			}
			if(height > screenHeight) {
				newY = 0 - (int) ((height - screenHeight) / 2);
				command += "mraid._sendErrorEvent('resize', 'allowOffscreen is set to false, but the ad can't fit onscreen.');";
			}
		}

		// This theme is not full screen, so the dialog window can be sized and positioned through
		// its attributes.
		currentDialog = new Dialog(this.activity, android.R.style.Theme_Black_NoTitleBar);
		currentDialog.setContentView(R.layout.webview_modal);
		
		currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) 
            {
            	TapForTapLog.d("DialogOnDismissListener","Dialog was dismissed, probably because of rotation.");
                closeBanner();
            }
        });
		
		// Change the size and position
		WindowManager.LayoutParams attributes = currentDialog.getWindow().getAttributes();
		// With TOP|LEFT gravity, x and y are pixel offsets from the top-left, so the density-unit
		// values are multiplied by density.
		attributes.gravity = Gravity.TOP | Gravity.LEFT;
		attributes.x = (int) (newX * displaymetrics.density);
		attributes.y = (int) (newY * displaymetrics.density);
		attributes.height = (int) (height * displaymetrics.density);
		attributes.width = (int) (width * displaymetrics.density);

		// The content view matches the window size in pixels.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(width * displaymetrics.density), (int)(height * displaymetrics.density));
		currentDialog.addContentView(currentWebview, params);
		currentDialog.show();
		
		// Must run before the visibility check below, which reads closeButton's position and size.
		positionCloseButton(customClosePosition, currentWebview, true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});

		// Change state
		state = "resized";
		command += "mraid._currentX = "+ newX + ";";
		command += "mraid._currentY = "+ newY + ";";
		command += "mraid._currentWidth = "+ width + ";";
		command += "mraid._currentHeight = "+ height + ";";
		command += "mraid._setState('" + state + "');";
		command += "mraid._sendSizeChangeEvent("+ width + "," + height + ");";
		// Check that the close region is within the screen.
		if(!useCustomClose && !((closeButton.getX() / displaymetrics.density) + newX >= 0 &&
				(closeButton.getX() / displaymetrics.density) + newX + (closeButton.getWidth() / displaymetrics.density) <= screenWidth &&
				(closeButton.getY() / displaymetrics.density   + (currentWebview.getY() / displaymetrics.density)  >= 0 &&
				(closeButton.getY() / displaymetrics.density ) + (currentWebview.getY() / displaymetrics.density) + (closeButton.getHeight() / displaymetrics.density) <= screenHeight))) {
			command += "mraid._sendErrorEvent('resize', 'Close region is not fully visible on screen');";
		}

		// Any errors queued above are sent first, followed by the position, size, state and
		// size-change event.
		currentWebview.loadUrl(command);
		
		currentWebview.requestFocus(View.FOCUS_DOWN);
        currentWebview.setOnTouchListener(new OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (!v.hasFocus())
                    {
                        v.requestFocus();
                    }
                    break;
                }
                return false;
            }
        });
        
        // Holds the current rotation while resized; close() releases it.
        lockOrientation();
	}

	/**
	 * Creates the close button, positions it according to customClosePosition and adds it to the view.
	 */
	public void positionCloseButton(String customClosePosition, ViewGroup view, boolean visible, View.OnClickListener onClickListener) {
		TapForTapLog.d("MRAIDController", "positioning closeButton");
		// With custom close on, nothing is created, and closeButton keeps whatever it referred to
		// before.
		if(!useCustomClose) {
			// Cast the view to a webView
			if(view instanceof WebView) {
				// Only a WebView argument replaces currentWebview; other view groups leave it
				// unchanged.
				currentWebview = (WebView) view;
			}
	
			// Get our screen density
			DisplayMetrics displaymetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	
			// The previous button is detached first, so the view never ends up with two buttons.
			if (closeButton != null && closeButton.getParent() != null) {
				((ViewGroup) closeButton.getParent()).removeView(closeButton);
			}
	
			closeButton = new ImageView(activity);
			
			// The button is a 50-unit square; at density 3.0 that is 150 px.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int)(50 * displaymetrics.density), (int)(50 * displaymetrics.density));
			closeButton.setLayoutParams(params);
			closeButton.setBackgroundColor(Color.TRANSPARENT);
			closeButton.setOnClickListener(onClickListener);
	
			if(visible) {
				closeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.close_button));
				closeButton.setContentDescription(activity.getResources().getString(R.string.close_button_description));
				// Padding of 10 units at the top and right insets the image inside its 50-unit
				// area.
				closeButton.setPadding(0, (int)(10 * displaymetrics.density) , (int)(10 * displaymetrics.density), 0);
			} else {
				// An invisible button keeps its size and click listener, so it is still a tap
				// target.
				closeButton.setImageDrawable(null);
			}

			// Positions come from the view's size at the time of the call. An empty string places
			// the button top-right, the same as "top-right"; a value that matches no branch sets
			// neither coordinate.
			if(customClosePosition.equals("")) {
				// default position is top-right
				closeButton.setY(0);
				closeButton.setX( view.getWidth() - (int)(50 * displaymetrics.density) );
			} else {
				// place variety of other close button locations.
				if(customClosePosition.equals("top-left")) {
					// TOP LEFT
					closeButton.setY(0);
					closeButton.setX(0);
				}
				if(customClosePosition.equals("top-right")) {
					// TOP RIGHT
					closeButton.setY(0);
					closeButton.setX( view.getWidth() - (int)(50 * displaymetrics.density) );
				}
	
				// Centred example: a 300x250 px view at density 2.0 has a 100 px button, so X is
				// 150-50=100 and Y is 125-50=75.
				if(customClosePosition.equals("center")) {
					// CENTER
					closeButton.setY( view.getHeight() / 2 -  (int)(50 * displaymetrics.density) / 2 );
					closeButton.setX( view.getWidth() / 2 - (int)(50 * displaymetrics.density ) / 2 );
				}
	
				if(customClosePosition.equals("bottom-left")) {
					// BOTTOM LEFT
					closeButton.setY( view.getHeight() - (int)(50 * displaymetrics.density) );
					closeButton.setX(0);
				}
	
				if(customClosePosition.equals("bottom-right")) {
					// BOTTOM RIGHT
					closeButton.setY( view.getHeight() - (int)(50 * displaymetrics.density) );
					closeButton.setX( view.getWidth() - (int)(50 * displaymetrics.density ));
				}
	
				if(customClosePosition.equals("top-center")) {
					// TOP CENTER
					closeButton.setY(0);
					closeButton.setX( (view.getWidth() / 2) - (int)(50 * displaymetrics.density) / 2 );
				}
	
				if(customClosePosition.equals("bottom-center")) {
					// BOTTOM CENTER
					closeButton.setY( view.getHeight() - (int)(50 * displaymetrics.density) );
					closeButton.setX( view.getWidth() / 2 - (int)(50 * displaymetrics.density ) / 2 );
				}
			}
	
			TapForTapLog.d("MRAIDController",  "closeButton coordinates: X:" + closeButton.getX() + " Y:" + closeButton.getY());
			TapForTapLog.d("MRAIDController",  "view dimensions: Width:" + view.getWidth() + " Height:" + view.getHeight() + " X:" + view.getX() + " Y:" + view.getY());
	
			// Added last and brought to the front, so it draws above the page content.
			view.addView(closeButton);
			view.bringChildToFront(closeButton);
	
			// Invalidating and re-laying out both the parent and the view makes the new child
			// measured and drawn.
			if(view.getParent() != null) {
				((ViewGroup)view.getParent()).invalidate();
				((ViewGroup)view.getParent()).requestLayout();
			}
	
			view.invalidate();
			view.requestLayout();
		}
	}

	/**
	 * Removes the close button (when useCustomClose is set to true)
	 */
	public void removeCloseButton() {
		TapForTapLog.d("MRAIDController", "removing closeButton");
		// If a button is attached, it is detached. Otherwise the flag is set, so the next
		// positionCloseButton adds none.
		if (closeButton != null && closeButton.getParent() != null) {
			((ViewGroup) closeButton.getParent()).removeView(closeButton);
		} else {
			// If close button isn't added yet, we'll note it here. When expand is pressed, we'll ask expand to set this properly.
			useCustomClose = true;
		}
	}

	/**
	 * Returns true for a recognised URI whose action ran without throwing. It returns false for
	 * unrecognised URIs, calendar failures and any exception. The return inside finally makes
	 * handled the result on every path.
	 */
	public boolean handleCommands(String uri, WebView webView, Banner banner) {
		TapForTapLog.d("MRAIDController", "handling MRAID call: " + uri);
		boolean handled = true;
		try {
			if (uri.startsWith("tapfortap://mraid/expand")) {
					// Group 1 selects the variant; group 2 is whatever follows an optional slash.
					// For example, ".../expand/WithURL/<page>" gives group 2 "<page>".
					Pattern pattern = Pattern.compile("tapfortap:\\/\\/mraid\\/expand\\/(WithoutURL|WithURL)\\/?(.*)");
					Matcher match = pattern.matcher(uri);
					// On no match, match.group(1) below throws IllegalStateException; the outer
					// catch turns that into a false return.
					if(!match.matches())
					{
						TapForTapLog.e("MRAIDController", "RegEx not matched! Pattern: " + pattern.pattern());
					}
	
					if (match.group(1).equals("WithoutURL")) {
						if(this.placementType.equals("inline")) {
							expandBanner(banner, webView);
						}
					} else if (match.group(1).equals("WithURL")) {
						// The URL loads into the same WebView that is then expanded, so the
						// expanded dialog shows the new page.
						this.twoStageExpanded = true;
	
						String url = match.group(2);  // what to expand to
						webView.loadUrl(url);
	
						if(this.placementType.equals("inline")) {
							expandBanner(banner, webView);
						}
					}
				} else {
					String params;
					JSONObject properties = null;
	
					if(uri.startsWith("tapfortap://mraid/resize/")) {
						// The remainder after the prefix is URL-decoded and then parsed as JSON.
						params = uri.replace("tapfortap://mraid/resize/", "");
						try {
							params = URLDecoder.decode(params,"utf-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
	
						try {
							properties = new JSONObject(params);
						} catch (JSONException e) {
							e.printStackTrace();
							// Bad JSON becomes an empty object, which makes resizeBanner send its
							// invalid-parameters error.
							properties = new JSONObject();
						}
						if(this.placementType.equals("inline")) {
							resizeBanner(banner, webView, properties);
						}
					} else if (uri.startsWith("tapfortap://mraid/close")) {
						close();
					} else if (uri.startsWith("tapfortap://mraid/open/")) {
						// Only the prefix is removed; the rest is handed to open() undecoded.
						String url = uri.replace("tapfortap://mraid/open/", "");
						open(url);
					} else if (uri.startsWith("mailto:")) {
						open(uri);
					} else if (uri.startsWith("tel:")) {
						open(uri);
					} else if (uri.startsWith("sms:")) {
						open(uri);
					} else if (uri.startsWith("tapfortap://mraid/playVideo/")) {
						String url = uri.replace("tapfortap://mraid/playVideo/", "");
						playVideo(url);
					} else if (uri.startsWith("tapfortap://mraid/storePicture/")) {
						String url = uri.replace("tapfortap://mraid/storePicture/", "");
						// Success shows a toast; failure is only logged.
						storePicture(url, new DownloadImageListener() {
							@Override
							public void downloadSuccessful() {
								Toast.makeText(activity, activity.getResources().getString(R.string.save_picture_confirmation_toast), Toast.LENGTH_SHORT).show();
							}
	
							@Override
							public void downloadFailed(Exception e) {
								e.printStackTrace();
							}
						});
					} else if (uri.startsWith("tapfortap://mraid/createCalendarEvent/")) {
						String param = uri.replace("tapfortap://mraid/createCalendarEvent/", "");
						try {
							createCalendarEvent(param);
						} catch (Exception e) {
							e.printStackTrace();
							// A malformed calendar parameter string reports the command as not
							// handled.
							handled = false;
						}
					} else if (uri.startsWith("tapfortap://mraid/useCustomClose/")) {
						// Only a suffix beginning with "true" turns custom close on. Turning it
						// off does not re-add a button; the next expand or resize creates one.
						useCustomClose = uri.startsWith("tapfortap://mraid/useCustomClose/true");
						if(useCustomClose) {
							removeCloseButton();
						}
					} else if (uri.startsWith("tapfortap://mraid/setOrientationProperties/")) {
						params = "";
						// Prefix removed and the remainder URL-decoded; if decoding fails, params
						// stays the empty string.
						String paramsEncoded = uri.replace("tapfortap://mraid/setOrientationProperties/", "");
						try {
							params = URLDecoder.decode(paramsEncoded,"utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
	
						properties = null;
						try {
							properties = new JSONObject(params); 
						} catch (JSONException e) {
							e.printStackTrace();
						}
						setOrientationProperties(properties);
					} else {
						// URIs matching none of the prefixes are reported as not handled.
						handled = false;
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
			handled = false;
		} finally {
			return handled;
		}
	}
	
	public void setupMRAID(WebView webView) {
		// Passing null leaves any previously set currentBanner in place.
		setupMRAID(webView, null);
	}

	/**
	 * Sends the page its initial MRAID values: screen size, current and default size and position,
	 * expand properties, placement type, feature support, then the default state and the ready
	 * event.
	 */
	public void setupMRAID(WebView webView, Banner banner) {
		if(webView.getUrl() != null) {
			TapForTapLog.d("MRAIDController", "setting up mraid. WebView URL:" + webView.getUrl());
		}
		
		currentWebview = webView;
		if(banner != null) {
			currentBanner = banner;
		}
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		Point displaySize = Utils.getDisplaySize(activity.getWindowManager().getDefaultDisplay());
		
		// Display size in density units; it is also the size advertised in the expand properties.
		float screenWidth = displaySize.x / displaymetrics.density;
		float screenHeight = displaySize.y / displaymetrics.density;

		// Create a command string for setting up MRAID states (default, viewable, screensize, placementType)
		String command = "javascript:";

		// Set the screensize
		command += "mraid._screensizeWidth = "+ screenWidth +";";
		command += "mraid._screensizeHeight = "+ screenHeight + ";";

		TapForTapLog.d("MRAIDController", "WebView Height: " + webView.getHeight() + " Width: " + webView.getWidth() );

		// A WebView that is not yet laid out reports zero size. In that case the banner's size is
		// reported instead, and a layout update is posted to the UI thread.
		if((webView.getHeight() == 0 || webView.getWidth() == 0) && currentBanner !=null) {
			TapForTapLog.d("MRAIDController", "webView doesn't have a height or width when trying to setup MRAID.");
			//We need to set the view height and width correctly, so let's get it from the banner
			Banner.activity.runOnUiThread(new Runnable() {        
			    @Override
			    public void run() {
			    	ViewGroup.LayoutParams params;
			    	params = webView.getLayoutParams();
			        params.height = currentBanner.getHeight();
			        params.width = currentBanner.getWidth();
					webView.requestLayout();
			    }
			});
			// These values use the banner's size straight away, without waiting for the posted
			// layout update.
			command += "mraid._currentWidth = "+ currentBanner.getWidth() / displaymetrics.density + ";";
			command += "mraid._currentHeight = "+ currentBanner.getHeight() / displaymetrics.density + ";";
			command += "mraid._defaultWidth = "+ currentBanner.getWidth() / displaymetrics.density + ";";
			command += "mraid._defaultHeight = "+ currentBanner.getHeight() / displaymetrics.density + ";";
		} else {
			command += "mraid._currentWidth = "+ webView.getWidth() / displaymetrics.density + ";";
			command += "mraid._currentHeight = "+ webView.getHeight() / displaymetrics.density + ";";
			command += "mraid._defaultWidth = "+ webView.getWidth() / displaymetrics.density + ";";
			command += "mraid._defaultHeight = "+ webView.getHeight() / displaymetrics.density + ";";
		}

		command += "mraid._currentX = "+ webView.getX() / displaymetrics.density + ";";
		command += "mraid._currentY = "+ webView.getY() / displaymetrics.density + ";";

		// Expand properties
		command += "mraid._expandProperties = {width: "+ screenWidth +", height: "+ screenHeight + ", useCustomClose: false, isModal: true};";
		command += String.format("mraid._placementType = '%s';", placementType);

		// Feature support
		if(!activity.getBaseContext().getPackageManager().hasSystemFeature("android.hardware.telephony")) {
			command += "mraid._supports_tel = false;";
			command += "mraid._supports_sms = false;";	
		}
		
		// Calendar support starts at the same API level that createCalendarEvent checks.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			command += "mraid._supports_calendar = true;";
		} else {
			command += "mraid._supports_calendar = false;";
		}

		// Change state to default and fire ready
		state = "default";
		// Removing body margin and padding lets the creative fill the WebView edge to edge.
		command += "document.body.style.margin = '0px';"; // remove margin
		command += "document.body.style.padding = '0px';"; // remove padding
		command += "mraid._setState('"+ state +"');";
		command += "mraid._isViewable = true;";
		command += "mraid._sendReadyEvent();";


		TapForTapLog.d("MRAIDController", "MRAID Command: " + command);
		currentWebview.loadUrl(command);
	}

	/**
	 * Locks to the orientation matching the display's current rotation. The pre-lock value is
	 * saved only on the first lock.
	 */
	private void lockOrientation() {
		TapForTapLog.d("MRAIDController", "Locking orientation.");
		// Get previous orientation, unless an earlier lock has kept it already
		if(!orientationLocked) {
			previousOrientation = activity.getRequestedOrientation();
		}
		orientationLocked = true;
		activity.getRequestedOrientation();

		WindowManager windowmanager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
		int rotation = windowmanager.getDefaultDisplay().getRotation();         
        int orientation;                                                             

        // Maps each rotation to the fixed orientation that keeps the screen as it is; for example,
        // ROTATION_90 maps to LANDSCAPE and ROTATION_180 to REVERSE_PORTRAIT.
        switch (rotation) {
            case Surface.ROTATION_0:  
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;                                                                                          
            case Surface.ROTATION_90:
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;                                                                                          
            case Surface.ROTATION_180:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case Surface.ROTATION_270:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;                              
            default:                            
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }
        
		activity.setRequestedOrientation(orientation);
	}

	/**
	 * Accepts "portait" and "portrait" for portrait and "landscape" for landscape. Any other
	 * value, "none" included, locks to the current rotation.
	 */
	public void lockOrientation(String desiredOrientation) {
		TapForTapLog.d("MRAIDController", "Locking orientation: " + desiredOrientation);
		// Get previous orientation, unless an earlier lock has kept it already
		if(!orientationLocked) {
			previousOrientation = activity.getRequestedOrientation();
		}
		orientationLocked = true;
		activity.getRequestedOrientation();

		// Find the orientation to lock to
		switch(desiredOrientation) {
		case "portait":
		case "portrait":
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		break;
		case "landscape":
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		break;
		case "none":
			lockOrientation();
		break;
		default:
			lockOrientation();
		}
	}

	/**
	 * Restores the saved orientation and clears the lock. When nothing is locked this does
	 * nothing, so repeated calls have no effect.
	 */
	public void unlockOrientation() {
		// Unlock the orientation using the old one
		TapForTapLog.d("MRAIDController", "Unlocking orientation.");
		if(orientationLocked) {
			activity.setRequestedOrientation(previousOrientation);

			orientationLocked = false;
		}
	}

	public String getState() {
		return state;
	}

	/**
	 * Shows a loading background over the content and plays the video in VideoAdActivity.
	 */
	public void playVideo(String videoURL) {

		// The overlay goes into the first child of the content view, which has to be a ViewGroup.
		ViewGroup decorView = (ViewGroup)activity.findViewById(android.R.id.content);
		decorView = (ViewGroup) decorView.getChildAt(0);

		videoBackground = new LinearLayout(activity);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoBackground.setLayoutParams(param);
		videoBackground.setBackgroundColor(activity.getResources().getColor(R.color.black_background));
		videoBackground.setGravity(Gravity.CENTER);
		ProgressBar progressBar = new ProgressBar(activity);
		LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(
				      LinearLayout.LayoutParams.WRAP_CONTENT,
				      LinearLayout.LayoutParams.WRAP_CONTENT);
		progressBar.setLayoutParams(progressBarParams);
		videoBackground.addView(progressBar);
		decorView.addView(videoBackground);

		// The action is the package name plus ".clearVideoBackground". The receiver is registered
		// before the video activity starts, and it removes the overlay when that broadcast
		// arrives.
		IntentFilter filter = new IntentFilter();
		filter.addAction(IdInfo.getPackageName() + ".clearVideoBackground");
		activity.registerReceiver(clearCallReceiver, filter);
		
		Intent videoIntent = new Intent(activity, VideoAdActivity.class);
		// VideoAdActivity receives the video location through the "url" extra.
		videoIntent.putExtra("url", videoURL);
		activity.startActivity(videoIntent);
		
	}

	/**
	 * Stores the picture located at the url to the device.
	 * Asks the user for confirmation, then starts a download image task.
	 * 
	 * @param url
	 */
	public void storePicture(final String url, final DownloadImageListener listener) {
		new AlertDialog.Builder(activity)
		.setTitle(R.string.save_picture_permission_title)
		.setMessage(R.string.save_picture_permission_message)
		.setPositiveButton(R.string.save_picture_permission_positive, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The download starts only on the positive button; the task's listener reports the
				// result.
				new DownloadImageTask(url, listener).execute();
				dialog.dismiss();
			}
		})
		.setNegativeButton(R.string.save_picture_permission_negative, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * The parameter is '&'-separated key=value pairs with no URL decoding. A pair with no '='
	 * throws, while "a=b=c" keeps "b". Below API 14 nothing happens. A date that does not parse
	 * throws ParseException to the caller.
	 */
	public void createCalendarEvent(String param) throws Exception {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Parse the param string, so we can add it as a date
			HashMap<String,String> values = new HashMap<String,String>();
			String[] pairs = param.split("[&]");
			for(String pair: pairs) {
				String[] keyValue = pair.split("[=]");
				try {
					values.put(keyValue[0], keyValue[1]);
				} catch(ArrayIndexOutOfBoundsException e) {
					// Something went wrong
					throw new Exception();
				}

			}

			// Dates are parsed as year-month-day, 'T', hour:minute, then a zone offset.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZZZZZ");
			formatter.setTimeZone(TimeZone.getDefault());

			Date startDate = null;
			if (values.get("start") != null ) {
				startDate = formatter.parse(values.get("start"));
			}

			Date endDate = null;
			if (values.get("end") != null ) {
				endDate = formatter.parse(values.get("end"));
			}


			// Add the event
			Intent intent = new Intent(Intent.ACTION_INSERT).setData(Events.CONTENT_URI);
			
			if (values.get("start") != null ) {
				intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate.getTime());
			}
			
			if (values.get("end") != null ) {
				intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate.getTime());
				// The end time also goes into RDATE.
				intent.putExtra(Events.RDATE, endDate.getTime());
			}
			
			// The creative's "description" becomes the event title, and its "summary" becomes the
			// event description.
			if (values.get("description")  != null) {
				intent.putExtra(Events.TITLE, values.get("description"));
			}
			
			if (values.get("summary") != null) {
				intent.putExtra(Events.DESCRIPTION, values.get("summary"));
			}
			
			if (values.get("location") != null) {
				intent.putExtra(Events.EVENT_LOCATION, values.get("location"));
			}
			
			// "opaque" marks the event busy and "transparent" marks it free; any other value is
			// ignored.
			if (values.get("transparency")  != null) {
				String transparency = values.get("transparency");
				if(transparency.equals("opaque")) {
					intent.putExtra(Events.AVAILABILITY, Events.AVAILABILITY_BUSY);
				} 
				if(transparency.equals("transparent")) {
					intent.putExtra(Events.AVAILABILITY, Events.AVAILABILITY_FREE);
				}
			}
			
			// Recurrence -- not handling start,exclusionDates,duration
			if (values.get("recurrence.frequency")  != null) {
				intent = getRecurrencySetting(intent, values);
			}
			
			intent.putExtra(Events.EVENT_TIMEZONE,  TimeZone.getDefault().getID());

			activity.startActivity(intent);
		}
	}

	/**
	 * Builds an RRULE string from the recurrence keys. For example, frequency "weekly" with
	 * daysInWeek "[2,4]" gives "FREQ=WEEKLY;BYDAY=MO,WE". An unrecognised frequency adds no FREQ
	 * part.
	 */
	private Intent getRecurrencySetting(Intent intent, HashMap<String, String> value) throws Exception {
		// daysInMonth, daysInWeek, daysInYear, monthsInYear, recurrence start and end
		if(value.get("recurrence.frequency") != null ||
				value.get("recurrence.daysInMonth") != null ||
				value.get("recurrence.daysInWeek") != null ||
				value.get("recurrence.daysInYear") != null ||
				value.get("recurrence.monthsInYear") != null ||
				value.get("recurrence.start") != null
				) {
		
			// Weekday numbers 1 to 7 map to the RRULE day codes, starting with Sunday.
			HashMap<Integer, String> daysInWeekMapping = new HashMap<Integer,String>();
			daysInWeekMapping.put(1, "SU");
			daysInWeekMapping.put(2, "MO");
			daysInWeekMapping.put(3, "TU");
			daysInWeekMapping.put(4, "WE");
			daysInWeekMapping.put(5, "TH");
			daysInWeekMapping.put(6, "FR");
			daysInWeekMapping.put(7, "SA");
	
			String recurrenceRule = "";
			String freq = value.get("recurrence.frequency");
	
			switch(freq) {
			case "daily":
				recurrenceRule += "FREQ=DAILY;";
				break;
			case "weekly":
				recurrenceRule += "FREQ=WEEKLY;";
				break;
			case "monthly":
				recurrenceRule += "FREQ=MONTHLY;";
				break;
			case "yearly":
				recurrenceRule += "FREQ=YEARLY;";
				break;
			}
			// Days in week (Wed, etc)
			ArrayList<Integer> days = new ArrayList<Integer>();
			if (value.get("recurrence.daysInWeek") != null) {
				days = getDays(value.get("recurrence.daysInWeek"));
	
				String daysOfWeek = "";
				for (int i = 0; i < days.size(); i ++) {
					Integer dayInt = days.get(i);
					String day = daysInWeekMapping.get(dayInt);
	
					daysOfWeek += day;
					if(i != days.size()-1) {
						daysOfWeek += ",";
					}
				}
	
				recurrenceRule += "BYDAY=" + daysOfWeek + ";";
			}
	
			// Days in month (1-31)
			days = new ArrayList<Integer>();
			if (value.get("recurrence.daysInMonth") != null) {
				days = getDays(value.get("recurrence.daysInMonth"));
				String daysOfMonth = "";
				for (int i = 0; i < days.size(); i ++) {
					Integer dayInt = days.get(i);
					daysOfMonth += dayInt;
					if(i != days.size()-1) {
						daysOfMonth += ",";
					}
				}
	
				recurrenceRule += "BYMONTHDAY=" + daysOfMonth + ";";
			}
	
			// Days in year (day of year 1-366)
			days = new ArrayList<Integer>();
			if (value.get("recurrence.daysInYear") != null) {
				days = getDays(value.get("recurrence.daysInYear"));
				String daysOfYear = "";
				for (int i = 0; i < days.size(); i ++) {
					Integer dayInt = days.get(i);
					daysOfYear += dayInt;
					if(i != days.size()-1) {
						daysOfYear += ",";
					}
				}
	
				recurrenceRule += "BYYEARDAY=" + daysOfYear + ";";
			}
	
			// Months in year (1-12)
			days = new ArrayList<Integer>();
			if (value.get("recurrence.monthsInYear") != null) {
				days = getDays(value.get("recurrence.monthsInYear"));
				String monthsOfYear = "";
				for (int i = 0; i < days.size(); i ++) {
					Integer dayInt = days.get(i);
					monthsOfYear += dayInt;
					if(i != days.size()-1) {
						monthsOfYear += ",";
					}
				}
	
				recurrenceRule += "BYMONTH=" + monthsOfYear + ";";
			}
			
			// UNTIL - if the end date is ignored, this will be ignored as well.
			if (value.get("end")  != null) {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZZZZZ");
				formatter.setTimeZone(TimeZone.getDefault());
				Date endDate = formatter.parse(value.get("end"));
				SimpleDateFormat untilFormatter = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
				untilFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
				recurrenceRule += "UNTIL=" + untilFormatter.format(endDate) + ";";
			}
	
			// Remove trailing semicolon ;
			if(recurrenceRule.endsWith(";")) {
				recurrenceRule = recurrenceRule.substring(0, recurrenceRule.length() - 1);
			}
	
			Log.i("MRAIDController", "recurrenceRule: "+ recurrenceRule);	
			intent.putExtra(Events.RRULE, recurrenceRule);
		}
		return intent;
	}

	/**
	 * Strips brackets and splits on commas, so "[1,15]" becomes [1, 15]. Spaces or non-digits
	 * throw NumberFormatException, which reaches handleCommands and makes the command count as not
	 * handled.
	 */
	private ArrayList<Integer> getDays(String str) {
		ArrayList<Integer> days = new ArrayList<Integer>();
		String[] split = str.replace("[", "").replace("]", "").split("[,]");
		for(String day : split) {
			days.add(Integer.valueOf(day));
		}

		return days;
	}

	/**
	 * downloadFailed can be called from the worker thread during the download, or on the UI thread
	 * when the file write fails; downloadSuccessful runs on the UI thread.
	 */
	public interface DownloadImageListener {
		public abstract void downloadSuccessful();
		public abstract void downloadFailed(Exception e);
	}

	/**
	 * Downloads the image on a worker thread and writes it to external storage on the UI thread.
	 * The URL comes from the constructor, not from execute's arguments.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		private String url = "";
		private String fileName = "";
		private DownloadImageListener listener;

		public DownloadImageTask(String url, final DownloadImageListener listener) {
			this.url = url;
			this.listener = listener;
		}

		protected Bitmap doInBackground(String... urls) {
			Bitmap bitmap = null;

			//load url and get Bitmap
			HttpGet method = new HttpGet();

			URI uri = null;
			try  {
				uri = new URI(url);
			} catch(URISyntaxException e) {
				e.printStackTrace();
				listener.downloadFailed(e);
				return null;
			}

			fileName = uri.getPath();

			method.setURI(uri);

			HttpClient client = new DefaultHttpClient();
			try {
				HttpResponse res = client.execute(method);
				int code = res.getStatusLine().getStatusCode();

				// A status other than 200 leaves the bitmap null, and onPostExecute then calls
				// neither callback.
				if ( code == HttpStatus.SC_OK ) {
					HttpEntity entity = res.getEntity();
					bitmap = BitmapFactory.decodeStream(entity.getContent());
				}
			} catch (Exception e)  {
				listener.downloadFailed(e);
			} finally {
				// The client is shut down on both the success and failure paths.
				client.getConnectionManager().shutdown();
			}

			return bitmap;
		}

		/**
		 * Saves into a "Rewards" folder under external storage. The file name is a millisecond
		 * timestamp, so saves made at different moments get separate files.
		 */
		protected void onPostExecute(Bitmap bitmap) {	
			if(bitmap != null) {
				// Build the target directory path
				String path = Environment.getExternalStorageDirectory().getAbsolutePath();
				path += "/Rewards";
				File dir = new File(path);
				if(!dir.exists()) {
					dir.mkdirs();
				}

				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS");
				File file = new File(dir, formatter.format(new Date()) + ".png");
				FileOutputStream fOut;
				try {
					fOut = new FileOutputStream(file);
					try {
						// PNG is lossless, so the quality argument of 85 has no effect.
						bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
						fOut.flush();
					} finally {
						// The stream is closed even when compress or flush throws; the IOException
						// still reaches the catch below.
						fOut.close();
					}
				} catch (IOException e) {
					listener.downloadFailed(e);
					return;
				}

				listener.downloadSuccessful();
			}
		}
	}
	
	/**
	 * Removes the video overlay when its action arrives and then unregisters itself, so each
	 * playVideo registration serves one broadcast.
	 */
	public class ClearCallReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent
					.getAction()
					.equals(IdInfo.getPackageName()
							+ ".clearVideoBackground")) {
				if (videoBackground != null) {
					if(videoBackground.getParent() != null) {
						((ViewGroup)videoBackground.getParent()).removeView(videoBackground);
					}
				}
				activity.unregisterReceiver(this);
			}
		}
	}

}
