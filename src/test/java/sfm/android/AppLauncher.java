/*
 * Launches MainActivity once through the base class, prints the page title, the drawer's menu
 * groups, the number of latest articles and the titles of the rows that fit a 480x800 layout, then
 * draws the whole window into a bitmap and writes it to target/screenshot.png.
 */
package sfm.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric against the API stand-in (README: the start command), prints
 * what the screen shows and saves a screenshot as target/screenshot.png. Not part of the suite.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity activity = launch();
        System.out.println("Page: " + ((sfm.android.fragments.BaseFragment) topPage(activity)).getTitle().getName());
        ExpandableListView menu = activity.findViewById(R.id.lvExp);
        for (int i = 0; i < menu.getExpandableListAdapter().getGroupCount(); i++) {
            System.out.println("Menu: " + menu.getExpandableListAdapter().getGroup(i));
        }
        RecyclerView latest = activity.findViewById(R.id.list);
        System.out.println("Latest articles: " + latest.getAdapter().getItemCount() + ", on screen:");
        // Rows exist only after a layout pass, so the loop below reads the children that this
        // 480x800 layout created.
        layOut(latest);
        for (int i = 0; i < latest.getChildCount(); i++) {
            System.out.println("Article: " + texts(latest.getChildAt(i)).get(0));
        }
        // The drawer is closed without animation and the looper settled, so the picture shows the
        // page and not the open menu.
        closeDrawer(activity);
        settle();
        View screen = activity.getWindow().getDecorView();
        layOut(screen);
        // The bitmap has the same 480x800 size that layOut uses, so the laid-out window fills it
        // exactly.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
