package com.telsavik.telsavik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.core.ChatMessageHandler;
import app.core.ChatMessageItem;
import app.core.LocalHttpListener;
import app.core.RequestHelper;
import app.core.ViewItem;
import o.ɩ;
import o.ﻳ;

/**
 * Media in the chat: a video sent from the chat screen (stored, shown with its progress, uploaded
 * to the host setting), the video bubble that opens the player, and the "fq" message that fetches
 * a new friend's photo and asks the backend about them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaMessageTest extends ScreenTestBase {

    /**
     * Jobs 3 and 10: a gallery video over ten seconds is refused; one within the limits is
     * stored, shown with its progress and uploaded as the "userfile" part (the job stops at the
     * upload's reply, read under a hidden key); its bubble opens the video player when no other
     * player takes the video.
     */
    @Test
    public void sentVideoUploadsAndBubbleOpensPlayer() throws Exception {
        ChatActivity chat = openChat();
        File clip = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write("not really a video".getBytes("UTF-8"));
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(11000, 0));
        pickFromGallery(chat, R.id.layoutBtnExistingVideo, clip);
        assertEquals("File not send file size is larger than 4Mb", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ﻳ.ˊ(app).ˏ(PEER).getCount());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(10999, 0));
        pickFromGallery(chat, R.id.layoutBtnExistingVideo, clip);

        List<ViewItem> rows = chat.chatAdapter.getItems();
        ChatMessageItem bubble = (ChatMessageItem) rows.get(rows.size() - 1);
        assertEquals(View.VISIBLE, bubble.getContentVisibility());
        assertEquals(1, ﻳ.ˊ(app).ˏ(PEER).getCount());
        LocalHttpListener.Request upload = awaitRequest(r -> r.body.contains("name=\"userfile\""), 10);
        assertNotNull(upload);
        assertTrue(upload.body, upload.body.contains("filename=\"" + PEER + "_"));
        assertTrue(upload.body.contains("not really a video"));
        snapshot(chat, "chat-video.png");

        shadowOf(app).checkActivities(true);
        ListView list = chat.messagesContainer;
        View row = chat.getItemView(rows.size() - 1, list);
        row.findViewById(R.id.imageView_video).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, play).setup().get();
        android.os.Bundle extras = player.getIntent().getExtras();
        File copied = new File(extras.getString(extras.keySet().iterator().next()));
        assertTrue(copied.getName().equals(bubble.getTag()) && copied.isFile());
        assertEquals("not really a video", new String(java.nio.file.Files.readAllBytes(copied.toPath()), "UTF-8"));
        snapshot(player, "video-player.png");
    }

    /**
     * Job 6 ("fq"): the new friend's photo is fetched and the backend is asked about them, both
     * at the host setting (the job stops at the reply, whose keys are hidden).
     */
    @Test
    public void friendRequestFetchesPhotoAndAsksBackend() throws Exception {
        String payload = RequestHelper.encodeBase64(Uri.encode(new JSONArray().put("fq__5__1").put("x").toString()));
        ChatMessageHandler.getInstance(app).handleIncomingMessage("77", "1", payload);
        assertNotNull(awaitRequest(r -> r.method.equals("GET"), 10));
        assertNotNull(awaitRequest(r -> r.method.equals("POST"), 10));
    }

    /**
     * Job 3, photo: a gallery pick is shrunk to fit 500x500, stored, shown with its progress and
     * uploaded as a "jpg" file part; two photos sent each show in their own bubble, and a tap on
     * either opens the pager with both, at the tapped one.
     */
    @Test
    public void galleryPhotoIsShrunkStoredAndUploaded() throws Exception {
        ChatActivity chat = openChat();
        pickFromGallery(chat, R.id.layoutBtnExistingphoto, picture("red.png", Color.RED));

        List<ViewItem> rows = chat.chatAdapter.getItems();
        ViewItem bubble = rows.get(rows.size() - 1);
        assertEquals(1, ﻳ.ˊ(app).ˏ(PEER).getCount());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(chat.resolveOutgoingPath(null, bubble.getTag(), bubble.getDescription()), bounds);
        assertEquals(500, bounds.outWidth);
        assertEquals(400, bounds.outHeight);
        LocalHttpListener.Request upload = awaitRequest(r -> r.body.contains("name=\"userfile\""), 10);
        assertNotNull(upload);
        assertTrue(upload.body, upload.body.contains("_jpg_"));

        pickFromGallery(chat, R.id.layoutBtnExistingphoto, picture("blue.png", Color.BLUE));
        rows = chat.chatAdapter.getItems();
        assertEquals(2, ﻳ.ˊ(app).ˏ(PEER, rows.get(rows.size() - 1).getSubtitle()).getCount());
        for (int i = 0; i < 2; i++) {
            int position = rows.size() - 2 + i;
            android.widget.ImageView photo = chat.getItemView(position, chat.messagesContainer).findViewById(R.id.imageView_chat);
            waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 500);
            int pixel = ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(250, 200);
            assertTrue(i == 0 ? Color.red(pixel) > 200 && Color.blue(pixel) < 50 : Color.blue(pixel) > 200 && Color.red(pixel) < 50);
            photo.performClick();
            Intent pager = shadowOf(app).getNextStartedActivity();
            assertEquals(ImagePagerOtheruserActivity.class.getName(), pager.getComponent().getClassName());
            List<String> photos = pager.getStringArrayListExtra(ImagePagerOtheruserActivity.imagesKey);
            assertEquals(2, photos.size());
            assertTrue(photos.get(pager.getIntExtra(ImagePagerOtheruserActivity.positionKey, -1)).endsWith(rows.get(position).getTag()));
        }
    }

    /** A 1000x800 picture of one colour in the device's storage. */
    private static File picture(String name, int colour) throws Exception {
        File picture = new File(Environment.getExternalStorageDirectory(), name);
        Bitmap bitmap = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /**
     * Job 3, voice: holding the record button records a note; one of at least a second is stored
     * and uploaded as "m4a" (an answer that isn't JSON marks it failed), and its bubble shows its
     * length and plays it; a shorter one is deleted and never sent.
     */
    @Test
    public void voiceNoteOfASecondIsSentAndAShorterOneDropped() throws Exception {
        ChatActivity chat = openChat();
        backend.reply = "busy";
        File note = record(chat, "12500");
        assertTrue(note.exists());
        assertEquals(1, ﻳ.ˊ(app).ˏ(PEER).getCount());
        LocalHttpListener.Request upload = awaitRequest(r -> r.body.contains("name=\"userfile\""), 10);
        assertNotNull(upload);
        assertTrue(upload.body, upload.body.contains("_m4a_") && upload.body.contains("a voice"));
        waitFor(() -> ɩ.ʹ.equals(storedState("isdelivered")));
        assertEquals(ɩ.ՙ, storedState("issent"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chat, Uri.fromFile(note)), new ShadowMediaPlayer.MediaInfo(12500, 0));
        List<ViewItem> rows = chat.chatAdapter.getItems();
        View bubble = chat.getItemView(rows.size() - 1, chat.messagesContainer);
        assertTrue(((android.widget.TextView) bubble.findViewById(R.id.textView_voice_time)).getText().toString().endsWith("0:12"));
        bubble.findViewById(R.id.button_play).performClick();
        assertTrue(chat.getMediaPlayer().isPlaying());

        File tooShort = record(chat, "400");
        assertFalse(tooShort.exists());
        assertEquals(1, ﻳ.ˊ(app).ˏ(PEER).getCount());
    }

    /** A state column of the chat's first stored message. */
    private String storedState(String column) {
        Cursor stored = ﻳ.ˊ(app).ˏ(PEER);
        stored.moveToFirst();
        return stored.getString(stored.getColumnIndex(column));
    }

    /** Picks the file in the gallery through the attach menu's button. */
    private void pickFromGallery(ChatActivity chat, int button, File file) {
        Gallery.path = file.getPath();
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        chat.attachButton.performClick();
        chat.actionPopup.getContentView().findViewById(button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/1")));
        idle();
    }

    /** Holds the record button while "a voice" of the given length in ms is captured. */
    private File record(ChatActivity chat, String duration) throws Exception {
        long now = SystemClock.uptimeMillis();
        chat.voiceRecordButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(View.VISIBLE, chat.voiceLayout.getVisibility());
        File note = chat.recordFile;
        try (FileOutputStream out = new FileOutputStream(note)) {
            out.write("a voice".getBytes("UTF-8"));
        }
        ShadowMediaMetadataRetriever.addMetadata(note.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        chat.voiceRecordButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        assertEquals(View.GONE, chat.voiceLayout.getVisibility());
        return note;
    }

    /** The gallery: answers every column asked of a picked item with the picture's path. */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            java.util.Arrays.fill(row, path);
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public boolean onCreate() { return true; }
        @Override
        public String getType(Uri uri) { return null; }
        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
