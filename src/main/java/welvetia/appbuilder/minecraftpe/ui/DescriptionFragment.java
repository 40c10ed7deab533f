/*
 * Shows the description layout and gives its header image a parallax effect: the image moves down
 * by a fifth of the scroll offset. Both views are found through the activity once it is created,
 * so the layout must be attached by then.
 */
package welvetia.appbuilder.minecraftpe.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import welvetia.appbuilder.minecraftpe.R;

public class DescriptionFragment extends Fragment {

    ObservableScrollView scrollView;
    ImageView headerImage;

    public static DescriptionFragment newInstance() {
        return new DescriptionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.description_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
    }

    private void bindViews() {
        // Looked up through getActivity() rather than the fragment's own view. This finds the
        // views because the fragment's layout is part of the activity hierarchy by
        // onActivityCreated.
        scrollView = getActivity().findViewById(R.id.scroll_view_in_desc);
        headerImage = getActivity().findViewById(R.id.image_in_desc);
        scrollView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstscroll, boolean dragging) {
                int y = scrollView.getCurrentScrollY();
                // Integer division: a scroll of 250 moves the image 50 pixels, and a scroll of 7
                // moves it 1.
                headerImage.setTranslationY(y / 5);
            }

            @Override
            public void onDownMotionEvent() {

            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {

            }
        });
    }
}
