/*
 * Launches MainActivity as a first start would, draws its whole window into a bitmap, saves that
 * as a PNG under target and prints every visible text on the screen, with no assertions.
 */
package welvetia.appbuilder.minecraftpe;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (mvn test -Dtest=StartApp): launches MainActivity as a launcher does, writes the
 * screen to target/start.png and prints the texts on it. It asserts nothing and is no test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size after setup() has laid the window out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start.png; its texts:");
        printTexts(screen);
    }

    private static void printTexts(View view) {
        // Prints only shown text views, walking the tree depth-first so the lines follow the view
        // order.
        if (view instanceof TextView && view.isShown()) System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
    }
}
