/*
 * Decides at launch whether to ask for data-protection consent. When the consent preference key
 * already exists, the stored answer is passed as an intent extra to the main screen and this
 * activity finishes. Otherwise the consent layout is shown, and its two View-taking methods launch
 * the main screen with true or false. The main screen is what saves the answer, so the next launch
 * takes the first path. The storage permission check runs on both paths.
 */
package welvetia.appbuilder.minecraftpe;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

//Shown at launch to get data protection consent
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //start main screen if user has made a decision
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences( this );

        // Only the key's presence is tested, so a stored false also skips the consent screen and
        // is passed on as false.
        if (preferences.contains(getString(R.string.consent_pref_key)))
        {
            boolean hasConsent = preferences.getBoolean(getString(R.string.consent_pref_key), false);

            Intent mainIntent = new Intent(getBaseContext(), MainScreenActivity.class);
            mainIntent.putExtra(getString(R.string.consent_pref_key), hasConsent);
            startActivity(mainIntent);
            checkStoragePermission();
            // Finishing removes this activity from the back stack, so pressing back on the main
            // screen does not return here.
            finish();
            return;
        }


        //show consent screen
        getSupportActionBar().setTitle("Data Protection Consent");
        setContentView(R.layout.consent_screen);

        //make links in the consent text clickable
        TextView txt = findViewById(R.id.consent_main_text);
        txt.setMovementMethod(LinkMovementMethod.getInstance());

        checkStoragePermission();
    }

    public void startMain(View v)
    {
        Intent mainIntent = new Intent(getBaseContext(), MainScreenActivity.class);
        // MainScreenActivity stores this extra in its onCreate, which is what makes the next
        // launch skip the consent layout.
        mainIntent.putExtra(getString(R.string.consent_pref_key), true);
        startActivity(mainIntent);
    }

    public void startMaiNo(View v)
    {
        Intent mainIntent = new Intent(getBaseContext(), MainScreenActivity.class);
        mainIntent.putExtra(getString(R.string.consent_pref_key), false);
        startActivity(mainIntent);
    }


    /**
     * Returns true when write access is already granted or the SDK is below 23. Otherwise it
     * starts the asynchronous system request with request code 1 and returns false, so the result
     * only reflects the state before the request.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("permissionTAG","Permission is granted");
                return true;
            } else {
                Log.v("permissionTAG","Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v("permissionTAG","Permission is granted");
            return true;
        }
    }
}
