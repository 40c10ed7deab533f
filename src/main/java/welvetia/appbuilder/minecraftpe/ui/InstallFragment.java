/*
 * Shows the install layout and, once the host activity is created, asks it to begin installing
 * through ScreensManager. onAttach stores the host as that interface, so startInstall can be
 * called later.
 */
package welvetia.appbuilder.minecraftpe.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import welvetia.appbuilder.minecraftpe.R;

/**
 * Has the host fill the install screen's screenshot list as soon as the activity exists. The
 * host activity must implement ScreensManager.
 */
public class InstallFragment extends Fragment {

    private ScreensManager screensManager;

    public static InstallFragment newInstance() {
        return new InstallFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.install_fragment, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface is rejected with ClassCastException at
        // attach time.
        if (context instanceof ScreensManager)
            screensManager = (ScreensManager) context;
        else throw new ClassCastException(context.toString() + " must implement InstallFragment.ScreensManager");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs on every onActivityCreated call, including when the activity is recreated.
        screensManager.startInstall();
    }

    /**
     * Implemented by the host activity; startInstall is the single callback the fragment makes.
     */
    public interface ScreensManager {
        void startInstall();
    }
}
