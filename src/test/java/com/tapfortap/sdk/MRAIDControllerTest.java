package com.tapfortap.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;

import javax.imageio.ImageIO;

import backend.AdServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MRAIDControllerTest {
    private Activity activity;
    private FrameLayout content;
    private Banner banner;
    private BannerAd bannerAd;
    private WebView webView;
    private MRAIDController mraid;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The web view starts inside the banner next to bannerAd, so tests can check where close
        // puts it back.
        content = new FrameLayout(activity);
        banner = new Banner(activity);
        bannerAd = new BannerAd(activity);
        webView = new WebView(activity);
        banner.addView(bannerAd);
        banner.addView(webView);
        content.addView(banner);
        activity.setContentView(content);
        mraid = new MRAIDController(activity, "inline");
    }

    /**
     * Commands post view changes to the main looper; idling makes them take effect before any
     * assert.
     */
    private boolean handle(String uri) {
        boolean handled = mraid.handleCommands(uri, webView, banner);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    /**
     * The close button is detected as an ImageView child of the web view.
     */
    private boolean hasCloseButton() {
        for (int i = 0; i < webView.getChildCount(); i++) {
            if (webView.getChildAt(i) instanceof ImageView) {
                return true;
            }
        }
        return false;
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void expandResizeCloseAndOrientationCommands() throws Exception {
        // an ad that takes its own close before its first resize is still resized and told so
        String resize = "{\"width\":300,\"height\":250,\"offsetX\":10,\"offsetY\":20,\"customClosePosition\":\"top-left\"}";
        assertTrue(handle("tapfortap://mraid/useCustomClose/true"));
        assertTrue(handle("tapfortap://mraid/resize/" + URLEncoder.encode(resize, "utf-8")));
        assertFalse(hasCloseButton());
        // The new state reaches the ad as a javascript URL loaded into the web view.
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("mraid._setState('resized');"));
        assertTrue(handle("tapfortap://mraid/close"));
        assertEquals("default", mraid.getState());

        assertTrue(handle("tapfortap://mraid/expand/WithoutURL"));
        assertEquals("expanded", mraid.getState());
        assertNotSame(banner, webView.getParent());
        assertTrue(hasCloseButton());
        // Expanding locks the orientation; under this activity that is portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        assertTrue(handle("tapfortap://mraid/useCustomClose/true"));
        assertFalse(hasCloseButton());

        assertTrue(handle("tapfortap://mraid/close"));
        assertEquals("default", mraid.getState());
        assertSame(banner, webView.getParent());
        assertSame(bannerAd, banner.getCurrentView());
        // Close restores the orientation from before the expand.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        assertTrue(handle("tapfortap://mraid/expand/WithURL/http://localhost/expanded.html"));
        // Expanding with a URL marks a two-stage expand, which close clears.
        assertTrue(mraid.twoStageExpanded);
        assertEquals("expanded", mraid.getState());
        assertTrue(handle("tapfortap://mraid/close"));
        assertFalse(mraid.twoStageExpanded);

        assertTrue(handle("tapfortap://mraid/resize/" + URLEncoder.encode(resize, "utf-8")));
        assertEquals("resized", mraid.getState());
        // the offsets are taken from the top left, not from the centre
        assertEquals(Gravity.TOP | Gravity.LEFT, ShadowDialog.getLatestDialog().getWindow().getAttributes().gravity);
        assertTrue(hasCloseButton());
        assertTrue(handle("tapfortap://mraid/close"));
        assertEquals("default", mraid.getState());
        assertSame(banner, webView.getParent());

        String orientation = "{\"allowOrientationChange\":true,\"forceOrientation\":\"landscape\"}";
        assertTrue(handle("tapfortap://mraid/setOrientationProperties/" + URLEncoder.encode(orientation, "utf-8")));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // expanding locks again; closing gives back the orientation from before both locks
        assertTrue(handle("tapfortap://mraid/expand/WithoutURL"));
        assertTrue(handle("tapfortap://mraid/close"));
        // Close restores the unspecified orientation from before the setOrientationProperties lock
        // too, not landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        // forceOrientation none with change allowed locks nothing; no forceOrientation and no change locks the current one
        orientation = "{\"allowOrientationChange\":true,\"forceOrientation\":\"none\"}";
        assertTrue(handle("tapfortap://mraid/setOrientationProperties/" + URLEncoder.encode(orientation, "utf-8")));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertTrue(handle("tapfortap://mraid/setOrientationProperties/" + URLEncoder.encode("{\"allowOrientationChange\":false}", "utf-8")));
        // Without change allowed the current orientation, portrait here, is locked.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // Unknown commands return false; malformed known ones still return true (see the next
        // test).
        assertFalse(handle("tapfortap://mraid/unknownCommand/1"));
    }

    @Test
    public void commandsThatLeaveTheAd() throws Exception {
        assertTrue(handle("tapfortap://mraid/open/http://localhost/landing"));
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://localhost/landing", open.getDataString());
        // These links are handled without the tapfortap scheme and passed on unchanged as the
        // intent data.
        for (String link : new String[] {"mailto:ads@localhost", "tel:5551234", "sms:5551234"}) {
            assertTrue(handle(link));
            assertEquals(link, nextStarted().getDataString());
        }

        assertTrue(handle("tapfortap://mraid/createCalendarEvent/description=Launch&location=Home"
                + "&start=2015-06-01T10:00+0000&end=2015-06-01T11:00+0000"));
        Intent event = nextStarted();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("Launch", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Home", event.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // The +0000 offset makes 10:00 UTC on 2015-06-01, that is 1433152800 s since the epoch, in
        // milliseconds.
        assertEquals(1433152800000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        // playVideo covers the ad until VideoAdActivity has played the video
        assertTrue(handle("tapfortap://mraid/playVideo/http://localhost/video.mp4"));
        Intent video = nextStarted();
        assertEquals(VideoAdActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://localhost/video.mp4", video.getStringExtra("url"));
        // The ad is covered by an extra view; the count drops back to 1 once the player is
        // destroyed.
        assertEquals(2, content.getChildCount());
        ActivityController<VideoAdActivity> player = Robolectric.buildActivity(VideoAdActivity.class, video).setup();
        VideoView videoView = (VideoView) ((FrameLayout) player.get().findViewById(android.R.id.content)).getChildAt(0);
        // Completing the video finishes the player activity.
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        assertTrue(player.get().isFinishing());
        player.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, content.getChildCount());

        // storePicture asks first, then saves the picture
        AdServer adServer = new AdServer();
        try {
            ByteArrayOutputStream picture = new ByteArrayOutputStream();
            // A 1x1 PNG is served so the download has real image bytes.
            ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), "png", picture);
            adServer.putFile("/reward.png", picture.toByteArray());
            assertTrue(handle("tapfortap://mraid/storePicture/" + adServer.getUrl() + "reward.png"));
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Save picture", shadowOf(ask).getTitle().toString());
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The save runs in a background task; this polls up to 500 times, idling the main
            // looper, for its toast.
            for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("Picture saved", ShadowToast.getTextOfLatestToast());
            File[] saved = new File(Environment.getExternalStorageDirectory(), "Rewards").listFiles();
            assertEquals(1, saved.length);
            assertTrue(saved[0].length() > 0);

            // a second picture at once is saved beside the first one
            assertTrue(handle("tapfortap://mraid/storePicture/" + adServer.getUrl() + "reward.png"));
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            for (int i = 0; i < 500 && ShadowToast.shownToastCount() < 2; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Two files in Rewards show the second save did not overwrite the first.
            assertEquals(2, new File(Environment.getExternalStorageDirectory(), "Rewards").listFiles().length);

            // a malformed address fails the download instead of crashing its task
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            // The space makes the address malformed.
            assertTrue(handle("tapfortap://mraid/storePicture/" + adServer.getUrl() + "reward 2.png"));
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // No new toast appears after the failed download.
            assertEquals(2, ShadowToast.shownToastCount());
        } finally {
            adServer.stop();
        }
    }

    @Test
    public void badParametersAndInterstitialPlacement() throws Exception {
        String noWidth = "{\"height\":250,\"offsetX\":0,\"offsetY\":0}";
        assertTrue(handle("tapfortap://mraid/resize/" + URLEncoder.encode(noWidth, "utf-8")));
        // Invalid resize parameters change nothing: the state stays "loading" and an error event
        // goes to the ad.
        assertEquals("loading", mraid.getState());
        assertSame(banner, webView.getParent());
        assertEquals("javascript:mraid._sendErrorEvent('resize', 'Invalid resize parameters');", shadowOf(webView).getLastLoadedUrl());

        assertTrue(handle("tapfortap://mraid/setOrientationProperties/" + URLEncoder.encode("{\"allowOrientationChange\":\"sometimes\"}", "utf-8")));
        assertEquals("javascript:mraid._sendErrorEvent('expand', 'Invalid orientationProperties parameters');", shadowOf(webView).getLastLoadedUrl());
        // Invalid orientation properties lock no orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        // an interstitial is not expanded or resized in place, and close leaves its activity
        mraid = new MRAIDController(activity, "interstitial");
        assertTrue(handle("tapfortap://mraid/expand/WithoutURL"));
        assertSame(banner, webView.getParent());
        assertTrue(handle("tapfortap://mraid/close"));
        assertTrue(activity.isFinishing());
    }
}
