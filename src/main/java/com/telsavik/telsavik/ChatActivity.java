/*
 * Runs one chat conversation screen. It loads the stored messages for the chat id in the launching
 * intent and shows them in a ListView through ChatMessageAdapter, with date header rows. The user
 * can send text, voice clips, photos and videos, can copy, edit, delete or resend a selected
 * message, can place a call, and can block or unblock the contact. Stored data goes through the
 * chatDatabase object, whose methods are looked up by reflection on each use. Sends go to
 * MainActivity's bound service or to MultipartUploadTask uploads. onCreate must run first, because
 * initViews needs the extras, the preferences and chatDatabase that it sets up.
 */
package com.telsavik.telsavik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.squareup.picasso.Picasso;

import fm.Randomizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.core.AppUtils;
import app.core.BlockCallback;
import core.BlockToggleTask;
import app.core.ChatActivityHandler;
import app.core.ChatAdapter;
import app.core.ChatCallbackImpl;
import app.core.ChatDismissListener;
import app.core.ChatFileDeleteTask;
import app.core.ChatFileOpenTask;
import app.core.ChatInputWatcher;
import app.core.ChatItemLongClickListener;
import app.core.ChatMessageAdapter;
import app.core.ChatMessageHandler;
import app.core.ChatMessageItem;
import app.core.ChatMessageReceiver;
import app.core.ConnectionChecker;
import app.core.ChatInviteCallback;
import app.core.ChatSendClickListener;
import app.core.ReflectiveLoader;
import app.core.ChatTimerUpdater;
import app.core.HeaderItem;
import app.core.DeviceInfo;
import app.core.DialogOwner;
import app.core.FinishClickListener;
import app.core.ImageResizer;
import app.core.MultipartUploadTask;
import app.core.RequestHelper;
import core.ScrollToBottomRunnable;
import app.core.SendMessageRunnable;
import app.core.ShareTestClickListener;
import app.core.ShowChatKeyboardRunnable;
import app.core.TouchDismissListener;
import core.UnblockCallback;
import app.core.ViewItem;
import app.core.VoiceRecordTouchListener;

/**
 * Serves as the OnClickListener for every button on the screen and in its popups, so onClick
 * dispatches on the view id. Helper classes get the live instance through the static instance
 * field set in onCreate.
 */
public class ChatActivity  extends Activity implements View.OnClickListener  {

    private float eightyDp = toPx(80.0f);
    float density = 1;
    /**
     * Conversation id read from the launching intent, or -1 when the extra is absent. It is passed
     * to every chatDatabase call and turned into a String for service requests, message items and
     * upload names.
     */
    public long chatId;
    /**
     * Static, so one value is shared by every instance. onCreate fills it from SharedPreferences
     * with null as the default. It goes into upload file names and block requests.
     */
    public static String userToken;
    /**
     * Also static and filled in onCreate, with -1 as the default. loadMessages compares each row's
     * sender against it, and addMessageItem accepts items whose icon name equals it.
     */
    public static long userId;
    /**
     * onCreate sets this to the most recently created activity; getInstance returns it.
     */
    public static ChatActivity instance = null;

    /**
     * onCreate creates it by calling a static factory on a class loaded through ReflectiveLoader.
     * Every use in this class is a reflective call on it, and the result is cast to Cursor,
     * Boolean or String.
     */
    public Object chatDatabase;

    public ListView messagesContainer;

    public EmojiconEditText editMessage;
    public ImageButton voiceRecordButton;
    public TextView timerText;
    ImageButton attachButton;

    public ChatMessageAdapter chatAdapter;
    /**
     * Maps a message's subtitle to its item. addMessageItem puts each item it accepts into this
     * map before placing it in the list.
     */
    HashMap<String,ViewItem> messageById = new HashMap<String, ViewItem>();
    public RelativeLayout voiceLayout;

    /**
     * startRecording creates this recorder. stopRecording stops, resets and releases it, then sets
     * the field back to null.
     */
    public MediaRecorder mediaRecorder;
    /**
     * Output file of the current voice recording. stopRecording reads it back to get the duration,
     * then uploads it or deletes it.
     */
    public File recordFile;
    public MediaPlayer mediaPlayer;

    public static float getEightyDp(ChatActivity activity) {
        return activity.eightyDp;
    }

    public static ChatActivity getInstance() {
        return ChatActivity.instance;
    }

    public MediaPlayer getMediaPlayer(){
        return mediaPlayer;
    }

    /**
     * stopRecording does its work only while this is true.
     */
    public boolean isRecording;
    /**
     * Voice-recording timer bookkeeping. startRecording sets all three to 0 and records the start
     * in recordStartTime from SystemClock.uptimeMillis. stopRecording adds recordOffset into
     * recordTotal before it removes timerTask.
     */
    public long recordOffset = 0, recordTotal = 0, recordAccum = 0;
    public long recordStartTime = 0;
    /**
     * A Handler made with no arguments binds to the Looper of the thread that builds the activity,
     * which is the main thread, so timerTask runs there.
     */
    public Handler timerHandler = new Handler();

    /**
     * Holds whichever popup is showing, either the attach menu or the per-message menu. Each path
     * that opens or finishes a flow dismisses it first and usually sets it back to null.
     */
    public PopupWindow actionPopup = null;
    PopupWindow menuPopup;

    /**
     * Also bound to the main thread. Posting file and text sends to it defers them until the
     * current click or result callback has returned.
     */
    private Handler sendHandler = new Handler();

    /**
     * Non-null only while resolveOutgoingPath or resolveLocalPath copies a source file to the path
     * it returns. Both methods reset it to null before returning.
     */
    File tempFile = null;

    /**
     * The MediaStore row created just before the camera starts. onActivityResult reads the saved
     * photo's path back from this row for request 102.
     */
    Uri cameraImageUri;
    Handler pollHandler;


    /**
     * Table read by decodeString. Callers also pick single entries from it as the lastIndex,
     * offset and start arguments, so changing one entry can change many decoded strings at once.
     */
    public static final byte[] lookupBytes = {95, -72, -70, -60, 9, 14, -26, -3, 9, -17, 0, 15, 7, -25, -10, 24, -3, 9, -17,
            -9, 11, 15, 7, 1, -8, 4, 16, -11, 11, 7, -1, 16, -1, -7, 0, -1, 15, 4, -9, 2, 5, -3, 10, -7, -29, -10, 24,
            -3, 9, -17, -2, 14, -4, 4, 3, 1, -13, 21, -6, -1, -5, 15, 7, 1, -8, 4, 10, -12, 2, 20, -4, 4, -2, 14, -4, 4,
            -6, 10, -12, 2, 20, -4, 4, -42, 56, -35, 9, -17, 16, -7, -4, 16, -12, 2, 12, -4, 3, 39, 7, 15, -10, 10, -10,
            11, 6, -7, 12, 5, -13, 9, 2, 7, 4, 16, -11, 38, -17, -10, 10, 8, -18, 28, -13, 7, 8, -6, -1, 15, -10, 10,
            -9, 5, -4, 7, 9, 7, -3, 5, -17, 21, 2, 2, 2, 46, 2, -21, 2, 7, 25, 2, -35, 2, -4, 2, -13, 10, 1, 7, -10, 2,
            6, -1, 59, 13, 2, -73, 27, -11, 9, -6, 2, 14, -3, 9, -17, 72, -51, -10, 4, 64, -48, -15, 0, 13, 4, 0, -11,
            70, 5, -18, -42, 3, -4, 71, -24, -2, 8, -12, 7, 14, -13, 38, -8, 50, -42, 4, 6, -3, 9, 16, -7, -4, 9, -16,
            13, -1, 8, -18, 11, -19, 23, 53, -60, 13, -11, 9, 59, -35, -31, 4, 11, -3, 9, -3, 9, -17, 23, -21, 9, 8, 8,
            0, 10, -12, 2, 20, -4, 4, 8, -8, 7, 8, -18, 28, 0, -13, 9, 2, 7, 8, -18, 28, -8, -2, 14, -4, 4, 8, -15, 17,
            -17, 14, 9, 8, 8, 0, -6, 10, -12, 2, 20, -4, 4, -3, 9, -17, 23, -8, -2, 14, -4, 4, -12, -3, 9, -17, 23, -21,
            15, 7, 1, -8, -2, -3, 9, -17, 9, 10, -12, 2, 20, -4, 4, -2, 8, -22};
    /**
     * Mixed into decodeString arguments with bitwise OR. While it stays 0, an argument such as
     * keyBase | 177 is just 177.
     */
    public static int keyBase = 0;
    /**
     * Request codes passed to startActivityForResult for picking a gallery image (101) and a
     * gallery video (2). The camera photo and recorded video flows use the literals 102 and 200.
     */
    private static int pickImageRequest = 101;
    private static int pickVideoRequest = 2;

    /**
     * Passed to timerHandler by startRecording and removed by stopRecording. getTimerTask exposes
     * it to helper classes.
     */
    private Runnable timerTask = new ChatTimerUpdater(this);

    TextView callButton;
    public TextView blockButton;
    public ImageButton sendButton;
    String photoPath;
    String contactName;
    private AdView adView;
    ImageView photoView;
    ImageResizer imageCompressor;

    /**
     * uploadMessage creates a new checker on every call and stores its isOnline answer here.
     */
    public ConnectionChecker networkChecker;
    public boolean isOnline;


    /**
     * Dispatches on the request code and acts only on RESULT_OK: 101 is a gallery image, 102 a
     * camera photo, 2 a gallery video and 200 a recorded video. Any open popup is dismissed first,
     * because these requests start from the attach menu. Every Throwable is rethrown unchanged
     * through rethrow, so checked exceptions such as those from Class.forName leave without being
     * declared.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            super.onActivityResult(requestCode, resultCode, intent);


            if(actionPopup != null){
                actionPopup.dismiss();
                actionPopup = null;
            }
            if (requestCode == pickImageRequest && resultCode == RESULT_OK && null != intent) {

                Uri selectedImage = intent.getData();
                // Creates a one-element array whose component class is named by a decoded string.
                // The cast to String[] succeeds only if that class produces String arrays. The
                // array is the projection for the query below.
                String[] filePathColumn = (String[]) Array.newInstance(Class.forName(decodeString(lookupBytes[11], lookupBytes[0], -lookupBytes[3])), 1);
                // With keyBase at 0, columnSeed is 177, and columnSeed & 127 is 49 (binary
                // 10110001 with the top bit cleared). getPathFromUri uses the same argument pair,
                // so both read the same column.
                int columnSeed = keyBase | 177;
                filePathColumn[0] = decodeString(lookupBytes[25], columnSeed, columnSeed & 127);

                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                // Only the first row of the result is used. Its column value is the path handed to
                // sendImage.
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String imageURI = cursor.getString(columnIndex);
                cursor.close();

                sendImage(imageURI);

            } else if (requestCode == 102 && resultCode == RESULT_OK) {
                // The camera wrote into cameraImageUri, so this branch reads the file path back
                // from that MediaStore row and never looks at the intent.
                sendImage(getPathFromUri(this,cameraImageUri));
            } else if(requestCode == pickVideoRequest && resultCode == RESULT_OK && null != intent) {
                Uri selectedImage = intent.getData();
                String[] filePathColumn = (String[]) Array.newInstance(Class.forName(decodeString(lookupBytes[11], lookupBytes[0], -lookupBytes[3])), 1);
                int columnSeed = keyBase | 177;
                filePathColumn[0] = decodeString(lookupBytes[25], columnSeed, columnSeed & 127);

                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String videoPath = cursor.getString(columnIndex);

                cursor.close();
                File file_val = new File(videoPath);

                // MediaPlayer.create prepares a player only to read the clip's length, then
                // releases it at once.
                MediaPlayer mp = MediaPlayer.create(this,  Uri.parse(videoPath));
                int duration = mp.getDuration();
                mp.release();
                // toSeconds truncates: 10,900 ms becomes 10 and passes the limit below, while
                // 11,000 ms becomes 11 and fails.
                long timeInSeconds = TimeUnit.MILLISECONDS.toSeconds( duration );

                if (file_val.exists()) { //check video currently exists
                    // The size is divided by 1024 twice, so 4,194,304 bytes is exactly 4.0 and
                    // passes, while 5,242,880 bytes is 5.0 and shows the toast. The length must
                    // also be at most 10 seconds.
                    if(( file_val.length() / 1024.0 ) /1024.0 <=4.0 && timeInSeconds <=10L){
                        // Posted through sendHandler, so ChatFileOpenTask runs after
                        // onActivityResult has returned.
                        sendHandler.post(new ChatFileOpenTask(this, file_val));
                    }
                    else
                    {
                        Toast.makeText(this, "File not send file size is larger than 4Mb", Toast.LENGTH_LONG).show();
                    }
                }
            } else if(requestCode == 200 && resultCode == RESULT_OK) {
                // Copies the recorded clip from its content URI into a new file under external
                // storage. The size check below reads that copy.
                File file_delete = copyContentToFile(intent);

                if (file_delete.exists()) { //check video currently exists
                    // The limit on this branch is 2.0 after the two divisions: 2,097,152 bytes
                    // passes and 2,097,153 bytes does not.
                    if(( file_delete.length() / 1024.0 ) /1024.0 <=2.0){
                        sendHandler.post(new ChatFileDeleteTask(this, file_delete));
                   }
                    else
                    {
                        Toast.makeText(this, "File not send file size is larger than 4Mb", Toast.LENGTH_LONG).show();
                    }
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static Runnable getTimerTask(ChatActivity p){
        return p.timerTask;
    }

    /**
     * Streams the content at data.getData() into the file from createVideoFile(2) in 1 KB chunks.
     * An IOException stops the copy and is ignored, so the returned file can be partial or empty.
     * Both streams are closed in finally, and a failure while closing is ignored as well.
     */
    public File copyContentToFile(Intent data) {
        FileInputStream in = null;
        FileOutputStream out = null;
        File tempfile =null;
        try {
            tempfile = createVideoFile(2);
            in =  getContentResolver().openAssetFileDescriptor(data.getData(), "r").createInputStream();
            out = new FileOutputStream(tempfile);

            byte[] buf = new byte[1024];
            int len;


            // read returns -1 at the end of the stream. The > 0 test also ends the loop on a
            // zero-length read.
            while ((len=in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }


        } catch (IOException e) {
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) { }
        }
        return tempfile;
    }

    File videoFile;
    File appDir;
    File subDir;

    /**
     * Builds appDir, then subDir, then a nested folder under external storage, creating each one
     * that is missing. It returns a file named by a decoded prefix, a timestamp and ".mp4". Only
     * file_type 2 assigns subDir and videoFile; any other value reuses what those fields held from
     * an earlier call.
     */
    private File createVideoFile(int file_type) {
        appDir = new File(Environment.getExternalStorageDirectory(), decodeString(lookupBytes[104], keyBase | 269, keyBase));
        if (! appDir.exists()) {
            appDir.mkdirs();
        }

        if(file_type == 2)
            subDir = new File(appDir.getPath(), decodeString(lookupBytes[20], lookupBytes[20] | 288, -lookupBytes[228]));

        if (! subDir.exists()) {
            subDir.mkdirs();
        }

        File thisFileDir = new File(subDir.getPath(), decodeString(lookupBytes[54], keyBase | 104, keyBase | 37));

        if (! thisFileDir.exists()) {
            thisFileDir.mkdirs();
        }

        Date date = new Date();

        // Locale.ENGLISH keeps the timestamp text the same whatever the device language is. The
        // pattern itself is a decoded string.
        String timeStamp = new SimpleDateFormat(decodeString(lookupBytes[5], keyBase | 173, keyBase | 75), Locale.ENGLISH).format(Long.valueOf(date.getTime()));

        if(file_type == 2)
            videoFile = new File(thisFileDir.getPath() + File.separator + decodeString(lookupBytes[12], keyBase | 306, lookupBytes[57]) + timeStamp + ".mp4");

        return videoFile;
    }

    /**
     * Gets the message id from AppUtils.randomUuid. The file name is a decoded prefix, then the
     * current milliseconds, then ".jpg". imageCompressor.resizeImage receives the source path, the
     * file name, a target path in the image folder from resolveOutgoingPath, 500 and 500 as its
     * two size arguments, and a ChatAdapter callback that carries the name and id on.
     */
    public void sendImage(String imageURI) throws Throwable {
        String fileName = decodeString(lookupBytes[54], keyBase, lookupBytes[166]) + System.currentTimeMillis() + ".jpg";

        String messageID = AppUtils.randomUuid();

        imageCompressor.resizeImage(imageURI, fileName, resolveOutgoingPath(null, fileName, decodeString(lookupBytes[20], keyBase | 241, lookupBytes[162])), 500.0f, 500.0f, new ChatAdapter(this, fileName, messageID));

    }

    /**
     * Maps a message type tag to a file path under ".Mychat" in external storage, creating missing
     * folders on the way. The tag sendImage passes, the tag sendVideo passes and the tag
     * startRecording passes each lead to their own subfolder plus a nested folder. Any other tag
     * returns null. Only for the video tag is a non-null, existing file_val copied to the returned
     * path.
     */
    public String resolveOutgoingPath(File file_val, String filename_val, String fileType) {
        File imageStorageDir = new File(Environment.getExternalStorageDirectory(), ".Mychat");

        if (! imageStorageDir.exists()) {
            imageStorageDir.mkdirs();
        }
        // Each check decodes its tag again on every call. A caller's tag arguments must match one
        // of these calls exactly, or no branch matches and null comes back.
        if(fileType.equals(decodeString(lookupBytes[20], keyBase | 241, lookupBytes[162]))){
            File subDir = new File(imageStorageDir.getPath(), decodeString(lookupBytes[42], lookupBytes[42] | 20, lookupBytes[221]));

            if (! subDir.exists()) {
                subDir.mkdirs();
            }
            File thisFileDir = new File(subDir.getPath(), decodeString(lookupBytes[54], keyBase | 225, keyBase | 69));

            if (! thisFileDir.exists()) {
                thisFileDir.mkdirs();
            }
            // Joined with "/" rather than File.separator, which is the same thing on Android.
            return thisFileDir.getAbsolutePath()+"/" + filename_val;
        }

        if(fileType.equals(decodeString(lookupBytes[20], keyBase | 252, lookupBytes[175]))){
            File subDir = new File(imageStorageDir.getPath(), decodeString(lookupBytes[42], lookupBytes[69], lookupBytes[221]));

            if (! subDir.exists()) {
                subDir.mkdirs();
            }
            File thisFileDir = new File(subDir, decodeString(lookupBytes[54], keyBase | 225, keyBase | 69));

            if (! thisFileDir.exists()) {
                thisFileDir.mkdirs();
            }
            // The copy below writes straight to this path, so an earlier file with the same name
            // is overwritten.
            String outputPath = thisFileDir.getAbsolutePath()+"/" + filename_val;
            tempFile = new File(outputPath);
            if (file_val != null ) {
                if (file_val.exists()) {
                    try {
                        FileChannel src = new FileInputStream(file_val).getChannel();
                        FileChannel dst = new FileOutputStream(tempFile).getChannel();
                        // transferFrom copies src.size() bytes into the destination, starting at
                        // position 0. A missing source or an I/O error is ignored and the path is
                        // returned anyway.
                        dst.transferFrom(src, 0, src.size());
                        src.close();
                        dst.close();
                    } catch (java.io.FileNotFoundException e) {

                    } catch (IOException e) {

                    }
                }
            }
            tempFile = null;

            return outputPath;
        }

        if(fileType.equals(decodeString(lookupBytes[20], keyBase | 41, lookupBytes[175]))) {
            File subDir = new File(imageStorageDir.getPath(), decodeString(lookupBytes[4], keyBase | 80, lookupBytes[221]));

            if (! subDir.exists()) {
                subDir.mkdirs();
            }
            File thisFileDir = new File(subDir, decodeString(lookupBytes[54], keyBase | 225, keyBase | 69));

            if (! thisFileDir.exists()) {
                thisFileDir.mkdirs();
            }
            return thisFileDir.getAbsolutePath()+"/" + filename_val;
        }

        return null;
    }

    /**
     * Accepts the same three tags and applies the same copy rule as resolveOutgoingPath. The
     * difference is that each type resolves straight to its subfolder under ".Mychat", with no
     * nested folder. onClick deletes files of enabled items through this method and files of
     * disabled items through resolveOutgoingPath.
     */
    public String resolveLocalPath(File file_val, String filename_val, String fileType) {
        File imageStorageDir = new File(Environment.getExternalStorageDirectory(), ".Mychat");
        if (! imageStorageDir.exists()) {
            imageStorageDir.mkdirs();
        }
        if(fileType.equals(decodeString(lookupBytes[20], keyBase | 241, lookupBytes[162]))){
            File thisFileDir = new File(imageStorageDir.getPath(), decodeString(lookupBytes[42], lookupBytes[42] | 20, lookupBytes[221]));

            if (! thisFileDir.exists()) {
                thisFileDir.mkdirs();
            }
            return thisFileDir.getAbsolutePath()+"/" + filename_val;
        }

        if(fileType.equals(decodeString(lookupBytes[20], keyBase | 252, lookupBytes[175]))){
            File thisFileDir = new File(imageStorageDir.getPath(), decodeString(lookupBytes[42], lookupBytes[69], lookupBytes[221]));

            if (! thisFileDir.exists()) {
                thisFileDir.mkdirs();
            }
            String outputPath = thisFileDir.getAbsolutePath()+"/" + filename_val;
            tempFile = new File(outputPath);
            if (file_val != null ) {
                if (file_val.exists()) {
                    try {
                        FileChannel src = new FileInputStream(file_val).getChannel();
                        FileChannel dst = new FileOutputStream(tempFile).getChannel();
                        dst.transferFrom(src, 0, src.size());
                        src.close();
                        dst.close();
                    } catch (java.io.FileNotFoundException e) {

                    } catch (IOException e) {

                    }
                }
            }
            tempFile = null;
            return outputPath;
        }
        if(fileType.equals(decodeString(lookupBytes[20], keyBase | 41, lookupBytes[175]))) {
            File thisFileDir = new File(imageStorageDir.getPath(), decodeString(lookupBytes[4], keyBase | 80, lookupBytes[221]));
            if (! thisFileDir.exists()) {
                thisFileDir.mkdirs();
            }
            return thisFileDir.getAbsolutePath()+"/" + filename_val;
        }

        return null;
    }
    /**
     * Shows three choices in a fixed order. DialogOwner is told the index of the tapped entry: 0
     * for the delete-history string, 1 for the delete-user string and 2 for cancel.
     */
    private void showDeleteDialog() throws ClassNotFoundException {
        final CharSequence[] items = (CharSequence[]) Array.newInstance(Class.forName(decodeString(lookupBytes[11], lookupBytes[0], -lookupBytes[3])), 3);
        items[0] = getApplicationContext().getResources().getString(R.string.mnu_delete_history);
        items[1] = getResources().getString(R.string.mnu_delete_user);
        items[2] = getResources().getString(R.string.mnu_cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setItems(items, new DialogOwner(this));


        builder.show();
    }

    /**
     * Builds a full-width attach popup. It is focusable and touchable outside, so a tap outside or
     * the back key closes it. All five entries send their clicks to onClick. The popup is stored
     * in actionPopup, so onActivityResult and the Cancel entry can dismiss it. It is shown at the
     * bottom of the window; editMessage only supplies the window token.
     */
    public void showAttachMenu() {
        View actionPopupView = null;
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        actionPopupView = inflater.inflate(R.layout.popup_layout, null);
        actionPopup = new PopupWindow(actionPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        actionPopup.setTouchable(true);
        actionPopup.setFocusable(true);
        actionPopup.setOutsideTouchable(true);

        View btnTakePhoto = actionPopupView.findViewById(R.id.layoutBtnTakephoto);
        btnTakePhoto.setOnClickListener(this);

        View layoutRecord = actionPopupView.findViewById(R.id.layoutBtnRecord);
        layoutRecord.setOnClickListener(this);

        View btnExistingPhoto = actionPopupView.findViewById(R.id.layoutBtnExistingphoto);
        btnExistingPhoto.setOnClickListener(this);

        View layoutExisVideo = actionPopupView.findViewById(R.id.layoutBtnExistingVideo);
        layoutExisVideo.setOnClickListener(this);

        View btnCancel = actionPopupView.findViewById(R.id.layoutBtnCancel);
        btnCancel.setOnClickListener(this);

        actionPopup.showAtLocation(editMessage, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Queries every column of the given URI and returns the first row's value in the decoded
     * column. With keyBase at 0 the arguments are lookupBytes[25], 177 and 49, the same as
     * onActivityResult's gallery branches.
     */
    public String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int columnSeed = keyBase | 177;
        String path = cursor.getString(cursor.getColumnIndex(decodeString(lookupBytes[25], columnSeed, columnSeed & 127)));
        cursor.close();
        return path;
    }


    /**
     * Rounds up. With a density of 1.5, 80 dp gives ceil(120.0) = 120 and 7 dp gives ceil(10.5) =
     * 11. This class keeps density at 1, so toPx(80) returns 80 once the object has been built.
     */
    public int toPx(float fDp) {
        return (int)Math.ceil(this.density * fDp);
    }

    /**
     * Builds a full-width popup from the copy/delete/edit layout but does not show it. onCreate
     * keeps it in menuPopup, while showMessageMenu inflates its own copy each time it runs.
     */
    public PopupWindow createMenuPopup(){

        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);

        final View actionPopupView = inflater.inflate(R.layout.copy_delete_edit_layout, null);
        final PopupWindow popup = new PopupWindow(actionPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        return popup;
    }

    /**
     * Undoes the registration done in onStart, so the receiver gets broadcasts only while the
     * activity is started.
     */
    @Override
    public void onStop() {
        super.onStop();

        unregisterReceiver(this.messageReceiver);
    }

    /**
     * -1 means no position has been set. Other classes read and write it through the two accessors
     * below.
     */
    int selectedPosition = -1;

    public int getSelectedPosition(){
        return selectedPosition;
    }

    public void setSelectedPosition(int position_val){
        selectedPosition = position_val;
    }

    /**
     * Final and created along with the activity, so onStart registers the same instance that
     * onStop later unregisters.
     */
    private final BroadcastReceiver messageReceiver = new ChatMessageReceiver(this);

    /**
     * The intent extras and preferences are read before initViews, because initViews uses
     * photoPath, contactName and chatId and queries chatDatabase. clearUnread runs last, for this
     * chat's id as a string.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_chat);
            this.mediaPlayer = new MediaPlayer();
            contactName = getIntent().getStringExtra(decodeString(lookupBytes[20], keyBase | 194, keyBase | 61));
            photoPath = getIntent().getStringExtra(decodeString(lookupBytes[163], keyBase | 54, keyBase | 61));
            int chatIdSeed = lookupBytes[119] | 54;
            chatId = getIntent().getLongExtra(decodeString(lookupBytes[119], chatIdSeed, chatIdSeed - 1), -1);
            instance = this;

            // Mode 0 is Context.MODE_PRIVATE.
            final SharedPreferences chatPrefs = getSharedPreferences(decodeString(lookupBytes[40], keyBase | 230, -lookupBytes[228]), 0);

            String tokenKey = decodeString(lookupBytes[104], keyBase | 101, -lookupBytes[6]);
            // Calls SharedPreferences.getString by reflection, with both parameter types taken
            // from a decoded class name and null as the default. An InvocationTargetException is
            // unwrapped, so the exception raised inside getString is the one that propagates. A
            // failure with no cause throws a null, which the JVM turns into a
            // NullPointerException.
            try {
                userToken = (String) Class.forName("android.content.SharedPreferences")
                        .getMethod("getString", Class.forName(decodeString(lookupBytes[11], lookupBytes[0], -lookupBytes[3])),
                                Class.forName(decodeString(lookupBytes[11], lookupBytes[0], -lookupBytes[3])))
                        .invoke(chatPrefs, new Object[]{tokenKey, null});
            } catch (Throwable e) {
                throw e.getCause();
            }
            // -1 is returned when the key has no stored value.
            userId = chatPrefs.getLong(decodeString(lookupBytes[25], lookupBytes[25] | 155, -lookupBytes[219]), -1);

            try {
                // The receiver passed to invoke is null, so the factory is a static method. It
                // receives this activity as its Context.
                chatDatabase = ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02ca", Context.class).invoke(null, this);
            } catch (Throwable e) {
                throw e.getCause();
            }

            // Created before initViews, which sets up the flows that later call sendImage.
            imageCompressor = new ImageResizer(this);
            menuPopup = createMenuPopup();
            // Views
            this.initViews();

            ChatMessageHandler mHandler = ChatMessageHandler.getInstance(getApplicationContext());
            String chatIdStr = String.valueOf(chatId);
            mHandler.clearUnread(chatIdStr);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Static bridge that lets helper classes such as ChatItemLongClickListener reach the private
     * selectItem.
     */
    public static void handleItemSelected(ChatActivity _this, int index) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        _this.selectItem(index);
    }

    /**
     * Keeps at most one message selected and shows or hides its action menu. Example: with item 3
     * selected, selecting 5 clears 3 and turns 5 on, then the menu opens at 5. Selecting 3 again
     * while it is the only selection turns it off, the count drops to 0 and the popup is
     * dismissed.
     */
    private void selectItem(int index) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        // TRANSCRIPT_MODE_DISABLED stops the list from jumping to the bottom when selection
        // changes refresh the adapter.
        this.messagesContainer.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);

        if(this.chatAdapter.getSelectedCount() > 0) {
            // The first selected key is cleared only when it differs from index. Otherwise
            // toggleSelection below would turn it straight back on.
            if (this.chatAdapter.getSelectedItems().keyAt(0) != index && this.chatAdapter.getSelectedCount() > 0) {
                this.chatAdapter.setSelected(this.chatAdapter.getSelectedItems().keyAt(0), false);
            }
        }

        this.chatAdapter.toggleSelection(index);
        boolean hasCheckedItems = this.chatAdapter.getSelectedCount() > 0;
        if (hasCheckedItems) {

            // Any popup already showing is closed before the new menu is anchored.
            if (this.actionPopup != null) {
                this.actionPopup.dismiss();
                this.actionPopup = null;
            }

            View v = getItemView(index, messagesContainer);

            ViewItem databean = chatAdapter.getItem(index);
            String type = databean.getDescription();

            showMessageMenu(v, type);

        } else if (this.actionPopup != null) {

            this.actionPopup.dismiss();
            this.actionPopup = null;
        }
    }


    /**
     * Returns the on-screen row when index is visible; otherwise it asks the adapter for a new,
     * unattached view. Example: first visible position 10 with 6 children makes last 15, so index
     * 12 returns getChildAt(2), while index 20 gets a fresh view from getView.
     */
    public View getItemView(int index, ListView listView) {
        int first = listView.getFirstVisiblePosition();
        int last = first + listView.getChildCount() - 1;
        View v = null;
        if (index >= first && index <= last) {
            v = listView.getChildAt(index - first);
        } else {
            v = listView.getAdapter().getView(index, null, listView);
        }
        return v;
    }

    /**
     * Inflates a new copy/delete/edit/resend popup for the selected item and hides buttons by
     * three facts. One is whether the item is enabled. Another is whether type equals the text tag
     * that uploadMessage stores. The third is whether getType equals a static field read by
     * reflection. All four buttons send their clicks to onClick.
     */
    public void showMessageMenu(View view, final String type) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        View actionPopupView = null;
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        actionPopupView = inflater.inflate(R.layout.copy_delete_edit_layout, null);
        actionPopup = new PopupWindow(actionPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        actionPopup.setTouchable(true);
        actionPopup.setOutsideTouchable(true);
        actionPopupView.setOnTouchListener(new TouchDismissListener(this));

        final TextView copyBtn = (TextView) actionPopupView.findViewById(R.id.btn_copy);
        copyBtn.setOnClickListener(this);

        final TextView deleteBtn = (TextView) actionPopupView.findViewById(R.id.btn_delete);
        deleteBtn.setOnClickListener(this);

        final TextView editBtn = (TextView) actionPopupView.findViewById(R.id.btn_edit);
        editBtn.setOnClickListener(this);


        final TextView resendBtn= (TextView) actionPopupView.findViewById(R.id.btn_resend);
        resendBtn.setOnClickListener(this);


        SparseBooleanArray selected;
        List<ViewItem> items;

        selected = chatAdapter.getSelectedItems();
        items = chatAdapter.getAllItems();
        // Only the first selected key is read, which fits the single selection that selectItem
        // keeps.
        int i = selected.keyAt(0);

        // For disabled items: text that does not match the field keeps copy and resend; text that
        // matches keeps copy, delete and edit; other types that match keep only delete; other
        // types that do not match keep only resend.
        if(items.get(i).isEnabled()==false) {

            if (type.equals(decodeString(lookupBytes[42], lookupBytes[42], lookupBytes[221]))
                    && !items.get(i).getType().equals(ReflectiveLoader.loadClass("o.\u0269").getField("\ufe73").get(null))) {
                deleteBtn.setVisibility(View.GONE);
                editBtn.setVisibility(View.GONE);
            }
            else if(type.equals(decodeString(lookupBytes[42], lookupBytes[42], lookupBytes[221]))
                    && items.get(i).getType().equals(ReflectiveLoader.loadClass("o.\u0269").getField("\ufe73").get(null))){
                resendBtn.setVisibility(View.GONE);

            }else if(!type.equals(decodeString(lookupBytes[42], lookupBytes[42], lookupBytes[221]))
                    && items.get(i).getType().equals(ReflectiveLoader.loadClass("o.\u0269").getField("\ufe73").get(null))){
                copyBtn.setVisibility(View.GONE);
                editBtn.setVisibility(View.GONE);
                resendBtn.setVisibility(View.GONE);
            }
            else if(!type.equals(decodeString(lookupBytes[42], lookupBytes[42], lookupBytes[221]))
                    && !items.get(i).getType().equals(ReflectiveLoader.loadClass("o.\u0269").getField("\ufe73").get(null))){
                copyBtn.setVisibility(View.GONE);
                editBtn.setVisibility(View.GONE);
                deleteBtn.setVisibility(View.GONE);
            }
        }
        else
        {
            // For enabled items, every type other than text keeps only delete, and text keeps copy
            // and delete. Edit and resend are hidden in both cases.
            if((!type.equals(decodeString(lookupBytes[42], lookupBytes[42], lookupBytes[221])))){
                editBtn.setVisibility(View.GONE);
                copyBtn.setVisibility(View.GONE);
                resendBtn.setVisibility(View.GONE);
            }
            else
            {
                editBtn.setVisibility(View.GONE);
                resendBtn.setVisibility(View.GONE);
            }
        }

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        // The screen width becomes the x offset below, so menus for disabled items are pushed
        // horizontally by a full width from the anchor.
        display.getSize(size);

        if(items.get(i).isEnabled()==false)
            actionPopup.showAsDropDown(view, size.x, 0);
        else
            actionPopup.showAsDropDown(view, 0, 0);
    }

    /**
     * Finds and wires the header buttons, input row and list, loads the banner ad and the contact
     * photo, and adds the load-more header when needed. It then creates the adapter and the
     * ChatActivityHandler, loads the first page and sets the block button label. It depends on
     * chatDatabase, chatId, photoPath and contactName, all set earlier in onCreate.
     */
    private void initViews() throws Throwable{
        findViewById(R.id.txtBtnDlete).setOnClickListener(this);
        blockButton = (TextView) findViewById(R.id.txtBtnBlock);
        blockButton.setOnClickListener(this);

        callButton = (TextView) findViewById(R.id.txtBtnCall);
        this.callButton.setOnClickListener(this);

        this.findViewById(R.id.txtBtnCall).setOnClickListener(this);

        this.messagesContainer = (ListView) findViewById(R.id.messagesContainer);
        this.editMessage = (EmojiconEditText) findViewById(R.id.editMessage);
        this.voiceLayout = (RelativeLayout) findViewById(R.id.voicelinear);
        this.voiceRecordButton = (ImageButton) findViewById(R.id.button_voicerecord);
        this.attachButton = (ImageButton) findViewById(R.id.button_addattachment);
        this.sendButton = (ImageButton) findViewById(R.id.chatSendButton);
        this.sendButton.setOnClickListener(this);
        this.attachButton.setOnClickListener(this);
        this.timerText = (TextView) findViewById(R.id.textView_timer);

        adView = (AdView)this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);

        // new File(path) throws NullPointerException when the intent carried no photo path.
        String path = photoPath;
        File imgFile = new File(path);
        // Picasso shows default_photo while loading and also when the file cannot be loaded.
        Picasso.with(this).load(imgFile)
                .placeholder(R.drawable.default_photo)
                .error(R.drawable.default_photo)
                .into((ImageView) findViewById(R.id.imgPhoto));

        EmojiconTextView name = (EmojiconTextView) findViewById(R.id.txtvname);
        name.setText(contactName);
        photoView = (ImageView) findViewById(R.id.imgPhoto);
        photoView.setOnClickListener(new ShareTestClickListener(this));

        // The view is inflated against the list for its layout params, but with attachToRoot false
        // it is not added here. addHeaderView below adds it.
        this.loadMoreView = (ViewGroup) getLayoutInflater().inflate(R.layout.load_more_button,messagesContainer, false);
        Cursor cursor;
        try {
            // The header is added only when this chat has more rows than pageSize, which starts at
            // 10. The false argument makes the header row unselectable in the list.
            cursor = (Cursor) ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02cf", long.class).invoke(chatDatabase, chatId);
        } catch (Throwable e) {
            throw e.getCause();
        }

        if(cursor !=null) {
            if (cursor.getCount() > pageSize) {
                messagesContainer.addHeaderView(this.loadMoreView, null, false);
            }
        }
        // The adapter starts empty, but loadMessages calls setMessages, which replaces it with a
        // new adapter over messageList.
        chatAdapter = new ChatMessageAdapter(this,getLayoutInflater(),new ArrayList<ViewItem>());
        pollHandler = new ChatActivityHandler(this);
        messagesContainer.setAdapter(chatAdapter);
        // loadedCount is 0 and the refresh type is empty, so the first page loads through the
        // non-prepend query and each item is appended.
        loadMessages(String.valueOf(loadedCount),"");

        this.messagesContainer.setOnItemLongClickListener(new ChatItemLongClickListener(this));

        findViewById(R.id.imgBtnBack).setOnClickListener(new FinishClickListener(this));

        voiceRecordButton.setOnTouchListener(new VoiceRecordTouchListener(this));
        editMessage.addTextChangedListener(new ChatInputWatcher(this));

        // A non-empty cursor from this query switches the label to unblock. toggleBlock uses the
        // same query to decide which way to go. Any exception here is ignored, and the default
        // label stays.
        try{
            Cursor cursor1;
            try {
                cursor1 = (Cursor) ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02bd", long.class).invoke(chatDatabase, chatId);
            } catch (Throwable e) {
                throw e.getCause();
            }
            if (cursor1 != null && cursor1.getCount() > 0) {
                blockButton.setText(getResources().getString(R.string.ttle_btn_unblock));
            }
        }catch(Exception e){

        }
    }

    /**
     * Registers the receiver again each time the screen becomes visible, and refreshes the photo
     * and name. Picasso is given the application context here.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        registerReceiver(messageReceiver, new IntentFilter("com.telsavik.telsavik.DISPLAY_MESSAGE"));

        String path = photoPath;
        File imgFile = new File(path);

        Picasso.with(getApplicationContext()).load(imgFile)
                .placeholder(R.drawable.default_photo)
                .error(R.drawable.default_photo)
                .into((ImageView) findViewById(R.id.imgPhoto));

        EmojiconTextView name = (EmojiconTextView) findViewById(R.id.txtvname);
        name.setText(contactName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner's resume, pause and destroy calls follow the activity's own lifecycle
        // callbacks.
        adView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adView.destroy();
    }

    /**
     * Reads the current selection and the full item list once, then switches on the clicked view's
     * id. Every Throwable from any branch is rethrown unchanged through rethrow.
     */
    @Override
    public void onClick(View v) {
        try {
            SparseBooleanArray selectedItems;
            List<ViewItem> chatMessageItems;
            selectedItems = this.chatAdapter.getSelectedItems();
            chatMessageItems = this.chatAdapter.getAllItems();
            switch(v.getId())
            {
                case R.id.txtBtnDlete:
                    showDeleteDialog();
                    break;

                // Walks the selections from the highest index down and skips entries whose value
                // is false. Each selected item is handled by type: text, then the tags that
                // startRecording, sendImage and sendVideo use.
                case R.id.btn_delete: {
                    Environment.getExternalStorageDirectory();
                    for (int i = selectedItems.size() - 1; i >= 0; i--) {
                        if (selectedItems.valueAt(i)) {
                            ViewItem chatMessageItem = chatMessageItems.get(selectedItems.keyAt(i));
                            String msgType = chatMessageItem.getDescription();
                            if(msgType.equals(decodeString(lookupBytes[42], lookupBytes[42], lookupBytes[221]))){
                                // Disabled items also need MainActivity's service to be bound,
                                // because they notify it; otherwise a check-connection toast is
                                // shown and nothing changes. Enabled items change only locally.
                                if(chatMessageItem.isEnabled() == false) {
                                    if(MainActivity.getInstance().isServiceBound() == true) {
                                        try {
                                            ReflectiveLoader.loadClass("o.\ufef3")
                                                    .getMethod("\u02ca", long.class, String.class, String.class, String.class, String.class, String.class)
                                                    .invoke(chatDatabase, chatId, chatMessageItem.getSubtitle(), decodeString(lookupBytes[42], lookupBytes[42], lookupBytes[221]), "", decodeString(keyBase, keyBase | 30, lookupBytes[39]), decodeString(keyBase, keyBase | 30, lookupBytes[54]));
                                        } catch (Throwable e) {
                                            throw e.getCause();
                                        }
                                        // formatLabel receives the same last three values, so the
                                        // visible item follows the stored call.
                                        chatMessageItem.formatLabel("", decodeString(keyBase, keyBase | 30, lookupBytes[39]), decodeString(keyBase, keyBase | 30, lookupBytes[54]));
                                        // The service gets request code 1 and a URL built from the
                                        // chat id, the message id and the current time from
                                        // DeviceInfo.formatNow. updateMessageMap then receives 2
                                        // for this chat.
                                        MainActivity.getInstance().sendMessageToService(1, RequestHelper.buildMessageUrl(String.valueOf(chatId), chatMessageItem.getSubtitle(), DeviceInfo.formatNow()));
                                        ChatMessageHandler messageHandler = ChatMessageHandler.getInstance(getApplicationContext());
                                        messageHandler.updateMessageMap(String.valueOf(chatId), 2);
                                    }
                                    else {
                                        Toast.makeText(this, R.string.msg_check_int, Toast.LENGTH_LONG).show();
                                    }
                                 }
                                else
                                {
                                    try {
                                        ReflectiveLoader.loadClass("o.\ufef3")
                                                .getMethod("\u02ca", long.class, String.class, String.class, String.class, String.class, String.class)
                                                .invoke(chatDatabase, chatId, chatMessageItem.getSubtitle(), decodeString(lookupBytes[42], lookupBytes[42], lookupBytes[221]), "", decodeString(keyBase, keyBase | 30, lookupBytes[39]), decodeString(keyBase, keyBase | 30, lookupBytes[54]));
                                    } catch (Throwable e) {
                                        throw e.getCause();
                                    }
                                    chatMessageItem.formatLabel("", decodeString(keyBase, keyBase | 30, lookupBytes[39]), decodeString(keyBase, keyBase | 30, lookupBytes[54]));
                                }
                            }
                            else if (msgType.equals(decodeString(lookupBytes[20], keyBase | 41, lookupBytes[175]))) {

                                if(chatMessageItem.isEnabled() == false) {
                                    if(MainActivity.getInstance().isServiceBound() == true) {
                                        // The file is removed from the outgoing folder tree. The
                                        // enabled branch below uses resolveLocalPath instead. Both
                                        // pass getTag as the file name and null as file_val, so
                                        // nothing is copied.
                                        new File(resolveOutgoingPath(null, chatMessageItem.getTag(), decodeString(lookupBytes[20], keyBase | 41, lookupBytes[175]))).delete();
                                        try {
                                            ReflectiveLoader.loadClass("o.\ufef3")
                                                    .getMethod("\u02ca", long.class, String.class, String.class, String.class, String.class, String.class)
                                                    .invoke(chatDatabase, chatId, chatMessageItem.getSubtitle(), decodeString(lookupBytes[42], lookupBytes[42], lookupBytes[221]), "", decodeString(keyBase, keyBase | 30, lookupBytes[39]), decodeString(keyBase, keyBase | 30, lookupBytes[54]));
                                        } catch (Throwable e) {
                                            throw e.getCause();
                                        }
                                        chatMessageItem.formatLabel("", decodeString(keyBase, keyBase | 30, lookupBytes[39]), decodeString(keyBase, keyBase | 30, lookupBytes[54]));
                                        MainActivity.getInstance().sendMessageToService(1, RequestHelper.buildMessageUrl(String.valueOf(chatId), chatMessageItem.getSubtitle(), DeviceInfo.formatNow()));
                                        ChatMessageHandler messageHandler = ChatMessageHandler.getInstance(getApplicationContext());
                                        messageHandler.updateMessageMap(String.valueOf(chatId), 2);
                                    }
                                    else {
                                        Toast.makeText(this, R.string.msg_check_int, Toast.LENGTH_LONG).show();
                                    }
                                }

                                else
                                {
                                    new File(resolveLocalPath(null, chatMessageItem.getTag(), decodeString(lookupBytes[20], keyBase | 41, lookupBytes[175]))).delete();
                                    try {
                                        ReflectiveLoader.loadClass("o.\ufef3")
                                                .getMethod("\u02ca", long.class, String.class, String.class, String.class, String.class, String.class)
                                                .invoke(chatDatabase, chatId, chatMessageItem.getSubtitle(), decodeString(lookupBytes[42], lookupBytes[42], lookupBytes[221]), "", decodeString(keyBase, keyBase | 30, lookupBytes[39]), decodeString(keyBase, keyBase | 30, lookupBytes[54]));
                                    } catch (Throwable e) {
                                        throw e.getCause();
                                    }
                                    chatMessageItem.formatLabel("", decodeString(keyBase, keyBase | 30, lookupBytes[39]), decodeString(keyBase, keyBase | 30, lookupBytes[54]));
                                }
                            }
                            else if (msgType.equals(decodeString(lookupBytes[20], keyBase | 241, lookupBytes[162]))) {
                                if(chatMessageItem.isEnabled() == false) {
                                    if(MainActivity.getInstance().isServiceBound() == true) {

                                        new File(resolveOutgoingPath(null, chatMessageItem.getTag(), decodeString(lookupBytes[20], keyBase | 241, lookupBytes[162]))).delete();
                                        try {
                                            ReflectiveLoader.loadClass("o.\ufef3")
                                                    .getMethod("\u02ca", long.class, String.class, String.class, String.class, String.class, String.class)
                                                    .invoke(chatDatabase, chatId, chatMessageItem.getSubtitle(), decodeString(lookupBytes[42], lookupBytes[42], lookupBytes[221]), "", decodeString(keyBase, keyBase | 30, lookupBytes[39]), decodeString(keyBase, keyBase | 30, lookupBytes[54]));
                                        } catch (Throwable e) {
                                            throw e.getCause();
                                        }
                                        chatMessageItem.formatLabel("", decodeString(keyBase, keyBase | 30, lookupBytes[39]), decodeString(keyBase, keyBase | 30, lookupBytes[54]));
                                        MainActivity.getInstance().sendMessageToService(1, RequestHelper.buildMessageUrl(String.valueOf(chatId), chatMessageItem.getSubtitle(), DeviceInfo.formatNow()));
                                        ChatMessageHandler messageHandler = ChatMessageHandler.getInstance(getApplicationContext());
                                        messageHandler.updateMessageMap(String.valueOf(chatId), 2);
                                    }
                                    else {
                                        Toast.makeText(this, R.string.msg_check_int, Toast.LENGTH_LONG).show();
                                    }
                                }

                                else
                                {
                                    new File(resolveLocalPath(null, chatMessageItem.getTag(), decodeString(lookupBytes[20], keyBase | 241, lookupBytes[162]))).delete();
                                    try {
                                        ReflectiveLoader.loadClass("o.\ufef3")
                                                .getMethod("\u02ca", long.class, String.class, String.class, String.class, String.class, String.class)
                                                .invoke(chatDatabase, chatId, chatMessageItem.getSubtitle(), decodeString(lookupBytes[42], lookupBytes[42], lookupBytes[221]), "", decodeString(keyBase, keyBase | 30, lookupBytes[39]), decodeString(keyBase, keyBase | 30, lookupBytes[54]));
                                    } catch (Throwable e) {
                                        throw e.getCause();
                                    }
                                    chatMessageItem.formatLabel("", decodeString(keyBase, keyBase | 30, lookupBytes[39]), decodeString(keyBase, keyBase | 30, lookupBytes[54]));
                                }
                            }
                            else if (msgType.equals(decodeString(lookupBytes[20], keyBase | 252, lookupBytes[175]))) {


                                if(chatMessageItem.isEnabled() == false) {
                                    if(MainActivity.getInstance().isServiceBound() == true) {
                                        new File(resolveOutgoingPath(null, chatMessageItem.getTag(), decodeString(lookupBytes[20], keyBase | 252, lookupBytes[175]))).delete();
                                        try {
                                            ReflectiveLoader.loadClass("o.\ufef3")
                                                    .getMethod("\u02ca", long.class, String.class, String.class, String.class, String.class, String.class)
                                                    .invoke(chatDatabase, chatId, chatMessageItem.getSubtitle(), decodeString(lookupBytes[42], lookupBytes[42], lookupBytes[221]), "", decodeString(keyBase, keyBase | 30, lookupBytes[39]), decodeString(keyBase, keyBase | 30, lookupBytes[54]));
                                        } catch (Throwable e) {
                                            throw e.getCause();
                                        }
                                        chatMessageItem.formatLabel("", decodeString(keyBase, keyBase | 30, lookupBytes[39]), decodeString(keyBase, keyBase | 30, lookupBytes[54]));
                                        MainActivity.getInstance().sendMessageToService(1, RequestHelper.buildMessageUrl(String.valueOf(chatId), chatMessageItem.getSubtitle(), DeviceInfo.formatNow()));
                                        ChatMessageHandler messageHandler = ChatMessageHandler.getInstance(getApplicationContext());
                                        messageHandler.updateMessageMap(String.valueOf(chatId), 2);
                                    }
                                    else {
                                        Toast.makeText(this, R.string.msg_check_int, Toast.LENGTH_LONG).show();
                                    }
                                }

                                else
                                {
                                    new File(resolveLocalPath(null, chatMessageItem.getTag(), decodeString(lookupBytes[20], keyBase | 252, lookupBytes[175]))).delete();
                                    try {
                                        ReflectiveLoader.loadClass("o.\ufef3")
                                                .getMethod("\u02ca", long.class, String.class, String.class, String.class, String.class, String.class)
                                                .invoke(chatDatabase, chatId, chatMessageItem.getSubtitle(), decodeString(lookupBytes[42], lookupBytes[42], lookupBytes[221]), "", decodeString(keyBase, keyBase | 30, lookupBytes[39]), decodeString(keyBase, keyBase | 30, lookupBytes[54]));
                                    } catch (Throwable e) {
                                        throw e.getCause();
                                    }
                                    chatMessageItem.formatLabel("", decodeString(keyBase, keyBase | 30, lookupBytes[39]), decodeString(keyBase, keyBase | 30, lookupBytes[54]));
                                }
                            }

                        }
                    }

                    // Once every item is handled, the popup is closed and each selected key is
                    // toggled off, which ends selection mode.
                    this.actionPopup.dismiss();
                    SparseBooleanArray selectedItems1 = this.chatAdapter.getSelectedItems();
                    for (int  i = 0; i < selectedItems1.size(); i++) {
                        int selection = selectedItems1.keyAt(i);
                        this.chatAdapter.toggleSelection(selection);
                    }
                    break;
                }

                // Joins the getTag text of all selected items with no separator: tags "hi" and
                // "there" become "hithere". The result goes to the clipboard.
                case R.id.btn_copy: {
                    StringBuilder selectedText = new StringBuilder();
                    for (int i = 0; i < selectedItems.size(); i++) {

                        ViewItem messageItem = chatMessageItems.get(selectedItems.keyAt(i));
                        selectedText.append(messageItem.getTag());

                    }
                    String selectedMessageText = selectedText.toString();


                    int sdk = android.os.Build.VERSION.SDK_INT;
                    // Below API 11 (HONEYCOMB) only android.text.ClipboardManager exists. Later
                    // versions use ClipData through android.content.ClipboardManager.
                    if(sdk < android.os.Build.VERSION_CODES.HONEYCOMB) {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(selectedMessageText);
                    } else {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("label", selectedMessageText);
                        clipboard.setPrimaryClip(clip);
                    }
                    // Selections are cleared before the popup is dismissed, the reverse of the
                    // delete branch's order.
                    SparseBooleanArray selectedItems2 = this.chatAdapter.getSelectedItems();
                    for (int i = 0; i < selectedItems2.size(); i++) {
                        int selection = selectedItems2.keyAt(i);
                        this.chatAdapter.toggleSelection(selection);
                    }
                    actionPopup.dismiss();
                    break;
                }
                // Opens a non-cancelable dialog pre-filled with the selected text.
                // ChatSendClickListener gets the edit field and the item. Since selectItem keeps
                // one selection, editPos ends as that item's index; with several selections the
                // texts are joined and the item at the last key is passed on.
                case R.id.btn_edit: {
                    StringBuilder selectedText1 = new StringBuilder();
                    int editPos = 0;
                    for (int i = 0; i < selectedItems.size(); i++) {
                        editPos = selectedItems.keyAt(i);
                        ViewItem messageItem = chatMessageItems.get(editPos);

                        selectedText1.append(messageItem.getTag());

                    }
                    final ViewItem editableMessageItem = chatMessageItems.get(editPos);
                    String messageTextToEdit = selectedText1.toString();

                    final View textEntryView = View.inflate(this, R.layout.dlg_edit_message, null);
                    final EmojiconEditText editMessageText = (EmojiconEditText) textEntryView.findViewById(R.id.editMsg);
                    editMessageText.setText(messageTextToEdit);

                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle(R.string.title_edit_msg);
                    alert.setView(textEntryView);
                    alert.setCancelable(false);

                    alert.setPositiveButton(R.string.edit, new ChatSendClickListener(this, editMessageText, editableMessageItem));

                    alert.setNegativeButton("Cancel", new ChatDismissListener(this));
                    alert.show();

                    // Posted with a 200 ms delay, so the keyboard request runs after the dialog
                    // shown above has put the field on screen.
                    editMessageText.postDelayed(new ShowChatKeyboardRunnable(this, editMessageText), 200);
                    SparseBooleanArray selectedItems3 = this.chatAdapter.getSelectedItems();
                    for (int i = 0; i < selectedItems3.size(); i++) {
                        int selection = selectedItems3.keyAt(i);
                        this.chatAdapter.toggleSelection(selection);
                    }
                    break;
                }

                // Sends the call invite message, sends a device action carrying a new token to the
                // service, and then starts VideoActivity with the callee details and the same
                // token. FLAG_ACTIVITY_NEW_TASK starts it as a new task.
                case R.id.txtBtnCall: {
                    sendCallInvite();
                    // The token is the decimal text of Randomizer.nextIntInRange(100000, 999999),
                    // so it has six digits.
                    String tokenId = String.valueOf(new Randomizer().nextIntInRange(100000, 999999));

                    MainActivity.getInstance().sendMessageToService(1, RequestHelper.buildDeviceActionUrl(String.valueOf(chatId), "mycall", tokenId));
                    Intent callActivity = new Intent(ChatActivity.this, VideoActivity.class);
                    callActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String calleeKey = decodeString(lookupBytes[54], keyBase | 214, lookupBytes[179]);
                    String calleeValue;
                    try {
                        // The same reflective method is called twice with the chat id as a String,
                        // and its results are stored under two different decoded keys.
                        calleeValue = (String) ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02cb", String.class).invoke(chatDatabase, String.valueOf(chatId));
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    callActivity.putExtra(calleeKey, calleeValue);
                    callActivity.putExtra(decodeString(lookupBytes[119], lookupBytes[119] | 214, keyBase | 69), tokenId);
                    callActivity.putExtra(decodeString(lookupBytes[12], lookupBytes[12] | 104, lookupBytes[162]), false);
                    callActivity.putExtra(decodeString(lookupBytes[40], keyBase | 288, lookupBytes[193]), String.valueOf(chatId) );
                    String otherKey = decodeString(lookupBytes[12], keyBase | 201, lookupBytes[193]);
                    String otherValue;
                    try {
                        otherValue = (String) ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02cb", String.class).invoke(chatDatabase, String.valueOf(chatId));
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    callActivity.putExtra(otherKey, otherValue);
                    callActivity.putExtra(decodeString(lookupBytes[104], lookupBytes[104] | 177, keyBase | 57),  decodeString(keyBase, keyBase | 30, lookupBytes[39]));
                    startActivity(callActivity);
                    break;
                }

                case R.id.txtBtnBlock:
                    toggleBlock();
                    break;

                // Resends each selected disabled item. The row is looked up by chat id and message
                // id; text goes through the service, and audio, image or video files are uploaded
                // again. Any exception inside the loop ends it silently, but the cleanup below
                // still runs.
                case R.id.btn_resend: {
                    try {
                        for(int i = selectedItems.size() -1; i>= 0; i--) {
                            if(selectedItems.valueAt(i)){
                                ViewItem messageItem = chatMessageItems.get(selectedItems.keyAt(i));
                                String type = messageItem.getDescription();
                                Cursor cursor;
                                try {
                                    cursor = (Cursor) ReflectiveLoader.loadClass("o.\ufef3")
                                            .getMethod("\u02ca", long.class, String.class).invoke(chatDatabase, chatId, messageItem.getSubtitle());
                                } catch (Throwable e) {
                                    throw e.getCause();
                                }
                                // An empty cursor skips the item, but the cursor is still closed
                                // after the if.
                                if(cursor.getCount() != 0) {
                                    cursor.moveToFirst();
                                    // The custom_message_id column is read here even though
                                    // nothing is uploaded for a text message.
                                    final String messageId = cursor.getString(cursor.getColumnIndex(decodeString(lookupBytes[4], lookupBytes[193], keyBase | 63)));
                                    final String chatMsg = cursor.getString(cursor.getColumnIndex("content_value"));
                                    final String chatMsg_dateTime = cursor.getString(cursor.getColumnIndex("message_date_time"));
                                    final String messageCustomId = cursor.getString(cursor.getColumnIndex("custom_message_id"));
                                    cursor.getString(cursor.getColumnIndex("content_type_id"));

                                    if(type.equals(decodeString(lookupBytes[42], lookupBytes[42], lookupBytes[221]))){
                                        if(messageItem.isEnabled() ==false) {
                                            if(MainActivity.getInstance().isServiceBound() == true) {
                                                // A text resend reuses the stored id, date and
                                                // content, so the service gets the same values as
                                                // the first send.
                                                MainActivity.getInstance().sendMessageToService(1, RequestHelper.buildEncodedUrlWithArg(messageId, chatMsg_dateTime, chatMsg, String.valueOf(chatId)));
                                            }
                                            else {
                                                Toast.makeText(this, R.string.msg_check_int, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                    else if((type.equals(decodeString(lookupBytes[20], keyBase | 41, lookupBytes[175])) ||
                                            type.equals(decodeString(lookupBytes[20], keyBase | 241, lookupBytes[162]))||
                                            type.equals(decodeString(lookupBytes[20], keyBase | 252, lookupBytes[175]))) && messageItem.isEnabled() == false){
                                        if(MainActivity.getInstance().isServiceBound() == true) {
                                            // The stored content value is the file name. The path
                                            // is rebuilt with file_val set to null, so nothing is
                                            // copied and the existing file is uploaded.
                                            String image_name = new File(resolveOutgoingPath(null, chatMsg, type)).getPath();

                                            ChatMessageItem chatMessage = new ChatMessageItem(this, messageId, image_name, DeviceInfo.formatInZone(chatMsg_dateTime), false, DeviceInfo.formatLocal(chatMsg_dateTime), type,
                                                    String.valueOf(userId), String.valueOf(chatId), decodeString(keyBase, keyBase | 30, lookupBytes[39]),
                                                    decodeString(keyBase, keyBase | 30, lookupBytes[39]), (String)ReflectiveLoader.loadClass("o.\u0269").getField("\uff9e").get(null), messageCustomId,chatId);
                                            chatMessage.setContentVisibility(0);
                                            // The multipart filename joins six fields with
                                            // underscores: chatId, userId, "m4a", the custom id,
                                            // the token and userId again. Example: chat 42, user
                                            // 7, custom id c1 and token t give "42_7_m4a_c1_t_7".
                                            // ChatInviteCallback receives the type, the stored
                                            // date and the custom id.
                                            new MultipartUploadTask(String.valueOf(chatId),messageId, chatMessage, new ChatInviteCallback(this, type, chatMsg_dateTime, messageCustomId))
                                                    .execute(image_name,decodeString(keyBase | 44, keyBase | 155, keyBase | 58),String.format("Content-Disposition: form-data; name=\"userfile\"; filename=\"%s_%s_%s_%s_%s_%s\"\r\n",String.valueOf(chatId),String.valueOf(userId),"m4a",messageCustomId,String.valueOf(userToken),String.valueOf(userId) ));
                                        }
                                        else
                                        {
                                            Toast.makeText(this, R.string.msg_check_int, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                cursor.close();

                            }
                        }
                    } catch (Exception e) {
                    }
                    // Each selected item has release() called on it before its selection is
                    // toggled off.
                    SparseBooleanArray selectedItems4 = this.chatAdapter.getSelectedItems();
                    for(int j=0; j < selectedItems4.size(); j++) {
                        int selection = selectedItems4.keyAt(j);
                        chatMessageItems.get(selection).release();
                        this.chatAdapter.toggleSelection(selection);
                    }
                    actionPopup.dismiss();
                    break;
                }

                case R.id.chatSendButton:
                    // SendMessageRunnable receives the clicked view and runs on the main thread
                    // once this click handler has returned.
                    sendHandler.post(new SendMessageRunnable(this, v));
                    break;
                case R.id.button_addattachment:
                    showAttachMenu();
                    break;

                // Inserts an empty MediaStore image row titled "chatimg_" plus a timestamp plus
                // ".jpg". Its URI is kept in cameraImageUri and passed as EXTRA_OUTPUT, so the
                // camera writes into that row. The result comes back as request 102.
                case R.id.layoutBtnTakephoto: {
                    Date currDate = new Date();
                    String currFileName = "chatimg";
                    String newFormat = "_" + new SimpleDateFormat(decodeString(lookupBytes[5], keyBase | 173, keyBase | 75), Locale.ENGLISH).format(Long.valueOf(currDate.getTime())) + ".jpg";
                    String fileName =  currFileName + newFormat;
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, fileName);
                    values.put(MediaStore.Images.Media.DESCRIPTION,"Image capture by camera");
                    cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                    cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    startActivityForResult(cameraIntent, 102);
                    break;
                }

                case R.id.layoutBtnExistingphoto: {
                    // The picker returns a content URI. onActivityResult turns it into a file path
                    // through a query with request 101.
                    Intent imageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(imageIntent, pickImageRequest);
                    break;
                }

                case R.id.layoutBtnRecord: {

                    // EXTRA_DURATION_LIMIT asks the camera for at most 10 seconds, and quality 1
                    // asks for high quality. onActivityResult re-checks the size after copying the
                    // clip.
                    Intent intentRec = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    intentRec.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    intentRec.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10); //seconds

                    startActivityForResult(intentRec, 200);
                    break;
                }

                case R.id.layoutBtnExistingVideo: {
                    Intent videoIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    //video
                    startActivityForResult(videoIntent, pickVideoRequest);
                    break;
                }

                case R.id.layoutBtnCancel:
                    // The field is also set to null, so later checks see that no popup is showing.
                    if(actionPopup != null){
                        actionPopup.dismiss();
                        actionPopup = null;
                    }
                    break;

                default:
                    break;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Records microphone audio as MPEG-4/AAC into an ".m4a" file in the outgoing folder for the
     * audio tag. The counters are reset and timerTask is posted to run right away. If anything
     * fails the exception is ignored, and the timer is not posted.
     */
    public void startRecording() {
        String recfileName = decodeString(lookupBytes[54], keyBase | 309, keyBase | 40) + System.currentTimeMillis() + ".m4a";
        recordFile = new File(resolveOutgoingPath(null, recfileName, decodeString(lookupBytes[20], keyBase | 41, lookupBytes[175])));
        try {

            mediaRecorder = new MediaRecorder();
            // MediaRecorder needs this order: source, then format, then encoder and output file,
            // then prepare, then start. Calling any of them out of order throws
            // IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();

            recordOffset = recordTotal = recordAccum = 0;
            recordStartTime = SystemClock.uptimeMillis();
            timerHandler.postDelayed(timerTask, 0);
        } catch (Exception e) {

        }
    }

    /**
     * Acts only while isRecording is true. It stops the recorder and reads the clip's duration. A
     * clip with at least one second in its seconds part is stored, shown and uploaded; a shorter
     * one is deleted. The timer is stopped last.
     */
    public void stopRecording() {
        try {
            if (isRecording == true) {

                try {
                    // A stop failure, which MediaRecorder raises when no valid audio was captured,
                    // is ignored. reset and release are then skipped, and the field is not
                    // cleared.
                    mediaRecorder.stop();
                    mediaRecorder.reset();
                    mediaRecorder.release();
                    mediaRecorder = null;
                } catch (Exception e) {

                }

                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(recordFile.getAbsolutePath());
                String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // The metadata duration is in milliseconds, and the modulo keeps only the part
                // past whole minutes: 2,500 ms gives 2, 800 ms gives 0, and 61,500 ms gives 1.
                long seconds = (Long.parseLong(durationStr) % (1000L * 60)) / 1000L;
                String sec = String.valueOf(seconds);
                int time = Integer.parseInt(sec);
                if (time >= 1) {
                    String dateNow = DeviceInfo.formatNow();
                    // The message id comes from shortUuid and the custom id from randomUuid. The
                    // custom id also goes into the upload filename and the callback.
                    String messageId = AppUtils.shortUuid();
                    String messageCustomId = AppUtils.randomUuid();
                    String messageDateTime = DeviceInfo.formatLocal(dateNow);

                    String audioType = decodeString(lookupBytes[20], keyBase | 41, lookupBytes[175]);
                    Object sentState = ReflectiveLoader.loadClass("o.\u0269").getField("\uff9e").get(null);
                    Object pendingState = ReflectiveLoader.loadClass("o.\u0269").getField("\u05d9").get(null);
                    try {
                        // The 14-parameter method receives, in order: message id, userId, chatId,
                        // file name, audio tag, sentState, a decoded value, chatId as a long, the
                        // date, the custom id, pendingState and three decoded values.
                        ReflectiveLoader.loadClass("o.\ufef3")
                                .getMethod("\u02ca", String.class, String.class, String.class, String.class,
                                        String.class, String.class, String.class, long.class, String.class, String.class,
                                        String.class, String.class, String.class, String.class)
                                .invoke(chatDatabase, messageId, String.valueOf(userId), String.valueOf(chatId), recordFile.getName(), audioType, sentState, decodeString(keyBase, keyBase | 30, lookupBytes[39]), chatId,
                                        dateNow, messageCustomId, pendingState, decodeString(keyBase, keyBase | 30, lookupBytes[39]), decodeString(keyBase, keyBase | 30, lookupBytes[39]), decodeString(keyBase, keyBase | 30, lookupBytes[39]));
                    } catch (Throwable e) {
                        throw e.getCause();
                    }

                    ChatMessageItem chatMessage = new ChatMessageItem(this, messageId, recordFile.getName(), DeviceInfo.formatInZone(dateNow), false, messageDateTime, decodeString(lookupBytes[20], keyBase | 41, lookupBytes[175]),
                            String.valueOf(userId), String.valueOf(chatId), decodeString(keyBase, keyBase | 30, lookupBytes[39]), decodeString(keyBase, keyBase | 30, lookupBytes[39]), (String)ReflectiveLoader.loadClass("o.\u0269").getField("\uff9e").get(null), messageCustomId,chatId);
                    chatMessage.setContentVisibility(0);
                    // Empty type and typeId arguments make addMessageItem append the item under
                    // today's group.
                    addMessageItem(chatMessage, "", "");
                    // The file goes up from its recorded path. ChatCallbackImpl receives the date
                    // and custom id so it can match the result to this message.
                    new MultipartUploadTask(String.valueOf(chatId),messageId, chatMessage, new ChatCallbackImpl(this, dateNow, messageCustomId))
                            .execute(recordFile.getPath(),decodeString(keyBase | 44, keyBase | 155, keyBase | 58),String.format("Content-Disposition: form-data; name=\"userfile\"; filename=\"%s_%s_%s_%s_%s_%s\"\r\n",String.valueOf(chatId),String.valueOf(userId),"m4a",messageCustomId,String.valueOf(userToken),String.valueOf(userId) ));
                } else {
                    AppUtils.deleteFile(recordFile.getPath());
                }

                try {
                    // Adds this take's length into the running total and stops the timer posted by
                    // startRecording.
                    recordTotal += recordOffset;
                    timerHandler.removeCallbacks(timerTask);
                } catch (Exception e) {

                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }

    }

    /**
     * Names the outgoing clip "QBVIDEO_" plus the current milliseconds plus ".mp4". The item is
     * added to the screen and uploaded even when the reflective check below says not to store a
     * row.
     */
    public void sendVideo(File file_val) {
        try {
            String chatVideo = "QBVIDEO_" + System.currentTimeMillis() + ".mp4";
            String messageCustomId = AppUtils.randomUuid();
            String messageId = AppUtils.shortUuid();
            String dateNow = DeviceInfo.formatNow();
            String messageDateTime = DeviceInfo.formatLocal(dateNow);

            boolean storeMessage;
            try {
                // The boolean from this call for the chat id decides whether the 14-argument
                // insert below runs.
                storeMessage = (Boolean) ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02ce", long.class).invoke(chatDatabase, chatId);
            } catch (Throwable e) {
                throw e.getCause();
            }
            if (storeMessage) {
                String videoType = decodeString(lookupBytes[20], keyBase | 252, lookupBytes[175]);
                Object sentState = ReflectiveLoader.loadClass("o.\u0269").getField("\uff9e").get(null);
                Object pendingState = ReflectiveLoader.loadClass("o.\u0269").getField("\u05d9").get(null);
                try {
                    ReflectiveLoader.loadClass("o.\ufef3")
                            .getMethod("\u02ca", String.class, String.class, String.class, String.class, String.class,
                                    String.class, String.class, long.class, String.class, String.class, String.class,
                                    String.class, String.class, String.class)
                            .invoke(chatDatabase, messageId, String.valueOf(userId), String.valueOf(chatId), chatVideo,
                                    videoType, sentState, decodeString(keyBase, keyBase | 30, lookupBytes[39]), chatId,
                                    dateNow, messageCustomId, pendingState, decodeString(keyBase, keyBase | 30, lookupBytes[39]), decodeString(keyBase, keyBase | 30, lookupBytes[39]), decodeString(keyBase, keyBase | 30, lookupBytes[39]));
                } catch (Throwable e) {
                    throw e.getCause();
                }

            }

            ChatMessageItem chatMessage = new ChatMessageItem(this, messageId, chatVideo, DeviceInfo.formatInZone(dateNow), false, messageDateTime, decodeString(lookupBytes[20], keyBase | 252, lookupBytes[175]), String.valueOf(userId),
                    String.valueOf(chatId), decodeString(keyBase, keyBase | 30, lookupBytes[39]), decodeString(keyBase, keyBase | 30, lookupBytes[39]), (String)ReflectiveLoader.loadClass("o.\u0269").getField("\uff9e").get(null), messageCustomId, chatId);
            chatMessage.setContentVisibility(0);
            addMessageItem(chatMessage, "", "");

            // resolveOutgoingPath copies file_val into the video folder under chatVideo's name,
            // and that copy is what gets uploaded. The third filename field here is "jpg".
            new MultipartUploadTask(String.valueOf(chatId),messageId, chatMessage, new ChatCallbackImpl(this, dateNow, messageCustomId))
                    .execute(resolveOutgoingPath(file_val, chatVideo, decodeString(lookupBytes[20], keyBase | 252, lookupBytes[175])),decodeString(keyBase | 44, keyBase | 155, keyBase | 58),String.format("Content-Disposition: form-data; name=\"userfile\"; filename=\"%s_%s_%s_%s_%s_%s\"\r\n",String.valueOf(chatId),String.valueOf(userId),"jpg",messageCustomId,String.valueOf(userToken),String.valueOf(userId) ));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Works only when ConnectionChecker reports the device online. It then stores the message as
     * text, adds it to the screen, sends it to the service and records it in ChatMessageHandler.
     * scheduleDelayedNotify runs whether the device is online or not. The insert and the item use
     * this activity's chatId, while the lookup and the service call use recipientChatId.
     */
    public void uploadMessage(String chatmsg,long recipientChatId,String messageId,String chatDate, String messageTypeId, String senderId) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        try {
            networkChecker = new ConnectionChecker(getApplicationContext());
            isOnline = networkChecker.isOnline();

            if (isOnline == true) {
                Cursor cursor1;
                try {
                    cursor1 = (Cursor) ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02ca", long.class, String.class)
                            .invoke(chatDatabase, recipientChatId, messageId);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                // A null cursor leads to a second reflective call with recipientChatId. A non-null
                // cursor is only closed.
                if (cursor1 != null) {
                    cursor1.close();
                }
                else
                {
                    try {
                        ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02cb", long.class).invoke(chatDatabase, recipientChatId);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                }

                String textType = decodeString(lookupBytes[42], lookupBytes[42], lookupBytes[221]);
                Object sentState = ReflectiveLoader.loadClass("o.\u0269").getField("\uff9e").get(null);
                Object pendingState = ReflectiveLoader.loadClass("o.\u0269").getField("\u05d9").get(null);
                try {
                    ReflectiveLoader.loadClass("o.\ufef3")
                            .getMethod("\u02ca", String.class, String.class, String.class, String.class, String.class,
                                    String.class, String.class, long.class, String.class, String.class, String.class,
                                    String.class, String.class, String.class)
                            .invoke(chatDatabase, messageId, String.valueOf(userId), String.valueOf(chatId), chatmsg, textType, sentState, decodeString(keyBase, keyBase | 30, lookupBytes[39]), chatId,
                                    chatDate, null, pendingState, decodeString(keyBase, keyBase | 30, lookupBytes[39]), decodeString(keyBase, keyBase | 30, lookupBytes[39]), decodeString(keyBase, keyBase | 30, lookupBytes[39]));
                } catch (Throwable e) {
                    throw e.getCause();
                }

                this.addMessageItem(new ChatMessageItem(this, messageId, chatmsg, DeviceInfo.formatInZone(chatDate), false, DeviceInfo.formatLocal(chatDate), decodeString(lookupBytes[42], lookupBytes[42], lookupBytes[221]),
                        String.valueOf(userId), String.valueOf(chatId), decodeString(keyBase, keyBase | 30, lookupBytes[39]), decodeString(keyBase, keyBase | 30, lookupBytes[39]),(String)ReflectiveLoader.loadClass("o.\u0269").getField("\uff9e").get(null), decodeString(keyBase, keyBase | 30, lookupBytes[39]), chatId), "", "");
                // The service gets code 1 and an encoded URL built from the message id, date, text
                // and recipient chat id.
                MainActivity.getInstance().sendMessageToService(1, RequestHelper.buildEncodedUrlWithArg(messageId, chatDate, chatmsg, String.valueOf(recipientChatId)));
                ChatMessageHandler messageHandler = ChatMessageHandler.getInstance(getApplicationContext());
                messageHandler.storeMessageText(String.valueOf(recipientChatId), decodeString(lookupBytes[42], lookupBytes[42], lookupBytes[221]), chatmsg, chatDate);

            }
            // chatId and messageId are passed with two decoded values, whether or not the send
            // above ran.
            ChatMessageHandler messageHandler = ChatMessageHandler.getInstance(getApplicationContext());
            messageHandler.scheduleDelayedNotify(chatId, messageId, decodeString(keyBase, keyBase | 30, lookupBytes[39]), decodeString(keyBase , keyBase  | 30, lookupBytes[40]));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Changes an item's status in chatDatabase and on screen. It does so only when the adapter's
     * maxSelectionCount is positive and recipientId equals this chat's id as a string, so "042"
     * never matches chat 42. Every ChatMessageItem whose subtitle equals messageId is updated, and
     * the adapter is told after each match.
     */
    public void updateMessageText(String recipientId, String messageId, String status) throws Throwable {

        if(chatAdapter.maxSelectionCount > 0) {
            if (recipientId.equals(String.valueOf(chatId))) {
                List<ViewItem> chatMessages = chatAdapter.getItems();

                for (int i = 0; i < chatMessages.size(); i++) {
                    ViewItem item = chatMessages.get(i);

                    // The class name must match exactly, so header rows and any subclasses are
                    // skipped.
                    if (item.getClass().getName().equals(ChatMessageItem.class.getName())) {
                        if (item.getSubtitle().equals(messageId)) {
                            try {
                                ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02ca", long.class, String.class, String.class)
                                        .invoke(chatDatabase, Long.parseLong(recipientId), messageId, status);
                            } catch (Throwable e) {
                                throw e.getCause();
                            }
                            ((ChatMessageItem) item).setMessageStatus(status);
                            chatAdapter.notifyDataSetChanged();

                        }
                    }
                }

            }
        }
    }
    /**
     * Same filters and matching as updateMessageText, but this one changes only the in-memory
     * item, through formatLabel, and touches no database.
     */
    public void updateMessageFields(String recipientId, String message_id, String messageTypeId, String senderId, String status_val) {
        if(chatAdapter.maxSelectionCount > 0) {
            if (recipientId.equals(String.valueOf(chatId))) {
                List<ViewItem> chatMessages = chatAdapter.getItems();

                for (int i = 0; i < chatMessages.size(); i++) {
                    ViewItem item = chatMessages.get(i);

                    if (item.getClass().getName().equals(ChatMessageItem.class.getName())) {
                        if (item.getSubtitle().equals(message_id)) {
                            item.formatLabel(messageTypeId, senderId, status_val);
                            chatAdapter.notifyDataSetChanged();
                        }
                    }
                }

            }
        }
    }

    /**
     * Only items whose getIconName equals this chat's id or the current user's id are accepted;
     * anything else is dropped silently. A type equal to the tag decoded from (12, 283, 62) means
     * prepend to the top, which is the mode loadMoreDatas and loadMessages use for older pages.
     * Any other type appends. All exceptions, including a failed HeaderItem cast, are
     * swallowed, and the item is then not shown.
     */
    public void addMessageItem(ViewItem chatMessageItems, String type, String typeId) {
        try {
            if (chatAdapter != null) {
                String item_name = chatMessageItems.getIconName();
                // Ids are compared as decimal strings. An item that matches neither id is neither
                // stored nor shown.
                if (item_name.equals(String.valueOf(chatId)) || item_name.equals(String.valueOf(userId))) {
                    this.messageById.put(chatMessageItems.getSubtitle(), chatMessageItems);
                    // An empty adapter always gets a date header first. daysSince returns 0 for a
                    // "today" header and 1 for "yesterday"; any other value shows the raw name.
                    // The default of 2 means an unparseable name also shows as raw text.
                    if (chatAdapter.getCount() == 0) {
                        long days = 2;
                        try {
                            days = DeviceInfo.daysSince(chatMessageItems.getName());
                        } catch (ParseException e) {
                        }
                        if (days == 0) {
                            chatAdapter.add(new HeaderItem(chatMessageItems.getName(), getResources().getString(R.string.today)));
                        } else if (days == 1) {
                            chatAdapter.add(new HeaderItem(chatMessageItems.getName(), getResources().getString(R.string.yesterday)));
                        } else {
                            chatAdapter.add(new HeaderItem(chatMessageItems.getName(), chatMessageItems.getName()));
                        }

                       // The typeId tag marks the incoming item as a HeaderItem. Its text is
                       // copied into a new header instead of adding the item itself; any other
                       // item class throws ClassCastException here.
                       if(typeId != null && typeId.equals(decodeString(lookupBytes[12], keyBase | 276, lookupBytes[221]))){
                           chatAdapter.add(new HeaderItem(chatMessageItems.getName(), ((HeaderItem) chatMessageItems).getText()));
                           chatAdapter.notifyDataSetChanged();
                       }
                        else {
                           chatAdapter.add(chatMessageItems);
                           chatAdapter.notifyDataSetChanged();
                       }
                    } else {

                        // Prepend cases insert into the list from getAllItems and then call
                        // notifyDataSetChanged.
                        List<ViewItem> itemsData = chatAdapter.getAllItems();

                        // Append case: the type is not the prepend tag and the last row shares the
                        // new item's name, so the item joins that date group with no new header.
                        // Example: [H(d1), m1] plus m2 named d1 gives [H(d1), m1, m2].
                        if (type.equals(decodeString(lookupBytes[12], keyBase | 283, keyBase | 62)) == false && chatAdapter.getItem(chatAdapter.getCount() - 1).getName().equals(chatMessageItems.getName())) {

                            if(typeId != null && typeId.equals(decodeString(lookupBytes[12], keyBase | 276, lookupBytes[221]))){
                                chatAdapter.add(new HeaderItem(chatMessageItems.getName(), ((HeaderItem) chatMessageItems).getText()));
                                chatAdapter.notifyDataSetChanged();
                            }
                            else{
                                chatAdapter.add(chatMessageItems);
                                chatAdapter.notifyDataSetChanged();
                            }

                        } else if (type.equals(decodeString(lookupBytes[12], keyBase | 283, keyBase | 62)) && chatAdapter.getItem(1).getName().equals(chatMessageItems.getName())) {

                            // Prepend case where row 1 shares the item's name: the item goes to
                            // index 1, just after the top header and above the earlier first
                            // message of that date.
                            if(typeId != null && typeId.equals(decodeString(lookupBytes[12], keyBase | 276, lookupBytes[221]))){
                                itemsData.add(1,  new HeaderItem(chatMessageItems.getName(), ((HeaderItem) chatMessageItems).getText()));
                                chatAdapter.notifyDataSetChanged();
                            }
                            else{
                                itemsData.add(1,  chatMessageItems);
                                chatAdapter.notifyDataSetChanged();
                            }


                        } else {
                                // The item starts a new date group, so a header is placed first:
                                // at index 0 when prepending, at the end otherwise.
                                long days = 2;
                                try {
                                    days = DeviceInfo.daysSince(chatMessageItems.getName());
                                } catch (ParseException e) {
                                }
                                if (days == 0) {
                                    if (type.equals(decodeString(lookupBytes[12], keyBase | 283, keyBase | 62))) {
                                        itemsData.add(0, new HeaderItem(chatMessageItems.getName(), getResources().getString(R.string.today)));
                                    } else {
                                        chatAdapter.add(new HeaderItem(chatMessageItems.getName(), getResources().getString(R.string.today)));
                                    }
                                } else if (days == 1) {
                                    if (type.equals(decodeString(lookupBytes[12], keyBase | 283, keyBase | 62))) {
                                        itemsData.add(0, new HeaderItem(chatMessageItems.getName(), getResources().getString(R.string.yesterday)));
                                    } else {
                                        chatAdapter.add(new HeaderItem(chatMessageItems.getName(), getResources().getString(R.string.yesterday)));
                                    }
                                } else {
                                    if (type.equals(decodeString(lookupBytes[12], keyBase | 283, keyBase | 62))) {
                                        itemsData.add(0, new HeaderItem(chatMessageItems.getName(), chatMessageItems.getName()));
                                    } else {
                                        chatAdapter.add(new HeaderItem(chatMessageItems.getName(), chatMessageItems.getName()));
                                    }
                                }
                            // When prepending, the item follows its new header at index 1.
                            // Example: [H(d1), m1] plus m0 named d0 gives [H(d0), m0, H(d1), m1].
                            if (type.equals(decodeString(lookupBytes[12], keyBase | 283, keyBase | 62))) {
                                if(typeId != null && typeId.equals(decodeString(lookupBytes[12], keyBase | 276, lookupBytes[221]))) {
                                    itemsData.add(1, new HeaderItem(chatMessageItems.getName(), ((HeaderItem) chatMessageItems).getText()));
                                    chatAdapter.notifyDataSetChanged();
                                }
                                    else
                                    {
                                        itemsData.add(1, chatMessageItems);
                                        chatAdapter.notifyDataSetChanged();
                                    }

                            } else {
                                if(typeId != null && typeId.equals(decodeString(lookupBytes[12], keyBase | 276, lookupBytes[221]))){
                                    itemsData.add(new HeaderItem(chatMessageItems.getName(), ((HeaderItem) chatMessageItems).getText()));
                                    chatAdapter.notifyDataSetChanged();
                                }
                                else{
                                    chatAdapter.add(chatMessageItems);
                                    chatAdapter.notifyDataSetChanged();
                                }
                            }

                        }
                    }
                    // Runs for every accepted item, including each one loaded in prepend mode.
                    this.scrollToBottom();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Posting to the list defers the scroll until pending layout has run, so the new last row
     * exists. Any exception is ignored.
     */
    private void scrollToBottom() {

        try {
            this.messagesContainer.post(new ScrollToBottomRunnable(this));
        } catch (Exception e) {

        }
    }


    /**
     * Offset of the oldest loaded page. loadMoreDatas raises it by 10, and loadMessages passes it
     * to the query as a string.
     */
    public int loadedCount = 0;
    /**
     * Replaces the adapter with a new one over global_chat, built with the application context,
     * and attaches it to the list.
     */
    public void setMessages(List<ViewItem> global_chat) {
        chatAdapter = new ChatMessageAdapter(getApplicationContext(),getLayoutInflater(), global_chat);
        messagesContainer.setAdapter(chatAdapter);
    }

    /**
     * Static bridge for helper classes that need to reach the private loadMessages.
     */
    public static void reloadMessages(ChatActivity p,String p1, String p2) {
        p.loadMessages(p1,p2);
    }

    private void loadMessages(String data,String refreshType) {

        try {
            try {
                // The same messageList field is passed on every call, so each new adapter starts
                // from that one list.
                setMessages(messageList);

                Cursor cursor;
                if(refreshType.equals(decodeString(lookupBytes[12], keyBase | 283, keyBase | 62))){
                    try {
                        cursor = (Cursor) ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02ce", long.class, String.class)
                                .invoke(chatDatabase, chatId, data);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                } else {
                    try {
                        cursor = (Cursor) ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02cb", long.class, String.class)
                                .invoke(chatDatabase, chatId, data);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                }
                // Rows are handled in cursor order. The cursor is closed only when it had rows.
                if(cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {

                        final String messageId = cursor.getString(cursor.getColumnIndex(decodeString(lookupBytes[4], lookupBytes[193], keyBase | 63)));
                        final String chatMsg = cursor.getString(cursor.getColumnIndex("content_value"));
                        final String senderId = cursor.getString(cursor.getColumnIndex("sender_id"));
                        final String receiverId = cursor.getString(cursor.getColumnIndex("receiver_id"));
                        final String messageTypeId = cursor.getString(cursor.getColumnIndex("content_type_id"));
                        final String isDeliveredMessage = cursor.getString(cursor.getColumnIndex("isdelivered"));
                        final String chatmsg_dateTime = cursor.getString(cursor.getColumnIndex("message_date_time"));
                        final String messageCustomId = cursor.getString(cursor.getColumnIndex("custom_message_id"));
                        cursor.getString(cursor.getColumnIndex("isfailed"));
                        final String isEditedValue = cursor.getString(cursor.getColumnIndex("isedited"));
                        final String isDeletedValue = cursor.getString(cursor.getColumnIndex("isdeleted"));

                        // true marks a row whose sender is not this user. Long.parseLong throws on
                        // a non-numeric sender_id, and the catch below ends the loop.
                        boolean direction = (!(Long.parseLong(senderId) == userId)) ? true : false;
                        String chatmsg_Date = DeviceInfo.reformatToDate(chatmsg_dateTime);
                        String chatmsg_Time = DeviceInfo.reformatToDisplay(chatmsg_dateTime);
                        ChatMessageItem chatMessage = new ChatMessageItem(this, messageId, chatMsg, chatmsg_Date, direction, chatmsg_Time, messageTypeId, senderId, receiverId, isEditedValue, isDeletedValue, isDeliveredMessage, messageCustomId,chatId);
                        // refreshType is passed through, so rows from an older page are prepended
                        // instead of appended.
                        addMessageItem(chatMessage, refreshType, "");

                    } while (cursor.moveToNext());
                    cursor.close();
                }

            } catch (Exception e) {
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    /**
     * Row threshold for the load-more header. loadMoreDatas raises it by 10 per page.
     */
    int pageSize = 10;
    /**
     * Rounds up to the next multiple of 10: 23 gives 30, and 30 gives 40, because an exact
     * multiple still gains a full page.
     */
    public int roundUpToPage(int value_val){
        int result = value_val % 10;
        return  (value_val + (10 - result));
    }

    public  ViewGroup loadMoreView;
    /**
     * Loads the next older page and hides the header once this chat's row count is reached.
     * Example with 25 rows: the first call sets loadedCount to 10 and pageSize to 20; lastValue is
     * 5 and totalCount is 30, and 25 is not 35, so the header stays. The second call sets 20 and
     * 30; lastValue is -5, and 25 equals 25, so the header hides.
     */
    public void loadMoreDatas(View view) throws Throwable {
        Cursor cursor;
        try {
            cursor = (Cursor) ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02cf", long.class).invoke(chatDatabase, chatId);
        } catch (Throwable e) {
            throw e.getCause();
        }
        if(cursor !=null ) {
            if (cursor.getCount() < pageSize) {

                // A chat with fewer rows than the threshold lowers pageSize to its count.
                pageSize = cursor.getCount();

            }
        }
        if(cursor!=null) {
            if(cursor.getCount()>=pageSize) {
                loadedCount = loadedCount + 10;
                pageSize = pageSize + 10;
                int lastValue = cursor.getCount() - pageSize;
                int totalCount = roundUpToPage(cursor.getCount());
                // Since lastValue is count - pageSize, this test is the same as pageSize ==
                // roundUpToPage(count).
                if (cursor.getCount() == totalCount + lastValue) {
                    loadMoreView.setVisibility(View.GONE);
                }
                loadMessages(String.valueOf(loadedCount), decodeString(lookupBytes[12], keyBase | 283, keyBase | 62));
            }
        }
    }

    // Rebuilds a string from the running sums stored in the lookup table.
    public static String decodeString(int lastIndex, int offset, int start) {
        // The first output byte is start + 46, so start 0 gives 46.
        int value = start + 46;
        byte[] table = lookupBytes;
        // Reading starts at index 313 - offset: offset 313 starts at index 0, and offset 309 at
        // index 4.
        int index = 313 - offset;
        // The output is lastIndex + 1 bytes long, and reading it uses lastIndex table entries.
        int length = lastIndex + 1;
        int i = 0;
        byte[] bytes = new byte[length];
        int last = length - 1;
        if (table == null) {
            value = value + -index++ + 2;
        }
        while (true) {
            // The cast keeps the low 8 bits, so a running value of 300 is stored as 44.
            bytes[i] = (byte) value;
            if (i == last) {
                return new String(bytes, 0).intern();
            }
            i++;
            byte step = table[index];
            index++;
            // Each next value is the previous value minus the table entry plus 2: a previous value
            // of 100 with an entry of 5 gives 97.
            value = value + -step + 2;
        }
    }

    /**
     * Disables the block button, then runs the same query initViews uses. A non-empty result means
     * the contact is currently blocked, so an unblock request is sent; otherwise a block request
     * is sent.
     */
    public void toggleBlock() throws Throwable{
        blockButton.setEnabled(false);
        Cursor cursor;
        try {
            cursor = (Cursor) ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02bd", long.class).invoke(chatDatabase, chatId);
        } catch (Throwable e) {
            throw e.getCause();
        }
        if (cursor != null && cursor.getCount() > 0) {
            updateBlockState(false);
            cursor.close();

        } else {
            updateBlockState(true);
        }
    }

    /**
     * Starts a BlockToggleTask with a four-element array: a decoded action value, the chat id, the
     * user id and the token. Block and unblock differ only in the first element and in the
     * callback, BlockCallback or UnblockCallback. Exceptions are ignored, so a failed start sends
     * nothing.
     */
    public void updateBlockState(boolean block_user_state) {
        try {
            if (block_user_state == true) {
                BlockToggleTask blockTask = new BlockToggleTask(this, new BlockCallback(this));
                // The same decoded class name as the String[] arrays elsewhere sets the element
                // type here, so the array must accept the strings stored below.
                Object[] taskParams1 =  (Object[]) Array.newInstance(Class.forName(decodeString(lookupBytes[11], lookupBytes[0], -lookupBytes[3])), 4);

                taskParams1[0] = decodeString(keyBase, keyBase | 30, lookupBytes[54]);
                taskParams1[1] = String.valueOf(chatId);
                taskParams1[2] = String.valueOf(userId);
                taskParams1[3] = userToken;
                blockTask.execute(taskParams1);
            } else {
                BlockToggleTask unblockTask = new BlockToggleTask(this, new UnblockCallback(this));
                Object[] taskParams2 =  (Object[]) Array.newInstance(Class.forName(decodeString(lookupBytes[11], lookupBytes[0], -lookupBytes[3])), 4);
                taskParams2[0] = decodeString(keyBase, keyBase | 30, lookupBytes[39]);
                taskParams2[1] = String.valueOf(chatId);
                taskParams2[2] = String.valueOf(userId);
                taskParams2[3] = userToken;

                unblockTask.execute(taskParams2);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Starts ImagePagerOtheruserActivity with a one-image list holding this activity's photoPath,
     * position 0, a one-entry name list holding a single space, the chat id under a decoded key,
     * and "fromview" set to "chat". FLAG_ACTIVITY_NEW_TASK lets context be a non-activity context.
     */
    public void openImagePager(Context context, long otherUserId, String userPublicId, String userPhotoPath) {
        ArrayList<String> imagePaths = new ArrayList<String>();
        ArrayList<String>nameList = new ArrayList<String>();
        nameList.add(" ");
        imagePaths.add(photoPath);
        Intent it = new Intent(context, ImagePagerOtheruserActivity.class);
        it.putExtra(ImagePagerOtheruserActivity.imagesKey, imagePaths);
        it.putExtra(ImagePagerOtheruserActivity.positionKey, 0);
        it.putExtra(decodeString(lookupBytes[20], keyBase | 263, lookupBytes[162]), nameList);
        it.putExtra(decodeString(lookupBytes[42], keyBase | 211, lookupBytes[84]), chatId);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra("fromview", "chat");
        context.startActivity(it);
    }

    /**
     * The text is MainActivity's accessToken, a space, then the key_call_msg string.
     * sendChatRequest receives it with chatId and two decoded values.
     */
    public void sendCallInvite() {
        String text = String.valueOf(MainActivity.getInstance().accessToken) + " " + getString(R.string.key_call_msg);
        ChatMessageHandler mHandler = ChatMessageHandler.getInstance(getApplicationContext());
        mHandler.sendChatRequest(text, chatId, decodeString(keyBase, keyBase | 30, lookupBytes[39]), decodeString(keyBase, keyBase | 30, lookupBytes[54]));
    }

    /**
     * The list passed to every new adapter in loadMessages.
     */
    public List<ViewItem> messageList = new ArrayList<ViewItem>();

    /**
     * Throws any Throwable without declaring it. Erasure turns the cast to T into a no-op, so a
     * checked exception passes through unwrapped. Callers write "throw rethrow(x)" so the compiler
     * sees the method end. The declared RuntimeException return type is never actually returned.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
