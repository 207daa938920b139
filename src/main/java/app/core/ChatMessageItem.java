/*
 * Renders one chat message as a list row and handles the actions that row offers. createView
 * inflates or reuses a row layout, shows one of four sections (text, image, video or voice) by
 * comparing the item's content-type value against constants from decodeString, and sets the
 * delivery icon from the message status. Media file paths are built by appending the message text
 * to directory prefixes read from static fields through ReflectiveLoader. Voice rows drive the
 * MediaPlayer held by ChatActivity, and resetPlayerState uses ChatActivity's selected position to
 * reset the row that played before. createView must run before updateActionIcons, formatLabel,
 * updatePlayButtons or release, because they all use the holder it sets, and release reads the
 * message from a database cursor and starts a MultipartUploadTask for outgoing media.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsavik.telsavik.ChatActivity;
import com.telsavik.telsavik.ImagePagerOtheruserActivity;
import com.telsavik.telsavik.MainActivity;
import com.telsavik.telsavik.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import o.ɩ;
import o.ﻳ;

/**
 * Acts both as the adapter's view item and as the click listener attached to the three upload
 * buttons in createHolder.
 */
public class ChatMessageItem extends Object implements ViewItem, View.OnClickListener {
	/**
	 * The row view most recently bound by createView.
	 */
	public View itemView;
	/**
	 * Set by createView, either from a new createHolder or from the recycled view's tag; it stays
	 * null until createView has run.
	 */
	ViewHolder holder;
	private String primaryText; // message text
	boolean selected = false;
	private String secondaryText; // time info
	/**
	 * fileName holds the content-type value that createView, updateActionIcons and the status
	 * branches compare with decoded constants; it is not a file path.
	 */
	String messageId, fileName, chatId, recipientId, caption, messageStatus, messageKey;
	boolean outgoing;
	String audioPath;
	/**
	 * The player owned by ChatActivity, shared by every voice row, so starting one row stops the
	 * previous one.
	 */
	MediaPlayer mp;
	/**
	 * Only tested for null in playOrResumeAudio; playback itself opens audioPath by URI.
	 */
	FileDescriptor fd = null;
	/**
	 * Copied from the player in playAudio right after a successful start.
	 */
	private double currentPosition = 0;
	private double duration = 0;
	/**
	 * Visibility codes applied to the progress bars (content) and upload buttons (controls); each
	 * status branch in createView resets both to GONE before applying them.
	 */
	int contentVisibility = View.GONE;
	int controlsVisibility = View.GONE;
	int progressVisibility = View.GONE;
	int retryCount = 0;
	long timestamp;
	/**
	 * Defaults that the constructor always overwrites with its editAction and pendingAction
	 * arguments.
	 */
	String editAction = decodeString(34, 44, -encodedBytes[44]);
	String pendingAction = decodeString(34, 44, -encodedBytes[44]);
	/**
	 * decodeString builds every string it returns from this table, and several of its call
	 * arguments are also read from here, so changing any element changes those strings and the
	 * layout and status choices made from them.
	 */
	private static final byte[] encodedBytes = {
		101, 15, -37, 11, 2, -14, 4, -4, 6, -10, 
		12, -2, -20, 4, -4, 10, -2, -6, 1, -59, 
		-13, -2, 73, -27, 11, -9, 6, -2, -14, 3, 
		-9, 17, -72, 51, 10, -4, -64, 48, 
		15, 0, -13, -4, 0, 11, -70, -5, 18, 42, 
		-3, 4, -71, 24, 2, -8, 12, -7, -14, 13,  
		-38, -9, -8, -8, 0, 6, -10, 12, -2,
		-20, 4, -4, 2, -14, 4, -4, -3, -1, 13,
		-21, 6, 1, 5, -15, -7, -1, 8, -4, -10,
		12, -2, -20, 4, -4, -17, 17, -14, -10,
		12, -2, -20, 4, -4, -8, 8, -7, 3, -9, 17,
		-9, -10, 12, -2, -20, 4, -4};
	/**
	 * Adapter position from the last createView; voice buttons are tagged with this value.
	 */
	int position;
	/**
	 * Time lines collected by openImagePager and passed to the pager as an extra.
	 */
	ArrayList<String> reportLog;
	boolean playing = false;
	/**
	 * Full paths of the images that exist on disk, in cursor order, built by openImagePager.
	 */
	ArrayList<String> imagePaths;
	private static int decodeKey = 218;
	VideoThumbnailHandler thumbnailHandler;
	Picasso picasso;
	/**
	 * Play/pause state for this row's voice controls; playOrResumeAudio changes them and
	 * updatePlayButtons shows them.
	 */
	boolean playEnabled = true;

	
	boolean pauseEnabled = true;
	/**
	 * The adapter's item list from createView; resetPlayerState indexes it with ChatActivity's
	 * selected position.
	 */
	List<ViewItem> messages;
	/**
	 * The item createView was called with; later status and visibility changes in createView and
	 * release go through it.
	 */
	ChatMessageItem messageItem;
	String TAG = ChatMessageItem.class.getSimpleName();
	Context context;
	ConnectionChecker checker;
	Object chatService;
	
	/**
	 * Only stores the arguments; no view exists until createView is called.
	 */
	public ChatMessageItem(Context context, String messageKey, String messageText,
			String date, boolean outgoing, String messageId, String fileName, String chatId,
			String recipientId, String editAction, String pendingAction, String messageStatus, String caption, long timestamp) {
		this.context = context;
		primaryText = messageText;
		secondaryText = date;
		this.outgoing = outgoing;
		this.messageId = messageId;
		this.fileName = fileName;
		this.chatId = chatId;
		this.recipientId = recipientId;
		this.messageKey = messageKey;
		this.editAction = editAction;
		this.pendingAction = pendingAction;
		this.messageStatus = messageStatus;
		this.timestamp = timestamp;
		this.caption = caption;
		// If no ChatActivity exists yet, mp stays null and the audio methods cannot run.
		if(ChatActivity.getInstance() != null){
			mp = ChatActivity.getInstance().getMediaPlayer();
		}
		
		// The chat rows' shared Picasso instance carries VideoThumbnailHandler for video
		// thumbnails. Images use the default instance.
		picasso = ChatView.videoPicasso(context);
		thumbnailHandler = ChatView.sharedHandler;
	}

	
	public void setCaption(String caption) {
		this.caption = caption;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	
	public void setContentVisibility(int contentVisibility) {
		this.contentVisibility = contentVisibility;
	}

	
	public int getContentVisibility() {
		return contentVisibility;
	}

	
	public void setControlsVisibility(int controlsVisibility) {
		this.controlsVisibility = controlsVisibility;
	}

	
	public int getControlsVisibility() {
		return controlsVisibility;
	}

	
	public void setCurrentPosition(double currentPosition) {
		this.currentPosition = currentPosition;
	}

	
	public void setDuration(double duration) {
		this.duration = duration;
	}

	
	public ViewHolder getHolder() {
		return holder;
	}

	
	@Override
	public boolean isEnabled() {
		return outgoing;
	}

	
	@Override
	public String getTag() {
		return primaryText;
	}

	
	@Override
	public String getName() {

		return messageId;
	}
	

	public long getTimestamp(){
		return timestamp;
	}
	
	@Override
	public String getDescription() {
		return fileName;
	}
	
	public void setFileName(String fileName){
		this.fileName = fileName;
	}

	
	@Override
	public String getType() {
		return messageStatus;
	}
	
	public void setMessageStatus(String messageStatus){
		this.messageStatus = messageStatus;
	}
	
	
	@Override
	public int getSortOrder() {

		return ChatMessageAdapter.ItemType.CHAT_MESSAGE.ordinal();
	}

	
	@Override
	public ChatMessageAdapter.ItemType getAction() {

		return ChatMessageAdapter.ItemType.CHAT_MESSAGE;
	}

	
	/**
	 * Binds this message into a row view in a fixed order: reuse or inflate the holder, adjust
	 * status for incoming or outgoing, pick a content section, apply the status icon, then attach
	 * listeners and action icons.
	 */
	@Override
	public View createView(final LayoutInflater inflater, View convertView,
			int position, Object item, List<ViewItem> messages) {
		try {
			// Cleared first so that a failure before assignment does not leave the previous row's
			// holder in place.
			holder = null;
			messageItem = (ChatMessageItem) item;
			messageItem.setFileName(fileName);
			this.messages = messages;
			this.position = position;
		    
			// A new row stores its holder as the view tag; a recycled row gets it back from the
			// tag, so both paths end with holder set.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_message_chat,
						null);
				holder = createHolder(convertView);
				convertView.setTag(this.holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			itemView = convertView;

			// For an outgoing message whose status matches the reflected value, the three upload
			// buttons are hidden at once.
			if (outgoing) {
				if (messageItem.getType().equals(ReflectiveLoader.loadClass("o.\u0269").getField("\u0559").get(null))) {
					messageItem.setControlsVisibility(View.GONE);
					holder.uploadImageButton.setVisibility(messageItem.getControlsVisibility());
					holder.uploadVideoButton.setVisibility(messageItem.getControlsVisibility());
					holder.uploadVocButton.setVisibility(messageItem.getControlsVisibility());
				}
			} else {
				
				// For an incoming message, one status value shows the progress bar directly; the
				// other first needs checker.isOnline() to return true, and then the status is
				// switched to the first value before the progress bar is shown.
				if (messageItem.getType().equals(ReflectiveLoader.loadClass("o.\u0269").getField("\u05d9").get(null))) {
					messageItem.setContentVisibility(View.VISIBLE);
				} else if(messageItem.getType().equals(ReflectiveLoader.loadClass("o.\u0269").getField("\u0559").get(null))){
					checker = new ConnectionChecker(ChatActivity.getInstance());
					checkResult = checker.isOnline();
					if(checkResult){
						messageItem.setMessageStatus((String)ReflectiveLoader.loadClass("o.\u0269").getField("\u05d9").get(null));
						messageItem.setContentVisibility(View.VISIBLE);
					}
				}
			}

			// Both image views are tagged with the content type, so later code can tell which kind
			// of row the view belongs to.
			holder.chatImage.setTag(messageItem.getDescription());
			holder.videoThumb.setTag(messageItem.getDescription());

			holder.uploadImageButton.setVisibility(messageItem
					.getControlsVisibility());
			holder.uploadVideoButton.setVisibility(messageItem
					.getControlsVisibility());
			holder.uploadVocButton.setVisibility(messageItem
					.getControlsVisibility());
			// Upload buttons carry the adapter position so the shared onClick handler can tell
			// which row was tapped.
			holder.uploadImageButton.setTag(position);
			holder.uploadVideoButton.setTag(position);
			holder.uploadVocButton.setTag(position);

			// Passes isEnabled(), which is the outgoing flag.
			applyBubbleAlignment(holder, messageItem.isEnabled());

			// Exactly one of the four layouts is made visible in each branch, so a recycled row
			// never shows a section left from a different message type.
			if (messageItem
					.getDescription()
					.equals(decodeString(encodedBytes[39], encodedBytes[39] | 0x22,encodedBytes[46] + 1))) {

				holder.imageLayout.setVisibility(View.GONE);
				holder.textLayout.setVisibility(View.VISIBLE);
				holder.videoLayout.setVisibility(View.GONE);
				holder.voiceLayout.setVisibility(View.GONE);
				holder.messageText.setText(primaryText);
				holder.timeText.setText(secondaryText);

			} else if (messageItem
					.getDescription()
					.equals(decodeString(encodedBytes[0] - 1, 33, encodedBytes[57]))) {

				holder.imageLayout.setVisibility(View.VISIBLE);
				holder.textLayout.setVisibility(View.GONE);
				holder.videoLayout.setVisibility(View.GONE);
				holder.voiceLayout.setVisibility(View.GONE);
				holder.imageTimeText.setText(secondaryText);
				holder.imageProgress.setVisibility(messageItem
						.getContentVisibility());
			

				// The message text is the file name here: the outgoing and incoming cases read
				// different directory prefixes and append it.
				String imageToLoad;
				if (outgoing) {
					imageToLoad = new StringBuilder().append(ReflectiveLoader.loadClass("o.\u0269").getField("\u02bd").get(null)).append(messageItem.getTag()).toString();
				} else {
					imageToLoad =new StringBuilder().append(ReflectiveLoader.loadClass("o.\u0269").getField("\u02be").get(null)).append(messageItem.getTag()).toString();
				}

				File file = new File(imageToLoad);
				// A missing or unreadable file shows the photo_thumb drawable, both while loading
				// and on error.
				Picasso.with(context).load(file)
						.placeholder(R.drawable.photo_thumb)
						.error(R.drawable.photo_thumb).into(holder.chatImage);

			} else if (messageItem
					.getDescription()
					.equals(decodeString(encodedBytes[51] - 1, 33, encodedBytes[39]))) {
				// Video branch: same layout switching as the image branch, but the thumbnail is
				// loaded through the shared videoPicasso instance.
				holder.imageLayout.setVisibility(View.GONE);
				holder.textLayout.setVisibility(View.GONE);
				holder.videoLayout.setVisibility(View.VISIBLE);
				holder.voiceLayout.setVisibility(View.GONE);
				holder.videoTimeText.setText(secondaryText);
				holder.videoProgress.setVisibility(messageItem
						.getContentVisibility());

				String videoToLoad;
				if (outgoing) {
					videoToLoad = new StringBuilder().append(ReflectiveLoader.loadClass("o.\u0269").getField("\u1fbe").get(null)).append(messageItem.getTag()).toString();

				} else {
					videoToLoad =  new StringBuilder().append(ReflectiveLoader.loadClass("o.\u0269").getField("\u02c8").get(null)).append(messageItem.getTag()).toString();
				}
				
				// The URI is the handler's schemeName, a colon and the file path, which routes the
				// request to VideoThumbnailHandler rather than Picasso's file loader.
				picasso.load(new StringBuilder().append(thumbnailHandler.schemeName).append(":").append(videoToLoad).toString()).placeholder(R.drawable.video_thumb).error(R.drawable.video_thumb).into(holder.videoThumb);

			} else if (messageItem
					.getDescription()
					.equals(decodeString(45, 33, encodedBytes[39]))) {
				// Voice branch: shows the voice layout, tags the play, pause and stop buttons with
				// the position, and builds audioPath for playback.
				holder.imageLayout.setVisibility(View.GONE);
				holder.textLayout.setVisibility(View.GONE);
				holder.videoLayout.setVisibility(View.GONE);
				holder.voiceLayout.setVisibility(View.VISIBLE);

				holder.playButton.setTag(position);
				holder.pauseButton.setTag(position);
				holder.stopButton.setTag(position);

				holder.vocTimeText.setText(secondaryText);
				holder.voiceProgress.setVisibility(messageItem
						.getContentVisibility());
				// The buttons are redrawn from this item's current flags, so a recycled row shows
				// this message's play state.
				updatePlayButtons(pauseEnabled, playEnabled);
			

				// Same prefix pattern as the image branch, with separate directory fields for
				// outgoing and incoming audio.
				if (outgoing) {
					audioPath = new StringBuilder().append(ReflectiveLoader.loadClass("o.\u0269").getField("\u037a").get(null)).append(messageItem.getTag()).toString();
				} else {
					audioPath = new StringBuilder().append(ReflectiveLoader.loadClass("o.\u0269").getField("\u02bf").get(null)).append(messageItem.getTag()).toString();
				}

				// A file that cannot be read or has no duration leaves voiceTimeText unchanged
				// rather than failing the whole row.
				try {
					showAudioDuration(holder.voiceTimeText, audioPath);
				} catch (Exception e) {

				}

				// New listeners are attached on every bind, each holding this item and the
				// position, so a recycled view never keeps the listeners of another message.
				holder.playButton.setOnClickListener(new TagMatchClickListener(this,position));
				holder.pauseButton.setOnClickListener(new PauseClickListener(this, position));
				holder.stopButton.setOnClickListener(new StopClickListener(this, position));
			}

			// Four status values choose the deliver, sent, clock or failed drawable; in every
			// branch the progress bars and upload buttons are hidden, and only the icon of the
			// matching content type is changed.
			if (messageStatus.equals(ReflectiveLoader.loadClass("o.\u0269").getField("\ufe73").get(null))) {

				Drawable d = context.getResources().getDrawable(R.drawable.deliver);
				messageItem.setContentVisibility(View.GONE);
				messageItem.setControlsVisibility(View.GONE);

				// fileName and getDescription() return the same field, so these comparisons match
				// the section chosen above.
				if (fileName.equals(decodeString(encodedBytes[39], encodedBytes[39] | 0x22,
						encodedBytes[46] + 1))) {
					holder.deliveryTextIcon.setImageDrawable(d);

				} else if (fileName.equals(decodeString(encodedBytes[0] - 1, 33, encodedBytes[57]))) {
					holder.deliveryImageIcon.setImageDrawable(d);
					holder.uploadImageButton.setVisibility(messageItem
							.getControlsVisibility());
					holder.imageProgress.setVisibility(messageItem
							.getContentVisibility());
				} else if (fileName.equals(decodeString(
						encodedBytes[51] - 1, 33, encodedBytes[39]))) {
					holder.deliveryVideoIcon.setImageDrawable(d);
					holder.uploadVideoButton.setVisibility(messageItem
							.getControlsVisibility());
					holder.videoProgress.setVisibility(messageItem
							.getContentVisibility());
				} else if (fileName.equals(decodeString(45, 33, encodedBytes[39]))) {
					holder.deliveryVocIcon.setImageDrawable(d);
					holder.uploadVocButton.setVisibility(messageItem
							.getControlsVisibility());
					holder.voiceProgress.setVisibility(messageItem
							.getContentVisibility());
				}

			} else if (messageStatus.equals(ReflectiveLoader.loadClass("o.\u0269").getField("\u1428").get(null))) {

				// Same handling as the branch above, but with the sent drawable.
				Drawable d = context.getResources().getDrawable(R.drawable.sent);
				messageItem.setContentVisibility(View.GONE);
				messageItem.setControlsVisibility(View.GONE);

				if (fileName.equals(decodeString(encodedBytes[39], encodedBytes[39] | 0x22,
						encodedBytes[46] + 1))) {
					holder.deliveryTextIcon.setImageDrawable(d);

				} else if (fileName.equals(decodeString(encodedBytes[0] - 1, 33, encodedBytes[57]))) {
					holder.deliveryImageIcon.setImageDrawable(d);
					holder.uploadImageButton.setVisibility(messageItem
							.getControlsVisibility());
					holder.imageProgress.setVisibility(messageItem
							.getContentVisibility());
				} else if (fileName.equals(decodeString(
						encodedBytes[51] - 1, 33, encodedBytes[39]))) {
					holder.deliveryVideoIcon.setImageDrawable(d);
					holder.uploadVideoButton.setVisibility(messageItem
							.getControlsVisibility());
					holder.videoProgress.setVisibility(messageItem
							.getContentVisibility());
				} else if (fileName.equals(decodeString(45, 33, encodedBytes[39]))) {
					holder.deliveryVocIcon.setImageDrawable(d);
					holder.uploadVocButton.setVisibility(messageItem
							.getControlsVisibility());
					holder.voiceProgress.setVisibility(messageItem
							.getContentVisibility());
				}

			} else if (messageStatus.equals(ReflectiveLoader.loadClass("o.\u0269").getField("\uff9e").get(null))) {

				// Same handling, with the clock drawable.
				Drawable d = context.getResources().getDrawable(R.drawable.clock);
				messageItem.setContentVisibility(View.GONE);
				messageItem.setControlsVisibility(View.GONE);

				if (fileName.equals(decodeString(encodedBytes[39], encodedBytes[39] | 0x22,
						encodedBytes[46] + 1))) {
					holder.deliveryTextIcon.setImageDrawable(d);

				} else if (fileName.equals(decodeString(encodedBytes[0] - 1, 33, encodedBytes[57]))) {
					holder.deliveryImageIcon.setImageDrawable(d);
					holder.uploadImageButton.setVisibility(messageItem
							.getControlsVisibility());
					holder.imageProgress.setVisibility(messageItem
							.getContentVisibility());
				} else if (fileName.equals(decodeString(
						encodedBytes[51] - 1, 33, encodedBytes[39]))) {
					holder.deliveryVideoIcon.setImageDrawable(d);
					holder.uploadVideoButton.setVisibility(messageItem
							.getControlsVisibility());
					holder.videoProgress.setVisibility(messageItem
							.getContentVisibility());
				} else if (fileName.equals(decodeString(45, 33, encodedBytes[39]))) {
					holder.deliveryVocIcon.setImageDrawable(d);
					holder.uploadVocButton.setVisibility(messageItem
							.getControlsVisibility());
					holder.voiceProgress.setVisibility(messageItem
							.getContentVisibility());
				}

			} else if (messageStatus.equals(ReflectiveLoader.loadClass("o.\u0269").getField("\u02b9").get(null))) {

				// Same handling, with the failed drawable.
				Drawable d = context.getResources().getDrawable(R.drawable.failed);
				messageItem.setContentVisibility(View.GONE);
				messageItem.setControlsVisibility(View.GONE);

				if (fileName.equals(decodeString(encodedBytes[39], encodedBytes[39] | 0x22,
						encodedBytes[46] + 1))) {
					holder.deliveryTextIcon.setImageDrawable(d);

				} else if (fileName.equals(decodeString(encodedBytes[0] - 1, 33, encodedBytes[57]))) {
					holder.deliveryImageIcon.setImageDrawable(d);
					holder.uploadImageButton.setVisibility(messageItem
							.getControlsVisibility());
					holder.imageProgress.setVisibility(messageItem
							.getContentVisibility());
				} else if (fileName.equals(decodeString(
						encodedBytes[51] - 1, 33, encodedBytes[39]))) {
					holder.deliveryVideoIcon.setImageDrawable(d);
					holder.uploadVideoButton.setVisibility(messageItem
							.getControlsVisibility());
					holder.videoProgress.setVisibility(messageItem
							.getContentVisibility());
				} else if (fileName.equals(decodeString(45, 33, encodedBytes[39]))) {
					holder.deliveryVocIcon.setImageDrawable(d);
					holder.uploadVocButton.setVisibility(messageItem
							.getControlsVisibility());
					holder.voiceProgress.setVisibility(messageItem
							.getContentVisibility());
				}
			}
			

			// Images open the pager and videos open a player through these listener classes; a
			// long press on the video thumbnail goes to NoOpLongClickListener.
			holder.chatImage.setOnClickListener(new ImageClickListener(this));
			holder.videoThumb.setOnClickListener(new VideoClickListener(this));
			holder.chatImage.setOnLongClickListener(new ImageLongClickListener(this));
			holder.videoThumb.setOnLongClickListener(new NoOpLongClickListener(this));
			// Runs last so that a delete or edit icon replaces the status icon set above.
			updateActionIcons();
			return convertView;
		} catch (Throwable thrown) {
			// Checked exceptions from the reflective field reads reach the caller unchanged.
			throw sneakyThrow(thrown);
		}
	}
	
	
	/**
	 * Looks up every child view once for each inflated row, tints the three progress spinners
	 * orange and makes this item the click listener of the upload buttons.
	 */
	private ViewHolder createHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.messageText = (TextView) convertView
				.findViewById(R.id.textViewMessage);
		holder.timeText = (TextView) convertView
				.findViewById(R.id.textView_time_txt);
		holder.imageTimeText = (TextView) convertView
				.findViewById(R.id.textView_time_img);
		holder.vocTimeText = (TextView) convertView
				.findViewById(R.id.textView_time_voc);
		holder.videoTimeText = (TextView) convertView
				.findViewById(R.id.textView_time_vid);
		holder.contentLayout = (LinearLayout) convertView
				.findViewById(R.id.content);
		holder.contentWithBackground = (LinearLayout) convertView
				.findViewById(R.id.contentWithBackground);

		holder.voiceLayout = (RelativeLayout) convertView
				.findViewById(R.id.voice_layout);
		holder.videoLayout = (RelativeLayout) convertView
				.findViewById(R.id.video_layout);
		holder.imageLayout = (RelativeLayout) convertView
				.findViewById(R.id.image_layout);
		holder.textLayout = (RelativeLayout) convertView
				.findViewById(R.id.text_layout);

		holder.chatImage = (ImageView) convertView
				.findViewById(R.id.imageView_chat);
		holder.videoThumb = (ImageView) convertView
				.findViewById(R.id.imageView_video);
		holder.playButton = (ImageButton) convertView
				.findViewById(R.id.button_play);
		holder.pauseButton = (ImageButton) convertView
				.findViewById(R.id.button_pause);
		holder.stopButton = (ImageButton) convertView
				.findViewById(R.id.button_stop);
		holder.voiceTimeText = (TextView) convertView
				.findViewById(R.id.textView_voice_time);
		holder.deliveryTextIcon = (ImageView) convertView
				.findViewById(R.id.imageView_deleverystatus_txt);
		holder.deliveryImageIcon = (ImageView) convertView
				.findViewById(R.id.imageView_deleverystatus_img);
		holder.deliveryVideoIcon = (ImageView) convertView
				.findViewById(R.id.imageView_deleverystatus_vid);
		holder.deliveryVocIcon = (ImageView) convertView
				.findViewById(R.id.imageView_deleverystatus_voc);
		holder.imageProgress = (ProgressBar) convertView
				.findViewById(R.id.progressBar_imagestatus_img);
		holder.videoProgress = (ProgressBar) convertView
				.findViewById(R.id.progressBar_imagestatus_vid);
		holder.voiceProgress = (ProgressBar) convertView
				.findViewById(R.id.progressBar_imagestatus_voc);
		// SRC_IN draws only the orange colour over the spinner's shape, keeping its transparency.
		holder.imageProgress
				.getIndeterminateDrawable()
				.setColorFilter(
						context.getResources().getColor(R.color.orange),
						android.graphics.PorterDuff.Mode.SRC_IN);
		holder.videoProgress
				.getIndeterminateDrawable()
				.setColorFilter(
						context.getResources().getColor(R.color.orange),
						android.graphics.PorterDuff.Mode.SRC_IN);
		holder.voiceProgress
				.getIndeterminateDrawable()
				.setColorFilter(
						context.getResources().getColor(R.color.orange),
						android.graphics.PorterDuff.Mode.SRC_IN);
		holder.uploadImageButton = (ImageButton) convertView
				.findViewById(R.id.imageButton_uploadmedia_img);
		holder.uploadImageButton.setOnClickListener(this);
		holder.uploadVideoButton = (ImageButton) convertView
				.findViewById(R.id.imageButton_uploadmedia_vid);
		holder.uploadVideoButton.setOnClickListener(this);
		holder.uploadVocButton = (ImageButton) convertView
				.findViewById(R.id.imageButton_uploadmedia_voc);
		holder.uploadVocButton.setOnClickListener(this);
		
		return holder;
	}
	
	
	/**
	 * Incoming rows use the incoming background, gravity RIGHT and ALIGN_PARENT_RIGHT; outgoing
	 * rows use the outgoing background, gravity LEFT and ALIGN_PARENT_LEFT.
	 */
	private void applyBubbleAlignment(ViewHolder holder, boolean outgoing) {
		if (outgoing == false) {
			holder.contentWithBackground
					.setBackgroundResource(R.drawable.incoming_message_bg);

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.contentWithBackground
					.getLayoutParams();
			layoutParams.gravity = Gravity.RIGHT;
			holder.contentWithBackground.setLayoutParams(layoutParams);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.contentLayout
					.getLayoutParams();
			// addRule with 0 removes the opposite rule, which a recycled row may still carry;
			// without it both alignment rules could be active.
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			holder.contentLayout.setLayoutParams(lp);
		} else {
			holder.contentWithBackground
					.setBackgroundResource(R.drawable.outgoing_message_bg);

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.contentWithBackground
					.getLayoutParams();
			layoutParams.gravity = Gravity.LEFT;
			holder.contentWithBackground.setLayoutParams(layoutParams);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.contentLayout
					.getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			holder.contentLayout.setLayoutParams(lp);
		}
	}
	
	
	/**
	 * value selects the directory prefix for the external viewer and for the fallback's extra.
	 */
	public void openVideo(Context context, String fileName, boolean value) {
		// The outer catch passes reflective exceptions up without wrapping; the inner catch
		// handles failure to start an external viewer.
		try {
			String videoName;
			Intent intent;
			try {
				intent = new Intent(android.content.Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// true reads one directory prefix field and false another; createView makes the
				// same choice with the outgoing flag.
				if (value) {
					videoName = new StringBuilder().append(ReflectiveLoader.loadClass("o.\u0269").getField("\u1fbe").get(null)).append(fileName).toString();
				} else {
					videoName = new StringBuilder().append(ReflectiveLoader.loadClass("o.\u0269").getField("\u02c8").get(null)).append(fileName).toString();
				}

				intent.setDataAndType(Uri.parse(videoName), "video/*");
				// Required because context may not be an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);

			} catch (Exception e) {

				// no external player available: fall back to the built-in one
				intent = new Intent(
						context,
						com.telsavik.telsavik.VideoPlayer.class);
				// Any exception from the first attempt, including no app matching the intent,
				// leads here; the built-in VideoPlayer gets the same path as an extra.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (value) {
					intent.putExtra(decodeString(encodedBytes[10], encodedBytes[47] - 1,
							encodedBytes[8]), new StringBuilder().append(ReflectiveLoader.loadClass("o.\u0269").getField("\u1fbe").get(null)).append(fileName).toString());
				} else {
					intent.putExtra(decodeString(encodedBytes[10], encodedBytes[47] - 1,
							encodedBytes[8]), new StringBuilder().append(ReflectiveLoader.loadClass("o.\u0269").getField("\u02c8").get(null)).append(fileName).toString());
				}
				context.startActivity(intent);

			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	
	/**
	 * Builds the list of images for the message found by timestamp and messageKey, records which
	 * of them is fileName, and opens ImagePagerOtheruserActivity at that index.
	 */
	public void openImagePager(Context context, long timestamp, String messageKey,
			String fileName) {
		try {
			// A static method invoked reflectively with the context returns the object that the
			// cursor query then runs on.
			try {
				chatService = ReflectiveLoader.loadClass("o.\ufef3")
						.getMethod("\u02ca", Context.class)
						.invoke(null, context);
			} catch (Throwable e) {
				// Throws the cause of the failure; for an InvocationTargetException that is the
				// exception the invoked method raised.
				throw e.getCause();
			}
			Cursor cursor;
			try {
				cursor = (Cursor) ReflectiveLoader.loadClass("o.\ufef3")
						.getMethod("\u02cf",
								long.class, String.class)
						.invoke(chatService, timestamp, messageKey);
			} catch (Throwable e) {
				throw e.getCause();
			}

			// Both lists are replaced on each call, so images from an earlier call are not carried
			// over.
			imagePaths = new ArrayList<String>();
			reportLog = new ArrayList<String>();
			int count = 0;
			int actual = 0;

			// The finally block closes the cursor even when a reflective read or startActivity
			// throws.
			try {
			if (cursor.moveToFirst()) {
			// do/while reads the first row once moveToFirst has found one.
			do {
				String recd_imageName = cursor.getString(cursor
						.getColumnIndex("content_value"));
				String messageDateTime = cursor.getString(cursor
						.getColumnIndex("message_date_time"));

				// A date that cannot be formatted only skips that report line; the image is still
				// added.
				try {
					String timeInZone = DeviceInfo
							.formatInZone(messageDateTime);
					String timeLocal = DeviceInfo.formatLocal(messageDateTime);

					reportLog.add("****RR***** at " + timeInZone + ", "
							+ timeLocal);
				} catch (Exception e) {

				}
				// The two candidate paths use the same prefixes as createView's image branch, in
				// the order incoming then outgoing.
				File file1 = new File(new StringBuilder().append(ReflectiveLoader.loadClass("o.\u0269").getField("\u02be").get(null)).append(recd_imageName).toString());

				File file2 = new File(new StringBuilder().append(ReflectiveLoader.loadClass("o.\u0269").getField("\u02bd").get(null)).append(recd_imageName).toString());
				// The sent-file directory is checked before the received-file one, and rows with
				// neither file are skipped. count therefore indexes imagePaths, not cursor rows.
				// Example: rows A (missing), B, C = fileName give paths [B, C] and index 1. If
				// fileName is never found, the index stays 0.
				if (file1.exists()) {
					imagePaths.add(new StringBuilder().append(ReflectiveLoader.loadClass("o.\u0269").getField("\u02be").get(null)).append(recd_imageName).toString());
					if (recd_imageName.equals(fileName)) {
						actual = count;
					}
					count++;
				} else if (file2.exists()) {
					imagePaths.add(new StringBuilder().append(ReflectiveLoader.loadClass("o.\u0269").getField("\u02bd").get(null)).append(recd_imageName).toString());
					if (recd_imageName.equals(fileName)) {
						actual = count;
					}
					count++;
				}
			} while (cursor.moveToNext());
			}

			// Tests the cursor row count, not imagePaths, so the pager can open with an empty list
			// when no file exists.
			if (cursor.getCount() > 0) {

				Intent intent = new Intent(context,
						ImagePagerOtheruserActivity.class);
				intent.putExtra(ImagePagerOtheruserActivity.imagesKey,
						imagePaths);
				// actual is the index in imagePaths, so the pager opens on the tapped image.
				intent.putExtra(ImagePagerOtheruserActivity.positionKey, actual);
				intent.putExtra(decodeString(34, 33, encodedBytes[57]), reportLog);

				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}

			} finally {
			// Closes the cursor on every path after the query has returned it.
			cursor.close();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	
	/**
	 * mp is the ChatActivity player captured in the constructor. It is null if no ChatActivity
	 * existed when this item was built. Setup failures are rethrown to the caller, so duration and
	 * position below are read only after a successful start.
	 */
	public void playAudio(String audioPath, int position) {
		// setDataSource works only on a player in its idle state, which is why playOrResumeAudio
		// calls reset() before calling this.
		try {
			mp.setDataSource(context,
					Uri.fromFile(new File(audioPath)));
			mp.prepare();
			mp.start();
			// Records this row as the playing one so that the next resetPlayerState call finds it.
			ChatActivity.getInstance().setSelectedPosition(position);
		} catch (IllegalArgumentException e) {
			throw sneakyThrow(e);
		} catch (SecurityException e) {
			throw sneakyThrow(e);
		} catch (IllegalStateException e) {
			throw sneakyThrow(e);
		} catch (IOException e) {
			throw sneakyThrow(e);
		}

		duration = mp.getDuration();
		currentPosition = mp.getCurrentPosition();
		// A listener is set after every start, since playAudio runs for each new playback.
		mp.setOnCompletionListener(new AudioCompletionListener(this));

	}
	
	
	/**
	 * Duration text is minutes and zero-padded seconds. Example: 125000 ms gives minutes 2 and
	 * seconds 5, shown as "2:05". Minutes are not capped, so 3725000 ms gives "62:05". A missing
	 * duration makes parseLong throw; release() still runs.
	 */
	public void showAudioDuration(TextView textView, String path)
			throws IOException {

		// The retriever reads only metadata; it does not prepare the file for playback.
		MediaMetadataRetriever retr = new MediaMetadataRetriever();
		try {
		retr.setDataSource(path);
		long milliseconds = Long
				.parseLong(retr
						.extractMetadata((MediaMetadataRetriever.METADATA_KEY_DURATION)));
		long seconds = milliseconds % (1000 * 60) / 1000;
		long minutes = milliseconds / (1000 * 60);

		// One-digit seconds get a leading zero, so 5 seconds shows as ":05" and not ":5".
		if (String.valueOf(seconds).length() == 1) {

			textView.setText(decodeString(34, 44, -encodedBytes[44]) + String.valueOf(minutes) + ":0"
					+ String.valueOf(seconds));
		} else {

			textView.setText(decodeString(34, 44, -encodedBytes[44]) + String.valueOf(minutes) + ":"
					+ String.valueOf(seconds));
		}
		} finally {
			retr.release();
		}
	}
	
	
	/**
	 * Starts playback from the beginning while pauseEnabled is true, and otherwise resumes the
	 * paused player; playing is set to true in both cases.
	 */
	public void playOrResumeAudio(final String audioPath, int position) {
		playing = true;
		// Fresh start: the file is opened only to get a descriptor, so an unreadable path fails
		// here before the player is touched.
		if (pauseEnabled) {

			try {
				// The stream is closed right after getFD, so fd is used only as a presence check.
				FileInputStream stream = new FileInputStream(audioPath);
				try {
					fd = stream.getFD();
				} finally {
					stream.close();
				}
				// The player is reset in both branches; pausing first only matters when it is
				// still playing another row's audio.
				if (fd != null) {

					if (mp.isPlaying()) {
						mp.pause();
						mp.reset();
						// Resets the row recorded as selected before playAudio records this row.
						resetPlayerState();
						playAudio(audioPath, position);
					} else {
						mp.reset();
						resetPlayerState();
						playAudio(audioPath, position);
					}
				}

				// While playing, play is disabled and pause enabled.
				playEnabled = false;
				pauseEnabled = true;
				updatePlayButtons(pauseEnabled, playEnabled);

			} catch (Exception e) {
				// After any failure, including a null mp or an exception from playAudio, both
				// buttons are enabled again so the user can retry.
				playEnabled = true;
				pauseEnabled = true;
				updatePlayButtons(pauseEnabled, playEnabled);
			}
		} else {

			// Resume path: mp.start() continues from the paused position because no reset is done
			// here.
			playEnabled = false;
			pauseEnabled = true;
			updatePlayButtons(pauseEnabled, playEnabled);

			mp.start();

		}
	}
	
	
	@Override
	public String getIconName() {

		return chatId;
	}

	
	@Override
	public String getSubtitle() {
		
		return messageKey;
	}

	
	/**
	 * Replaces the message text and action flags and redraws the action icons; the text view is
	 * not updated here and the return value is always null.
	 */
	@Override
	public String formatLabel(String message, String edit, String pending) {
		primaryText = message;
		editAction = edit;
		pendingAction = pending;
		updateActionIcons();

		return null;
	}

		
	/**
	 * Shows a delete icon when pendingAction matches a decoded value and an edit icon when
	 * editAction matches it; otherwise outgoing rows hide all four icons, and incoming rows keep
	 * them visible with whatever drawable they had.
	 */
	public void updateActionIcons() {
		Drawable d;
		// All icons are made visible first, because a recycled row may have them hidden from an
		// earlier outgoing message.
		holder.deliveryTextIcon.setVisibility(View.VISIBLE);
		holder.deliveryImageIcon.setVisibility(View.VISIBLE);
		holder.deliveryVideoIcon.setVisibility(View.VISIBLE);
		holder.deliveryVocIcon.setVisibility(View.VISIBLE);
		// A pending value takes priority over the edit value: when both match, only the delete
		// icon is shown.
		if (pendingAction != null && pendingAction.equals(decodeString(34, 44, 73 - 4))) {
			d = context.getResources().getDrawable(R.drawable.delete);
			if (fileName.equals(decodeString(encodedBytes[39], encodedBytes[39] | 0x22,
					encodedBytes[46] + 1))) {
				holder.deliveryTextIcon.setImageDrawable(d);
			} else if (fileName.equals(decodeString(encodedBytes[0] - 1, 33,
					encodedBytes[57]))) {
				holder.deliveryImageIcon.setImageDrawable(d);
			} else if (fileName.equals(decodeString(
					encodedBytes[51] - 1, 33, encodedBytes[39]))) {
				holder.deliveryVideoIcon.setImageDrawable(d);
			} else if (fileName.equals(decodeString(45, 33, encodedBytes[39]))) {
				holder.deliveryVocIcon.setImageDrawable(d);
			}
			// After the delete icon is set, the content type is changed to the text constant, so
			// the next createView shows this row as text.
			fileName = decodeString(encodedBytes[39], encodedBytes[39] | 0x22,
					encodedBytes[46] + 1);
		} else if (editAction != null && editAction.equals(decodeString(34, 44, 73 - 4))) {
			// Same icon choice by content type as the delete branch, but the content type is left
			// unchanged.
			d = context.getResources().getDrawable(R.drawable.edit);

			if (fileName.equals(decodeString(encodedBytes[39], encodedBytes[39] | 0x22,
					encodedBytes[46] + 1))) {
				holder.deliveryTextIcon.setImageDrawable(d);
			} else if (fileName.equals(decodeString(encodedBytes[0] - 1, 33,
					encodedBytes[57]))) {
				holder.deliveryImageIcon.setImageDrawable(d);
			} else if (fileName.equals(decodeString(
					encodedBytes[51] - 1, 33, encodedBytes[39]))) {
				holder.deliveryVideoIcon.setImageDrawable(d);
			} else if (fileName.equals(decodeString(45, 33, encodedBytes[39]))) {
				holder.deliveryVocIcon.setImageDrawable(d);
			}
		} else {
			// isEnabled() is the outgoing flag, so only outgoing rows with no pending or edit
			// action lose their icons.
			if (isEnabled()) {

				holder.deliveryTextIcon.setVisibility(View.GONE);
				holder.deliveryImageIcon.setVisibility(View.GONE);
				holder.deliveryVideoIcon.setVisibility(View.GONE);
				holder.deliveryVocIcon.setVisibility(View.GONE);
			}
		}
	}

	
	@Override
	public String getKey() {
		
		return pendingAction;
	}
	
	
	/**
	 * Sets whether each button is enabled and, for three of the four combinations, which icon it
	 * shows.
	 */
	public void updatePlayButtons(boolean enablePause, boolean enablePlay) {
		holder.playButton.setEnabled(enablePlay);
		holder.pauseButton.setEnabled(enablePause);
		// (true, true) is the idle state; (false, true) swaps the two icons; (true, false) is the
		// playing state. With both false the icons stay as they were.
		if (enablePause && enablePlay) {

			holder.pauseButton.setImageResource(R.drawable.pause);
			holder.playButton.setImageResource(R.drawable.play);
		} else if (!enablePause && enablePlay) {
			holder.pauseButton.setImageResource(R.drawable.play);
			holder.playButton.setImageResource(R.drawable.pause);

		} else if (!enablePlay && enablePause) {

			holder.playButton.setImageResource(R.drawable.play);
			holder.pauseButton.setImageResource(R.drawable.pause);
		}
	}
	
	
	/**
	 * Clears the play state of the row at ChatActivity's selected position, which is normally the
	 * row that played last, before another row starts.
	 */
	public void resetPlayerState() {
		try{

			// Any failure here, such as no selection, a position outside messages or an item of
			// another type, is ignored and leaves that row's buttons as they were.
			ChatMessageItem messageItem = (ChatMessageItem) messages
					.get(ChatActivity.getInstance().getSelectedPosition());

			messageItem.playing = false;
			messageItem.playEnabled = true;
			messageItem.pauseEnabled = true;

			// The enabled states come from this item's playEnabled and pauseEnabled, while the
			// icons are always set to the idle pair.
			messageItem.getHolder().playButton.setEnabled(playEnabled);
			messageItem.getHolder().pauseButton.setEnabled(pauseEnabled);

			messageItem.getHolder().playButton
					.setImageResource(R.drawable.play);
			messageItem.getHolder().pauseButton
					.setImageResource(R.drawable.pause);
		}catch(Exception e){
			
		}
	}
	
	
	@Override
	public void onClick(View view) {
		
	}
	
	
	/**
	 * Last result of the online check in createView; it is read only inside that method.
	 */
	Boolean checkResult = false;

	
	/**
	 * Reads the message row for timestamp and messageKey and, if the service is bound, marks it
	 * with the reflected status, shows the right progress bar and starts an upload of the outgoing
	 * media file.
	 */
	@Override
	public void release() throws Throwable {
		
		// Same reflective setup as in openImagePager; the cursor query uses a method of the same
		// name but with a long and a String parameter.
		try {
			chatService = ReflectiveLoader.loadClass("o.\ufef3")
					.getMethod("\u02ca", Context.class)
					.invoke(null, context);
		} catch (Throwable e) {
			throw e.getCause();
		}
		Cursor cursor;
		try {
			cursor = (Cursor) ReflectiveLoader.loadClass("o.\ufef3")
					.getMethod("\u02ca",
							long.class, String.class)
					.invoke(chatService, timestamp, messageKey);
		} catch (Throwable e) {
			throw e.getCause();
		}
		// With no matching row nothing happens except closing the cursor.
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			String id = cursor.getString(cursor
					.getColumnIndex(decodeString(-encodedBytes[25], 35, -encodedBytes[25])));
			cursor.getString(cursor
					.getColumnIndex("content_value"));
			String type = cursor.getString(cursor
					.getColumnIndex("content_type_id"));
			String ext = null;
			String url = null;
			
			// With the service not bound, the status, the buttons and the stored record are left
			// unchanged.
			if (MainActivity.getInstance().isServiceBound()) {

				// The status changes before the upload starts, and the upload buttons are hidden
				// so the same upload cannot be started twice from the row.
				messageItem.setMessageStatus((String)ReflectiveLoader.loadClass("o.\u0269").getField("\u05d9").get(null));
				messageItem.setControlsVisibility(View.GONE);
				holder.uploadImageButton.setVisibility(messageItem
						.getControlsVisibility());
				holder.uploadVideoButton.setVisibility(messageItem
						.getControlsVisibility());
				holder.uploadVocButton.setVisibility(messageItem
						.getControlsVisibility());

				// Each branch matches the content-type constant used by createView's image, voice
				// and video sections and gives a path prefix and an extension; an incoming message
				// or another type leaves url and ext null.
				if (outgoing && type.equals(decodeString(encodedBytes[0] - 1, 33,
						encodedBytes[57]))){

					url = new StringBuilder().append(ReflectiveLoader.loadClass("o.\u0269").getField("\u02be").get(null)).append(messageItem.getTag()).toString();
					messageItem.setContentVisibility(View.VISIBLE);
					holder.imageProgress.setVisibility(messageItem
							.getContentVisibility());
					ext = ".jpg";
				}else if (outgoing && type.equals(decodeString(
						45, 33, encodedBytes[39]))) {
					url = new StringBuilder().append(ReflectiveLoader.loadClass("o.\u0269").getField("\u02bf").get(null)).append(messageItem.getTag()).toString();
					messageItem.setContentVisibility(View.VISIBLE);
					holder.voiceProgress.setVisibility(messageItem
							.getContentVisibility());
					ext = ".m4a";
				} else if (outgoing && type.equals(decodeString(encodedBytes[51] - 1,
						33, encodedBytes[39]))) {
					url = new StringBuilder().append(ReflectiveLoader.loadClass("o.\u0269").getField("\u02c8").get(null)).append(messageItem.getTag()).toString();
					messageItem.setContentVisibility(View.VISIBLE);
					holder.videoProgress.setVisibility(messageItem
							.getContentVisibility());
					ext = ".mp4";
				}

				// The new status is saved for this timestamp and id through the reflective service
				// before the upload task is created.
				Object statusValue = ReflectiveLoader.loadClass("o.\u0269").getField("\u05d9").get(null);
				try {
					ReflectiveLoader.loadClass("o.\ufef3")
							.getMethod(
									"\u02cb",
									long.class, String.class, String.class).invoke(chatService, timestamp, id,
											statusValue);
				} catch (Throwable e) {
					throw e.getCause();
				}

				// The header's filename joins timestamp, user id, extension, caption, token and
				// user id again with underscores, so a caption that contains underscores adds more
				// fields to that name.
				new MultipartUploadTask(String.valueOf(timestamp),
						id, messageItem, new TrackingCallback(this, id,
								type)).execute(url, decodeString(89, encodedBytes[39], -encodedBytes[5]),
						String.format(
								"Content-Disposition: form-data; name=\"userfile\"; filename=\"%s_%s_%s_%s_%s_%s\"\r\n",
								String.valueOf(timestamp),
								String.valueOf(ChatActivity.userId), ext,
								caption,
								String.valueOf(ChatActivity.userToken),
								String.valueOf(ChatActivity.userId)));
				
			}
		}

		// Runs on both paths after the query; it is skipped only if an exception escapes earlier.
		cursor.close();
		
		
	}

	/**
	 * Builds a string one byte at a time: the first byte is 118 minus key, and each later byte
	 * adds the next table element plus 2 to the previous byte, reading from index 104 minus
	 * offset.
	 */
	static private String decodeString(int offset, int length, int key) {
		int decoder = 118;
		decoder -= key;
		byte[] array = encodedBytes;
		// The output length is 45 minus length, so a length of 33 gives 12 bytes and a length of
		// 44 gives 1.
		byte[] output = new byte[45 - length];
		int outputLength = output.length - 1;
		int arrayIndex = 104 - offset;
		boolean continueIteration = true;
		int outputIndex = 0;
		if (array == null){
			decoder = outputLength + arrayIndex++ + 2;
		}
		while (continueIteration) {
			// The loop writes a byte before it checks for the end, so at least one byte is always
			// produced and exactly output.length table elements minus one are read.
			output[outputIndex] = (byte) decoder;
			if (outputIndex == outputLength) {
				continueIteration = false;
			} else {
				decoder += array[arrayIndex] + 2;
				outputIndex++;
				arrayIndex++;
			}
		}
		// The hibyte constructor turns each byte into one char with a high byte of 0, and intern()
		// returns a shared instance for equal strings.
		return new String(output, 0).intern();
	}

	// rethrows checked exceptions from reflective calls without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Because callers write throw sneakyThrow(...), the compiler sees the branch end; T is
		// inferred as an unchecked type, so no throws clause is needed.
		throw (T) thrown;
	}


	/**
	 * Holds the child views of one inflated row so they are looked up once; it is stored as the
	 * row view's tag and shared by whichever item binds to that view.
	 */
	static class ViewHolder {
		public TextView messageText;
		public TextView timeText;
		public TextView imageTimeText;
		public TextView vocTimeText;
		public TextView videoTimeText;
		public LinearLayout contentLayout;
		public LinearLayout contentWithBackground;
		public ImageView chatImage;
		public ImageView videoThumb;
		public ImageButton playButton;
		public ImageButton pauseButton;
		public ImageButton stopButton;
		public ImageButton uploadImageButton;
		public ImageButton uploadVideoButton;
		public ImageButton uploadVocButton;
		public RelativeLayout voiceLayout;
		public RelativeLayout videoLayout;
		public RelativeLayout imageLayout;
		public RelativeLayout textLayout;
		public TextView voiceTimeText;
		public ImageView deliveryTextIcon;
		public ImageView deliveryImageIcon;
		public ImageView deliveryVideoIcon;
		public ImageView deliveryVocIcon;
		public ProgressBar imageProgress;
		public ProgressBar videoProgress;
		public ProgressBar voiceProgress;

		/**
		 * Private, so only ChatMessageItem can create holders, through createHolder.
		 */
		private ViewHolder() {}
	}
}
