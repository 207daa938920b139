/*
 * Renders one chat-room message as a list row and opens the media it shows. A caller invokes
 * createView, which inflates or recycles the row layout and caches its views in a ViewHolder kept
 * as the view's tag. It then shows one of four layouts (text, image, video, voice) chosen by media
 * type, sets a delivery-status icon and finally applies edit or delete marker icons. A sender
 * photo missing on disk is fetched by an AsyncTask that writes it to a path from buildFilePath,
 * and a later bind displays it. File paths and comparison strings come from static fields read by
 * name through ReflectiveLoader and from strings that decodeString builds out of a static byte
 * table.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.squareup.picasso.Picasso;
import com.telsavik.telsavik.ChatRoomActivity;
import com.telsavik.telsavik.ImagePagerOtheruserActivity;
import com.telsavik.telsavik.MainActivity;
import com.telsavik.telsavik.R;
import com.telsavik.telsavik.VideoPlayer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class ChatView for chat room message.
 */

public class ChatView implements ListItemView, View.OnClickListener {

	/**
	 * The item passed to the latest createView as mContainerObject; createView reads its media
	 * type, delivery status and visibilities and writes updated status and visibilities back to
	 * it.
	 */
	ChatView currentItem;
	String messageId, deliveryStatus;
	private String messageText;
	private String timeLabel;
	private boolean isOutgoing;
	String fileName, mediaType, senderName, nickName, chatRoomId , senderId;
	/**
	 * Source bytes for decodeString; each call walks this table from an index derived from its
	 * first argument.
	 */
	private static final byte[] decodeTable = {
	 79, -40, -64, -41, 0, 16, -2, 6, -4, 12, -10, 4, 22, -2, 6,
	 11, 10, 10, 2, -4, 12, -10, 4, 22, -2, 6, 0, 16, -2, 6, 5,
	 3, -11, 23, -4, 1, -3, 17, 9, 3, -6, 6, 12, -10, 4, 22, -2,
	 6, -74, 72, 14, -74, 73, -56, -2, 13, 19, -15, 16, 13, -17,
	 25, 55, -58, 15, -9, 11, 61, -33, -29, 6, 13, -1, 11, -1,
	 11, -15, 11, 12, -10, 4, 22, -2, 6 };

	String className = ChatView.class.getSimpleName();
	boolean dirty = false;
	ConnectionChecker net;
	FileDescriptor fileDescriptor = null;
	Context context;
	
	public View rootView;
	/**
	 * Visibilities kept on the item rather than the view, so a recycled row can be restored;
	 * createView copies them onto the holder's progress bars and upload buttons. All start as
	 * GONE.
	 */
	int progressVisibility = View.GONE;
	int uploadVisibility = View.GONE;
	int thumbVisibility = View.GONE;

	int progress = 0;
	/**
	 * Replaced by each createView; updateMarkerIcons and setPlayPauseState read it, so they work
	 * only after a bind has set it.
	 */
	ViewHolder holder;
	List<ListItemView> items;
	/**
	 * Rebuilt on each openImagePager call with the full paths of images found on disk.
	 */
	ArrayList<String> imagePaths;

	private static int cacheSize = 128;
	Picasso picasso;
	VideoThumbnailHandler requestHandler;
	/**
	 * Created lazily by videoPicasso and shared by every instance; sharedHandler is the request
	 * handler registered on sharedPicasso.
	 */
	private static Picasso sharedPicasso;
	static VideoThumbnailHandler sharedHandler;

	private double offsetX = 0, offsetY = 0;
	int position;
	String voiceFilePath;

	/**
	 * Both markers are overwritten in the constructor by markerEdit and markerDelete, so these
	 * initial values last only until the constructor body runs.
	 */
	String editMarker = decodeString(48, decodeTable[15], decodeTable[4]);
	String deleteMarker = decodeString(48, decodeTable[15], decodeTable[4]);

	/**
	 * Holds the result of the latest online check made in createView.
	 */
	Boolean isConnected = false;
	Object mmService;
	ArrayList<String> debugList;

	/**
	 * Passed to setPlayPauseState on each voice bind; both start true, which shows the normal play
	 * and pause icons.
	 */
	boolean playEnabled = true;
	boolean pauseEnabled = true;
	boolean highlighted = false;

	/**
	 * Stores the message fields as given, without checks; senderNickName becomes the nickname
	 * shown on rows with isOutgoing true.
	 */
	public ChatView(Context context, String messageId, String messageText,
			String timeLabel, boolean isOutgoing, String senderName,
			String mediaType, String fileName, String senderId,
			String markerEdit, String markerDelete, String messageStatus,
			String chatRoomId, long timestamp, String senderNickName) {

		this.context = context;
		this.messageText = messageText;
		this.timeLabel = timeLabel;
		this.isOutgoing = isOutgoing;
		this.senderName = senderName;
		this.mediaType = mediaType;
		this.fileName = fileName;
		this.senderId = senderId;
		this.messageId = messageId;
		this.editMarker = markerEdit;
		this.deleteMarker = markerDelete;
		this.deliveryStatus = messageStatus;
		this.timestamp = timestamp;
		this.chatRoomId = chatRoomId;
		this.nickName = senderNickName;

		// The video branch of createView loads through the shared instance.
		picasso = videoPicasso(context);
		// Read after videoPicasso because the first call of videoPicasso is what assigns
		// sharedHandler.
		requestHandler = sharedHandler;
	}

	/**
	 * The one Picasso instance, with the video thumbnail handler attached, that all chat rows
	 * (ChatViews and ChatMessageItems) share.
	 */
	static Picasso videoPicasso(Context context) {
		// The first call builds the instance from the application context rather than the passed
		// one; later calls return that same instance whatever context they pass.
		if (sharedPicasso == null) {
			sharedHandler = new VideoThumbnailHandler();
			sharedPicasso = new Picasso.Builder(context.getApplicationContext())
					.addRequestHandler(sharedHandler).build();
		}
		return sharedPicasso;
	}

	public void setProgressVisibility(int progressVis) {

		this.progressVisibility = progressVis;
	}

	public int getProgressVisibility() {

		return progressVisibility;
	}

	public void setUploadVisibility(int uploadVis) {

		this.uploadVisibility = uploadVis;
	}

	public int getUploadVisibility() {

		return uploadVisibility;
	}

	public boolean isOutgoing() {

		return isOutgoing;
	}

	public String getMessageText() {

		return messageText;
	}

	@Override
	public String getTag() {

		return senderName;
	}

	/**
	 * Set only by the constructor.
	 */
	long timestamp;

	public long getTimestamp() {

		return timestamp;
	}

	public String getMediaType() {

		return mediaType;
	}

	public void setMediaType(String mediaT) {
          
		mediaType = mediaT;
	}

	public String getDeliveryStatus() {

		return deliveryStatus;
	}

	public void setDeliveryStatus(String status) {

		deliveryStatus = status;
	}

	/**
	 * Formats a path from a pattern built by decodeString, a static field read through
	 * ReflectiveLoader, and fileID; String.valueOf turns a null fileID into the text null. The
	 * reflective lookups can throw the declared checked exceptions, which createView passes on
	 * through rethrow.
	 */
	public String buildFilePath(String fileID) throws IllegalAccessException,
			NoSuchFieldException, NoSuchMethodException,
			InvocationTargetException {

		return String.format(
				decodeString(decodeTable[61] + 1, decodeTable[4],
						decodeTable[4] | 8),
				ReflectiveLoader
						.loadClass("o.\u0269")
						.getField(
								"\u02cf")
						.get(null),
				String.valueOf(fileID));
	}
	/**
	 * The value is the enum ordinal, so reordering MessageAdapter.ViewType changes how these rows
	 * sort.
	 */
	@Override
	public int getSortOrder() {

		return MessageAdapter.ViewType.CHAT_MESSAGE.ordinal();
	}

	@Override
	public MessageAdapter.ViewType getAction() {

		return MessageAdapter.ViewType.CHAT_MESSAGE;
	}

	/**
	 * Runs on the AsyncTask worker thread. Opens the first argument as a URL and writes the
	 * decoded image to filePath as PNG. Returns false when MainActivity reports no bound service,
	 * when the data does not decode as an image, or when anything throws, since every Exception
	 * is swallowed here.
	 */
	private boolean downloadImage(String messageId, String filePath) {

		Bitmap bitmapIcon = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size below 1 is treated by BitmapFactory as 1, so the image decodes at full
		// size.
		options.inSampleSize = 0;
		HttpURLConnection connection = null;
		InputStream input = null;
		try {

			// Without a bound service the network is never touched and the method returns false.
			if (MainActivity.getInstance().isServiceBound()) {

				// messageId here is the formatted record id from downloadInBackground;
				// HostSetting.rewrite turns it into the URL text.
				URL url = new URL(HostSetting.rewrite(messageId));
				connection = (HttpURLConnection) url
						.openConnection();
				input = connection.getInputStream();

				if (input != null) {

					bitmapIcon = BitmapFactory.decodeStream(input, null,
							options);
					if (bitmapIcon != null) {

						Bitmap cir = AppUtils.toCircle(bitmapIcon
								);
						// Both the path string and the File are invalidated, because Picasso
						// caches by request key and either form could hold a stale copy of the old
						// photo.
						Picasso.with(context).invalidate(filePath);
						File file = new File(filePath);
						Picasso.with(context).invalidate(file);
						// Saves the circular version when toCircle produced one, otherwise the
						// decoded original.
						if (cir != null) {

							AppUtils.saveBitmap(cir, filePath, Bitmap.CompressFormat.PNG);
						} else {
							AppUtils.saveBitmap(bitmapIcon, filePath, Bitmap.CompressFormat.PNG);
						}
						return true;
					}
				}
			}
		} catch (Exception e) {
		} finally {
			// The stream and connection are released on every path, including the false returns
			// and swallowed exceptions.
			if (input != null) {
				try { input.close(); } catch (IOException ignored) { }
			}
			if (connection != null) {
				connection.disconnect();
			}
		}

		return false;
	}

	@Override
	public View createView(LayoutInflater inflater, View view, final int postion,
			Object mContainerObject, List<ListItemView> items) {

		try {
			holder = null;
			// The cast throws ClassCastException unless the container object is a ChatView; that
			// exception reaches the caller through rethrow.
			currentItem = (ChatView) mContainerObject;
			// Copies this instance's media type onto currentItem, so the media branches below
			// follow this instance even when currentItem is another object.
			currentItem.setMediaType(this.mediaType);
			this.items = items;
			this.position = postion;
			// A new row is inflated and gets a fresh ViewHolder in its tag; a recycled row reuses
			// the stored holder, so every setting below must be written on each bind or the
			// previous message's values remain.
			if (view == null) {
				view = inflater.inflate(R.layout.list_item_message_chat_room, null);
				holder = createHolder(view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			this.rootView = view;

			// Rows with isOutgoing true show the sender photo and nickname; the other branch hides
			// both.
			if (isOutgoing) {

				holder.userImageLayout.setVisibility(View.VISIBLE);
				holder.userNickLayout.setVisibility(View.VISIBLE);
				holder.userPhoto.setVisibility(View.VISIBLE);
				holder.nickText.setVisibility(View.VISIBLE);
				holder.nickText.setText(nickName);
				
				// Status values are static fields read by name; deliveryStatus must be non-null
				// here because equals is called on it.
				if(currentItem.getDeliveryStatus().equals(ReflectiveLoader.loadClass("o.\u0269").getField(
				"\u0559").get(null))){

				// The upload buttons are hidden now, and the same visibility is applied again
				// after this branch for every row.
				currentItem.setUploadVisibility(View.GONE);
				holder.uploadImageButton.setVisibility(currentItem.getUploadVisibility());
				holder.uploadVideoButton.setVisibility(currentItem.getUploadVisibility());
				holder.uploadVoiceButton.setVisibility(currentItem.getUploadVisibility());
				}
				
				// The profile photo lives at buildFilePath(getTitle()). When the file is missing,
				// a background download starts and this bind shows the default photo; the photo
				// shows on a later bind once the file exists. getTitle() must parse as a long for
				// the download to succeed.
				File f = new File(buildFilePath(getTitle()));
				
				if(!f.exists()){

					// Cancelling stops an earlier Picasso request on this recycled ImageView from
					// overwriting the default photo later.
					Picasso.with(context).cancelRequest(holder.userPhoto);
					holder.userPhoto.setImageResource(R.drawable.default_photo);
					ImageDownloadTask task = new ImageDownloadTask();
					task.execute(getTitle(), buildFilePath(getTitle()));
				}else{
					
					// Picasso loads the existing file, showing default_photo while loading and if
					// decoding fails.
					Picasso.with(context).load(f)
					.placeholder(R.drawable.default_photo)
					.error(R.drawable.default_photo).into(holder.userPhoto);
				}

			} else {

				holder.userImageLayout.setVisibility(View.GONE);
				holder.userNickLayout.setVisibility(View.GONE);
				holder.userPhoto.setVisibility(View.GONE);
				holder.nickText.setVisibility(View.GONE);
				
				// For rows with isOutgoing false, one status shows the progress bar; a second
				// status is switched to the first, with progress shown, only when
				// ConnectionChecker reports the device online. Offline, status and progress stay
				// unchanged.
				if(currentItem.getDeliveryStatus().equals(ReflectiveLoader.loadClass("o.\u0269").getField(
						"\u05d9").get(null))){
					
					currentItem.setProgressVisibility(View.VISIBLE);
				}else if(currentItem.getDeliveryStatus().equals(ReflectiveLoader.loadClass("o.\u0269").getField(
						"\u0559").get(null))){

				// The check uses ChatRoomActivity's instance as its context, not the context
				// field.
				net = new ConnectionChecker(ChatRoomActivity.getInstance());
				isConnected = net.isOnline();
				if(isConnected){
					
					currentItem.setDeliveryStatus((String) ReflectiveLoader.loadClass("o.\u0269").getField(
							"\u05d9").get(null));
					currentItem.setProgressVisibility(View.VISIBLE);
				}
				}
			}

			// Both image views carry the media type as their tag, where click listeners can read
			// it.
			holder.chatImage.setTag(currentItem.getMediaType());
			holder.videoImage.setTag(currentItem.getMediaType());
			holder.uploadImageButton.setVisibility(currentItem.getUploadVisibility());
			holder.uploadVideoButton.setVisibility(currentItem.getUploadVisibility());
			holder.uploadVoiceButton.setVisibility(currentItem.getUploadVisibility());
			
			// Upload buttons carry the row position as their tag, which identifies the row a tap
			// came from.
			holder.uploadImageButton.setTag(postion);
			holder.uploadVideoButton.setTag(postion);
			holder.uploadVoiceButton.setTag(postion);
			
			// Alignment is reset on every bind because recycled rows keep the previous message's
			// layout rules.
			setBubbleAlignment(holder, currentItem.isOutgoing());

			// Each media branch compares against a string from decodeString and shows one of the
			// four layouts; the text branch also fills the message and time.
			if (currentItem.getMediaType().equals(decodeString(0 + decodeTable[4],
					decodeTable[4] + 62, decodeTable[16]))) {

				holder.imageLayout.setVisibility(View.GONE);
				holder.textLayout.setVisibility(View.VISIBLE);
				holder.videoLayout.setVisibility(View.GONE);
				holder.voiceLayout.setVisibility(View.GONE);

				holder.messageText.setText(messageText);
				holder.timeText.setText(timeLabel);
		} else if (currentItem.getMediaType().equals(decodeString(70, 68,
					decodeTable[15]))) {

				holder.imageLayout.setVisibility(View.VISIBLE);
				holder.textLayout.setVisibility(View.GONE);
				holder.videoLayout.setVisibility(View.GONE);
				holder.voiceLayout.setVisibility(View.GONE);

				holder.imageTime.setText(timeLabel);
				holder.imageProgress.setVisibility(currentItem.getProgressVisibility());

				String mediaFilePath;

			// The image path is a static directory field plus the message text, with a different
			// field for each side; a missing file shows photo_thumb through Picasso's error
			// drawable.
			if (isOutgoing) {
				mediaFilePath = ReflectiveLoader
							.loadClass("o.\u0269")
							.getField(
									"\u02bd")
							.get(null)
						+ currentItem.getMessageText();
			} else {
				mediaFilePath = ReflectiveLoader
							.loadClass("o.\u0269")
							.getField(
									"\u02be")
							.get(null)
						+ currentItem.getMessageText();
			}
			File bigimg1 = new File(mediaFilePath);
			Picasso.with(context).load(bigimg1)
						.placeholder(R.drawable.photo_thumb)
						.error(R.drawable.photo_thumb).into(holder.chatImage);
		} else if (currentItem.getMediaType().equals(decodeString(37, 81,
					decodeTable[15]))) {

				holder.imageLayout.setVisibility(View.GONE);
				holder.textLayout.setVisibility(View.GONE);
				holder.videoLayout.setVisibility(View.VISIBLE);
				holder.voiceLayout.setVisibility(View.GONE);

				holder.videoTime.setText(timeLabel);
				holder.videoProgress.setVisibility(currentItem.getProgressVisibility());

				String mediaFilePath;

			if (isOutgoing) {
				mediaFilePath = ReflectiveLoader
							.loadClass("o.\u0269")
							.getField(
									"\u1fbe")
							.get(null)
						+ currentItem.getMessageText();
			} else {
				mediaFilePath = ReflectiveLoader
							.loadClass("o.\u0269")
							.getField(
									"\u02c8")
							.get(null)
						+ currentItem.getMessageText();
			}

			// Loads through the shared instance rather than Picasso.with because only it has the
			// thumbnail handler registered; the URI scheme is that handler's schemeName, followed
			// by the file path.
			picasso.load(
						requestHandler.schemeName + ":" + mediaFilePath)
						.placeholder(R.drawable.video_thumb)
						.error(R.drawable.video_thumb).into(holder.videoImage);
		} else if (currentItem.getMediaType().equals(decodeString(59, 81,
					decodeTable[15]))) {

				holder.imageLayout.setVisibility(View.GONE);
				holder.textLayout.setVisibility(View.GONE);
				holder.videoLayout.setVisibility(View.GONE);
				holder.voiceLayout.setVisibility(View.VISIBLE);

				// Voice controls get the row position as their tag, like the upload buttons.
				holder.playButton.setTag(postion);
				holder.pauseButton.setTag(postion);
				holder.stopButton.setTag(postion);

				holder.voiceTime.setText(timeLabel);
				holder.voiceProgress.setVisibility(currentItem.getProgressVisibility());

				// Applies the item's stored play and pause flags so a recycled row does not keep
				// another message's button state.
				setPlayPauseState(pauseEnabled, playEnabled);

			// voiceFilePath is only stored on this item here, with a directory field chosen by
			// side as for images and videos.
			if (isOutgoing) {
					voiceFilePath = ReflectiveLoader
							.loadClass("o.\u0269")
							.getField(
									"\u037a")
							.get(null)
							+ currentItem.getMessageText();
				} else {
					voiceFilePath = ReflectiveLoader
							.loadClass("o.\u0269")
							.getField(
									"\u02bf")
							.get(null)
							+ currentItem.getMessageText();
				}
			}
			
			// Each of four delivery statuses picks a drawable (deliver, sent, clock, failed),
			// hides progress and upload on the item and sets the status icon of the matching media
			// layout. Text rows have no progress or upload views, so only their icon changes.
			if(deliveryStatus.equals(ReflectiveLoader
					.loadClass("o.\u0269")
					.getField(
							"\ufe73")
					.get(null))){
				
				Drawable dw = context.getResources().getDrawable(R.drawable.deliver);
				currentItem.setProgressVisibility(View.GONE);
				currentItem.setUploadVisibility(View.GONE);
				if (mediaType.equals(decodeString(0 + decodeTable[4],
						decodeTable[4] + 62, decodeTable[16]))) {
					
					holder.textStatusImage.setImageDrawable(dw);
				} else if (mediaType.equals(decodeString(70, 68,
						decodeTable[15]))) {
					
					holder.imageStatusImage.setImageDrawable(dw);
					holder.uploadImageButton.setVisibility(currentItem.getUploadVisibility());
					holder.imageProgress.setVisibility(currentItem.getProgressVisibility());
				} else if (mediaType.equals(decodeString(37, 81,
						decodeTable[15]))) {
					
					holder.videoStatusImage.setImageDrawable(dw);
					holder.uploadVideoButton.setVisibility(currentItem.getUploadVisibility());
					holder.videoProgress.setVisibility(currentItem.getProgressVisibility());
				} else if (mediaType.equals(decodeString(59, 81,
						decodeTable[15]))) {
					
					holder.voiceStatusImage.setImageDrawable(dw);
					holder.uploadVoiceButton.setVisibility(currentItem.getUploadVisibility());
					holder.voiceProgress.setVisibility(currentItem.getProgressVisibility());
				}
			}else if(deliveryStatus.equals(ReflectiveLoader
					.loadClass("o.\u0269")
					.getField(
							"\u1428")
					.get(null))){
				
				Drawable dw = context.getResources().getDrawable(R.drawable.sent);
				currentItem.setProgressVisibility(View.GONE);
				currentItem.setUploadVisibility(View.GONE);
				
				if (mediaType.equals(decodeString(0 + decodeTable[4],
						decodeTable[4] + 62, decodeTable[16]))) {
					
					holder.textStatusImage.setImageDrawable(dw);
				} else if (mediaType.equals(decodeString(70, 68,
						decodeTable[15]))) {
					
					holder.imageStatusImage.setImageDrawable(dw);
					holder.uploadImageButton.setVisibility(currentItem.getUploadVisibility());
					holder.imageProgress.setVisibility(currentItem.getProgressVisibility());
				} else if (mediaType.equals(decodeString(37, 81,
						decodeTable[15]))) {
					
					holder.videoStatusImage.setImageDrawable(dw);
					holder.uploadVideoButton.setVisibility(currentItem.getUploadVisibility());
					holder.videoProgress.setVisibility(currentItem.getProgressVisibility());
				} else if (mediaType.equals(decodeString(59, 81,
						decodeTable[15]))) {
					
					holder.voiceStatusImage.setImageDrawable(dw);
					holder.uploadVoiceButton.setVisibility(currentItem.getUploadVisibility());
					holder.voiceProgress.setVisibility(currentItem.getProgressVisibility());
				}
			}else if(deliveryStatus.equals(ReflectiveLoader
					.loadClass("o.\u0269")
					.getField(
							"\uff9e")
					.get(null))){
				
				Drawable dw = context.getResources().getDrawable(R.drawable.clock);
				currentItem.setProgressVisibility(View.GONE);
				currentItem.setUploadVisibility(View.GONE);
				
				if (mediaType.equals(decodeString(0 + decodeTable[4],
						decodeTable[4] + 62, decodeTable[16]))) {
					
					holder.textStatusImage.setImageDrawable(dw);
				} else if (mediaType.equals(decodeString(70, 68,
						decodeTable[15]))) {
					
					holder.imageStatusImage.setImageDrawable(dw);
					holder.uploadImageButton.setVisibility(currentItem.getUploadVisibility());
					holder.imageProgress.setVisibility(currentItem.getProgressVisibility());
				} else if (mediaType.equals(decodeString(37, 81,
						decodeTable[15]))) {
					
					holder.videoStatusImage.setImageDrawable(dw);
					holder.uploadVideoButton.setVisibility(currentItem.getUploadVisibility());
					holder.videoProgress.setVisibility(currentItem.getProgressVisibility());
				} else if (mediaType.equals(decodeString(59, 81,
						decodeTable[15]))) {
					
					holder.voiceStatusImage.setImageDrawable(dw);
					holder.uploadVoiceButton.setVisibility(currentItem.getUploadVisibility());
					holder.voiceProgress.setVisibility(currentItem.getProgressVisibility());
				}
			}else if(deliveryStatus.equals(ReflectiveLoader
					.loadClass("o.\u0269")
					.getField(
							"\u02b9")
					.get(null))){
				
				Drawable dw = context.getResources().getDrawable(R.drawable.failed);
				currentItem.setProgressVisibility(View.GONE);
				currentItem.setUploadVisibility(View.GONE);
				
				if (mediaType.equals(decodeString(0 + decodeTable[4],
						decodeTable[4] + 62, decodeTable[16]))) {
					
					holder.textStatusImage.setImageDrawable(dw);
				} else if (mediaType.equals(decodeString(70, 68,
						decodeTable[15]))) {
					
					holder.imageStatusImage.setImageDrawable(dw);
					holder.uploadImageButton.setVisibility(currentItem.getUploadVisibility());
					holder.imageProgress.setVisibility(currentItem.getProgressVisibility());
				} else if (mediaType.equals(decodeString(37, 81,
						decodeTable[15]))) {
					
					holder.videoStatusImage.setImageDrawable(dw);
					holder.uploadVideoButton.setVisibility(currentItem.getUploadVisibility());
					holder.videoProgress.setVisibility(currentItem.getProgressVisibility());
				} else if (mediaType.equals(decodeString(59, 81,
						decodeTable[15]))) {
					
					holder.voiceStatusImage.setImageDrawable(dw);
					holder.uploadVoiceButton.setVisibility(currentItem.getUploadVisibility());
					holder.voiceProgress.setVisibility(currentItem.getProgressVisibility());
				}
			}
		
			// New listener objects replace the previous ones on every bind, each bound to this
			// instance.
			holder.chatImage.setOnClickListener(new ButtonClickListener(this));

			holder.videoImage.setOnClickListener(new ChatViewVideoClickListener(this));

			holder.chatImage.setOnLongClickListener(new LongClickListener(this));
			holder.videoImage.setOnLongClickListener(new ChatLongClickListener(this));

			// Runs last so that a delete or edit marker icon replaces the delivery icon set above.
			updateMarkerIcons();
			return view;
		} catch (Throwable t) {
			// The reflective lookups throw checked exceptions; rethrow passes them, and any other
			// Throwable, to the caller unchanged and without wrapping.
			throw rethrow(t);
		}
	}

	/**
	 * Runs once per inflated row. The upload buttons get this instance as their click listener, so
	 * that listener stays the item that inflated the row even after the row is reused for other
	 * messages.
	 */
	private ViewHolder createHolder(View view) {

		ViewHolder holder = new ViewHolder();

		holder.messageText = (TextView) view
				.findViewById(R.id.textViewMessage);
		holder.timeText = (TextView) view.findViewById(R.id.textView_time_txt);
		holder.imageTime = (TextView) view.findViewById(R.id.textView_time_img);
		holder.voiceTime = (TextView) view.findViewById(R.id.textView_time_voc);
		holder.videoTime = (TextView) view.findViewById(R.id.textView_time_vid);

		holder.contentLayout = (LinearLayout) view.findViewById(R.id.content);
		holder.bubbleLayout = (LinearLayout) view
				.findViewById(R.id.contentWithBackground);
		holder.voiceLayout = (RelativeLayout) view
				.findViewById(R.id.voice_layout);
		holder.videoLayout = (RelativeLayout) view
				.findViewById(R.id.video_layout);
		holder.imageLayout = (RelativeLayout) view
				.findViewById(R.id.image_layout);
		holder.textLayout = (RelativeLayout) view.findViewById(R.id.text_layout);
		holder.chatImage = (ImageView) view
				.findViewById(R.id.imageView_chat);
		holder.videoImage = (ImageView) view
				.findViewById(R.id.imageView_video);
		holder.userImageLayout = (RelativeLayout) view.findViewById(R.id.userimage_layout);
		holder.userNickLayout = (RelativeLayout) view.findViewById(R.id.usernick_layout);

		holder.playButton = (ImageButton) view
				.findViewById(R.id.button_play);
		holder.pauseButton = (ImageButton) view
				.findViewById(R.id.button_pause);
		holder.stopButton = (ImageButton) view.findViewById(R.id.button_stop);
		holder.voiceDuration = (TextView) view.findViewById(R.id.textView_voice_time);

		holder.textStatusImage = (ImageView) view
				.findViewById(R.id.imageView_deleverystatus_txt);
		holder.imageStatusImage = (ImageView) view
				.findViewById(R.id.imageView_deleverystatus_img);
		holder.videoStatusImage = (ImageView) view
				.findViewById(R.id.imageView_deleverystatus_vid);
		holder.voiceStatusImage = (ImageView) view
				.findViewById(R.id.imageView_deleverystatus_voc);

		holder.imageProgress = (ProgressBar) view.findViewById(R.id.progressBar_imagestatus_img);
		holder.videoProgress = (ProgressBar) view.findViewById(R.id.progressBar_imagestatus_vid);
		holder.voiceProgress = (ProgressBar) view.findViewById(R.id.progressBar_imagestatus_voc);
		
		// SRC_IN keeps the indeterminate drawable's shape and replaces its color with orange.
		holder.imageProgress.getIndeterminateDrawable().setColorFilter(
				context.getResources().getColor(
				R.color.orange),
				android.graphics.PorterDuff.Mode.SRC_IN);

		holder.videoProgress.getIndeterminateDrawable().setColorFilter(
				context.getResources().getColor(
				R.color.orange),
				android.graphics.PorterDuff.Mode.SRC_IN);

		holder.voiceProgress.getIndeterminateDrawable().setColorFilter(
				context.getResources().getColor(
				R.color.orange),
				android.graphics.PorterDuff.Mode.SRC_IN);
		
		holder.uploadImageButton = (ImageButton) view.findViewById(R.id.imageButton_uploadmedia_img);
		holder.uploadImageButton.setOnClickListener(this);
		holder.uploadVideoButton = (ImageButton) view.findViewById(R.id.imageButton_uploadmedia_vid);
		holder.uploadVideoButton.setOnClickListener(this);
		holder.uploadVoiceButton = (ImageButton) view.findViewById(R.id.imageButton_uploadmedia_voc);
		holder.uploadVoiceButton.setOnClickListener(this);
		
		holder.userPhoto = (ImageView) view.findViewById(R.id.imgPhotoUser);
		holder.nickText = (EmojiconTextView) view.findViewById(R.id.textView_nick_txt);
		
		return holder;
	}

	/**
	 * isOutgoing false gets the incoming background, right gravity and right alignment; true gets
	 * the outgoing background on the left.
	 */
	private void setBubbleAlignment(ViewHolder holder, boolean isOutgoing) {

		if (!isOutgoing) {

			holder.bubbleLayout
					.setBackgroundResource(R.drawable.incoming_message_bg);

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.bubbleLayout
					.getLayoutParams();
			params.gravity = Gravity.RIGHT;
			holder.bubbleLayout.setLayoutParams(params);

			RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) holder.contentLayout
					.getLayoutParams();
			// addRule with 0 clears the opposite rule that a recycled row may still carry; with
			// both left and right alignment the content would stretch across the parent.
			relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			holder.contentLayout.setLayoutParams(relativeParams);

		} else {

			holder.bubbleLayout
					.setBackgroundResource(R.drawable.outgoing_message_bg);

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.bubbleLayout
					.getLayoutParams();
			params.gravity = Gravity.LEFT;
			holder.bubbleLayout.setLayoutParams(params);

			RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) holder.contentLayout
					.getLayoutParams();
			relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			holder.contentLayout.setLayoutParams(relativeParams);
		}
	}

	public void playVideo(Context context, String VideoURL, boolean isOutgoing) {

		try {
			try {

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				if(isOutgoing){

					// The path is a static directory field plus VideoURL, so VideoURL must be a
					// file name; the field differs by side as in createView.
					intent.setDataAndType(
							Uri.parse(ReflectiveLoader
									.loadClass("o.\u0269")
									.getField(
											"\u1fbe")
									.get(null)
									+ VideoURL), "video/*");	
				}else{

					intent.setDataAndType(
							Uri.parse(ReflectiveLoader
									.loadClass("o.\u0269")
									.getField(
											"\u02c8")
									.get(null)
									+ VideoURL), "video/*");		
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				// Returning here skips the VideoPlayer fallback once the viewer has started.
				return;
			} catch (Exception e) {

			}

			// if Intent approach fails, start VideoPlayer activity
			Intent intent = new Intent(context, VideoPlayer.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(isOutgoing){

				// The extra's key comes from decodeString and is the same on both branches.
				intent.putExtra(
						decodeString(decodeTable[56] - 1, 75, decodeTable[31]),
						ReflectiveLoader
						.loadClass("o.\u0269")
						.getField(
								"\u1fbe")
						.get(null)
						+ VideoURL);	
			}else{

				intent.putExtra(
						decodeString(decodeTable[56] - 1, 75, decodeTable[31]),
						ReflectiveLoader
						.loadClass("o.\u0269")
						.getField(
								"\u02c8")
						.get(null)
						+ VideoURL);	
			}
			
			context.startActivity(intent);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}
	
	/**
	 * Collects the room's images that exist on disk and opens a pager at the tapped one. A service
	 * object and a Cursor come from methods invoked by name through ReflectiveLoader, with
	 * timeStamp and roomID as the query arguments.
	 */
	public void openImagePager(Context context, long timeStamp , String roomID , String originFileName){
		
		try {
			try {
		
				mmService = ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02ca",
						Context.class)
						.invoke(null, context);
			} catch (Throwable e1) {

				// Throwing the cause surfaces the invoked method's own exception instead of its
				// InvocationTargetException wrapper.
				throw e1.getCause();
			}
				Cursor cursor;
			try {

				cursor = (Cursor) ReflectiveLoader
						.loadClass("o.\ufef3").getMethod("\u02cf", long.class, String.class)
						.invoke(mmService, timeStamp , roomID);
			} catch (Throwable e) {

				throw e.getCause();
			}
			
			imagePaths = new ArrayList<String>();
			debugList = new ArrayList<String>();
			// ix counts only paths actually added, so atIndex indexes imagePaths, not the cursor.
			// Example: rows A (no file), B (file found), C (file found, equal to originFileName)
			// give imagePaths [B, C] and atIndex 1. If originFileName matches nothing, atIndex
			// stays 0.
			int ix = 0;
			int atIndex = 0;
			try {
			if (cursor.moveToFirst()) {
			
			do{
				String fileUID = cursor.getString(cursor.getColumnIndex("content_value"));
				String date = cursor.getString(cursor.getColumnIndex("message_date_time"));
				// A date that fails to format only loses its debug entry; the row's image is still
				// collected.
				try {
					
					String format = DeviceInfo.formatInZone(date);
					String localTime = DeviceInfo.formatLocal(date);
					debugList.add("****RR***** at " + format + ", " + localTime);
				} catch (Exception e) {}
				// Checks first under the directory field that createView uses for rows with
				// isOutgoing false, then under the other; a file found in neither is skipped.
				File file = new File(ReflectiveLoader
						.loadClass("o.\u0269")
						.getField(
								"\u02be")
						.get(null)
						+ fileUID);
				if(file.exists()){
							
					imagePaths.add(ReflectiveLoader
							.loadClass("o.\u0269")
							.getField(
									"\u02be")
							.get(null)
							+ fileUID);	
					if(fileUID.equals(originFileName)){
						
						atIndex = ix;
					}
					ix = ix + 1;
				}else{
					
					File file2 = new File(ReflectiveLoader
							.loadClass("o.\u0269")
							.getField(
									"\u02bd")
							.get(null)
							+ fileUID);
					if(file2.exists()){
									
						imagePaths.add(ReflectiveLoader
								.loadClass("o.\u0269")
								.getField(
										"\u02bd")
								.get(null)
								+ fileUID);	
						if(fileUID.equals(originFileName)){
							
							atIndex = ix;
						}
						ix = ix + 1;
					}
				}
			}while(cursor.moveToNext());
			}
			
			// The pager opens whenever the cursor has rows, even when no file was found and
			// imagePaths is empty.
			if(cursor.getCount() > 0){
				
			Intent i = new Intent(context, ImagePagerOtheruserActivity.class);
			i.putExtra(ImagePagerOtheruserActivity.imagesKey, imagePaths);
			i.putExtra(ImagePagerOtheruserActivity.positionKey, atIndex);
			// The debug list travels under a key built by decodeString.
			i.putExtra(decodeString(48, 68, decodeTable[15]), debugList);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			}
			} finally {
			// Closes the cursor on every path once it exists, including failures in the loop or in
			// startActivity.
			cursor.close();
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}
	
	@Override
	public String getTitle() {

		return fileName;
	}

	@Override
	public String getSubtitle() {

		return messageId;
	}

	/**
	 * Shows all four status icons, then lets a delete marker win over an edit marker, each putting
	 * its drawable on the icon of the current media layout. With neither marker, rows with
	 * isOutgoing true hide all icons, while other rows keep the delivery icon from createView.
	 */
	public void updateMarkerIcons() {

		holder.textStatusImage.setVisibility(View.VISIBLE);
		holder.imageStatusImage.setVisibility(View.VISIBLE);
		holder.videoStatusImage.setVisibility(View.VISIBLE);
		holder.voiceStatusImage.setVisibility(View.VISIBLE);

		// A marker counts as set only when it equals one decodeString value; a null marker counts
		// as unset.
		if (deleteMarker != null
				&& deleteMarker.equals(decodeString(48, decodeTable[9],
						decodeTable[4]))) {


			Drawable dw = context.getResources().getDrawable(
					R.drawable.delete);
			if (mediaType.equals(decodeString(0 + decodeTable[4],
					decodeTable[4] + 62, decodeTable[16]))) {
				
				holder.textStatusImage.setImageDrawable(dw);
			} else if (mediaType.equals(decodeString(70, 68,
					decodeTable[15]))) {
				
				holder.imageStatusImage.setImageDrawable(dw);
			} else if (mediaType.equals(decodeString(37, 81,
					decodeTable[15]))) {
				
				holder.videoStatusImage.setImageDrawable(dw);
			} else if (mediaType.equals(decodeString(59, 81,
					decodeTable[15]))) {
				
				holder.voiceStatusImage.setImageDrawable(dw);
			}
			// Changes mediaType to the same string the text branch matches, so later binds of this
			// item use the text layout.
			mediaType = decodeString(decodeTable[4],
					decodeTable[4] + 62, decodeTable[16]);
		} else if (editMarker != null
				&& editMarker.equals(decodeString(48, decodeTable[9],
						decodeTable[4]))) {

			Drawable dw = context.getResources().getDrawable(
					R.drawable.edit);
			if (mediaType.equals(decodeString(0 + decodeTable[4],
					decodeTable[4] + 62, decodeTable[16]))) {
				
				holder.textStatusImage.setImageDrawable(dw);
			} else if (mediaType.equals(decodeString(70, 68,
					decodeTable[15]))) {
				
				holder.imageStatusImage.setImageDrawable(dw);
			} else if (mediaType.equals(decodeString(37, 81,
					decodeTable[15]))) {
				
				holder.videoStatusImage.setImageDrawable(dw);
			} else if (mediaType.equals(decodeString(59, 81,
					decodeTable[15]))) {
				
				holder.voiceStatusImage.setImageDrawable(dw);
			}
		} else if (isOutgoing()) {

			holder.textStatusImage.setVisibility(View.GONE);
			holder.imageStatusImage.setVisibility(View.GONE);
			holder.videoStatusImage.setVisibility(View.GONE);
			holder.voiceStatusImage.setVisibility(View.GONE);
		}
	}

	/**
	 * pStatus enables pause and plStatus enables play. Both true shows the normal icons; pause off
	 * with play on swaps the two icons; play off with pause on shows the normal icons; both false
	 * disables both buttons and leaves their icons as they were.
	 */
	public void setPlayPauseState(boolean pStatus, boolean plStatus) {

		holder.playButton.setEnabled(plStatus);
		holder.pauseButton.setEnabled(pStatus);
		if (pStatus && plStatus) {

			holder.pauseButton.setImageResource(R.drawable.pause);
			holder.playButton.setImageResource(R.drawable.play);
		} else if (!pStatus && plStatus) {

			holder.pauseButton.setImageResource(R.drawable.play);
			holder.playButton.setImageResource(R.drawable.pause);
		} else if (!plStatus && pStatus) {

			holder.playButton.setImageResource(R.drawable.play);
			holder.pauseButton.setImageResource(R.drawable.pause);
		}
	}

	// Downloads the sender's photo and stores it at the given path
	class ImageDownloadTask extends AsyncTask<String, String, String> {

		/**
		 * Source bytes for decodeResult.
		 */
		private static final byte[] taskDecodeTable = { 117, -90, 106, -106 };
		private static int decodeSeed = 174;

		private ImageDownloadTask() {
		}

		@Override
		protected String doInBackground(String... fileDetails) {

			return downloadInBackground(fileDetails);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}


		/**
		 * Expects the file id and then the target path. The id must parse as a long for
		 * ChatRecord.formatRecordId; a parse failure or a false download returns the failure
		 * sentinel decodeResult(0, 0, 0), and success returns the id itself.
		 */
		protected String downloadInBackground(String... fileDetails) {

			String fileId = fileDetails[0];
			String filePath = fileDetails[1];
			boolean result;
			try {

				result = downloadImage(ChatRecord
						.formatRecordId(Long.parseLong(fileId)), filePath);
			} catch (Exception e) {
				return decodeResult(0, 0, 0).intern();
			}
			if (result) {

				return fileId;
			}
			return decodeResult(0, 0, 0).intern();
		}

		@Override
		protected void onPostExecute(String result) {

			handleResult(result);
		}

		/**
		 * On success, records the file id in MainActivity's extraParams with the value
		 * decodeResult(0, 0, 1); the failure sentinel leaves the map untouched. Exceptions thrown
		 * here are printed and otherwise ignored.
		 */
		protected void handleResult(String result) {
			super.onPostExecute(result);

			try {
				if (!result.equals(decodeResult(0, 0, 0).intern())) {

					MainActivity.getInstance().extraParams.put(
							result,decodeResult(0, 0, 1).intern());
					MainActivity.getInstance().extraParams.put(
							result,decodeResult(0, 0, 1).intern());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		/**
		 * The result has lengthBase * 3 + 1 bytes, and each byte after the first adds the next
		 * taskDecodeTable entry to the previous one. Every call here passes lengthBase 0, so each
		 * returns a single character set by firstChar alone and reads no table entry.
		 */
		private static String decodeResult(int indexBase, int lengthBase, int firstChar) {
			byte[] table = taskDecodeTable;
			int index = 4 - indexBase * 2;
			int value = firstChar + 48;
			int length = lengthBase * 3 + 1;
			int pos = 0;
			byte[] out = new byte[length];
			if (table == null) {
				value = length + index;
				index++;
			}
			while (true) {
				out[pos++] = (byte) value;
				if (pos == length) {
					// new String(bytes, 0) uses 0 as every char's high byte, so each byte becomes
					// one char in the range 0 to 255.
					return new String(out, 0);
				}
				value += table[index];
				index++;
			}
		}
	}

	/**
	 * Registered in createHolder for the three upload buttons; a tap on them runs this empty body.
	 */
	@Override
	public void onClick(View v) {

	}

	/**
	 * One per inflated row, stored as the view's tag so recycled rows skip the findViewById
	 * lookups.
	 */
	static class ViewHolder {

		public TextView messageText, timeText,
				imageTime, voiceTime, videoTime, voiceDuration;
		public LinearLayout contentLayout, bubbleLayout;
		public RelativeLayout imageLayout, videoLayout, voiceLayout,
				textLayout, userImageLayout,userNickLayout;

		public EmojiconTextView nickText;
		public ImageView chatImage, videoImage, userPhoto;
		public ImageView textStatusImage, imageStatusImage, videoStatusImage,
				voiceStatusImage;
		public ImageButton playButton, pauseButton, stopButton;

		public ProgressBar imageProgress , videoProgress , voiceProgress;
		
		public ImageButton uploadImageButton , uploadVideoButton , uploadVoiceButton;

		private ViewHolder() {
		}
	}
	
	/**
	 * Builds lastIndex + 1 bytes. The first is firstChar + 37, and each next one is the previous
	 * minus decodeTable[index] plus 4, with index starting at 74 - indexBase and rising by one per
	 * byte. The result is interned, though the comparisons in this class use equals.
	 */
	private static String decodeString(int indexBase, int firstChar, int lastIndex) {
		int index = 74 - indexBase;
		int pos = 0;
		byte[] table = decodeTable;
		int value = firstChar + 37;
		int length = lastIndex + 1;
		byte[] out = new byte[length];
		int last = length - 1;
		if (table == null) {
			value = index + -last + 4;
			index++;
		}
		while (true) {
			out[pos] = (byte) value;
			if (pos == last) {
				return new String(out, 0).intern();
			}
			pos++;
			value = value + -table[index] + 4;
			index++;
		}
	}
	
	/**
	 * Throws t unchanged. The cast to T is erased, so checked exceptions escape without a throws
	 * clause, and the RuntimeException return type lets callers write throw rethrow(t), which the
	 * compiler treats as ending the block.
	 */
	private static <T extends Throwable> RuntimeException rethrow (Throwable t) throws T {
	    throw (T) t;
	}
}
