/*
 * Launches MainActivity under Robolectric to check the consent flow. A first launch shows the
 * consent screen with its privacy link and asks for storage writing. A tap on either answer starts
 * MainScreenActivity with the choice in the consent_given extra, and MainScreenActivity stores it
 * in default shared preferences and hands it to Appodeal.initialize. When preferences already hold
 * a decision, MainActivity forwards it at once and finishes.
 */
package welvetia.appbuilder.minecraftpe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 to 3: the consent screen, the decision, and the remembered decision. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstLaunchShowsConsentScreenWithLinksAndAsksForStorage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Data Protection Consent", activity.getSupportActionBar().getTitle());
        TextView text = activity.findViewById(R.id.consent_main_text);
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals("https://apps.example/privacy/", links[0].getURL());
        // The links only respond to taps because the text view's movement method is
        // LinkMovementMethod.
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The first intent read is the permission request; after it nothing else has been started,
        // so the main screen waits for a decision.
        shadowOf(activity).getNextStartedActivity(); // the permission request; no main screen before a decision
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void acceptAndDeclineOpenMainScreenWhichStoresDecisionAndHandsItToAds() {
        for (boolean accept : new boolean[]{true, false}) {
            // Preferences are wiped each round so the launch shows the consent screen rather than
            // forwarding the last round's answer.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Screens.click(activity, accept ? "I agree" : "No, thanks");

            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainScreenActivity.class.getName(), intent.getComponent().getClassName());
            // The default is the opposite of the expected answer, so a missing extra or preference
            // fails the check instead of passing by chance.
            assertEquals(accept, intent.getBooleanExtra("consent_given", !accept));
            // Creating MainScreenActivity with this intent is what stores the decision and
            // initializes ads, which the two checks below read.
            Robolectric.buildActivity(MainScreenActivity.class, intent).setup();
            assertEquals(accept, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .getBoolean("consent_given", !accept));
            assertEquals(accept, Appodeal.hasConsent());
        }
    }

    @Test
    public void laterLaunchForwardsStoredDecision() {
        // A stored false stands for an earlier decline, which must reach the main screen
        // unchanged.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("consent_given", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        shadowOf(activity).getNextStartedActivity(); // the permission request, the newest
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainScreenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(false, intent.getBooleanExtra("consent_given", true));
        assertTrue(activity.isFinishing()); // no consent screen left behind the main screen
    }
}
