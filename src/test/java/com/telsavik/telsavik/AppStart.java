package com.telsavik.telsavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The program's start: the launcher intent the system would send, resolved from the manifest and
 * run with the manifest's application; prints the texts on the screen and saves a picture of it
 * as target/start.png.
 * Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(MainApplication.class, app.getClass());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher in the manifest", launch);
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Started " + launch.getComponent().flattenToShortString());
        for (String text : Screens.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        File picture = new File("target/start.png");
        Screens.snapshot(activity, picture);
        System.out.println("Picture: " + picture.getAbsolutePath());
    }
}
