package com.tapfortap.sdk;

import android.app.Activity;
import android.content.Context;

import java.net.URL;
import java.util.HashMap;

/**
 * Represents an interstitial that can be shown by providing this activity's context and an
 * object implementing the {@link InterstitialListener} interface.
 */
public final class Interstitial {
	private static final String TAG = Interstitial.class.getName();

	static final String INTERSTITIAL_PATH = "ad/interstitial";
	
	private ProviderListener providerListener;
    private InterstitialAdManager ad;
    private InterstitialListener listener;
    /**
     * Static and shared by every Interstitial. Only load() reads it, so a change affects every
     * later load() call, including calls on instances that already exist.
     */
    private static boolean unitTesting = false;
    
    /**
     * Instances come only from the static load*Interstitial factories, and each one sets ad before
     * returning.
     */
    private Interstitial() {}
    
    /**
     * Builds an Interstitial holding the listener, plus a ProviderListener that forwards each
     * provider event to that listener with this Interstitial as the source. It does not set ad, so
     * callers must assign ad before load().
     */
    private static Interstitial create(final Context adContext, InterstitialListener listener) {
    	
    	// This only logs, and an Activity listener is still accepted. The listener stays
    	// referenced for as long as this Interstitial and its provider listener are reachable.
    	if (listener instanceof Activity) {
    		TapForTapLog.e(TAG,
          	      "Tap for Tap suggests not using an Activity as a response listener as it may cause the " +
          	      "Activity to leak. Please use an anonymous inner class or a regular class. " +
          	      "Visit sdk-docs.example/doc/android for more details.");
    	}
    	
    	
    	final Interstitial interstitial = new Interstitial();
    	interstitial.listener = listener;

		// Each event reads interstitial.listener when it fires rather than capturing the argument,
		// so events go to whatever that field holds at that moment.
		interstitial.providerListener = new ProviderListener() {

			@Override
			public void providerDidReceiveAd() {
				interstitial.listener.interstitialDidReceiveAd(interstitial);
			}

			@Override
			public void providerDidFailToReceiveAdWithReason(String reason, Throwable e) {
				interstitial.listener.interstitialDidFail(interstitial, reason, e);
			}

			@Override
			public void providerAdDidShow() {
				interstitial.listener.interstitialDidShow(interstitial);
				
			}

			@Override
			public void providerAdWasTapped() {
				interstitial.listener.interstitialWasTapped(interstitial);
				
			}

			@Override
			public void providerAdWasDismissed() {
				interstitial.listener.interstitialWasDismissed(interstitial);				
			}

			@Override
			public void providerAdWasRewarded() {
				interstitial.listener.interstitialAdWasRewarded(interstitial);
				
			}	
		};
		
    	return interstitial;    	
    }
    
    /**
     * Loads a new break interstitial for the given activity context and
     * listener.
     * <p>
     * Returns an Interstitial object, which is used to check if an ad has
     * been prefetched (ready to show immediately upon return) and to show the
     * ad.
     * </p>
     * @param adContext
     *            The context for which the break ad should be loaded.
     *            The Activity that will show the ad should be passed
     *            through.
     * @param listener
     *            The listener which will be informed of break ad events.
     * @return an Interstitial object for the loaded break ad.
     */
    public static Interstitial loadBreakInterstitial(final Context adContext, InterstitialListener listener) {
    	HashMap<String, Object> params = new HashMap<String, Object>();
    	// The "adContext" key selects the ad variant. MediaBrixActivity maps "break" to its rally
    	// target.
    	params.put("adContext", "break");
        
    	Interstitial interstitial = create(adContext, listener);
    	// ad must be assigned and given its params before load(), because load() calls ad.load()
    	// directly.
    	interstitial.ad = new BreakAd(adContext, interstitial.providerListener);
    	interstitial.ad.setParams(params);
    	// This does nothing while unit testing is enabled, so no provider is contacted.
    	interstitial.load();
    	
    	return interstitial;    	
    }
    
    /**
     * Loads a new rescue interstitial for the given activity context and
     * listener.
     * <p>
     * Returns an Interstitial object, which is used to check if an ad has
     * been prefetched (ready to show immediately upon return) and to show the
     * ad.
     * </p>
     * @param adContext
     *            The context for which the rescue ad should be loaded.
     *            The Activity that will show the ad should be passed
     *            through.
     * @param title
     *			  The title for the interstitial prompt. <i>Example: "Reward Break"</i>
     * @param branding
     * 			  The branding of the app (advertiser) who is giving the ad.
     * @param enticement 
     * 			  The offer of the ad in a nutshell. <i> Example: "Tell us what you think about our game and get 1000 coins!"</i>
     * @param rewardDescription
     * 			  The description for the reward given by the ad. <i> Example: "1000 Coins"</i> 
     * @param rewardIconURL
     * 			  The location of the icon for the reward.
     * @param optInText
     * 			  Text to be used for the "opt-in" button. <i> Example: "Get more coins!"</i>
     * @param listener
     *            The listener which will be informed of rescue ad events.
     * @return an Interstitial object for the loaded rescue ad.
     */
    
    public static Interstitial loadRescueInterstitial(final Context adContext, String title, String branding, String enticement, String rewardDescription,  URL rewardIconURL, String optInText, InterstitialListener listener) {

    	HashMap<String, Object> params = new HashMap<String, Object>();

    	params.put("adContext", "rescue");
    	// These keys are read back by name in MediaBrixActivity.loadAd. Renaming one here drops
    	// that value there.
    	params.put("rescueTitle", title);
    	params.put("rescueBranding", branding);
    	params.put("rescueEnticement", enticement);
    	params.put("rescueRewardDescription", rewardDescription);
    	// A null rewardIconURL throws NullPointerException here. Null strings in the other
    	// arguments are stored as they are.
    	params.put("rescueRewardIconUrl", rewardIconURL.toString());
    	params.put("rescueOptInText", optInText);
    	
    	Interstitial interstitial = create(adContext, listener);
	    // RescueAd picks its providers from RescueAd.setPreferredSDKs, or uses TapForTapWrapper
	    // alone if none were set.
	    interstitial.ad = new RescueAd(adContext, interstitial.providerListener);
	    interstitial.ad.setParams(params);
	    interstitial.load();
	    
	    return interstitial;
    }
    

    
    /**
     * Loads a new reward interstitial for the given activity context and
     * listener.
     * <p>
     * Returns an Interstitial object, which is used to check if an ad has
     * been prefetched (ready to show immediately upon return) and to show the
     * ad.
     * </p>
     * 
     * @param adContext
     *            The context for which the achievement ad should be loaded.
     *            The Activity that will show the ad should be passed
     *            through.
     * @param description
     *			  The description of the achievement or reward. <i> Example: "From playing, you reached level 7!"</i>
     * @param rewardDescription
     * 			  The description for the reward given by the ad. <i> Example: "1000 Coins"</i> 
     * @param rewardIconURL
     * 			  The location of the icon for the reward.
     * 
     * @param listener
     *            The listener which will be informed of achievement ad events.
     * @return an Interstitial object for the loaded achievement ad.
     */
    
    public static Interstitial loadAchievementInterstitial(final Context adContext, String description, String rewardDescription, URL rewardIconURL, InterstitialListener listener) {
    	HashMap<String, Object> params = new HashMap<String, Object>();
    	params.put("adContext", "achievement");
    	params.put("achievementDescription", description);
    	params.put("achievementRewardDescription", rewardDescription);
    	// A null rewardIconURL throws NullPointerException here. These keys must match the ones
    	// MediaBrixActivity.loadAd reads for its rewards target.
    	params.put("achievementRewardIconUrl", rewardIconURL.toString());

    	Interstitial interstitial = create(adContext, listener);
    	// Achievement ads are served by RewardAd. MediaBrixActivity maps "achievement" to its
    	// rewards target.
    	interstitial.ad = new RewardAd(adContext, interstitial.providerListener);
    	interstitial.ad.setParams(params);
    	interstitial.load();
    	
    	return interstitial;
    }
    
    /**
     * Shows a pre-fetched ad that is ready to show. To check if an ad is ready to show, use {@link #isReadyToShow()}.
     */
    public void show() {
    	ad.show();
    }
    
    /**
     * Shows a pre-fetched ad that is ready to show, and begin
     * fetching the next ad.
     * This is a helper method used for rolling over new interstitial ads.
     * To check if an ad is ready to show, use {@link #isReadyToShow()}.
     */
    public void showAndLoadNext() {
    	ad.showAndLoadNext();
    }
    
    /**
     * Loads the ad but does not show it. Do no use this method unless
     * you are rolling over interstitial objects for more control
     * over prefetching ads.
     */
    public void load() {
    	// While unit testing is enabled the ad never loads, so isReadyToShow reports the manager's
    	// initial state.
    	if(!unitTesting) {
    		ad.load();
    	}
    }
    
    /**
     * Returns true if an ad is pre-fetched and ready to be shown.
     * 
     * @return
     *             true if an ad is pre-fetched and ready to be shown
     */
    public boolean isReadyToShow() {
    	return ad.getReadyToShow();
    }
    
    /**
     * Set to true if using this library in an instrumentation test.
     * Enabling this variable will prevent ads from being loaded; enable it before creating an Interstitial.
     */
    public static void setUnitTesting(boolean state) {
    	unitTesting = state;
    }
    
    /**
     * Contract between Interstitial and the concrete ads (BreakAd, RescueAd, RewardAd). Provider
     * wrappers report back through the wrapper* methods.
     */
    public interface InterstitialAdManager {
    	
    	/**
    	 * Returns the parameters specific to each ad.
    	 * 
    	 * @return
    	 *  A hashmap containing all the parameters as key-value pairs.
    	 */
    	HashMap<String, Object> getParams();
    	
    	/**
    	 * Sets the parameters specific to the ad. This is given to the individual wrappers for their use.
    	 * 
    	 * @param params extra parameters.
    	 */
    	void setParams(HashMap<String, Object> params);
    	
    	/**
    	 * This implies that the ad has received data from the server and can access resources.
    	 */
    	void wrapperDidReceiveAd();
    	
    	/**
    	 * This method fails to display on an unknown error or server error, it does
    	 * not imply that the the ad does not exist. Used for rollover and waterfalling.
    	 * 
    	 * @param reason
    	 * the reason for failure as a string
    	 */
		void wrapperDidFailToReceiveAdWithReason(String reason, Throwable e);
		/**
		 * Notify the TapForTap interstitial that the user has seen the ad.
		 */
		void wrapperAdDidShow();
		/**
		 * Notify the TapForTap interstitial that the user has interacted with the ad.
		 */
		void wrapperAdWasTapped();
		/**
		 * Notify the TapForTap interstitial that the user has clicked on the ad or dismissed it.
		 */
		void wrapperAdWasDismissed();
		/**
		 * Notify the TapForTap interstitial that the user has earned the ad's reward.
		 */
		void wrapperAdWasRewarded();
		/**
		 * Show the ad.
		 */
		void show();
		/**
		 * Show the ad, load a new one in the background.
		 */
		void showAndLoadNext();
		/**
		 * Indicates if the ad is ready to display.
		 */
		public boolean getReadyToShow();
		/**
		 * Load an ad from the server. Does not show it.
		 */
		void load();
		
		
    }
    
    /**
     * Internal callbacks that the ads use to report events. create() maps each one to the matching
     * InterstitialListener method, one to one.
     */
    public interface ProviderListener {
		void providerDidReceiveAd();
		void providerDidFailToReceiveAdWithReason(String reason, Throwable e);
		void providerAdDidShow();
		void providerAdWasTapped();
		void providerAdWasDismissed();
		void providerAdWasRewarded();
	}
    
    /**
     * Response listener which will receive events from the interstitial.
     */
    public interface InterstitialListener {

        /**
         * Invoked if an ad cannot be served. This occurs if there are no
         * more ads, or if there is some other error. This reason variable
         * is sometimes helpful to determine what type of error has occurred.
         * The error could be also be a network/connectivity issue and does not imply that the ad is no longer available,
         * important for rollover and waterfalling.
         *
         * @param   reason  The reason for failure represented as a string.
         * @param	e		The exception that caused the failure.
         */
        void interstitialDidFail(Interstitial interstitial, String reason, Throwable e);

        /**
         * Called when an ad is successfully received. You do not have
         * need to wait for this event to show the ad.
         */
        void interstitialDidReceiveAd(Interstitial interstitial);

        /**
         * Called when the ad was shown to the user.
         */
        void interstitialDidShow(Interstitial interstitial);

        /**
         * Called when the user taps on the interstitial.
         */
        void interstitialWasTapped(Interstitial interstitial);

        /**
         * Called when the user chooses to dismiss the interstitial.
         */
        void interstitialWasDismissed(Interstitial interstitial);
        
        /**
         * Called once the user has been rewarded.
         */
        void interstitialAdWasRewarded(Interstitial interstitial);
    }

}
