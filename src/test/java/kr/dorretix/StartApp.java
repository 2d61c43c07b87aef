/*
 * Boots the app as a launcher would and dumps what the first screen shows, so it can be seen
 * without a device. The Config qualifiers fix a 411×731 dp screen at xhdpi, which gives the
 * picture a known size. Native graphics mode makes the canvas draw real pixels. start() builds the
 * activity through its full lifecycle; printTexts() then walks the view tree depth first before
 * the window is drawn.
 */
package kr.dorretix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way Android does: resolves the manifest's launcher intent, launches that
 * activity with the real App, prints the texts on the screen and saves it as target/start.png.
 * Not a test (mvn test leaves it out); README: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Takes the launcher intent from the package manager, as a home screen does, rather than
        // naming an activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() runs create, start and resume, so the window is laid out before it is read.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, launch).setup();
        View root = controller.get().getWindow().getDecorView();
        // Printing the context's class name shows which Application class is running.
        System.out.println("Started " + type.getSimpleName() + " (" + context.getClass().getSimpleName() + ")");
        printTexts(root);

        // The size comes from the laid-out window, e.g. 411 dp at xhdpi's 2× density gives 822 px
        // across.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Views that are invisible or gone are skipped together with everything under them, so
        // only what shows is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field prints its hint instead, which is what the screen displays.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
