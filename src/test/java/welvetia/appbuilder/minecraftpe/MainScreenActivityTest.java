/*
 * Exercises MainScreenActivity after each test's start has reset static state and launched it. It
 * covers the fragments that the buttons swap into wrapper_frg and that back pops, the exit dialog,
 * the screenshot list and description header, the toolbar menu and consent dialog, and the splash
 * layout that covers the screen while interstitials are tried. Timings rest on Robolectric's
 * paused main looper, which Screens.idle and Screens.click advance, so each test states in
 * milliseconds of looper time when the splash must show or hide.
 */
package welvetia.appbuilder.minecraftpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.appodeal.ads.Appodeal;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import welvetia.appbuilder.minecraftpe.ui.DescriptionFragment;
import welvetia.appbuilder.minecraftpe.ui.InstallFragment;
import welvetia.appbuilder.minecraftpe.ui.InstructionFragment;
import welvetia.appbuilder.minecraftpe.ui.MainFragment;

/** Jobs 4 to 7, 10 and 11: the main screen, its screens, screenshots, description, menu and interstitials. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenActivityTest {

    private MainScreenActivity activity;

    @Before
    public void start() throws Exception {
        Screens.reset();
        activity = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        // AdLoader's first check runs on a thread of its own: wait until it has scheduled the next.
        for (int i = 0; i < 400 && shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis()
                < SystemClock.uptimeMillis() + 500; i++) Thread.sleep(5);
    }

    @Test
    public void mainScreenShowsMainFragmentAndSplashUntilAdLoaderLastTry() {
        assertTrue(shownFragment() instanceof MainFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.pbLoading).getVisibility());
        assertNotNull(activity.findViewById(R.id.appodealBannerView));
        // At 5 s of looper time the splash is still up, and within one more second the loader's
        // last try hides it.
        Screens.idle(5000);
        assertEquals(View.VISIBLE, splash());
        Screens.idle(1000);
        assertEquals(View.GONE, splash());
    }

    @Test
    public void interstitialLoadedBeforeFourthTryIsShownThenSplashHides() {
        // With an interstitial marked ready, the splash must still be up at 3.5 s and gone by 4 s.
        Appodeal.setInterstitialLoaded(true); // seen by the second try
        Screens.idle(3500);
        assertEquals(0, MainScreenActivity.interstitialCount); // shown on the fourth try
        assertEquals(View.VISIBLE, splash()); // kept while the interstitial opens
        Screens.idle(500);
        assertEquals(View.GONE, splash());
    }

    @Test
    public void buttonsOpenScreensAndBackPopsThenAsksToExit() {
        Screens.click(activity, "Install");
        assertTrue(shownFragment() instanceof InstallFragment);
        back();
        Screens.click(activity, "How to");
        assertTrue(shownFragment() instanceof InstructionFragment);
        back();
        Screens.click(activity, "Description");
        assertTrue(shownFragment() instanceof DescriptionFragment);
        back();
        assertTrue(shownFragment() instanceof MainFragment);

        // Back on the main fragment opens the exit dialog: negative keeps the activity, neutral
        // opens the developer's store page and positive finishes it.
        back();
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        back();
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("https://play.google.com/store/apps/developer?id=ExampleDeveloper",
                shadowOf(activity).getNextStartedActivity().getDataString());
        back();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineDescriptionShowsNoInternetDialogInstead() {
        // With no active network, the Description button shows a dialog and leaves the main
        // fragment in place.
        goOffline();
        Screens.click(activity, "Description");
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shownFragment() instanceof MainFragment);
    }

    @Test
    public void installScreenListsEveryScreenshotAtScreenWidth() throws Exception {
        Screens.click(activity, "Install");
        RecyclerView list = activity.findViewById(R.id.rv_for_screens);
        // Two screenshots are expected; each is awaited in turn because Picasso decodes on its own
        // threads and sets the drawable through the main looper.
        assertEquals(2, list.getAdapter().getItemCount());
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        for (int position = 0; position < 2; position++) {
            list.scrollToPosition(position);
            ImageView image = null;
            // Up to 100 rounds of a 20 ms sleep plus 250 ms of looper time, until the item is
            // bound and its image has a drawable.
            for (int i = 0; i < 100 && (image == null || image.getDrawable() == null); i++) {
                Thread.sleep(20);
                Screens.idle(250); // past Picasso's batching
                RecyclerView.ViewHolder item = list.findViewHolderForAdapterPosition(position);
                image = item == null ? null : item.itemView.findViewById(R.id.imgViewItem);
            }
            // The bitmap is resized to the display width, so its width must equal widthPixels.
            assertEquals(screenWidth, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        }
    }

    @Test
    public void descriptionHeaderMovesAtAFifthOfTheScroll() {
        Screens.click(activity, "Description");
        ObservableScrollView scroll = activity.findViewById(R.id.scroll_view_in_desc);
        scroll.scrollTo(0, 250);
        int scrolled = scroll.getCurrentScrollY();
        // A scroll of more than 5 px guarantees a non-zero shift, so the check cannot pass with
        // the header unmoved.
        assertTrue(scrolled > 5);
        // scrolled / 5 is integer division: a scroll of 250 expects a translation of 50, and 248
        // would expect 49.
        assertEquals(scrolled / 5, activity.findViewById(R.id.image_in_desc).getTranslationY(), 0);
    }

    @Test
    public void menuOpensDeveloperPageAndConsentDialogThatStoresConsent() {
        Toolbar bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        bar.getMenu().performIdentifierAction(R.id.more_apps, 0);
        assertEquals("https://play.google.com/store/apps/developer?id=ExampleDeveloper",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Positive must store consent true and negative false. Each default is the opposite, so an
        // unwritten key fails, and both answers show the restart toast.
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE};
        for (int i = 0; i < 2; i++) {
            bar.getMenu().performIdentifierAction(R.id.action_settings, 0);
            press(buttons[i]);
            assertEquals(i == 0, PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("consent_given", i != 0));
            assertEquals("Changes take effect after a restart", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        bar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        // The consent dialog's neutral button opens the privacy page.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("https://apps.example/privacy/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void everySecondScreenChangeShowsSplashThenInterstitial() {
        Screens.idle(7000); // AdLoader's last try hides the splash and counts as a change
        Appodeal.setInterstitialLoaded(true);
        // The first screen change after the last try leaves the splash hidden. After back, the
        // next change shows it, and it stays up for at least 1.5 s and is gone by 2.3 s.
        Screens.click(activity, "Install");
        assertEquals(View.GONE, splash());
        back();
        Screens.click(activity, "How to");
        assertEquals(View.VISIBLE, splash());
        Screens.idle(1500);
        assertEquals(View.VISIBLE, splash()); // kept while the interstitial opens
        Screens.idle(800);
        assertEquals(View.GONE, splash());
    }

    @Test
    public void offlineInterstitialTurnShowsNoInternetDialog() {
        Screens.idle(7000);
        Appodeal.setInterstitialLoaded(true);
        goOffline();
        Screens.click(activity, "Install");
        // Offline, the turn that skips the interstitial opens no dialog; the next turn shows the
        // no-internet dialog and leaves the splash hidden.
        assertTrue(ShadowDialog.getLatestDialog() == null);
        back();
        Screens.click(activity, "How to");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof android.support.v7.app.AlertDialog && dialog.isShowing());
        assertEquals(View.GONE, splash());
    }

    private Fragment shownFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.wrapper_frg);
    }

    private int splash() {
        return activity.findViewById(R.id.splash_layout_new).getVisibility();
    }

    /**
     * Back goes through onBackPressed and then runs due main-thread tasks, so the fragment pop or
     * dialog is in place for the next check.
     */
    private void back() {
        activity.onBackPressed();
        Screens.idle(0);
    }

    /**
     * Clicks a button of the newest AlertDialog, then runs the main looper so the effects of its
     * click handler are visible.
     */
    private void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Screens.idle(0);
    }

    private void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }
}
