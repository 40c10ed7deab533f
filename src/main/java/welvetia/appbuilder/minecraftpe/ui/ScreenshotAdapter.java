/*
 * Supplies a RecyclerView with screenshot drawables, one item per resource id in the list.
 * onCreateViewHolder and onBindViewHolder forward to createHolder and bindHolder, which inflate
 * horizontal_item and load each drawable with Picasso, scaled to the screen width. The context
 * must be a MainScreenActivity, because bindHolder casts it to read the display size.
 */
package welvetia.appbuilder.minecraftpe.ui;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import welvetia.appbuilder.minecraftpe.MainScreenActivity;
import welvetia.appbuilder.minecraftpe.R;

public class ScreenshotAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Drawable resource ids; position i shows entry i.
     */
    private ArrayList<Integer> screenshotIds;

    public ScreenshotAdapter(Context c, ArrayList<Integer> ids) {
        screenshotIds = ids;
        context = c;
    }

    public ScreenshotHolder createHolder(ViewGroup parent, int i) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.horizontal_item, parent, false);
        return new ScreenshotHolder(v);
    }

    public void bindHolder(ScreenshotHolder holder, int i) {
        int drawable = screenshotIds.get(i);
        ImageView image = holder.image;
        Display display = ((MainScreenActivity)context)
                .getWindowManager()
                .getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        int width = screenSize.x;
        // A target height of 0 makes Picasso keep the aspect ratio: a 1920×1080 image on a
        // 1080-pixel-wide screen loads at about 1080×608.
        Picasso.with(context)
                .load(drawable)
                .resize(width, 0)
                .into(image);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ScreenshotHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is passed on as i, which createHolder does not use, because there is only one
        // item layout.
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return screenshotIds.size();
    }

    public static class ScreenshotHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ScreenshotHolder(View view) {
            super(view);
            // horizontal_item must contain imgViewItem, or image is null when bindHolder loads
            // into it.
            image = view.findViewById(R.id.imgViewItem);
        }
    }
}
