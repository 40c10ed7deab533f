/*
 * Drives the add-on install from the main screen and checks where the archives end up. Each test
 * goes through install, which resets static state, opens the install screen, taps its button and
 * polls the progress bar until it hides. A plain MainScreenActivity unpacks the three archives
 * into the game's folders. LegacyMainScreenActivity reports app_type "oldboth", so its install
 * instead starts a launcher app for result, and only when installLauncher has registered a
 * launcher package of a high enough version.
 */
package welvetia.appbuilder.minecraftpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Jobs 8 and 9: the install button unpacks the add-on, or hands it to a launcher app. */
@RunWith(RobolectricTestRunner.class)
public class AddonInstallerTest {

    /** The main screen of an app built with app_type "oldboth". */
    public static class LegacyMainScreenActivity extends MainScreenActivity {
        /**
         * Built on the first call and then reused, so every getResources call in the activity sees
         * the same overridden app_type.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            if (resources == null)
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // Only R.string.app_type is changed, to "oldboth"; any other id goes to
                        // the base lookup.
                        return id == R.string.app_type ? "oldboth" : super.getString(id);
                    }
                };
            return resources;
        }
    }

    @Test
    public void installButtonUnpacksAllThreeArchives() throws Exception {
        MainScreenActivity activity = install(MainScreenActivity.class);

        String game = Environment.getExternalStorageDirectory() + "/games/com.mojang/";
        assertTrue(new File(game + "resource_packs/addon_resources/manifest.json").isFile());
        assertTrue(new File(game + "behavior_packs/addon_behaviours/pack.txt").isFile());
        assertTrue(new File(game + "minecraftWorlds/addon_world/levelname.txt").isFile());
        assertEquals("Add-ons installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void legacyInstallHandsBothArchivesToCompatibleLauncher() throws Exception {
        // Both launcher packages are accepted at version 47; each round runs a fresh install and
        // reads its own started intents.
        for (String launcher : new String[]{"net.zhuoweizhang.mcpelauncher", "net.zhuoweizhang.mcpelauncher.pro"}) {
            installLauncher(launcher, 47);
            MainScreenActivity activity = install(LegacyMainScreenActivity.class);

            File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // The two read-outs come back texture first, then script, so their request codes 9998
            // and 9999 tell them apart.
            IntentForResult texture = shadowOf(activity).getNextStartedActivityForResult();
            IntentForResult script = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(9998, texture.requestCode);
            assertEquals(launcher, texture.intent.getComponent().getPackageName());
            assertEquals(Uri.fromFile(new File(downloads, "resources.zip")), texture.intent.getData());
            assertEquals(9999, script.requestCode);
            assertEquals("net.zhuoweizhang.mcpelauncher.action.IMPORT_SCRIPT", script.intent.getAction());
            assertEquals(launcher, script.intent.getComponent().getPackageName());
            // The behaviour pack is copied into Downloads for the script import, so it must exist
            // there with content; only the texture intent's data is checked.
            assertTrue(new File(downloads, "behaviours.zip").length() > 0);

            // Results are sent script first, the reverse of the order they were read, and both
            // installed flags must be set afterwards.
            shadowOf(activity).receiveResult(script.intent, Activity.RESULT_OK, null);
            shadowOf(activity).receiveResult(texture.intent, Activity.RESULT_OK, null);
            assertTrue(activity.scriptInstalled && activity.textureInstalled);
        }
    }

    @Test
    public void legacyInstallStartsNothingWithoutCompatibleLauncher() throws Exception {
        // With no launcher installed, a legacy install starts no activity for result; version 46
        // of a launcher package is refused the same way, while 47 is taken in the test above.
        assertNull(shadowOf(install(LegacyMainScreenActivity.class)).getNextStartedActivityForResult());
        installLauncher("net.zhuoweizhang.mcpelauncher", 46);
        assertNull(shadowOf(install(LegacyMainScreenActivity.class)).getNextStartedActivityForResult());
    }

    @Test
    public void storageThatCannotTakeTheArchivesReportsNoInstall() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        // A file named games stops the game folders from being made, so the plain install ends
        // with the failure toast instead of unpacking.
        new File(storage, "games").createNewFile(); // a file where the game's folders go
        install(MainScreenActivity.class);
        assertEquals("The add-ons could not be installed", ShadowToast.getTextOfLatestToast());

        installLauncher("net.zhuoweizhang.mcpelauncher", 47);
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "behaviours.zip")
                .mkdirs(); // a folder where the copy goes
        MainScreenActivity activity = install(LegacyMainScreenActivity.class);
        assertEquals(9998, shadowOf(activity).getNextStartedActivityForResult().requestCode); // the texture pack alone
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** Opens the install screen and taps its install button, then waits for the install to end. */
    private static MainScreenActivity install(Class<? extends MainScreenActivity> type) throws Exception {
        // Interstitial state and the Picasso singleton are cleared first so nothing from an
        // earlier test carries over.
        Screens.reset();
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs(); // as on a device
        MainScreenActivity activity = Robolectric.buildActivity(type).setup().get();
        Screens.click(activity, "Install");
        Screens.click(activity, "Install add-ons");
        View progress = activity.findViewById(R.id.pbLoading);
        // The install runs off the main thread: each round sleeps 10 ms for it and then runs the
        // main looper's due tasks, up to 500 rounds or about 5 s, before the progress bar must be
        // GONE.
        for (int i = 0; i < 500 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            Screens.idle(0);
        }
        assertEquals(View.GONE, progress.getVisibility());
        return activity;
    }

    private static void installLauncher(String packageName, int versionCode) {
        PackageInfo launcher = new PackageInfo();
        launcher.packageName = packageName;
        launcher.versionCode = versionCode;
        // Registers the package with Robolectric's package manager, so a lookup by package name
        // finds it with this versionCode.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(launcher);
    }
}
