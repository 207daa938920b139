package com.telsavik.telsavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import app.core.HostSetting;
import app.core.LocalHttpListener;

/**
 * The start as a user meets it: the intro slideshow (text follows the picture, a slide every 5 s,
 * the button to sign-up), then sign-up (an empty nickname refused, the nickname check sent to the
 * backend at the host setting).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IntroSignupTest {

    @After
    public void clearHost() {
        System.clearProperty(HostSetting.PROPERTY);
    }

    static Activity launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void introSlidesEveryFiveSecondsAndOpensSignup() throws Exception {
        Activity intro = launch();
        String[] descriptions = intro.getResources().getStringArray(R.array.txtarr_intro_desc);
        Gallery gallery = intro.findViewById(R.id.gallery);
        TextView desc = intro.findViewById(R.id.txtDesc);
        assertEquals(0, gallery.getSelectedItemPosition());
        assertEquals(descriptions[0], desc.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(0, gallery.getSelectedItemPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, gallery.getSelectedItemPosition());
        assertEquals(descriptions[1 % descriptions.length], desc.getText().toString());

        intro.findViewById(R.id.txtBtnEnterChat).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(SignupActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void signupRefusesEmptyNicknameAndChecksNicknameWithBackend() throws Exception {
        try (LocalHttpListener backend = new LocalHttpListener("{}")) {
            System.setProperty(HostSetting.PROPERTY, backend.host());
            Activity intro = launch();
            intro.findViewById(R.id.txtBtnEnterChat).performClick();
            Intent next = shadowOf(intro).getNextStartedActivity();
            SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, next).setup().get();
            Screens.snapshot(signup, new File("target/signup.png"));

            signup.findViewById(R.id.txtToggleFemale).performClick();
            assertFalse(signup.findViewById(R.id.txtToggleFemale).isEnabled());
            assertTrue(signup.findViewById(R.id.txtToggleMale).isEnabled());

            signup.findViewById(R.id.txtBtnRegister).performClick();
            assertEquals(signup.getString(R.string.msg_incorrect_nickname), ShadowToast.getTextOfLatestToast());

            ((EditText) signup.findViewById(R.id.editNickname)).setText("Bob");
            signup.findViewById(R.id.txtBtnRegister).performClick();
            String body = backend.nextBody(10);
            assertTrue(body, body.contains(Base64.encodeToString("Bob".getBytes(), Base64.NO_WRAP)));

            // The reply is read under a hidden key: "{}" lacks it, which the screen reports as a
            // response error and leaves the button on.
            String expected = signup.getString(R.string.msg_err_response);
            long end = System.currentTimeMillis() + 10000;
            while (!expected.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(expected, ShadowToast.getTextOfLatestToast());
            assertTrue(signup.findViewById(R.id.txtBtnRegister).isEnabled());
        }
    }
}
