/*
 * Loads and shows Kiip poptarts from a fragment activity that KiipWrapper launches. In onCreate it
 * takes the shared ad manager from KiipWrapper's static field and registers itself there. It
 * starts a Kiip session in onStart, asks for a moment on every onResume, and ends the session in
 * onStop. Every outcome goes back through the manager's wrapper callbacks. show acts only after a
 * poptart has been saved, and dismissing the poptart finishes the activity.
 */
package com.tapfortap.sdk;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.HashMap;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.KiipFragmentCompat;
import me.kiip.sdk.Poptart;

/**
 * Internal interface for displaying Kiip unit interstitials.
 */

public class KiipActivity extends FragmentActivity {
  /**
   * Set to true only after loadAd receives a non-null poptart, and cleared at the start of show,
   * so each saved poptart is shown at most once.
   */
  private boolean isReadyToShow;
  private Poptart savedPoptart;
  private HashMap<String, Object> params = null;

  private static final String KIIP_TAG = "kiip_fragment_tag";
  private KiipFragmentCompat mKiipFragment;

  private Interstitial.InterstitialAdManager interstitialAdManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Read from KiipWrapper's static field, so the wrapper must set the manager before it starts
      // this activity; every callback below reports to this manager.
      interstitialAdManager = KiipWrapper.getStaticInterstitialAdManager();
      KiipWrapper.setKiipActivity(this);

      // When the activity is recreated, the fragment manager restores the existing fragment, so it
      // is looked up by tag instead of being added again as a second instance.
      if (savedInstanceState != null) {
          mKiipFragment = (KiipFragmentCompat) getSupportFragmentManager().findFragmentByTag(KIIP_TAG);
      } else {
          mKiipFragment = new KiipFragmentCompat();
          getSupportFragmentManager().beginTransaction().add(mKiipFragment, KIIP_TAG).commit();
      }
  }

  @Override
  protected void onStart() {
      super.onStart();
      Kiip.getInstance().startSession(new Kiip.Callback() {
          @Override
          public void onFinished(Kiip k, Poptart p) {
              Log.i("KiipActivity", "onFinished - onFinished - A");
          }
          @Override
          public void onFailed(Kiip k, Exception e) {
              Log.i("KiipActivity", "onStart - onFailed - B");
              // A failure to start the session is reported to the manager as a failure to receive
              // an ad.
              interstitialAdManager.wrapperDidFailToReceiveAdWithReason("failed in onStart", e);
          }
      });
  }

  @Override
  protected void onResume() {
      super.onResume();
      loadAd();
  }

  /**
   * Saves the "achievement" moment. Kiip passes no exception when the poptart is null, so a fresh
   * one is created for that failure. On success the poptart is stored and isReadyToShow is set
   * before the manager is notified, so readiness already reads true inside that callback.
   */
  private void loadAd() {
      Kiip.getInstance().saveMoment("achievement", new Kiip.Callback() {
          @Override
          public void onFinished(Kiip k, Poptart p) {
              if (p == null) {
                  interstitialAdManager.wrapperDidFailToReceiveAdWithReason("Kiip returned no poptart.", new Exception());
                  return;
              }
              savedPoptart = p;
              isReadyToShow = true;
              interstitialAdManager.wrapperDidReceiveAd();
          }
          @Override
          public void onFailed(Kiip k, Exception e) {
              interstitialAdManager.wrapperDidFailToReceiveAdWithReason("failed in onResume", e);
          }
      });
  }

  /**
   * Does nothing unless a poptart is ready. It clears readiness, fills the screen with an empty
   * full-size FrameLayout, and sets the dismiss listener before showing the poptart, so a
   * dismissal reports to the manager and then finishes the activity.
   */
  public void show() {
      if (!isReadyToShow) {
          return;
      }
      isReadyToShow = false;
      FrameLayout frame = new FrameLayout(this);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
      frame.setLayoutParams(params);
      setContentView(frame);

      mKiipFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
              interstitialAdManager.wrapperAdWasDismissed();
              finish();
          }
      });
      mKiipFragment.showPoptart(savedPoptart);
      interstitialAdManager.wrapperAdDidShow();
  }

  public void showAndLoadNext() {
      show();
      // Asks for the next moment right after showing; when it arrives it replaces savedPoptart and
      // sets readiness again.
      loadAd();
  }

  public boolean isReadyToShow() {
      return isReadyToShow;
  }

  @Override
  protected void onStop() {
      super.onStop();
      Kiip.getInstance().endSession(new Kiip.Callback() {
          @Override
          public void onFinished(Kiip k, Poptart p) {
              Log.i("KiipActivity", "onStop - onFinished -  A");
          }
          @Override
          public void onFailed(Kiip k, Exception e) {
              Log.i("KiipActivity", "onStop - onFailed - B");
              // A failure to end the session is reported only when no poptart was ever saved; once
              // an ad has arrived, such a failure is only logged.
              if (savedPoptart == null) {
                  interstitialAdManager.wrapperDidFailToReceiveAdWithReason("failed in onStop", e);
              }
          }
      });
  }

  @Override
  protected void onDestroy() {
      super.onDestroy();
      // Clears the static reference only while it still points to this instance, so destroying an
      // older activity does not unregister a newer one.
      if (KiipWrapper.getKiipActivity() == this) {
          KiipWrapper.setKiipActivity(null);
      }
  }
}
