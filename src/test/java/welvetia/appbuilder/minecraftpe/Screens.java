package welvetia.appbuilder.minecraftpe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.squareup.picasso.Picasso;

import java.time.Duration;

/** What the tests do as a user: start afresh, tap a view by its text, and let the main thread's time pass. */
final class Screens {

    /** Static state outlives a test in Robolectric's class loader: each test starts from a new app's. */
    static void reset() throws Exception {
        MainScreenActivity.interstitialCount = 0;
        Appodeal.setInterstitialLoaded(false);
        java.lang.reflect.Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
    }

    static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no view shows " + text);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
