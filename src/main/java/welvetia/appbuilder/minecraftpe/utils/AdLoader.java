package welvetia.appbuilder.minecraftpe.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;

import com.appodeal.ads.Appodeal;

import java.util.ArrayList;

import welvetia.appbuilder.minecraftpe.MainScreenActivity;
import welvetia.appbuilder.minecraftpe.R;

/**
 * Checks whether an interstitial has loaded, once every retryDelay ms, for up to 7 attempts.
 */
public class AdLoader {

    private MainScreenActivity activity;
    private boolean adLoaded;
    private int retryDelay = 1000, attempts = 0;
    private Handler handler = new Handler();
    private Runnable pollTask = new Runnable() {

        @Override
        public void run() {
            try {
                // check if interstitial is loaded
                adLoaded = Appodeal.isLoaded(Appodeal.INTERSTITIAL);
                attempts++;
                // The ad is shown only when it is loaded on the 4th check or a later one. Polling
                // stops once it is shown.
                if (adLoaded && attempts >= 4) activity.showInterstitial();
            } finally {
                if (attempts < 7 && !(adLoaded && attempts >= 4)) {
                    // reloading if we still have tries
                    System.out.println();
                    handler.postDelayed(this, retryDelay);
                }

                // After the 7th check the counter is raised and the splash hidden, whether or not
                // an ad loaded.
                if (attempts == 7) {
                    // we have tried enough, incrementing counter, hiding splash
                    activity.incrementInterstitialCount();
                    activity.hideSplash();
                }
            }
        }
    };

    /**
     * The context must be a MainScreenActivity, otherwise the cast throws.
     */
    public AdLoader(Context c) {
        activity = ((MainScreenActivity)c);
    }

    /**
     * The first check runs on a new thread. Retries are posted through the Handler, which is bound
     * to the thread that built this object.
     */
    public void startPolling() {
        new Thread(pollTask).start();
    }

    /**
     * Returns the ids in array order. An entry that is not a resource becomes -1.
     */
    public ArrayList<Integer> getScreenshotIds() {
        TypedArray typedArray = activity.getResources().obtainTypedArray(R.array.screenshots);
        int len = typedArray.length();
        ArrayList<Integer> ids = new ArrayList<>();

        for (int i = 0; i < len; i++)
            ids.add(typedArray.getResourceId(i, -1));

        typedArray.recycle();
        return ids;
    }
}
