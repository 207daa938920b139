package com.telsavik.telsavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

import app.core.HostSetting;
import app.core.LocalHttpListener;
import app.core.UserProfile;
import o.ﻳ;

/**
 * The main screen as sign-up's success opens it (an Intent to MainActivity, nothing else): the
 * four tabs, the rooms and users tabs, the recents tab over the store with its request menu and
 * the profile it opens, the rate prompt, and the profile settings (a change posted to the backend,
 * the app lock).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    private static ActivityController<MainActivity> open() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void user(long id, String name, int status) {
        UserProfile profile = new UserProfile(new JSONObject());
        profile.userApiId = id;
        profile.name = name;
        profile.status = "hi from " + name;
        ﻳ.ˊ(RuntimeEnvironment.getApplication()).ˊ(profile, status);
    }

    @Test
    public void fourTabsSelectedByTitleWithTwelveRooms() throws Exception {
        MainActivity main = open().get();
        ViewPager pager = main.findViewById(R.id.viewpager);
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.viewpagertab)).getChildAt(0);
        assertEquals(4, strip.getChildCount());
        assertEquals(main.getString(R.string.tab_rooms), ((TextView) strip.getChildAt(3)).getText().toString());
        Screens.snapshot(main, new File("target/main-settings.png"));

        strip.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(3, pager.getCurrentItem());
        ListView rooms = (ListView) main.roomsFragment.getView();
        assertEquals(12, rooms.getAdapter().getCount());
        Screens.snapshot(main, new File("target/main-rooms.png"));

        rooms.performItemClick(null, 2, 2);
        Intent room = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), room.getComponent().getClassName());
        ChatRoomActivity chat = Robolectric.buildActivity(ChatRoomActivity.class, room).setup().get();
        assertTrue(Screens.texts(chat.getWindow().getDecorView()).contains(main.tabTitles.get(2)));

        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(strip.getChildAt(2).isSelected());
        assertNotNull(main.usersFragment);
    }

    @Test
    public void usersTabFindsKnownUsersByNickname() throws Exception {
        user(601, "Alice", 1);
        user(602, "Bruno", 0);
        MainActivity main = open().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup users = (ViewGroup) main.usersFragment.getView();
        EditText search = (EditText) users.getChildAt(0);
        ListView found = (ListView) users.getChildAt(1);

        search.setText("run");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        long end = System.currentTimeMillis() + 10000;
        while (found.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("Bruno", found.getAdapter().getItem(0));
        TextView row = (TextView) found.getAdapter().getView(0, null, found);
        assertEquals(main.getColor(R.color.text_dark), row.getCurrentTextColor());
    }

    @Test
    public void recentsListFriendsAndRequestOpensProfile() throws Exception {
        user(501, "Alice", 1);
        user(502, "Bruno", 0);
        MainActivity main = open().get();
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        List<String> texts = Screens.texts(main.recentsFragment.getView());
        assertTrue(texts.toString(), texts.contains("Alice") && texts.contains("Bruno"));
        Screens.snapshot(main, new File("target/main-recents.png"));

        ListView requests = main.findViewById(R.id.lstFriendsRequests);
        requests.performItemClick(null, 0, 0);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(5, menu.getListView().getAdapter().getCount());
        shadowOf(menu).clickOnItem(1);
        Intent profileIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profileIntent.getComponent().getClassName());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, profileIntent).setup().get();
        Screens.snapshot(profile, new File("target/profile.png"));
        assertEquals("Bruno", ((TextView) profile.findViewById(R.id.txtNickname)).getText().toString());
        profile.findViewById(R.id.imgPhoto).performClick();
        assertEquals(ImagePagerOtheruserActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void friendOpensChatAndRatePromptLeadsToStore() throws Exception {
        user(503, "Carla", 1);
        MainActivity main = open().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        ((ListView) main.findViewById(R.id.lstFriends)).performItemClick(null, 0, 0);
        assertEquals(ChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // What the refresh the click scheduled (ten minutes on) runs.
        main.recentsFragment.refreshOnUiThread();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.rate_title), shadowOf(rate).getTitle().toString());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith(main.getPackageName()));
    }

    @Test
    public void settingsPostGenderAndPasscodeLocksTheMainScreen() throws Exception {
        ActivityController<MainActivity> controller = open();
        MainActivity main = controller.get();
        try (LocalHttpListener backend = new LocalHttpListener("{}")) {
            System.setProperty(HostSetting.PROPERTY, backend.host());
            main.findViewById(R.id.txtToggleFemale).performClick();
            assertNotNull(backend.nextBody(10));
        } finally {
            System.clearProperty(HostSetting.PROPERTY);
        }
        main.findViewById(R.id.layoutBtnLock).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editLockPwd)).setText("4711");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(main.getString(R.string.lbl_unlock), ((TextView) main.findViewById(R.id.txtLock)).getText().toString());

        controller.pause().resume();
        Intent lockIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), lockIntent.getComponent().getClassName());
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, lockIntent).setup().get();
        Screens.snapshot(lock, new File("target/lock.png"));
        AlertDialog lockDialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText code = lockDialog.findViewById(R.id.editLockPwd);

        lock.onBackPressed();
        code.setText("1234");
        lockDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(lock.isFinishing());
        code.setText("4711");
        lockDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(lock.isFinishing());
    }
}
