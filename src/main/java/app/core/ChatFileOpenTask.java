/*
 * Runnable that hands its stored file to the activity's sendVideo when it runs. Both values are
 * set once in the constructor.
 */
package app.core;

import com.telsavik.telsavik.ChatActivity;

import java.io.File;

public class ChatFileOpenTask implements Runnable {
    private final File file;
    final ChatActivity activity;

    public ChatFileOpenTask(ChatActivity paramChatActivity, File paramFile) {
        this.activity = paramChatActivity;
        this.file = paramFile;
    }

    @Override
    public void run() {
        this.activity.sendVideo(this.file);
    }
}
