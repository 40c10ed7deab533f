/*
 * Shows the instruction layout with nothing else; newInstance returns a fragment without
 * arguments.
 */
package welvetia.appbuilder.minecraftpe.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import welvetia.appbuilder.minecraftpe.R;

public class InstructionFragment extends Fragment {

    public static InstructionFragment newInstance() {
        return new InstructionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.instruction_fragment, container, false);
    }
}
