/*
 * Stand-in for the Android host: starts the app under Robolectric as a user would on a fresh
 * install with storage permission granted, against the backend stand-in, and writes a screenshot
 * of each screen it reaches to target/screens/. Run by the README's start command.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.drataro.android.R;
import com.drataro.android.ui.activity.LauncherActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.session.SessionPrefs;
import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    private static final File SCREENS = new File("target/screens");

    @Test
    public void start() throws Exception {
        BackendStub.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SCREENS.mkdirs();

        Activity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            run(100);
            if (i == 15) {
                screenshot(activity, "1-launcher.png");
            }
            // Under Robolectric, starting an activity only records its intent rather than opening
            // the screen as Android would, so each pass polls for that intent and the host builds
            // the recorded screen itself afterwards.
            next = shadowOf(activity).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("the launcher opened no screen");
        }
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(screen, next).setup().get();
        RecyclerView popular = home.findViewById(R.id.id_recycler_view);
        waitFor(() -> popular.getAdapter() != null && popular.getAdapter().getItemCount() > 0);
        run(3000);
        screenshot(home, "2-home.png");
        System.out.println("Registered as " + SessionPrefs.Companion.getInstance(home).getUserIdEntries()
                + "; the Popular tab shows " + popular.getAdapter().getItemCount() + " wallpapers.");
        System.out.println("Screenshots are in " + SCREENS.getAbsolutePath());
    }

    private static void run(long millis) throws InterruptedException {
        for (long done = 0; done < millis; done += 50) {
            // Unlike a device, the main looper's clock moves only when told: each step advances it
            // by 50 ms and runs whatever tasks are then due, while the 20 ms real sleep gives
            // background threads time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            run(50);
        }
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
