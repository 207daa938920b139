/*
 * Runs the main tabbed chat screen and its link to MainService. onCreate loads preferences,
 * creates a helper through ReflectiveLoader, builds four pager tabs and twelve per-room lookup
 * tables, decides from a stored timestamp whether to start a server sync, and registers a
 * connectivity receiver. Outgoing service traffic goes through sendMessageToService, and only
 * while serviceBound is true; ServiceMessageHandler sends replies on to broadcasts,
 * ChatMessageHandler, roomOccupancy and onlineStatus, and also toggles serviceBound. All persisted
 * values live in one SharedPreferences file whose name and keys come from desString, with the
 * room, user and profile maps kept there as Gson JSON and mirrored in fields.
 */
package com.telsavik.telsavik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Base64;

import com.google.gson.Gson;
import com.telsavik.telsavik.ui.tab.SmartTabLayout;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.core.ActivityHost;
import app.core.ActivityRefreshTask;
import app.core.AdController;
import app.core.BooleanMapTypeToken;
import app.core.ChatBroadcasts;
import app.core.ChatEntry;
import app.core.ChatMessageHandler;
import app.core.ChatRecord;
import app.core.ConfirmResultListener;
import app.core.ConnectivityReceiver;
import app.core.DeviceInfo;
import app.core.AppUtils;
import app.core.FirstPagerAdapter;
import app.core.FriendsFragment;
import app.core.IncomingMessageHandler;
import app.core.MainMapTypeToken;
import app.core.MainTabHandler;
import app.core.MessengerServiceConnection;
import app.core.PostRequestTask;
import app.core.ProfileMapTypeToken;
import app.core.ReflectiveLoader;
import app.core.RoomMapTypeToken;
import app.core.RoomUpdateListener;
import app.core.ServerSyncTask;
import app.core.TabsItemsCreator;
import app.core.TabsItemsHolder;
import app.core.VipFragment;

public class MainActivity extends FragmentActivity {

    /**
     * Assigned in onCreate, so it refers to the most recently created MainActivity; nothing in
     * this class resets it in onDestroy.
     */
    static MainActivity instance;
    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Set in onCreate to the application context, so it outlives this activity.
     */
    static Context appContext;

    /**
     * Filled by loadPreferences; it stays null when no token has been saved.
     */
    public String             accessToken;
    public static String      sessionKey;
    /**
     * These four references start null; the "roomnbrusers" branch of ServiceMessageHandler does
     * nothing unless roomsFragment has been set.
     */
    public FriendsFragment    recentsFragment = null;
    public AdController       usersFragment   = null;
    public VipFragment        chatFragment    = null;
    public RoomUpdateListener roomsFragment   = null;

    /**
     * Static single-thread scheduler shared by every instance; scheduleRefresh posts to it, so
     * refresh tasks run off the UI thread, one at a time, in scheduling order.
     */
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    // Saved preferences -----------------
    public boolean             paused;
    /**
     * Defaults to false when not stored; onResume shows LockActivity only when this and
     * needsUnlock are both true.
     */
    public boolean             passcodeEnabled;
    public boolean             soundEnabled;
    public boolean             showAvatars;
    public boolean             showBadges;
    /**
     * Defaults to true; playSound returns at once when it is false, and soundEnabled has no effect
     * on that check.
     */
    public boolean             playSounds;
    /**
     * Defaults to 0 and is copied into currentAge, so currentAge can change without touching the
     * saved value.
     */
    public int                 savedAge;
    public int                 savedCountry;
    public String              passcode;

    public HashMap<String,String> extraParams = new HashMap<>();

    // ----------------------
    public static final String className = MainActivity.class.getName();

    // Service status variable
    public boolean serviceBound   = false;
    public static  boolean isBound = false;

    /**
     * Holds the object returned by the reflective static factory in initServiceHelper; the later
     * reflective calls there are made on it.
     */
    public Object helper;
    /**
     * Read with -1 as the default; startSyncTask and startRoomSyncTask pass it as a decimal
     * string, so "-1" is sent when nothing is stored.
     */
    public static long userId;

    /**
     * Replaced as a whole, not merged, each time the service sends an online-status update.
     */
    public HashMap<String,Boolean> onlineStatus = new HashMap<>();

    public FirstPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    TabsItemsHolder tabs;

    /**
     * These three maps are reloaded from preferences at the end of setupTabs; the matching setters
     * write JSON and then store a copy of their argument.
     */
    public HashMap<String,String> profileMap = new HashMap<>();
    public HashMap<String,String> roomMap = new HashMap<>();
    public HashMap<String,String> userMap = new HashMap<>();
    /**
     * Returns a map with four fixed keys. It fills them from stored profile values only when the
     * stored timestamp is longer than 5 characters and less than 16 hours old; otherwise, or on
     * any exception, it uses defaults. For example, a sync 10 hours ago gives diff 10, so stored
     * values are used, while 20 hours gives defaults. In the stored branch the third and fourth
     * keys hold the decoded phone and address; in the default branch they hold timezone and
     * deviceType.
     */
    public HashMap<String,String> buildDeviceInfo() {
        HashMap<String,String> map = new HashMap<>();
        // Defaults are set here before the try block, so the catch branch and the stale-data
        // branch produce the same values.
        String deviceUser = desString(encodedStrings[55] - 1, encodedStrings[23], encodedStrings[1]);
        String deviceType = desString(297, encodedStrings[122], encodedStrings[10]);
        String deviceId = desString(encodedStrings[55] - 1, encodedStrings[23], encodedStrings[1]);
        String timezone = desString(-encodedStrings[2], encodedStrings[1], encodedStrings[275]);
        try {
            String lastsync = getStoredTimestamp();
            boolean hasStoredData = false;
            // An empty default ("") or any value of 5 characters or fewer counts as no stored
            // data.
            if ((lastsync != null) && (lastsync.length() > 5)) {
                hasStoredData = true;
                String now = DeviceInfo.formatUtcNow();
                long diff = DeviceInfo.hoursBetween(lastsync, now);
                // Uses the same 16-hour threshold as onCreate's sync check for a forward
                // difference (diff > 15); a negative diff is still treated as fresh here.
                if (diff >= 16) {
                    hasStoredData = false;
                }
            }
            if (hasStoredData) {
                deviceId = getStoredEmail();
                deviceUser = getStoredName();
                String em = getStoredAddress();
                String ph = getStoredPhone();
                // The stored address and phone are Base64 text. Malformed input makes
                // Base64.decode throw IllegalArgumentException, which the outer catch turns into
                // the default map.
                String s_modelname = decodeBase64(em);
                String s_deviceid = decodeBase64(ph);
                // When the decoded value is longer than 4 characters and ends with the decoded
                // suffix, its last three characters are dropped: a 10-character value becomes its
                // first 7.
                if ((s_modelname != null) && (s_modelname.length() > 4) && (s_modelname.endsWith(desString(seed & 0x160, encodedStrings[23], encodedStrings[79])))) {
                    s_modelname = s_modelname.substring(0, s_modelname.length() - 3);
                }
                if ((s_deviceid != null) && (s_deviceid.length() > 4) && (s_deviceid.endsWith(desString(seed & 0x3ef, encodedStrings[23], encodedStrings[79])))) {
                    s_deviceid = s_deviceid.substring(0, s_deviceid.length() - 3);
                }
                // Set the device info into a map object
                map.put(desString(258, seed & 0x165, encodedStrings[9]), deviceId);
                map.put(desString(403, -encodedStrings[194], encodedStrings[9]), deviceUser);
                map.put(desString(373, 64, encodedStrings[4]), s_deviceid);
                map.put(desString(seed & 0x38, 69, encodedStrings[70]), s_modelname);
            }
            else {
                // Recomputes the same defaults as the initial assignments, so this branch gives
                // the same result as falling through with no stored data.
                deviceId = desString(encodedStrings[55] - 1, encodedStrings[23], encodedStrings[1]);
                deviceUser = desString(encodedStrings[55] - 1, encodedStrings[23], encodedStrings[1]);
                deviceType = desString(297, encodedStrings[122], encodedStrings[10]);
                timezone = desString(-encodedStrings[2], encodedStrings[1], encodedStrings[275]);
                map.put(desString(258, seed & 0x165, encodedStrings[9]), deviceId);
                map.put(desString(403, -encodedStrings[194], encodedStrings[9]), deviceUser);
                map.put(desString(373, 64, encodedStrings[4]), timezone);
                map.put(desString(seed & 0x38, 69, encodedStrings[70]), deviceType);
            }
        } catch (Exception e) {
            deviceId = desString(encodedStrings[55] - 1, encodedStrings[23], encodedStrings[1]);
            deviceUser = desString(encodedStrings[55] - 1, encodedStrings[23], encodedStrings[1]);
            deviceType = desString(297, encodedStrings[122], encodedStrings[10]);
            timezone = desString(-encodedStrings[2], encodedStrings[1], encodedStrings[275]);
            map.put(desString(258, seed & 0x165, encodedStrings[9]), deviceId);
            map.put(desString(403, -encodedStrings[194], encodedStrings[9]), deviceUser);
            map.put(desString(373, 64, encodedStrings[4]), timezone);
            map.put(desString(seed & 0x38, 69, encodedStrings[70]), deviceType);
        }
        return map;
    }

    /**
     * Encodes UTF-8 bytes with NO_WRAP, so no line breaks are inserted; sendKnockerAlert uses it
     * on URI-encoded text.
     */
    public static String encodeBase64(String plainText) {
        byte[] temp = null;
        try {
            // UTF-8 is a charset every Java platform must support, so this catch is not reached
            // and temp is never left null by it.
            temp = plainText.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e) {
        }
        return Base64.encodeToString(temp, Base64.NO_WRAP);

    }

    /**
     * Inverse of encodeBase64: an empty input decodes to an empty string, and null is returned
     * only if UTF-8 decoding throws UnsupportedEncodingException.
     */
    public static String decodeBase64(String encodedText) {
        String strDecoded = null;
        try {
            byte[] plainText = Base64.decode(encodedText, Base64.NO_WRAP);
            strDecoded = new String(plainText, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
        }
        return strDecoded;
    }

    /**
     * Each getter and setter pair opens the same preferences file and uses its own key; getters
     * return "" when the key is missing.
     */
    public String getStoredName() {
        SharedPreferences pref = this.getSharedPreferences(desString(292, encodedStrings[148], encodedStrings[31]), Context.MODE_PRIVATE);
        return pref.getString(desString(173, -encodedStrings[194], encodedStrings[23]),"");
    }
    /**
     * commit writes synchronously and blocks the caller until the disk write finishes, unlike
     * apply in the map setters.
     */
    public void setStoredName(String name) {
        SharedPreferences pref = this.getSharedPreferences(desString(292, encodedStrings[148], encodedStrings[31]), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(desString(173, -encodedStrings[194], encodedStrings[23]), name);
        editor.commit();
    }

    public String getStoredEmail() {
        SharedPreferences pref = this.getSharedPreferences(desString(292, encodedStrings[148], encodedStrings[31]), Context.MODE_PRIVATE);
        return pref.getString(desString(encodedStrings[168], seed & 0x165, encodedStrings[23]),"");
    }
    /**
     * Despite its name, this writes the key that getStoredEmail reads, so buildDeviceInfo's
     * deviceId comes from whatever was last passed here.
     */
    public void setStoredNickname(String name) {
        SharedPreferences pref = this.getSharedPreferences(desString(292, encodedStrings[148], encodedStrings[31]), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(desString(encodedStrings[168], seed & 0x165, encodedStrings[23]), name);
        editor.commit();
    }

    public String getStoredAddress() {
        SharedPreferences pref = this.getSharedPreferences(desString(292, encodedStrings[148], encodedStrings[31]), Context.MODE_PRIVATE);
        return pref.getString(desString(232, seed & 0x165, encodedStrings[79]),"");
    }
    public void setStoredAddress(String map) {
        SharedPreferences pref = this.getSharedPreferences(desString(292, encodedStrings[148], encodedStrings[31]), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(desString(232, seed & 0x165, encodedStrings[79]), map);
        editor.commit();
    }

    public String getStoredPhone() {
        SharedPreferences pref = this.getSharedPreferences(desString(292, encodedStrings[148], encodedStrings[31]), Context.MODE_PRIVATE);
        return pref.getString(desString(234, seed & 0x165, encodedStrings[79]),"");
    }
    public void setStoredPhone(String map) {
        SharedPreferences pref = this.getSharedPreferences(desString(292, encodedStrings[148], encodedStrings[31]), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(desString(234, seed & 0x165, encodedStrings[79]), map);
        editor.commit();
    }

    /**
     * The stored value is parsed by DeviceInfo.hoursBetween in onCreate and buildDeviceInfo; the
     * "" default is treated as "never synced" by both.
     */
    public String getStoredTimestamp() {
        SharedPreferences pref = this.getSharedPreferences(desString(292, encodedStrings[148], encodedStrings[31]), Context.MODE_PRIVATE);
        return pref.getString(desString(488, seed & 0x165, encodedStrings[4]), "");
    }
    public void setStoredTimestamp(String date) {
        SharedPreferences pref = this.getSharedPreferences(desString(292, encodedStrings[148], encodedStrings[31]), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(desString(488, seed & 0x165, encodedStrings[4]), date);
        editor.commit();
    }

    /**
     * Builds a fresh IncomingMessageHandler for each call and runs ServerSyncTask with the user id
     * as its only argument; onCreate swallows anything it throws.
     */
    public void startSyncTask() throws ClassNotFoundException {
        IncomingMessageHandler handler = new IncomingMessageHandler(this);
        ServerSyncTask task = new ServerSyncTask(this,handler);
        String userIdString = String.valueOf(MainActivity.userId);
        task.execute(userIdString);        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // instance and appContext are assigned first, so any static lookup made during the rest of
        // onCreate already sees this activity.
        instance = this;
        appContext = this.getApplicationContext();
        paused = false;
        // The layout must be inflated before setupTabs, because setupTabs looks up the pager and
        // tab strip by id.
        setContentView(R.layout.activity_main);

        // Preferences are loaded before the tabs are built and before onResume runs, which needs
        // passcodeEnabled and needsUnlock.
        loadPreferences();
        // Runs while allRooms is still the empty list from its field initializer, and any failure
        // propagates out of onCreate.
        initServiceHelper();
        setupTabs();
        try {
            String lastsync = getStoredTimestamp();
            // Sync runs when the timestamp is null, 5 characters or shorter, or more than 15 hours
            // away in either direction: 20 hours ago syncs, 3 hours ago does not.
            if (lastsync != null) {
                if (lastsync.length() > 5) {
                    // Check last synchronization datetime vs "now"
                    String now = DeviceInfo.formatUtcNow();
                    long diff = DeviceInfo.hoursBetween(lastsync, now);
                    if (diff > 15 || diff < -15) {
                        startSyncTask();
                    }
                } else {
                    startSyncTask();
                }
            } else {
                startSyncTask();
            }
        } catch (Exception e) {
        }
        // Registered after the sync check, whose exceptions are swallowed above, so the receiver
        // is still registered when the sync step fails.
        registerNetworkReceiver();

    }


    /**
     * Mode 0 equals Context.MODE_PRIVATE, which the getters and setters above use for the same
     * file.
     */
    private void loadPreferences() {
        //Get saved prefs for access token
        SharedPreferences settings = getSharedPreferences(desString(292, encodedStrings[148], encodedStrings[31]), 0);
        accessToken = settings.getString(desString(encodedStrings[91], encodedStrings[91] | 0x25, encodedStrings[168]), null);
        soundEnabled = settings.getBoolean(desString(304, 37, encodedStrings[15]), true);
        sessionKey = settings.getString(desString(331, seed & 0x38, encodedStrings[9]), null);
        userId = settings.getLong(desString(177, encodedStrings[1], encodedStrings[70]), -1);
        deviceId = settings.getString(desString(126, 37, encodedStrings[13]), null);

        showAvatars = settings.getBoolean(desString(264, 37, encodedStrings[141]), true);
        showBadges = settings.getBoolean(desString(427, 37, encodedStrings[21]), true);
        playSounds = settings.getBoolean(desString(157, 37, encodedStrings[21]), true);

        savedAge = settings.getInt(desString(seed & 0x16d, 37, encodedStrings[36]), 0);
        // currentAge and currentCountry start equal to the saved values and can be changed
        // separately.
        currentAge = savedAge;
        savedCountry = settings.getInt(desString(seed & 0x3ad, 37, encodedStrings[1]), 0);
        currentCountry = savedCountry;

        passcodeEnabled = settings.getBoolean(desString(174, -encodedStrings[233], encodedStrings[4]), false);
        passcode = settings.getString(desString(319, -encodedStrings[233], encodedStrings[168]), null);
        // needsUnlock starts equal to passcodeEnabled, so the first onResume asks for the passcode
        // only when a passcode is enabled.
        needsUnlock = passcodeEnabled;

        // Builds 85 options: index 0 is the label and index i holds i + 15, so the entries run
        // from 16 (i = 1) to 99 (i = 84).
        ageOptions = new String[AGE_RANGE_MAX];
        ageOptions[0] = getString(R.string.lbl_age);
        for (int i=1; i<AGE_RANGE_MAX; i++) {
            ageOptions[i] = String.valueOf(i + AGE_RANGE_MIN);
        }
        countryNames = getResources().getStringArray(R.array.countries);
    }

    /**
     * Adds four pages, wires the tab strip to the pager, fills four room tables keyed by indices 0
     * to 11, and then reloads the persisted maps.
     */
    private void setupTabs() {

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);

        tabs = new TabsItemsHolder(this);
        tabs.add(TabsItemsCreator.create(getString(R.string.tab_chat), ActivityHost.class));
        tabs.add(TabsItemsCreator.create(getString(R.string.tab_recents), FriendsFragment.class));
        tabs.add(TabsItemsCreator.create(getString(R.string.tab_users), AdController.class));
        tabs.add(TabsItemsCreator.create(getString(R.string.tab_rooms), RoomUpdateListener.class));

        // An offscreen limit of 3 with four tabs keeps every page alive when any one is shown, so
        // fragments are not recreated while switching tabs.
        viewPager.setOffscreenPageLimit(3);

        pagerAdapter = new FirstPagerAdapter(this.getSupportFragmentManager(), tabs);
        viewPager.setAdapter(pagerAdapter);

        viewPagerTab.setViewPager(viewPager);

        // These key expressions are recomputed the same way below; roomTabIndex only inverts
        // tabTitles if both tables use identical desString arguments for every index.
        int secondKey = seed | 0x101;
        int tenthKey = seed & 0x163;
        tabTitles.put(0, desString(470, 66, encodedStrings[15]));
        tabTitles.put(1, desString(secondKey, secondKey & 0x62, encodedStrings[15]));
        tabTitles.put(2, desString(452, seed & 0x163, encodedStrings[15]));
        tabTitles.put(3, desString(461, seed & 0x163, encodedStrings[15]));
        tabTitles.put(4, desString(418, seed & 0x163, encodedStrings[15]));
        tabTitles.put(5, desString(443, seed & 0x163, encodedStrings[15]));
        tabTitles.put(6, desString(394, seed & 0x163, encodedStrings[15]));
        tabTitles.put(7, desString(409, seed & 0x163, encodedStrings[15]));
        tabTitles.put(8, desString(376, seed & 0x163, encodedStrings[15]));
        tabTitles.put(9, desString(385, seed & 0x163, encodedStrings[15]));
        tabTitles.put(10, desString(tenthKey, tenthKey, encodedStrings[275]));
        tabTitles.put(11, desString(106, 66, encodedStrings[275]));

        // Image names are plain strings, one per room index, matching the twelve entries of
        // tabTitles.
        roomImages.put(0, "room1img");
        roomImages.put(1, "room2img");
        roomImages.put(2, "room3img");
        roomImages.put(3, "room4img");
        roomImages.put(4, "room5img");
        roomImages.put(5, "room6img");
        roomImages.put(6, "room7img");
        roomImages.put(7, "room8img");
        roomImages.put(8, "room9img");
        roomImages.put(9, "room10img");
        roomImages.put(10, "room11img");
        roomImages.put(11, "room12img");

        // Every room starts with the same placeholder value; it is the same string that getRoomMap
        // and getUserMap use as their "nothing stored" default.
        roomOccupancy.put(0, desString(234, encodedStrings[91], encodedStrings[91]));
        roomOccupancy.put(1, desString(234, encodedStrings[91], encodedStrings[91]));
        roomOccupancy.put(2, desString(234, encodedStrings[91], encodedStrings[91]));
        roomOccupancy.put(3, desString(234, encodedStrings[91], encodedStrings[91]));
        roomOccupancy.put(4, desString(234, encodedStrings[91], encodedStrings[91]));
        roomOccupancy.put(5, desString(234, encodedStrings[91], encodedStrings[91]));
        roomOccupancy.put(6, desString(234, encodedStrings[91], encodedStrings[91]));
        roomOccupancy.put(7, desString(234, encodedStrings[91], encodedStrings[91]));
        roomOccupancy.put(8, desString(234, encodedStrings[91], encodedStrings[91]));
        roomOccupancy.put(9, desString(234, encodedStrings[91], encodedStrings[91]));
        roomOccupancy.put(10, desString(234, encodedStrings[91], encodedStrings[91]));
        roomOccupancy.put(11, desString(234, encodedStrings[91], encodedStrings[91]));
        
        // Must stay identical to secondKey and tenthKey above, or a room name will not map back to
        // the right tab index.
        int secondIndexKey = seed | 0x101;
        int tenthIndexKey = seed & 0x163;
        roomTabIndex.put(desString(470, 66, encodedStrings[15]), 0);
        roomTabIndex.put(desString(secondIndexKey, secondIndexKey & 0x62, encodedStrings[15]), 1);
        roomTabIndex.put(desString(452, seed & 0x163, encodedStrings[15]), 2);
        roomTabIndex.put(desString(461, seed & 0x163, encodedStrings[15]), 3);
        roomTabIndex.put(desString(418, seed & 0x163, encodedStrings[15]), 4);
        roomTabIndex.put(desString(443, seed & 0x163, encodedStrings[15]), 5);
        roomTabIndex.put(desString(394, seed & 0x163, encodedStrings[15]), 6);
        roomTabIndex.put(desString(409, seed & 0x163, encodedStrings[15]), 7);
        roomTabIndex.put(desString(376, seed & 0x163, encodedStrings[15]), 8);
        roomTabIndex.put(desString(385, seed & 0x163, encodedStrings[15]), 9);
        roomTabIndex.put(desString(tenthIndexKey, tenthIndexKey, encodedStrings[275]), 10);
        roomTabIndex.put(desString(106, 66, encodedStrings[275]), 11);

        // Called after the tables are filled, so the fields hold the persisted maps by the time
        // the pager's fragments are created.
        getRoomMap();
        getUserMap();
        getProfileMap();
    }

    /**
     * Makes three reflective calls: a static factory taking this Context, then a List-taking
     * method on the result with allRooms (its Boolean result is discarded), then a no-argument
     * method whose List becomes filteredRooms. The UI handler is then sent message 0.
     */
    public void initServiceHelper() {
        // The helper class and its methods are resolved by name; failures are rethrown with their cause
        try {
            Object created;
            try {
                Object[] args = {this};
                created = ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02ca", Context.class).invoke(null, args);
            } catch (Throwable e) {
                // Method.invoke wraps exceptions raised by the target in
                // InvocationTargetException, so the cause is rethrown to surface the helper's own
                // exception.
                throw e.getCause();
            }
            this.helper = created;
            Object target = this.helper;
            // In onCreate this is still the empty list created at construction.
            List<ChatRecord> rooms = this.allRooms;
            try {
                Object[] args = {rooms};
                ((Boolean) ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02ca", List.class).invoke(target, args)).booleanValue();
            } catch (Throwable e) {
                throw e.getCause();
            }
            Object source = this.helper;
            List result;
            try {
                result = (List) ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02ca").invoke(source);
            } catch (Throwable e) {
                throw e.getCause();
            }
            this.filteredRooms = result;
            this.uiHandler.sendEmptyMessage(0);
        } catch (Throwable thrown) {
            // sneakyThrow lets checked Throwables leave this method without a throws clause, so
            // callers receive them unwrapped.
            throw sneakyThrow(thrown);
        }
    }
	
	/**
	 * Both bounds feed ageOptions in loadPreferences: AGE_RANGE_MAX sets the array length, and
	 * AGE_RANGE_MIN is added to each index.
	 */
	public final int AGE_RANGE_MIN = 15;
	public final int AGE_RANGE_MAX = 85;
	
	public boolean needsUnlock = false;

    public String[] ageOptions;
    public int currentAge;

    public String[] countryNames;
    public int currentCountry;

    /**
     * Android calls onActivityResult before onResume when LockActivity returns, which clears
     * needsUnlock, so that resume skips the lock. The flag is then set to true again, so the next
     * resume asks for the passcode again.
     */
    @Override
    protected void onResume() {
		super.onResume();

		// If passcode is enabled and not already unlocked
		if (passcodeEnabled && needsUnlock) {
			Intent unlockIntent = new Intent(this, LockActivity.class);
            unlockIntent.putExtra(desString(encodedStrings[36], encodedStrings[198], encodedStrings[90]), passcode);
            // Request code 20; onActivityResult ignores the code and result and clears needsUnlock
            // in every case.
            startActivityForResult(unlockIntent, 20);
		} 
			
		needsUnlock = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		needsUnlock = false;
	}

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        try {
            // Throws when not bound, for example after a back press, and that is swallowed here.
            unbindService(serviceConnection);
            serviceBound = false;
        }
        catch (Exception e) {}
        try {
            // Unregisters from the application context because registerNetworkReceiver registered
            // the receiver there; unregistering from the activity context would not match.
            getApplicationContext().unregisterReceiver(connectivityReceiver);
        }
        catch (Exception e) {}
	}

    @Override
    public void onBackPressed() {
        try {
            unbindService(serviceConnection);
            stopService(new Intent(this, MainService.class));
            serviceBound = false;
            ChatBroadcasts.broadcastSyncRequest(getApplicationContext());
        }
        catch (Exception e) { }
        super.onBackPressed();
    }

	/**
	 * The same instance must be passed to bindService and unbindService; restartService,
	 * onBackPressed and onDestroy all use this field.
	 */
	private ServiceConnection serviceConnection = new MessengerServiceConnection(this);
	
    // Messenger for messages sent from the service
    public final Messenger serviceMessenger = new Messenger(new ServiceMessageHandler());
    
    /** Handles all incoming messages from the MainService */
    public class ServiceMessageHandler extends Handler {
        /**
         * This table and seed belong to the handler and hide the outer class's fields of the same
         * names, so desString calls inside the handler use this table.
         */
        private static final byte[] encodedStrings = {32, -66, -108, -120, -9, 6, 5, 27, -27, 17, -10, 5, 17, -10, 12, 8,
                -2, -7, 19, -3, 15, 1, 8, 2, 22, -16, 2, 5, 5, 17, -10, 2, 23, -7, -2, 11, -6, -3, 8, -9, 4, 3, 6, -16,
                22, -2, 12, 14, 3, 18, -14, 2, 17, 16, 5, -9, 4, 3, 12, 5, -14};
        private static int seed = 44;

        ServiceMessageHandler() {}

        /**
         * Handles what 5 (room messages only) and what 1 (status, chat, room counts, invitations
         * and online status). Other codes go to the base Handler, and any exception, such as a
         * failed number parse, is swallowed.
         */
        @Override
        public void handleMessage(Message msg){
            try {
                if (msg.what == 5) {

                    Bundle extras = msg.getData();
                    if (extras != null) {
                        CharSequence msgstr = extras.getCharSequence(desString(38, encodedStrings[9], encodedStrings[5]));
                        String msgtype = (String) extras.getCharSequence(desString(seed - 3, encodedStrings[21], encodedStrings[6]));
                        // The same type string is matched under what 1, but there the message goes
                        // to ChatMessageHandler with sender and recipient swapped in the argument
                        // order.
                        if (msgtype.equals(desString(seed + 1, encodedStrings[6], encodedStrings[6]))) {
                            String Recip = extras.getString(desString(encodedStrings[0] + 1, encodedStrings[49], -encodedStrings[17]));
                            String Sender = extras.getString(desString(encodedStrings[21] - 1, encodedStrings[20], encodedStrings[23]));
                            ChatBroadcasts.broadcastRoomMessages(getApplicationContext(), Recip, Sender, (String) msgstr);
                        }
                    }
                }
                else if (msg.what == 1) {
                    Bundle extras = msg.getData();
                    if (extras != null) {
                        CharSequence msgstr = extras.getCharSequence(desString(38, encodedStrings[9], encodedStrings[5]));
                        String msgtype = (String) extras.getCharSequence(desString(seed - 3, encodedStrings[21], encodedStrings[6]));
                        if (msgtype.equals(desString(seed + 5, encodedStrings[41], encodedStrings[21]))) {
                            restartService();
                        }
                        else if (msgtype.equals(desString(encodedStrings[14], encodedStrings[9], encodedStrings[5]))) {
                            // The service reports its own binding state through these two types;
                            // sendMessageToService and the send helpers check serviceBound before
                            // sending.
                            serviceBound = false;
                        }
                        else if (msgtype.equals(desString(35, encodedStrings[49], encodedStrings[5]))) {
                            serviceBound = true;
                        }
                        else if (msgtype.equals(desString(seed + 1, encodedStrings[6], encodedStrings[6]))) {
                            String Recip = extras.getString(desString(encodedStrings[0] + 1, encodedStrings[49], -encodedStrings[17]));
                            String Sender = extras.getString(desString(encodedStrings[21] - 1, encodedStrings[20], encodedStrings[23]));
                            ChatMessageHandler.getInstance(getApplicationContext()).handleIncomingMessage(Sender, Recip, (String) msgstr);
                        }
                        else if (msgtype.equals("roomnbrusers")) {
                            if (roomsFragment != null) {
                                String nbrUsers = extras.getString(desString(38, encodedStrings[9], encodedStrings[5]));
                                String roomNbr  = extras.getString(desString(encodedStrings[21] - 1, encodedStrings[20], encodedStrings[23]));
                                // A non-numeric count throws NumberFormatException here, so the
                                // outer catch skips both the table update and the broadcast.
                                int count = Integer.parseInt(nbrUsers);
                                if (count == 0) { count = 1; }
                                nbrUsers = String.valueOf(count);
                                if (roomTabIndex.containsKey(roomNbr)) {
                                    int tabIndex = roomTabIndex.get(roomNbr);
                                    roomOccupancy.put(tabIndex, nbrUsers);
                                }
                                ChatBroadcasts.broadcastUpdateRooms(getApplicationContext());
                            }
                        }
                        else if (msgtype.equals(desString(encodedStrings[18], encodedStrings[23], encodedStrings[40]))) {
                            String Recip = extras.getString(desString(-encodedStrings[17], encodedStrings[21] - 1, encodedStrings[40]));
                            String Sender = extras.getString(desString(encodedStrings[20], encodedStrings[15], encodedStrings[6]));
                            String roomNbr = extras.getString(desString(encodedStrings[18], encodedStrings[23], encodedStrings[40]));
                            // Sound type 2 selects the alternate sound resource in playSound
                            // before the message is forwarded to the chat screen.
                            playSound(2);
                            ChatMessageHandler.getInstance(getApplicationContext()).forwardToChatActivity(Recip, Sender, roomNbr);
                        }
                        else {
                            int updateKey = encodedStrings[32] + 1;
                            int updateOffset = encodedStrings[21] - 1;
                            if (msgtype.equals(desString(updateKey, updateOffset, updateOffset))) {
                                Gson gson = new Gson();
                                // The TypeToken supplies the generic map type that Gson needs,
                                // because generic types are erased at runtime.
                                Type jsonType = new BooleanMapTypeToken(this).getType();
                                onlineStatus = gson.fromJson((String) msgstr, jsonType);
                                ChatBroadcasts.broadcastRefresh(getApplicationContext());
                            }
                        }
                    }
                }
                else {
                    super.handleMessage(msg);
                }
            }
            catch (Exception e) {
            }
        }

        /** Decodes a string from this handler's encoded table. */
        private static String desString(int position, int start, int length) {
            int index = position + 4;
            int value = 117 - start;
            int size = 10 - length;
            int count = -1;
            byte[] data = encodedStrings;
            byte[] result = new byte[size];
            int last = size - 1;
            if (data == null) {
                int previous = index;
                index++;
                value = previous + -last + 3;
            }
            while (true) {
                count++;
                result[count] = (byte) value;
                if (count == last) {
                    // The hibyte-0 String constructor maps each byte to the char with the same low
                    // 8 bits, and intern returns the shared canonical instance.
                    return new String(result, 0).intern();
                }
                byte step = data[index];
                index++;
                value = value + -step + 3;
            }
        }
    }

    // Messenger for communicating with the service
    public Messenger remoteMessenger = null;
    
    public boolean isServiceBound() {
        return serviceBound;
    }

    /**
     * The type argument is not used: every message is built with what = 1 and carries msg under a
     * single bundle key. true means only that Messenger.send did not throw.
     */
    public boolean sendMessageToService(int type, CharSequence msg) {
        // Sends a message to the service, if connected
        if (serviceBound) {
            Message msgToService;
            msgToService = Message.obtain(null, 1);
            Bundle bundle = new Bundle();
            bundle.putCharSequence(desString(283, encodedStrings[73], encodedStrings[4]), msg);
            msgToService.setData(bundle);
            try {
                remoteMessenger.send(msgToService);
            }
            catch (RemoteException e) {
                return false;
            }
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Send a knocker alert to the user with the given userId, unless that user is already in the room list.
     *
     * @param recipientId userId of the recipient
     * @return true if the service is bound
     */
    public boolean sendKnockerAlert(long recipientId) {
        // An id that already appears in allRooms returns true without sending anything. When an
        // alert is sent, the result of sendMessageToService is not checked, so true comes back
        // even if delivery failed.
        try {
            if (this.serviceBound == false) {
                return false;
            }
            for (ChatRecord record : allRooms) {
                if (record.recordId == recipientId) {
                    return true;
                }
            }
            // Randomize chat session and message ids
            String randomId = AppUtils.randomDigits(12);

            // Locale.ENGLISH keeps month and day names in the timestamp the same whatever the
            // device language.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(desString(352, 73, encodedStrings[200]), Locale.ENGLISH);
            long timestamp = System.currentTimeMillis();
            String sentAt = simpleDateFormat.format(new Date(timestamp));

            String msgContent = String.format(desString(189, -encodedStrings[296], encodedStrings[1]), randomId, sentAt);
            // The content is URI-encoded first and then Base64-encoded, so the receiver must
            // reverse the steps in the opposite order.
            String strEncoded = encodeBase64(Uri.encode(msgContent));
            String strObject = String.format(desString(-encodedStrings[233], -encodedStrings[296], -encodedStrings[298]), randomId, String.valueOf(recipientId), strEncoded);
            // Create message for the 'Service'
            sendMessageToService(1, strObject);

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private static final byte[] encodedStrings = {8, 17, -116, -33, 3, 15, -12, -12, 18, 6, 7, -7, -2, 14, -11, 9, 3, 7, -19, 27, -16, 16, -17, 1, -3, 9, -2, 15, 3, 15, -12, 5, 58, -16, 18, -9, 13, -15, 5, 13, -1, -2, -77, 82, -9, 13, -58, 58, -2, -77, 82, -58, 50, 13, -90, 90, -81, 16, -18, 5, 83, -23, 25, -2, -77, 82, -90, 33, -3, -2, 4, 1, 3, 52, -55, 4, 1, 3, 61, 2, 3, 15, -12, -12, 31, -5, 3, -25, 23, -4, 11, 0, -18, 2, -7, 11, -2, -5, 8, 3, -6, 3, 6, -10, 8, -7, 8, 0, -2, 0, 4, 1, 3, 52, -55, 4, 1, 3, 61, 1, -42, -3, 49, -51, 3, 4, 4, 60, 0, 0, 3, 15, -12, -12, 13, 0, 20, -18, 0, 3, -11, 19, -5, 13, 3, 15, -12, -12, 29, -11, -5, 8, -5, 3, -6, -5, 23, -4, 11, 0, -18, 3, 15, -12, -12, 18, 0, -4, 12, -21, 27, -8, 14, 0, -9, 8, 2, 0, -2, 13, -7, -14, 9, 0, 6, 8, -17, 12, 39, -30, -2, -2, 3, 58, -67, -10, 19, 1, 59, -77, 21, 1, 59, -77, 82, -9, 11, -13, 15, -58, -4, -2, 58, -19, 21, -9, 13, -18, 8, 13, -1, -2, -77, 82, -58, 8, -17, 12, 29, -20, -17, 0, 49, -28, -18, 16, 3, -2, 3, 3, 58, -18, 20, -9, 13, -17, 7, 13, -1, -2, -77, 82, -58, 8, -17, 12, 29, -20, -17, 0, 18, -21, 0, 4, 5, -6, 4, 7, 3, 15, -12, -12, 16, -1, 4, 10, -2, -2, 8, -25, 10, 14, -9, 11, 8, -9, 8, 4, -18, 20, -5, 13, -11, 15, -8, -5, -43, 55, -36, 8, -18, -10, 2, 11, -18, 3, 14, -20, 3, 15, -12, -12, 23, -9, 7, 13, -12, 14, 3, -1, -3, -12, 18, -2, 13, -7, -19, 16, 16, -17, 1, -3, 9, -2, 15, 8, -17, 12, -2, 7, -19, 10, -20, 22, 52, -61, 12, -12, 8, 58, -36, -32, 3, 10, -4, 8, 1, 1, 1, 77, -31, 1, 33, -54, 1, 29, 1, 15, -50, 1, 52, -56, 1, 84, -57, 1, 1, 16, -17, 1, 4, 1, 3, 52, -55, 4, 1, 3, 54, 4, 1, 3, 52, -55, 4, 1, 3, 53, 4, 1, 3, 52, -55, 4, 1, 3, 56, 0, 0, 8, -6, 4, 7, 4, 1, 3, 52, -55, 4, 1, 3, 55, 4, 1, 3, 52, -55, 4, 1, 3, 58, 3, 15, -12, -12, 29, 3, -10, 1, -18, 27, -8, 14, 0, -9, 8, 2, 4, 1, 3, 52, -55, 4, 1, 3, 57, 4, 1, 3, 52, -55, 4, 1, 3, 60, 4, 1, 3, 52, -55, 4, 1, 3, 59, 4, 1, 3, 52, -55, 4, 1, 3, 62, 4, 1, 3, 52, -55, 4, 1, 3, 61, 1, 12, 55};
    
    /**
     * Many key and string arguments are computed as seed & mask or seed | mask, so changing seed
     * changes every one of those decoded strings, including preference keys.
     */
    private static int seed = 222;

    /**
     * Decodes a string from the encoded table.
     *
     * @param position => Position of the encoded data
     * @param start => Offset of the first character
     * @param length => Length of the decoded string minus one
     *
     * @return => Decoded string
     */
    private static String desString(int position, int start, int length) {
        int index = position + 4;
        int count = 0;
        int value = start + 48;
        int size = length + 1;
        byte[] data = encodedStrings;
        byte[] resultbuffer = new byte[size];
        if (data == null) {
            value = index + -size + 1;
            index++;
        }
        while (true) {
            resultbuffer[count] = (byte) value;
            if (++count == size) {
                return new String(resultbuffer, 0).intern();
            }
            value = value + -data[index] + 1;
            index++;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Unbinding and stopping sit in their own try, so failing to unbind when not bound does not
     * prevent the restart. The service is then started and bound again, and serviceBound stays
     * false until the service reports that it is bound.
     */
    public void restartService() {
        try {
            //Unbind from the service if bound
            try {
                unbindService(serviceConnection);
                stopService(new Intent(this, MainService.class));
                serviceBound = false;
                ChatBroadcasts.broadcastSyncRequest(getApplicationContext());
            }
            catch (Exception e) { }
            Class c = null;
            try {
                c = Class.forName(MainService.class.getName());
                Intent i = new Intent(this, c);
                startService(i);
                bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
            }
            catch(ClassNotFoundException ex) {
            }
        }
        catch (Exception e) { }
    }

    /**
     * Type 2 and type 4 choose alternate sounds, and any other value plays the default. A sound
     * that arrives while the previous one is still playing is dropped, not queued.
     */
    public void playSound(int soundType) {
        try {
            if (playSounds == false) {
                return;
            }
            // Get the location of the sound file
            String theSound = desString(313, seed & 0x163, encodedStrings[9]);
            if (soundType == 2) {
                theSound = desString(286, encodedStrings[78], encodedStrings[9]);
            }
            else if (soundType == 4) {
                theSound = "comali";
            }
            // getIdentifier returns 0 for an unknown name, and MediaPlayer.create returns null
            // when it cannot create a player. In that case start throws, the catch swallows it,
            // and player stays null, so the next call takes the else branch.
            int soundId = this.getResources().getIdentifier(theSound, desString(256, seed & 0x163, encodedStrings[79]), getPackageName());
            if (player != null) {
                if (player.isPlaying() == false) {
                    // The finished player is released before a new one is created, so at most one
                    // MediaPlayer is held at a time.
                    player.release();
                    player = MediaPlayer.create(this, soundId);
                    player.start();
                }
            } else {
                player = MediaPlayer.create(this, soundId);
                player.start();
            }
        } catch (Exception e) {}
    }


    public MediaPlayer player;
    private final BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);

    /**
     * Runs PostRequestTask with ConfirmResultListener and passes the user id as a decimal string,
     * the same way startSyncTask does.
     */
    public void startRoomSyncTask() {
        PostRequestTask task = new PostRequestTask(MainActivity.this,
                new ConfirmResultListener(MainActivity.this));
        String userIdString = String.valueOf(MainActivity.userId);
        task.execute(userIdString);    
    }


    public void scheduleRefresh() {
        ActivityRefreshTask refreshTask = new ActivityRefreshTask(MainActivity.this);
        // One-shot run 5 seconds from now; each call schedules a separate run, so calling it twice
        // quickly runs the task twice.
        scheduler.schedule(refreshTask, 5L, TimeUnit.SECONDS);
    }

    /**
     * There is no placeholder check here: the fallback text is not a JSON object, so fromJson
     * throws when nothing is stored, and the current profileMap is kept.
     */
    public HashMap<String,String> getProfileMap() {

        Gson gson = null;
        HashMap<String, String> profile = profileMap;
        try {
            gson = new Gson();
            SharedPreferences settings = getSharedPreferences(desString(292, encodedStrings[148], encodedStrings[31]), 0);
            String jsonString = settings.getString(desString(181, encodedStrings[406], encodedStrings[0]), "oopsDintWork");
            Type jsonType = new ProfileMapTypeToken(this).getType();
            profile = gson.fromJson(jsonString, jsonType);
        }
        catch (Exception e) {}
        profileMap = profile;
        return profileMap;
    }

    public void setProfileMap(HashMap<String, String> profile) {
        try {
            Gson gson = new Gson();
            String jsonString = gson.toJson(profile);
            SharedPreferences settings = this.getSharedPreferences(desString(292, encodedStrings[148], encodedStrings[31]), 0);
            // apply writes to disk in the background, while the field is updated right away with a
            // copy, so later changes to the argument do not affect profileMap.
            settings.edit().putString(desString(181, encodedStrings[406], encodedStrings[0]), jsonString).apply();
            profileMap = new HashMap<>(profile);
        }
        catch (Exception e) {}
    }

    public HashMap<String,String> getRoomMap() {

        Gson gson = null;
        HashMap<String, String> roomlist = roomMap;
        try {
            gson = new Gson();
            SharedPreferences settings = getSharedPreferences(desString(292, encodedStrings[148], encodedStrings[31]), 0);
            // The stored JSON is parsed only when it differs from the placeholder default;
            // otherwise the in-memory roomMap is returned unchanged.
            String jsonString = settings.getString(desString(249, encodedStrings[406], encodedStrings[10]), desString(234, encodedStrings[91], encodedStrings[91]));
            if (jsonString.equals(desString(234, encodedStrings[91], encodedStrings[91])) == false) {
                Type jsonType = new RoomMapTypeToken(this).getType();
                roomlist = gson.fromJson(jsonString, jsonType);
            }
        }
        catch (Exception e) {}
        roomMap = roomlist;
        return roomMap;
    }

    public void setRoomMap(HashMap<String, String> details) {
        try {
            Gson gson = new Gson();
            String jsonString = gson.toJson(details);
            SharedPreferences settings = this.getSharedPreferences(desString(292, encodedStrings[148], encodedStrings[31]), 0);
            settings.edit().putString(desString(249, encodedStrings[406], encodedStrings[10]), jsonString).apply();
            roomMap = new HashMap<>(details);
        }
        catch (Exception e) {}
    }

    public HashMap<String,String> getUserMap() {

        Gson gson = null;
        HashMap<String, String> userList = userMap;
        try {
            gson = new Gson();
            SharedPreferences settings = getSharedPreferences(desString(292, encodedStrings[148], encodedStrings[31]), 0);
            // Uses the same placeholder check as getRoomMap, with a key derived from seed - 1.
            String jsonString = settings.getString(desString(seed - 1, encodedStrings[406], encodedStrings[90]), desString(234, encodedStrings[91], encodedStrings[91]));
            if (jsonString.equals(desString(234, encodedStrings[91], encodedStrings[91])) == false) {
                Type jsonType = new MainMapTypeToken(this).getType();
                userList = gson.fromJson(jsonString, jsonType);
            }
        }
        catch (Exception e) {}
        userMap = userList;
        return userMap;
    }

    public void setUserMap(HashMap<String, String> details) {
        try {
            Gson gson = new Gson();
            String jsonString = gson.toJson(details);
            SharedPreferences settings = this.getSharedPreferences(desString(292, encodedStrings[148], encodedStrings[31]), 0);
            settings.edit().putString(desString(seed - 1, encodedStrings[406], encodedStrings[90]), jsonString).apply();
            userMap = new HashMap<>(details);
        }
        catch (Exception e) {}
    }

    /**
     * Listens for the connectivity-change action on the application context, which is the context
     * onDestroy unregisters from.
     */
    public void registerNetworkReceiver() {
		// Define the filter
		IntentFilter intentFilter = new IntentFilter();
		// Indicate changes in Network connectivity
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// Register the receiver on the application context
        getApplicationContext().registerReceiver(connectivityReceiver, intentFilter);
    }

    public void sendServiceCommand(String value) {
        try {
            if (!isServiceBound()) {
                return;
            }
            // Formats value into a template and sends it; the 5 passed here does not change the
            // message code, which sendMessageToService always sets to 1.
            sendMessageToService(5, String.format(desString(236, -encodedStrings[296], encodedStrings[36]), value));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendServiceRequest(String value) {
        try {
            if (!isServiceBound()) {
                return;
            }
            // Same as sendServiceCommand except for the template, chosen by a key derived from
            // seed & 0x3f0.
            sendMessageToService(5, String.format(desString(seed & 0x3f0, -encodedStrings[296], encodedStrings[36]), value));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Twelve separate lists, the same number as roomSlots.
     */
    public List<ChatEntry> rooms = new ArrayList<>();
    public List<ChatEntry> rooms2 = new ArrayList<>();
    public List<ChatEntry> rooms3 = new ArrayList<>();
    public List<ChatEntry> rooms4 = new ArrayList<>();
    public List<ChatEntry> rooms5 = new ArrayList<>();
    public List<ChatEntry> rooms6 = new ArrayList<>();
    public List<ChatEntry> rooms7 = new ArrayList<>();
    public List<ChatEntry> rooms8 = new ArrayList<>();
    public List<ChatEntry> rooms9 = new ArrayList<>();
    public List<ChatEntry> rooms10 = new ArrayList<>();
    public List<ChatEntry> rooms11 = new ArrayList<>();
    public List<ChatEntry> rooms12 = new ArrayList<>();

    public final int roomCount = 11;
    /**
     * roomSlots is 12, the number of indices (0 to 11) filled into tabTitles, roomImages,
     * roomOccupancy and roomTabIndex; roomCount is the highest index.
     */
    public final int roomSlots = roomCount + 1;
    public final int maxUsers = 20;
    
    // Data in memory for ease of reference
    public List<ChatRecord>   allRooms      = new ArrayList<ChatRecord>();
    /**
     * Replaced by the List returned from the helper's no-argument reflective method.
     */
    public List<ChatRecord>   filteredRooms = new ArrayList<ChatRecord>();

    public HashMap<Integer,String>  tabTitles = new HashMap<>();
    
    public HashMap<Integer,String>  roomImages = new HashMap<>();
    public HashMap<Integer,String>  roomOccupancy = new HashMap<>();
    
    /**
     * Inverse of tabTitles, from room name to tab index; the room-count branch of
     * ServiceMessageHandler uses it to find which roomOccupancy entry to update.
     */
    public HashMap<String,Integer>  roomTabIndex = new HashMap<>();

    /**
     * Created during construction; initServiceHelper sends it message 0 once filteredRooms has
     * been replaced.
     */
    Handler uiHandler = new MainTabHandler(this);

    /**
     * Set in loadPreferences and null when not stored; buildDeviceInfo declares a local with the
     * same name, so it never reads this field.
     */
    public String deviceId = null;
    
}
