/*
 * Runnable that passes the file fixed at construction to the activity's sendVideo when it runs.
 */
package app.core;

import com.telsavik.telsavik.ChatActivity;

import java.io.File;

public class ChatFileDeleteTask implements Runnable {
    private final File file;
    final ChatActivity activity;

    public ChatFileDeleteTask(ChatActivity paramChatActivity, File paramFile) {
        this.activity = paramChatActivity;
        this.file = paramFile;
    }

    @Override
    public void run() {
        this.activity.sendVideo(this.file);
    }
}
