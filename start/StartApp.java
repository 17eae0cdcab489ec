// The start command's launcher (see README): MainActivity under Robolectric as Android starts it,
// against the stub server at the base URL of app_settings.json. It prints the texts of the home
// screen and of the drawer and saves screenshots of both under target/.
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import com.lorlazo.app.AppTestCase;
import com.lorlazo.app.MainActivity;
import com.lorlazo.app1252.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics makes the screenshots contain real pixels, and the qualifiers fix the screen at
 * 411×891 dp so each run's images have the same size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        // Play services is installed before the activity is built, since a start without it shows
        // the error dialog that StartTest expects instead of the home screen.
        AppTestCase.installPlayServices();
        // setup() takes the activity through create, start and resume, as a launch would.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestCase.waitForStart(activity);
        System.out.println("Home screen: " + AppTestCase.texts(activity.findViewById(R.id.container_center)));
        screenshot(activity, "target/home.png");

        ListView menu = (ListView) activity.findViewById(R.id.listView1);
        StringBuilder rows = new StringBuilder();
        // The loop stops one row short, leaving out the drawer footer, which holds an image and no
        // texts. A space separates the rows in the printed line.
        for (int i = 0; i < menu.getAdapter().getCount() - 1; i++)
            rows.append(AppTestCase.texts(menu.getAdapter().getView(i, null, menu))).append(' ');
        System.out.println("Drawer: " + rows);
        ((DrawerLayout) activity.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        AppTestCase.waitFor(() -> true);
        screenshot(activity, "target/drawer.png");
    }

    private static void screenshot(MainActivity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. Bitmap.createBitmap throws if either
        // side is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
