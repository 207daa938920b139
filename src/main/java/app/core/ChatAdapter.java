package app.core;

import com.telsavik.telsavik.ChatActivity;

/**
 * Told by ImageResizer that the photo is ready: stores it as a pending image message, shows it
 * with its progress and uploads it like the other media; AnalyticsCallback applies the outcome.
 */
public class ChatAdapter implements ResizeCallback {
    public final ChatActivity activity;
    private final String fileName;
    private final String messageCustomId;

    public ChatAdapter(ChatActivity activity, String fileName, String messageCustomId) {
        this.activity = activity;
        this.fileName = fileName;
        this.messageCustomId = messageCustomId;
    }

    @Override
    public void onResult(String path) {
        try {
            String imageType = ChatActivity.decodeString(ChatActivity.lookupBytes[20], ChatActivity.keyBase | 241, ChatActivity.lookupBytes[162]);
            String none = ChatActivity.decodeString(ChatActivity.keyBase, ChatActivity.keyBase | 30, ChatActivity.lookupBytes[39]);
            String messageId = AppUtils.shortUuid();
            String dateNow = DeviceInfo.formatNow();
            long chatId = activity.chatId;
            Object sentState = ReflectiveLoader.loadClass("o.\u0269").getField("\uff9e").get(null);
            Object pendingState = ReflectiveLoader.loadClass("o.\u0269").getField("\u05d9").get(null);
            boolean storeMessage;
            try {
                storeMessage = (Boolean) ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02ce", long.class).invoke(activity.chatDatabase, chatId);
                if (storeMessage) {
                    ReflectiveLoader.loadClass("o.\ufef3")
                            .getMethod("\u02ca", String.class, String.class, String.class, String.class, String.class,
                                    String.class, String.class, long.class, String.class, String.class, String.class,
                                    String.class, String.class, String.class)
                            .invoke(activity.chatDatabase, messageId, String.valueOf(ChatActivity.userId), String.valueOf(chatId), fileName,
                                    imageType, sentState, none, chatId, dateNow, messageCustomId, pendingState, none, none, none);
                }
            } catch (java.lang.reflect.InvocationTargetException e) {
                throw e.getCause();
            }
            ChatMessageItem chatMessage = new ChatMessageItem(activity, messageId, fileName, DeviceInfo.formatInZone(dateNow), false,
                    DeviceInfo.formatLocal(dateNow), imageType, String.valueOf(ChatActivity.userId), String.valueOf(chatId), none, none,
                    (String) sentState, messageCustomId, chatId);
            chatMessage.setContentVisibility(0);
            activity.addMessageItem(chatMessage, "", "");
            new MultipartUploadTask(String.valueOf(chatId), messageId, chatMessage, new AnalyticsCallback(this, dateNow, messageCustomId))
                    .execute(activity.resolveOutgoingPath(null, fileName, imageType),
                            ChatActivity.decodeString(ChatActivity.keyBase | 44, ChatActivity.keyBase | 155, ChatActivity.keyBase | 58),
                            String.format("Content-Disposition: form-data; name=\"userfile\"; filename=\"%s_%s_%s_%s_%s_%s\"\r\n",
                                    String.valueOf(chatId), String.valueOf(ChatActivity.userId), "jpg", messageCustomId,
                                    String.valueOf(ChatActivity.userToken), String.valueOf(ChatActivity.userId)));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
