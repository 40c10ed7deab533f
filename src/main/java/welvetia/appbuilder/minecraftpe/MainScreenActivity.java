/*
 * Hosts the app's fragment navigation, banner and interstitial ads, and the hand-off of files to
 * an external launcher app. onCreate saves the consent flag received from the consent screen,
 * initializes Appodeal with it, starts the content loader and shows the first fragment. Every
 * showFragment call bumps a static counter, and each back-stack change then decides whether to
 * cover the screen with a splash layout and show an interstitial. The splash is hidden again
 * through delayed handler posts or ad callbacks. Script and texture imports are started for
 * results, and their request codes set the installed flags in onActivityResult.
 */
package welvetia.appbuilder.minecraftpe;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;

import java.io.File;

import welvetia.appbuilder.minecraftpe.utils.AdLoader;
import welvetia.appbuilder.minecraftpe.ui.DescriptionFragment;
import welvetia.appbuilder.minecraftpe.ui.InstallFragment;
import welvetia.appbuilder.minecraftpe.ui.InstructionFragment;
import welvetia.appbuilder.minecraftpe.ui.MainFragment;
import welvetia.appbuilder.minecraftpe.ui.ScreenshotAdapter;

//Main screen with fragment navigation and ads
public class MainScreenActivity extends AppCompatActivity implements InstallFragment.ScreensManager {



    /**
     * Static, so the count is shared by all instances and survives activity recreation while the
     * process lives. showFragment increments it and the interstitial paths reset it to 0.
     */
    public static int interstitialCount = 0;

    private RelativeLayout splashLayout;
    ProgressBar progressBar;
    private FragmentManager fragmentManager;
    private String moreAppsUrl = "https://play.google.com/store/apps/developer?id=ExampleDeveloper";
    private String learnMoreUrl = "https://apps.example/privacy/";
    /**
     * Set on every pause and cleared on resume, so a splash left visible while the activity was
     * paused is hidden when the user returns.
     */
    private boolean splashPending = false;
    private Handler handler;
    private AdLoader contentLoader;
    boolean consentGiven;//consent passed from the consent screen
    /**
     * These two flags become true in onActivityResult for request codes 9999 and 9998, the codes
     * used by importScript and importTexturePack.
     */
    boolean scriptInstalled; //test for blocklauncher
    boolean textureInstalled; //test for blocklauncher


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity_test);


        splashLayout = findViewById(R.id.splash_layout_new);
        progressBar = findViewById(R.id.pbLoading);

        // Defaults to false when the extra is absent, and saveConsent then stores that false, so a
        // launch without the extra records a refusal.
        consentGiven = getIntent().getBooleanExtra(getString(R.string.consent_pref_key), false);
        saveConsent(consentGiven);

        //initialize ad service
        initAppodeal();
        //used for scheduling splash and interstitials on UI thread
        handler = new Handler();
        contentLoader = new AdLoader(this);
        // Polling starts once, here; startInstall later reads the loader's screenshot ids.
        contentLoader.startPolling();

        // Runs after the handler and ads exist, because the back-stack listener it registers can
        // call maybeShowInterstitial, which uses both.
        setupFragments();
    }




    //track for interstitial timing
    public void incrementInterstitialCount()
    {
        interstitialCount++;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        //splash needs to be hidden when coming back to the activity
        if(splashPending) {
            splashLayout.setVisibility(View.GONE);
            splashPending = false;
        }
    }

    @Override
    protected  void onPause()
    {
        super.onPause();
        //hide splash on next resume
        splashPending = true;
    }






    //save user data consent
    private void saveConsent(boolean consent)
    {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences( this ).edit();
        editor.putBoolean(getString(R.string.consent_pref_key), consent);
        // apply writes asynchronously. The consent screen tests only whether this key exists, so
        // any saved value makes it skip ahead on the next launch.
        editor.apply();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        //inflate menu: add items to action bar if present
        getMenuInflater().inflate(R.menu.menu_new, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch(id)
        {
            case R.id.more_apps:
                openUrl(moreAppsUrl);
                return true;
            case R.id.action_settings:
                showConsentDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //used in main menu to gather/revoke user data consent
    public void showConsentDialog()
    {
        AlertDialog dialog =
                new AlertDialog.Builder( this )
                        .setTitle( R.string.data_protectionc_onsent )
                        .setMessage( R.string.consent_dialog_msg )
                        .setPositiveButton( R.string.exit_yes, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick( DialogInterface dialog, int which )
                            {
                                // The choice is only saved here. Appodeal received consentGiven in
                                // onCreate and is not reinitialized, hence the restart notice.
                                saveConsent( true );
                                Toast.makeText(MainScreenActivity.this, R.string.changes_after_restart, Toast.LENGTH_SHORT).show();
                            }
                        } )
                        .setNegativeButton( R.string.exit_no, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick( DialogInterface dialog, int which )
                            {
                                saveConsent( false );
                                Toast.makeText(MainScreenActivity.this, R.string.changes_after_restart, Toast.LENGTH_SHORT).show();
                            }
                        } )
                        .setNeutralButton(R.string.learn_more, (dialog1, which) -> openUrl(learnMoreUrl))
                        .create();
        dialog.show();
    }

    //start with first fragment on stack
    public void setupFragments()
    {
        //use fragment manager of the activity host
        fragmentManager = getSupportFragmentManager();
        // The first fragment also goes on the back stack and is counted, so the count starts at 1
        // and the stack holds one entry. onBackPressed relies on that entry to show the exit
        // dialog.
        showFragment(MainFragment.newInstance());

        //back stack changes decide on interstitials
        fragmentManager.addOnBackStackChangedListener(() -> maybeShowInterstitial());
    }

    //fill the horizontal screenshot list
    @Override
    public void startInstall()
    {
        // Called through the ScreensManager interface. The RecyclerView is looked up in the
        // activity's view tree, so the install fragment's layout must already be attached when
        // this runs.
        RecyclerView screenshotsView = findViewById(R.id.rv_for_screens);
        ScreenshotAdapter adapter = new ScreenshotAdapter(this, contentLoader.getScreenshotIds());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false);
        screenshotsView.setLayoutManager(layoutManager);
        screenshotsView.setAdapter(adapter);
    }




    /**
     * Fires after every back-stack change, pushes and pops alike, but only showFragment increments
     * the counter. Example: the first fragment gives 1, which is odd, so no ad. Opening the
     * install screen gives 2, so when online the splash shows, the ad is tried 1500 ms later and
     * the count returns to 0. When offline the no-internet dialog appears and the count stays 2,
     * so popping back shows the dialog again.
     */
    public void maybeShowInterstitial()
    {
        //show an interstitial on every second fragment change

        if(Appodeal.canShow( Appodeal.INTERSTITIAL) && interstitialCount != 0 && interstitialCount % 2 == 0)
        {
            //show splash for a moment before the ad pops out
            if(isOnline())
            {
                splashLayout.setVisibility(View.VISIBLE);
                // The count is reset before the delayed show runs, so back-stack changes during
                // the 1500 ms gap cannot schedule a second ad: one more showFragment only makes it
                // 1.
                handler.postDelayed(() -> showInterstitial(), 1500);
                interstitialCount = 0;
            }
            else
            {
                splashLayout.setVisibility(View.GONE);
                showNoInternetDialog();
            }
        }
    }

    //get called after splash has been shown
    public void showInterstitial()
    {
        // Appodeal.show returns false when no interstitial could be shown. The splash is then
        // hidden at once instead of waiting for a close callback.
        if(!Appodeal.show(MainScreenActivity.this, Appodeal.INTERSTITIAL)) //if there was no interstitial
        {
            splashLayout.setVisibility(View.GONE);
        }
        else
            {
                hideSplashDelayed(); //keep splash briefly while the interstitial opens
                interstitialCount = 0;
            }
    }

    public void hideSplashDelayed()
    {
        handler.postDelayed(() -> splashLayout.setVisibility(View.GONE), 800);
    }

    /**
     * Unlike maybeShowInterstitial, any nonzero count qualifies, and there is no connectivity
     * check and no 1500 ms splash delay.
     */
    public void showInterstitialIfReady()
    {
        if(Appodeal.canShow( Appodeal.INTERSTITIAL) && interstitialCount != 0)
        {
            splashLayout.setVisibility(View.VISIBLE);
            showInterstitial();
            interstitialCount = 0;
        }
    }


    public void initAppodeal()
    {
        //register for interstitial, banner
        Appodeal.initialize(this,getString(R.string.appodeal_key), Appodeal.INTERSTITIAL | Appodeal.BANNER, consentGiven);

        //set banner view and show it
        Appodeal.setBannerViewId(R.id.appodealBannerView);
        // The banner view id is set first so the banner is placed in that view when BANNER_VIEW is
        // shown.
        Appodeal.show(this,Appodeal.BANNER_VIEW);

        // The callbacks touch splashLayout, which onCreate assigns before calling initAppodeal.
        registerAdCallbacks();
    }


    public void registerAdCallbacks()
    {
        // Failure, click and close hide the splash. A shown interstitial resets the counter, so
        // the next one needs two more showFragment calls.
        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
            @Override
            public void onInterstitialLoaded(boolean isPrecache) {
            }
            @Override
            public void onInterstitialFailedToLoad() {
                splashLayout.setVisibility(View.GONE);
            }
            @Override
            public void onInterstitialShown() {

                interstitialCount = 0;
            }
            @Override
            public void onInterstitialClicked() {
                 splashLayout.setVisibility(View.GONE);
            }
            @Override
            public void onInterstitialClosed() {
                 splashLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {

        // The first fragment is itself a back-stack entry, so a count of 1 means only it remains.
        // Popping it would leave the container empty, so the exit dialog is shown instead.
        if(fragmentManager.getBackStackEntryCount() > 1)
        {
            fragmentManager.popBackStack();
        }
        else
        {
            showExitDialog();
        }
    }


    //fragment buttons/methods



    public void openUrl(String url)
    {
        // Uses the system view action, so the URL opens in whichever installed app handles it.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }



    public void openInstallScreen(View v)
    {
        showFragment(InstallFragment.newInstance());
    }

    public void openHowTo(View v)
    {
        showFragment(InstructionFragment.newInstance());
    }

    public void openDsc(View v)
    {
        // The description fragment is shown only while a connection is active. Otherwise the
        // dialog appears and the counter is not incremented.
        if(isOnline())
        {
            showFragment(DescriptionFragment.newInstance());
        }
        else
        {
            showNoInternetDialog();
        }

    }




    public void showFragment(Fragment frg)
    {
        //count the action for interstitial
        incrementInterstitialCount();

        // replace with addToBackStack(null) adds one unnamed entry per call that back can undo.
        // commit is asynchronous, so the back-stack listener and maybeShowInterstitial run after
        // the counter increment above.
        fragmentManager
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.wrapper_frg, frg)
                .addToBackStack(null)
                .commit();

    }

    public void hideSplash()
    {
        splashLayout.setVisibility(View.GONE);
    }

    public void showNoInternetDialog()
    {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder
                .setTitle("Oops!")
                .setMessage("We can't work without internet :( \n\nCan you check internet connection?")
                .setCancelable( true )
                .setPositiveButton( android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( DialogInterface dialog, int which )
                    {
                        //close
                    }
                })
                .setIcon(R.drawable.nowifi)
                .show();
    }

    /**
     * Returns false when there is no active network, since getActiveNetworkInfo then gives null.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }


    //exit dialog on back press at the first fragment
    private void showExitDialog()
    {
        AlertDialog dialog =
                new AlertDialog.Builder( this )
                        .setMessage( R.string.exit_msg )
                        .setPositiveButton( R.string.exit_yes, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick( DialogInterface dialog, int which )
                            {
                                finish();
                            }
                        } )
                        .setNegativeButton( R.string.exit_no, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick( DialogInterface dialog, int which )
                            {
                                //do nothing
                            }
                        } )
                        .setNeutralButton( "MORE APPS", (dialog1, which) -> openUrl(moreAppsUrl) )
                        .create();
        dialog.show();
    }



    public void installModAsync(View view) {
        AddonInstaller addonInstaller = new AddonInstaller(this);
        addonInstaller.execute();
    }


    //integrating into blocklauncher
    public void importTexturePack(File contentFile) {
        // Returns without a toast when the launcher is missing or too old. The
        // ActivityNotFoundException handler below only covers a launcher lacking the import
        // activity.
        if (!isLauncherCompatible()) return;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.fromFile(contentFile));
            String launcherPackageName = "net.zhuoweizhang.mcpelauncher";
            // The pro package is preferred when both are installed, matching the order in
            // isLauncherInstalled.
            if (isProLauncherInstalled())
                launcherPackageName = "net.zhuoweizhang.mcpelauncher.pro";
            intent.setClassName(launcherPackageName, "net.zhuoweizhang.mcpelauncher.api.ImportTexturepackActivity");
            // Request code 9998 marks this import in onActivityResult.
            startActivityForResult(intent, 9998);
        } catch (ActivityNotFoundException anf) {
            Toast.makeText(this, R.string.blocklauncher_failed, Toast.LENGTH_LONG).show();
        }
    }

    //integrating into blocklauncher
    public void importScript(File scriptFile) {
        if (!isLauncherCompatible()) return;
        try {
            // Both a custom action and an explicit class name are set, and the class name selects
            // the component. 9999 is the request code read by onActivityResult.
            Intent intent = new Intent("net.zhuoweizhang.mcpelauncher.action.IMPORT_SCRIPT");
            intent.setData(Uri.fromFile(scriptFile));
            String launcherPackageName = "net.zhuoweizhang.mcpelauncher";
            if (isProLauncherInstalled())
                launcherPackageName = "net.zhuoweizhang.mcpelauncher.pro";
            intent.setClassName(launcherPackageName, "net.zhuoweizhang.mcpelauncher.api.ImportScriptActivity");
            startActivityForResult(intent, 9999);
        } catch (ActivityNotFoundException anf) {
            Toast.makeText(this, R.string.blocklauncher_failed, Toast.LENGTH_LONG).show();
        }
    }

    //integrating into blocklauncher
    public boolean isLauncherCompatible() {
        // Example: an installed launcher with version code 46 fails the minimum of 47. A value of
        // -1 comes from getLauncherVersionCode when the package lookup fails.
        if (!isLauncherInstalled()) return false;
        int ver = getLauncherVersionCode();
        if (ver == -1) return false;
        if (ver < 47) return false;
        return true;
    }

    //integrating into blocklauncher
    public boolean isLauncherInstalled() {
        PackageManager packageManager = getPackageManager();
        try {
            // The pro package is tried first, and only its absence falls through to the regular
            // package.
            packageManager.getPackageInfo("net.zhuoweizhang.mcpelauncher.pro", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e1) {
            try {
                packageManager.getPackageInfo("net.zhuoweizhang.mcpelauncher", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e2) {
                return false;
            }
        }
    }

    //integrating into blocklauncher
    public boolean isProLauncherInstalled() {
        PackageManager packageManager = getPackageManager();
        PackageInfo pi = null;
        try {
            pi = packageManager.getPackageInfo("net.zhuoweizhang.mcpelauncher.pro", 0);
        } catch (PackageManager.NameNotFoundException e2) {
            return false;
        }
        return pi != null;
    }

    //integrating into blocklauncher
    public int getLauncherVersionCode() {
        // Returns -1 when neither package exists or the lookup throws, which isLauncherCompatible
        // treats as incompatible.
        if (!isLauncherInstalled()) return -1;
        PackageManager packageManager = this.getPackageManager();
        String launcherPackageName = "net.zhuoweizhang.mcpelauncher";
        if (isProLauncherInstalled())
            launcherPackageName = "net.zhuoweizhang.mcpelauncher.pro";
        int versionCode = -1;
        try {
            PackageInfo pi = packageManager.getPackageInfo(launcherPackageName, 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9999) {//test for blocklauncher
            scriptInstalled = true;
            Log.e("Script installed", "");
        }
        if (requestCode == 9998) {//test for blocklauncher
            Log.e("Texture pack installed", "");
            this.textureInstalled = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
