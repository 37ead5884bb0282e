/*
 * Hosts the SDL game view and links it to Google Play Games, Google+ sign-in and sharing, and the
 * ads, in-app purchase, Facebook and push helpers. Native code calls the jni_ methods. A Google+
 * login stores callback ids and flags, and the result travels through GameHelper's listener, a
 * background token fetch and onActivityResult before it reaches nativeGooglePlusLoginCallback.
 * Share results come back through onActivityResult using the ids saved by jni_googlePlusShare. The
 * flags and ids are plain fields shared by the UI thread and the background fetch, and each new
 * request replaces the ids of the previous one of its kind. onCreate must run first, because it
 * builds mHelper and sets the static instance.
 */
package com.jalvalio.ChamCham;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.jalvalio.ChamCham.util.GameHelper;
import com.jalvalio.ChamCham.util.IabHelper;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.muzhiwan.embed.sdk.PopUtils;
import com.muzhiwan.embed.utils.SDKUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.libsdl.app.SDLActivity;

/**
 * Implements the connection-failure listener so that onConnectionFailed below can open a
 * resolution screen.
 */
public class ChamChamActivity extends SDLActivity implements GooglePlayServicesClient.OnConnectionFailedListener {
	
	static final String TAG = "ChamCham";
	
	/**
	 * Looks up getBaseContext by reflection and returns that context's resources. If the lookup or
	 * the call throws, the stack trace is printed and the superclass resources are returned
	 * instead.
	 */
	@Override
	public Resources getResources()
	{
		try 
		{
		    Method getBaseContext = getClass().getMethod("getBaseContext");
			Context context = (Context) getBaseContext.invoke(ChamChamActivity.this);
		    return context.getResources();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return super.getResources();
	}
	/**
	 * Created in onCreate with both the games and Plus clients. Every Play Games, Google+ and
	 * share path reads its API client, so those methods depend on onCreate having run.
	 */
	GameHelper mHelper;
	
	// Tells getAndUseAuthToken to run after login()
	boolean getAuthTokenAfterLogin = false;
	
	// Used to see if we are currently attempting to login to GooglePlus.
    private boolean loggingIntoGooglePlus = false;
    
	// Native callback ids passed back with the login and share results.
    private int loginWithGooglePlusSuccessCallback = 0;
    private int loginWithGooglePlusFailureCallback = 0;
    private int googlePlusShareSuccessCallback = 0;
    private int googlePlusShareFailureCallback = 0;
    
    // Request code used when launching the auth recovery intent
    static final int AUTH_CODE_REQUEST_CODE = 10003;
    /**
     * Request code for the share dialog. onActivityResult matches it to report the share outcome
     * to native code.
     */
    static final int GOOGLE_PLUS_SHARE_CODE = 12345;
    
    // Request code used when resolving a connection failure
    private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
    
    /* Request code used to invoke sign in user interactions. */
    private static final int RC_SIGN_IN = 0;
    
    /**
     * Set in onCreate and not cleared anywhere in this class, so getInstance returns null until
     * the first onCreate.
     */
    private static ChamChamActivity instance = null;
    
    private ConnectionResult mConnectionResult;
    
    private Handler handler;
    
    public static ChamChamActivity getInstance() {
    	return instance;
    }
    
    /**
     * Request code for the achievements screen. onActivityResult has no branch of its own for it
     * and only passes it on to the other handlers.
     */
    static final int REQUEST_ACHIEVEMENTS = 10002;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PopUtils.xiaozemaliya(this);
		SDKUtils.setUnCaughtHandler(this);
		
		Crashlytics.start(this);
		
		// instance is set before the helpers below are created, so getInstance already returns
		// this activity while they initialise.
		instance = this;

		// The bitwise OR asks one GameHelper for both the games client and the Plus client.
		mHelper = new GameHelper(this, GameHelper.CLIENT_GAMES | GameHelper.CLIENT_PLUS);
		
		   mHelper.setPlusApiOptions(
			new Plus.PlusOptions.Builder().addActivityTypes(
                       "http://schemas.google.com/AddActivity",
                       "http://schemas.google.com/BuyActivity").build());	
				
			GoogleApiClient.Builder ac = mHelper.createApiClientBuilder();
			ac.addScope(Plus.SCOPE_PLUS_PROFILE);
			
			// Connect-on-start is off, so sign-in here starts through beginUserInitiatedSignIn in
			// loginWithGooglePlus.
			mHelper.setConnectOnStart(false);
			
			// enable debug logs (if applicable)
			mHelper.enableDebugLog(true, "GameHelper");
			
			NotificationManager notificationMgr = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
				
			notificationMgr.cancelAll();
			// onSignInSucceeded fetches a token only when jni_googlePlusLogin has set
			// getAuthTokenAfterLogin. It then clears the flag, so a later sign-in that method did
			// not start does not fetch again.
			GameHelper.GameHelperListener l = new GameHelper.GameHelperListener() {
		        @Override
		        public void onSignInSucceeded() {
		        	ChamLog.e(TAG, "GameHelper.GameHelperListener - onSignInSucceeded");
		        	if (getAuthTokenAfterLogin) {
		        		getAndUseAuthTokenInAsyncTask();
		        		getAuthTokenAfterLogin = false;
		        	}
			    }

		        @Override
		        public void onSignInFailed() {
	        		// Failure reaches native code only while a login started by
	        		// loginWithGooglePlus is in progress. Other failed sign-ins are not reported.
	        		if (loggingIntoGooglePlus) {
	        			ChamLog.e(TAG, "GameHelper.GameHelperListener - onSignInFailed");
	        			loggingIntoGooglePlus = false;
	        			// Call the callbacks...
	        			nativeGooglePlusLoginCallback(false, "", 
	        					loginWithGooglePlusSuccessCallback, loginWithGooglePlusFailureCallback);
	        		}
		        }	        
			};
			
			mHelper.setup(l);
			
			// These singletons are initialised after the helper. onActivityResult later forwards
			// results to the purchase and Facebook ones.
			ChamChamAds.getInstance().onCreate();
			ChamChamInApps.getInstance().init();
			ChamChamFacebook.getInstance().init(this);
			ChamChamGCM.getInstance().init(this);
	}
	
	@Override
    protected void onStart() {
		ChamLog.e(TAG, "ChamChamActivity - onStart()");
		
        super.onStart();
        ChamChamAds.getInstance().onStart();
        mHelper.onStart(this);
    }
	
	@Override
	protected void onResume() {
		ChamLog.e(TAG, "ChamChamActivity - onResume()");
		
		super.onResume();
		PopUtils.showWindow(this);
		ChamChamAds.getInstance().onResume();
		// Low-profile mode is applied again on every resume.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}

    @Override
    protected void onStop() {
		ChamLog.e(TAG, "ChamChamActivity - onStop()");
        
        super.onStop();
        ChamChamAds.getInstance().onStop();
        mHelper.onStop();
    }

	@Override
	protected void onDestroy() {
		ChamLog.e(TAG, "ChamChamActivity - onDestroy()");
		
		super.onDestroy();
		ChamChamAds.getInstance().onDestroy();
		
        // Ends the whole process once the activity is destroyed, so the next launch starts the
        // native game and all static state from the beginning.
        android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onPause() {
		ChamLog.e(TAG, "ChamChamActivity - onPause()");
		
		super.onPause();
		PopUtils.hideWindow(this);
		ChamChamAds.getInstance().onPause();
	}
	
	@Override
	public void onBackPressed() {
		ChamLog.e(TAG, "ChamChamActivity - onBackPressed()");
		
		// This method does not call super, so Back does not close the activity from here.
		ChamChamAds.getInstance().onBackPressed();
	}	
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Google Plus
	
	public static native void nativeGooglePlusLoginCallback(boolean isSucc, String token,
			int success_callback, int error_callback);
	
	public static native void nativeGooglePlusShareCallback(boolean isSucc,
			int success_callback, int error_callback);
	
	/**
	 * The ids are stored before sign-in starts because the listener, the token fetch and
	 * onActivityResult all read them later. A second call before the first finishes replaces them.
	 */
	private void loginWithGooglePlus(int success_callback, int failure_callback) {
		// Set up callbacks
		loginWithGooglePlusSuccessCallback = success_callback;
		loginWithGooglePlusFailureCallback = failure_callback;
		
		// Start the login process
		loggingIntoGooglePlus = true;
		mHelper.beginUserInitiatedSignIn();		
	}
	
	/**
	 * Must run off the UI thread because getToken blocks. Here its caller is
	 * getAndUseAuthTokenInAsyncTask. The scope string is "oauth2:" followed by the two Plus
	 * scopes, separated by a space. On success the token goes to the native callback with true.
	 * Every failing case except the recoverable one clears loggingIntoGooglePlus and reports false
	 * with an empty token.
	 */
	void getAndUseAuthTokenBlocking() {
		ChamLog.e(TAG, "----===== getAndUseAuthTokenBlocking =====----");
		String token;

		String str_scope = "oauth2:" + Scopes.PLUS_LOGIN +
				" " + Scopes.PLUS_ME;
		try {
			token = GoogleAuthUtil.getToken(this, 
		    		Plus.AccountApi.getAccountName(mHelper.getApiClient()),
		    		str_scope);
			nativeGooglePlusLoginCallback(true, token, loginWithGooglePlusSuccessCallback, loginWithGooglePlusFailureCallback);
		} catch (IOException transientEx) {
		    // Network or server error, try later
			ChamLog.e(TAG, "GoogleAuthUtil.getToken - IOException: " + transientEx.toString());
			loggingIntoGooglePlus = false;
			nativeGooglePlusLoginCallback(false, "", loginWithGooglePlusSuccessCallback, loginWithGooglePlusFailureCallback);
		} catch (UserRecoverableAuthException e) {
		    // Recover (with e.getIntent())
		    Intent recover = e.getIntent();
		    // No native callback is made here. onActivityResult retries the token fetch once this
		    // request code comes back with RESULT_OK, and reports failure otherwise.
		    startActivityForResult(recover, AUTH_CODE_REQUEST_CODE);
		} catch (GoogleAuthException authEx) {
		    // Failure, call the login callback with false
			ChamLog.e(TAG, "GoogleAuthUtil.getToken - GoogleAuthException: " + authEx.toString());
			loggingIntoGooglePlus = false;
			nativeGooglePlusLoginCallback(false, "", loginWithGooglePlusSuccessCallback, loginWithGooglePlusFailureCallback);
		} catch ( Exception e ) {
			ChamLog.e(TAG, "GoogleAuthUtil.getToken - Exception: " + e.toString());
			loggingIntoGooglePlus = false;
			nativeGooglePlusLoginCallback(false, "", loginWithGooglePlusSuccessCallback, loginWithGooglePlusFailureCallback);
		}
	}
	
	/**
	 * The task's return value is ignored, because the token is delivered by the native callback
	 * inside getAndUseAuthTokenBlocking. The single null argument is never read by doInBackground.
	 */
	void getAndUseAuthTokenInAsyncTask () {       
		AsyncTask task = new AsyncTask() {
		    @Override
		    protected Object doInBackground(Object... params) {
		        getAndUseAuthTokenBlocking();
		        return null;
		    }
		};
		task.execute((Void)null);
	}
	
	/**
	 * The flag is set first so that onSignInSucceeded fetches a token once sign-in completes.
	 */
	void jni_googlePlusLogin(int success_callback, int failure_callback) {
    	getAuthTokenAfterLogin = true;
	 	loginWithGooglePlus(success_callback, failure_callback);		
	}
	
	/**
	 * Signs out through GameHelper without calling any native callback.
	 */
	void jni_googlePlusLogout() {
		mHelper.signOut();
	}
	
	public static native void nativefireEventHubEvent(String event);
	
	/**
	 * Builds a Google+ share intent whose text, call-to-action button and content URL come from
	 * native code. The callback ids are saved before launch because the result arrives later in
	 * onActivityResult under GOOGLE_PLUS_SHARE_CODE.
	 */
	void jni_googlePlusShare(	String imageUrl,
			String redirectUrl,
			String buttonText,
			String text,
			int success_callback, int failure_callback) {
		
	    // Launch the Google+ share dialog with attribution to your app.

		Intent shareIntent = new PlusShare.Builder(ChamChamActivity.this)
		    .setType("text/plain")
		    .setText(text)
		    .addCallToAction(buttonText, Uri.parse(redirectUrl), "")
		    .setContentUrl(Uri.parse(imageUrl))
		    .getIntent();
		
		googlePlusShareSuccessCallback = success_callback;
		googlePlusShareFailureCallback = failure_callback;
		startActivityForResult(shareIntent, GOOGLE_PLUS_SHARE_CODE);
	}	
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Connections

	  @Override
	  public void onConnectionFailed(ConnectionResult result) {
	    // When the failure has a resolution, this opens it under REQUEST_CODE_RESOLVE_ERR, and
	    // onActivityResult reconnects if the screen returns RESULT_OK. If the intent cannot be
	    // sent, it reconnects straight away.
	    if (result.hasResolution()) {
	      try {
	        result.startResolutionForResult(ChamChamActivity.this, REQUEST_CODE_RESOLVE_ERR);
	      } catch (IntentSender.SendIntentException e) {
	        mHelper.getApiClient().connect();
	      }
	    }
	  }
	  
	  /**
	   * Adds the view to the mLayout field inherited from SDLActivity.
	   */
	  public void addView(View v) {
		  mLayout.addView(v);
	  }
	  
      /**
       * Runnable used by callOnUiThread. run stores the callable's result, which stays null if the
       * callable throws, and then wakes the waiting caller.
       */
      public class CallOnUiThreadHelper<T> implements Runnable {
        public T result = null;
        public Callable<T> callable = null;

        CallOnUiThreadHelper(Callable<T> c) {
          callable = c;
        }

        @Override
        public void run() {
          try {
            result = callable.call();
          } catch (Exception e) {
            e.printStackTrace();
          }
          // notify comes after result is set and inside a block on this, the same object
          // callOnUiThread waits on, so the woken caller reads the finished result.
          synchronized (this) {
            notify();
          }
        }
      }
	  
	/**
	 * Each result is offered in turn to the purchase helper (when it exists), to Facebook, to the
	 * three request codes handled here and finally to GameHelper. Each handler is therefore passed
	 * codes that are not its own.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		IabHelper inApps = ChamChamInApps.getInstance().getIabHelper();
		if(inApps!=null)
			inApps.handleActivityResult(requestCode, resultCode, intent);
		ChamChamFacebook.getInstance().onActivityResult(requestCode, resultCode, intent);
		
	    // Only a successful resolution reconnects the client.
	    if (requestCode == REQUEST_CODE_RESOLVE_ERR && resultCode == RESULT_OK) {
	      mConnectionResult = null;
	      mHelper.getApiClient().connect();
	    }	    
	    
	    // The fetch is retried only after the user accepted the recovery screen.
	    if (requestCode == AUTH_CODE_REQUEST_CODE) {
	    	if (resultCode == RESULT_OK) getAndUseAuthTokenInAsyncTask();
	    	else {
	    		loggingIntoGooglePlus = false;
	    		nativeGooglePlusLoginCallback(false, "", loginWithGooglePlusSuccessCallback, loginWithGooglePlusFailureCallback);
	    	}
	    }
	    
	    if (requestCode == GOOGLE_PLUS_SHARE_CODE) {
			ChamLog.e(TAG, "GOOGLE_PLUS_SHARE_CODE: " + resultCode + " - " + googlePlusShareSuccessCallback + " - " + googlePlusShareFailureCallback);
			// RESULT_OK becomes true. Any other code, such as a cancelled dialog, reports false.
			nativeGooglePlusShareCallback(resultCode == RESULT_OK, googlePlusShareSuccessCallback, googlePlusShareFailureCallback);
		}
	    
		mHelper.onActivityResult(requestCode, resultCode, intent);
	}

	// Runs the callable on the UI thread and blocks until it has finished.
	public <T> T callOnUiThread(Callable<T> c) {
		CallOnUiThreadHelper<T> helper = new CallOnUiThreadHelper<T>(c);
		// The lock on helper is taken before posting, and wait releases it, so run's notify cannot
		// arrive before this thread is waiting. After an interrupt, whatever result holds is
		// returned, which may still be null.
		synchronized (helper) {
			runOnUiThread(helper);
			try {
				helper.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return helper.result;
	}

	public void jni_createDirs(String fullpath)
	{
		File f = new File(fullpath);
		// mkdir creates only the last element of the path, so the parent must already exist. Its
		// boolean result is ignored, so neither an existing directory nor a failure is reported.
		f.mkdir();
	}
	
	public void jni_reportAchievement (String achievementId) {
		ChamLog.e(TAG, "ACH: " + achievementId);
		// As in jni_platformSpecificReportAchievement, an exception from unlock (such as a client
		// that is not connected) is logged.
		try {
			Games.Achievements.unlock(mHelper.getApiClient(), achievementId);
		} catch (Exception e) {
			ChamLog.e(TAG, "jni_reportAchievement failed: " + e.toString());
		}
	}
	
	public void jni_showAchievementsView () {
		ChamLog.e(TAG, "jni_showAchievementsView");
		try {
			// Opens the Play Games achievements screen. If building or launching the intent
			// throws, the error is only logged.
			startActivityForResult(
					Games.Achievements.getAchievementsIntent(mHelper.getApiClient()), REQUEST_ACHIEVEMENTS);
		} catch (Exception e) {
	    	ChamLog.e(TAG, "jni_showAchievementsView failed: " + e.toString());
		}
	}
	
	/**
	 * Unlocks the achievement in the same way as jni_reportAchievement and differs only in its log
	 * messages.
	 */
	public void jni_platformSpecificReportAchievement(String achievementID)
    {
        ChamLog.e(TAG, "jni_platformSpecificReportAchievement - " + achievementID);
        try
        {
        	Games.Achievements.unlock(mHelper.getApiClient(), achievementID );
        }
        catch ( Exception e )
        {
        	ChamLog.e(TAG, "Failed to report Google Play Games achievement \"" + achievementID + "\". Reason: " + e.toString());
        }
    }
	
    /**
     * Starts VideoActivity with the file name stored under the extra key "filename", the key that
     * activity must read.
     */
    void jni_pushVideoActivity (String filename)
    {
    	Intent intent = new Intent (this, VideoActivity.class);
    	intent.putExtra("filename", filename);
    	startActivity(intent);
    }
    
}
