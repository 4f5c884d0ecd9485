package com.fennolio.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fennolio.activerx.R;
import com.fennolio.android.ApplicationStateData;
import com.fennolio.android.IBaseInstanceHandler;
import com.fennolio.android.IDynamicActivity;
import com.fennolio.android.IDynamicContent;
import com.fennolio.android.IHeader;
import com.fennolio.android.IStartingPoint;
import com.fennolio.android.IWebView;
import com.fennolio.android.util.AndroidUtilities;
import com.fennolio.crypto.EncryptedDataManager;
import com.fennolio.crypto.EncryptionKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base activity shared by the application's screens.
 *
 */
public abstract class FennolioBaseActivity extends Activity implements IBaseInstanceHandler {

    public static final String copyright = "Copyright (c) 2011, 2011 Examplecorp";

    private static final String ENCRYPTED_DATA_DIR = "encryptedData";
    private static final String ENCRYPTED_DATA_MANAGER_KEY_FILE = "encrypted_data.key";
    private static final String ENCRYPTED_DATA_MANAGER_FILE = "encrypted_data.enc";

    private static boolean quit = false;

    private static EncryptedDataManager encryptionManager = null;

    protected static boolean startingOver = false;

    public static long lastUserActivity = System.currentTimeMillis();

    private static Activity currentActivity = null;
    private static Timer timerThread = null;

    private static SimpleDateFormat dateFormat = null;
    private static ApplicationStateData applicationStateData = null;

    protected boolean saveApplicationState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This clears a quit left over from an earlier timeout, so a fresh launch is not finished
        // straight away in onResume.
        quit = false;
    }

    /**
     * Start Flurry.
     */
    @Override
    protected void onStart(){
        super.onStart();
        // A null Flurry key turns session tracking off for this activity.
        if ( getFlurryKey() != null ) {
            FlurryAgent.onStartSession(this, getFlurryKey());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if ( getFlurryKey() != null ) {
            FlurryAgent.onEndSession(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if ( saveApplicationState ) {
            saveApplicationState();
        }
    }

    protected void saveApplicationState() {
        // The key must match the one read in getApplicationStateData.
        getEncryptedDataManager().putData(APPLICATION_STATE_DATA, getApplicationStateData() );

        try{
            // Failures are only logged here, so onPause always completes.
            saveEncryptedDataManager();
        }catch(Exception e){
            Log.e(getProjectName(), "Problem saving onPause.  Exiting application.", e);
            e.printStackTrace();
        }
    }

    /**
     * Overrides the setContentView so that this can be performed AFTER the actual inflation of
     * any dynamic layouts.
     * <p/>
     * You can also call super.setContentView to get back to the non-customized version.
     *
     * @param layoutResID the layout id of the layout to inflate
     */
    @Override
    public void setContentView(int layoutResID) {
        // Dynamic layouts are inflated after the base layout exists. All three overloads do this.
        super.setContentView(layoutResID);

        performImplementingActions();
    }

    /**
     * Overrides the setContentView so that this can be performed AFTER the actual inflation of
     * any dynamic layouts.
     * <p/>
     * You can also call super.setContentView to get back to the non-customized version.
     *
     * @param view      the view to inflate
     */
    @Override
    public void  setContentView(View view) {
        super.setContentView(view);

        performImplementingActions();
    }

    /**
     * Overrides the setContentView so that this can be performed AFTER the actual inflation of
     * any dynamic layouts.
     * <p/>
     * You can also call super.setContentView to get back to the non-customized version.
     *
     * @param view The desired content to display.
     * @param params Layout parameters for the view.
     */
    @Override
    public void  setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);

        performImplementingActions();
    }

    /**
     * Hook for subclasses to run before the dynamic layouts are inflated.
     */
    protected void preInflateDynamicLayout() {
    }

    /**
     * perform acts on pre-loaded dynamic layouts.
     */
    protected void performImplementingActions() {
        preInflateDynamicLayout();
        // IDynamicActivity takes precedence over IDynamicContent. Each loaded callback fires only
        // when its placeholder was actually filled.
        if ( this instanceof IDynamicActivity ) {
            IDynamicActivity act = (IDynamicActivity) this;

            // load the dynamic content, header and footer.
            if ( inflateDynamicLayout(R.id.dynamic_header, act.getDynamicHeader(), "R.id.dynamic_header" ) ) {
                act.headerLoaded();
            }
            if ( inflateDynamicLayout(R.id.dynamic_footer, act.getDynamicFooter(), "R.id.dynamic_footer" ) ) {
                act.footerLoaded();
            }
            if ( inflateDynamicLayout(R.id.dynamic_content, act.getDynamicContent(), "R.id.dynamic_content" ) ) {
                act.contentLoaded();
            }
        } else if ( this instanceof IDynamicContent ) {
            // load the dynamic content.
            inflateDynamicLayout(R.id.dynamic_content, ((IDynamicContent) this).getDynamicLayoutToLoad(), "R.id.dynamic_content" );
        }

        // The header and web view are set after dynamic inflation, so their ids may live inside
        // the inflated layouts.
        if ( this instanceof IHeader ) {
            setHeader();
        }

        if ( this instanceof IWebView ) {
            setWebView();
        }
    }

    private void setWebView() {
        WebView web = (WebView) findViewById(R.id.webView);

        if ( web == null ) {
            Log.w("Examplecorp.Library", "id 'webView' was not found in the layout.");
        } else {
            web.getSettings().setLoadWithOverviewMode(true);
            web.getSettings().setUseWideViewPort(true);
            web.loadUrl(((IWebView) this).getWebViewURL());
        }
    }

    private void setHeader() {
        TextView text = (TextView) findViewById(R.id.header);

        if ( text == null ) {
            Log.w("Examplecorp.Library", "id 'header' was not found in the layout.");
        } else {
            text.setText(((IHeader)this).getHeaderString());
        }
    }

    /**
     * Dynamically replace part of the existing layout with another one,
     *
     * @param findID The id of the view to replace.
     * @param dynamicLayout The layout id to insert after removing all content from the origional.
     * @param idNotice string notice stating what was found (for logging).
     * @return true if sucessfully put in place.
     */
    protected boolean inflateDynamicLayout(int findID, int dynamicLayout, String idNotice) {
        boolean success = false;

        // Resource ids are positive, so zero or less means no replacement layout and the
        // placeholder is left as it is.
        if ( dynamicLayout <= 0 ) {
            Log.w("Examplecorp.Library", "Replacement layout id '"+dynamicLayout+"' couldn't be validated for replacement of "+idNotice);
        } else {
            // findID must name a ViewGroup, otherwise this cast fails.
            ViewGroup grp = (ViewGroup) findViewById(findID);

            if ( grp == null ) {
                Log.w("Examplecorp.Library", "id '" + idNotice + "' was not found in the layout.");
            } else {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // The existing children are removed before inflating, so the placeholder holds
                // only the new layout.
                grp.removeAllViews();
                inflater.inflate(dynamicLayout, grp, true);

                success = true;
            }
        }

        return success;
    }

    /**
     * Helper function to easily replace the footer of any layout.
     * @param dynamicLayout the replacement layout id
     * @return true if sucessfully replaced.
     */
    protected boolean replaceFooter(int dynamicLayout) {
        return inflateDynamicLayout(R.id.dynamic_footer, dynamicLayout, "R.id.dynamic_footer");
    }

    /**
     * Start the new activity.
     * @param activityClass the activity class to start.
     */
    public void startActivity(final Class<?> activityClass) {
        // The class's canonical name is used as the intent action, so the target activity must
        // declare an intent filter with that action.
        startActivity(new Intent(activityClass.getCanonicalName()));
    }

    /**
     * Start the new activity.
     * @param activityClass the activity class to start.
     */
    protected void startActivity(final Class<?> activityClass,
                                 long postDelayTime) {
        startActivity(activityClass, postDelayTime, false);
    }

    /**
     * Start the new activity.
     * @param activityClass the activity class to start.
     */
    protected void startActivity(final Class<?> activityClass,
                                 long postDelayTime, final boolean finish) {
        // The Handler binds to the calling thread's looper, so this must be called from a thread
        // with a looper, such as the UI thread.
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            public void run() {
                startActivity(new Intent(activityClass.getCanonicalName()));

                if (finish) {
                    finish();
                }
            }
        }, postDelayTime);
    }

    /**
     * Starts the web view activity.
     * @param header the web page's header (Activity header bar)
     * @param webURL the URL to load
     * @param baseInstanceHandler The base instance handler (optional)
     */
    protected void startIntentWebViewActivity(String header, String webURL, String baseInstanceHandler) {
        Intent intent = new Intent(IntentWebView.class.getCanonicalName());
        intent.putExtra(IntentWebView.INTENT_WEBVIEW_HEADER, header);
        intent.putExtra(IntentWebView.INTENT_WEBVIEW_URL, webURL);
        intent.putExtra(BASEINSTANCE_HANDLER, baseInstanceHandler);
        startActivity(intent);
    }

    public SharedPreferences getSharedPreferences() {
        // This and the editor below use the same preferences file named after the project.
        return getSharedPreferences(getProjectName(), Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor getSharedPreferencesEditor() {
        return getSharedPreferences(getProjectName(), Context.MODE_PRIVATE).edit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The app-timeout task reads this to know which screen to finish.
        currentActivity = this;

        if (quit) {
            finish();
        } else if (startingOver) {
            // Start-over unwinding: each resumed screen that is not an IStartingPoint finishes.
            // The first IStartingPoint reached clears the flag and stays open.
            if ( !(this instanceof IStartingPoint) ) {
                finish();
            } else {
                startingOver = false;
            }
        }
    }

    /**
     * Set the application timeout for all activities.
     * @param applicationtimeout
     * @param recheckFrequency
     */
    protected void setApplicationTimeout(final long applicationtimeout, final long recheckFrequency) {
        // The timer is static, so one timeout covers every screen. Any earlier timer is cancelled
        // first, and a timeout of zero or less only cancels. recheckFrequency must be above zero,
        // because Timer.schedule rejects a period of zero or less. For example, a timeout of
        // 300000 checked every 10000 ms ends the app within about 10 s once 5 minutes pass with no
        // interaction.
        if (timerThread != null) {
            timerThread.cancel();
            timerThread = null;
        }

        if (applicationtimeout > 0) {
            final TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // This runs on the daemon timer thread. lastUserActivity is static and updated
                    // by any activity, so the idle time is measured across the whole app.
                    if (lastUserActivity + applicationtimeout <= System.currentTimeMillis()) {
                        // Setting quit before finishing makes each activity below the top one
                        // finish as it resumes in onResume, so the whole back stack unwinds.
                        quit = true;
                        // The timer thread has no looper of its own, so it is prepared here before
                        // the Handler is built. Looper.loop then runs the posted runnable, which
                        // quits it.
                        Looper.prepare();
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            public void run() {
                                // Passing a negative timeout cancels this timer so the idle check
                                // does not fire again while the app is closing.
                                setApplicationTimeout(-1, 1);
                                // currentActivity is whichever activity resumed last, so this
                                // finishes the screen on top.
                                getCurrentActivity().finish();
                                // Lets Looper.loop return, so this timer thread ends.
                                Looper.myLooper().quit();
                            }
                        });
                        Looper.loop();
                    }
                }
            };

            timerThread = new Timer(true);
            timerThread.schedule(task, 0, recheckFrequency);
        }
    }

    protected Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        lastUserActivity = System.currentTimeMillis();
    }

    /**
     * This is public and takes a View so a layout can bind it through android:onClick.
     */
    public void startOverClicked(View view) {
        FlurryAgent.onEvent("Start Over");
        // onResume of the screens below acts on this static flag, so only screens down to the
        // first IStartingPoint are removed.
        startingOver = true;
        finish();
    }


    ////*******************
    /// Encrypted Data Manager Functions.
    ////*******************

    /**
     * Local function to retrieve the directory where the encrypted data is stored.  This is NOT the
     * file since that is also passed.
     *
     * @return a File object of the directory.
     */
    private File getStorageDirectory() {
        // Create a location for the private key and encrypted file.
        return getDir(ENCRYPTED_DATA_DIR, Context.MODE_PRIVATE);
    }

    /**
     * Local function to retrieve the Encryption Key file where the EncryptedDataManager stores its
     * encryption key.
     *
     * @return a File object of the file where the encryption key passed to the EncryptionDataManager
     * class is stored.
     */
    private File getEncryptionKeyFile() {
        File storageDir = getStorageDirectory();
        return new File(storageDir + File.separator + ENCRYPTED_DATA_MANAGER_KEY_FILE);
    }

    /**
     * Local function to retrieve the Encrypted Data file where the EencryptedDataManager data is stored.
     *
     * @return a File object of the file where the EncrytpedDataManager class's encrypted data is stored.
     */
    private File getEncryptionFile() {
        File storageDir = getStorageDirectory();
        return new File(storageDir + File.separator + ENCRYPTED_DATA_MANAGER_FILE);
    }

    /**
     * The manager is cached statically after the first load. Any missing or unreadable key or data
     * file falls back to a new empty manager, so stored state is dropped rather than raising an
     * error.
     */
    protected EncryptedDataManager getEncryptedDataManager() {
        if (encryptionManager != null) {
            return encryptionManager;
        } else {
            // First determine the EncryptionKey and then resurrect the encryptionManager with that key.
            File kf = getEncryptionKeyFile();
            if (!kf.exists()) {
                Log.i(getProjectName(), "Encryption Key File not found.  Creating new EncryptionDataManager instance.");
                encryptionManager = new EncryptedDataManager();
                return encryptionManager;
            }

            EncryptionKey cryptKey;
            ObjectInputStream inputStream = null;
            try {
                inputStream = new ObjectInputStream(new FileInputStream(kf));

                // The key is read with Java serialization, so EncryptionKey must stay compatible
                // with the key files already stored.
                cryptKey = (EncryptionKey) inputStream.readObject();
            } catch (Exception fnfe) {
                Log.e(getProjectName(), "Error while loading Encryption Key from File.  Creating new EncryptionDataManager", fnfe);
                encryptionManager = new EncryptedDataManager();
                return encryptionManager;
            } finally {
                if ( inputStream != null ) {
                    try {
                        inputStream.close();
                    } catch ( Exception ignore ) {
                        //Nothing we can do at this point.
                    }
                }
            }

            File f = getEncryptionFile();
            try {
                encryptionManager = EncryptedDataManager.getSavedInstance(f, cryptKey);
            } catch (Exception fnfe) {
                Log.e(getProjectName(), "Error while loading Encryption data from File.  Creating new EncryptionDataManager", fnfe);
                encryptionManager = new EncryptedDataManager();
                return encryptionManager;
            }
            return encryptionManager;
        }
    }

    /**
     * The data file is written first and the key file second, because save() returns the key that
     * must be stored with it. Exceptions propagate to the caller.
     */
    protected boolean saveEncryptedDataManager() throws Exception {
        // First get the location (and make sure it exists).

        File f = getEncryptionFile();
        // This makes sure the private storage directory exists before the data file is created.
        f.getParentFile().mkdirs();
        f.delete();
        f.createNewFile();

        EncryptedDataManager dataManager = getEncryptedDataManager();

        EncryptionKey cryptKey = dataManager.save(f);

        FileOutputStream fos;

        // If the key file cannot be written, the next load finds the key missing or unreadable and
        // starts with an empty manager.
        f = getEncryptionKeyFile();
        f.delete();
        fos = new FileOutputStream(f);

        ObjectOutputStream outputStream = null;
        try {
            f.createNewFile();
            outputStream = new ObjectOutputStream(fos);
            outputStream.writeObject(cryptKey);
        } finally {
            if ( outputStream != null ) {
                try {
                    outputStream.flush();
                    fos.close();
                    outputStream.close();
                } catch ( Exception ignore ) {
                    Log.e(getProjectName(), "Problems flushing and closing file.", ignore);
                }
            }
        }
        return true;
    }

    ////**********
    /// Utility Methods
    ////**********

    protected void replaceContentInPreinflate(int findViewIDToRemove, int inflateNewLayout) {
        // The view must exist, and it is removed itself rather than emptied. The new layout is
        // appended to the end of the parent, not placed at the removed view's position.
        View vi = findViewById(findViewIDToRemove);
        ViewGroup parent = (ViewGroup) vi.getParent();
        parent.removeView(vi);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(inflateNewLayout, parent, true);
}

    /**
     * Returns a true if this application is an updated version of the code.
     * @return true if the code version is different from that last stored in the shared preferences
     * @throws android.content.pm.PackageManager.NameNotFoundException
     */
    protected boolean isApplicationUpdate() throws PackageManager.NameNotFoundException {
        String appVersion = AndroidUtilities.getVersionName(this);
        // The stored version is overwritten at once, so each new version name reports an update
        // only once. The comparison ignores case.
        String savedVersion = getSharedPreferences().getString(APPLICATION_VERSION, "");

        if ( savedVersion.equalsIgnoreCase(appVersion) ) {
            return false;
        } else {
            SharedPreferences.Editor editor = getSharedPreferencesEditor();
            editor.putString(APPLICATION_VERSION, appVersion);
            editor.commit();
            return true;
        }
    }

    protected ApplicationStateData getApplicationStateData() {
        if ( applicationStateData == null ) {
            // The first call restores the state from the encrypted store. If nothing is stored, a
            // new instance is used, and later calls return this same static object.
            applicationStateData = (ApplicationStateData) getEncryptedDataManager().getData(APPLICATION_STATE_DATA);
            if ( applicationStateData == null ) {
                applicationStateData = new ApplicationStateData();
            }
        }

        return applicationStateData;
    }

    public SimpleDateFormat getDateFormatter() {
        if ( dateFormat == null ) {
            // The formatter is static and built from the first caller's resources, so every
            // activity shares one instance.
            dateFormat = new SimpleDateFormat(getString(R.string.format_dateFormat1));
        }
        return dateFormat;
    }
}
