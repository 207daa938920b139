/*
 * Converts a family of media and data-channel argument objects to and from JSON text. For each
 * type there is a create method giving a default instance, a deserialize method that gives the
 * JSON string to JsonUtil along with a factory and a callback object from app.core, and a static
 * callback that applies one field name and its raw JSON value to an instance. The serialize
 * methods work the other way: their callbacks fill a HashMap of key to already-encoded JSON
 * fragments, and JsonUtil joins them into an object or array. Nested objects are read and written
 * by calling the sibling deserialize or serialize method on the nested JSON text. The three
 * local-start types share the BaseMediaArgs helpers.
 */
package fm.icelink.webrtc;

import fm.NullableBoolean;
import fm.NullableInteger;
import fm.NullableLong;

import java.util.ArrayList;
import java.util.HashMap;

import app.core.AudioCaptureArgsFactory;
import app.core.AudioCaptureInitializeArgsDeserializer;
import app.core.AudioCaptureSerializer;
import app.core.AudioRenderArgsDeserializer;
import app.core.AudioRenderArgsFunction;
import app.core.AudioRenderSerializer;
import app.core.Base64Codec;
import app.core.DataChannelInfoCallback;
import app.core.DataChannelInfoDeserializer;
import app.core.DataChannelInfoDeserializerAlt;
import app.core.DataChannelInfoFactory;
import app.core.DataChannelInfoFactory2;
import app.core.DataChannelInfoSerializer;
import app.core.DataChannelReceiveArgsCallback;
import app.core.DataChannelReceiveArgsFactory;
import app.core.DataChannelReceiveCallback;
import app.core.JsonUtil;
import app.core.LocalStartArgsCallback;
import app.core.LocalStartArgsDeserializer;
import app.core.LocalStartArgsFunction;
import app.core.LocalStartFailureArgsCallback;
import app.core.LocalStartFailureArgsDeserializer;
import app.core.LocalStartFailureArgsFunction;
import app.core.LocalStartSuccessArgsCallback;
import app.core.LocalStartSuccessArgsDeserializer;
import app.core.LocalStartSuccessArgsFunction;
import app.core.MapUtil;
import app.core.ReliableDataChannelCallback;
import app.core.ReliableDataChannelCallback2;
import app.core.ReliableDataChannelCallbackSecond;
import app.core.ReliableDataChannelDeserializer;
import app.core.ReliableDataChannelFactory;
import app.core.ReliableDataChannelProvider;
import app.core.ReliableDataReceiveArgsCallback;
import app.core.ReliableDataReceiveArgsDeserializer;
import app.core.ReliableDataReceiveArgsFactory;
import app.core.VideoCaptureArgsFunction;
import app.core.VideoCaptureArgsSerializer;
import app.core.VideoCaptureDeserializer;
import app.core.VideoRenderArgsFactory;
import app.core.VideoRenderArgsSerializer;
import app.core.VideoRenderDeserializer;

/**
 * Every member is static and the class keeps no per-instance state. The read and write callbacks
 * for a type must use the same key strings, or a value written by one side is silently skipped by
 * the other.
 */
public class Serializer {

	/**
	 * Each create method takes no input and returns a new object, so separate calls never share an
	 * instance.
	 */
	public static AudioCaptureInitializeArgs createAudioCaptureInitializeArgs() {
		return new AudioCaptureInitializeArgs();
	}

	public static AudioRenderInitializeArgs createAudioRenderInitializeArgs() {
		return new AudioRenderInitializeArgs();
	}

	public static DataChannelInfo createDataChannelInfo() {
		return new DataChannelInfo("");
	}

	public static DataChannelReceiveArgs createDataChannelReceiveArgs() {
		return new DataChannelReceiveArgs();
	}

	public static LocalStartArgs createLocalStartArgs() {
		return new LocalStartArgs();
	}

	public static LocalStartFailureArgs createLocalStartFailureArgs() {
		return new LocalStartFailureArgs();
	}

	public static LocalStartSuccessArgs createLocalStartSuccessArgs() {
		return new LocalStartSuccessArgs();
	}

	public static ReliableDataChannel createReliableDataChannel() {
		return new ReliableDataChannel(false, "", "");
	}

	public static ReliableDataReceiveArgs createReliableDataReceiveArgs() {
		return new ReliableDataReceiveArgs();
	}

	public static VideoCaptureInitializeArgs createVideoCaptureInitializeArgs() {
		return new VideoCaptureInitializeArgs();
	}

	public static VideoRenderInitializeArgs createVideoRenderInitializeArgs() {
		return new VideoRenderInitializeArgs();
	}

	/**
	 * The four InitializeArgs types are parsed with JsonUtil.parseSerializable, while the channel
	 * and local-start types use JsonUtil.parseObject.
	 */
	public static AudioCaptureInitializeArgs deserializeAudioCaptureInitializeArgs(String json) {
		return JsonUtil.parseSerializable(json, new AudioCaptureArgsFactory(), new AudioCaptureInitializeArgsDeserializer());
	}

	/**
	 * Requires a non-null field name, because field.equals is called without a null check. The
	 * device number is assigned straight from the parsed nullable, so a null value clears it. The
	 * other numeric and boolean fields change only when hasValue() passes, and otherwise keep their
	 * current value.
	 */
	public static void deserializeAudioCaptureInitializeArgsCallback(AudioCaptureInitializeArgs obj, String field, String value) {
		// Keys are matched exactly and case-sensitively. A name that matches no branch falls
		// through the whole chain, so unknown keys in the JSON leave obj unchanged.
		if (field.equals("deviceNumber")) {
			obj.setDeviceNumber(JsonUtil.parseNullableInteger(value));
		} else if (field.equals("clockRate")) {
			NullableInteger newValue = JsonUtil.parseNullableInteger(value);
			if (newValue.hasValue()) {
				obj.setClockRate(newValue.getValue());
			}
		} else if (field.equals("channels")) {
			NullableInteger newValue = JsonUtil.parseNullableInteger(value);
			if (newValue.hasValue()) {
				obj.setChannels(newValue.getValue());
			}
		} else if (field.equals("video")) {
			NullableBoolean newValue = JsonUtil.parseNullableBoolean(value);
			if (newValue.hasValue()) {
				obj.setVideo(newValue.getValue());
			}
		} else if (field.equals("videoDeviceNumber")) {
			obj.setVideoDeviceNumber(JsonUtil.parseNullableInteger(value));
		} else if (field.equals("videoWidth")) {
			NullableInteger newValue = JsonUtil.parseNullableInteger(value);
			if (newValue.hasValue()) {
				obj.setVideoWidth(newValue.getValue());
			}
		} else if (field.equals("videoHeight")) {
			NullableInteger newValue = JsonUtil.parseNullableInteger(value);
			if (newValue.hasValue()) {
				obj.setVideoHeight(newValue.getValue());
			}
		} else if (field.equals("videoFrameRate")) {
			NullableInteger newValue = JsonUtil.parseNullableInteger(value);
			if (newValue.hasValue()) {
				obj.setVideoFrameRate(newValue.getValue());
			}
		} else if (field.equals("videoClockRate")) {
			NullableInteger newValue = JsonUtil.parseNullableInteger(value);
			if (newValue.hasValue()) {
				obj.setVideoClockRate(newValue.getValue());
			}
		}
	}

	/**
	 * Pairs with serializeAudioRenderInitializeArgs, which always writes both clockRate and
	 * channels.
	 */
	public static AudioRenderInitializeArgs deserializeAudioRenderInitializeArgs(String json) {
		return JsonUtil.parseSerializable(json, new AudioRenderArgsFunction(), new AudioRenderArgsDeserializer());
	}

	public static void deserializeAudioRenderInitializeArgsCallback(AudioRenderInitializeArgs obj, String field, String value) {
		// Unlike the capture callbacks, a null field name is tolerated here and just ignored.
		if (field != null) {
			if (field.equals("clockRate")) {
				NullableInteger newValue = JsonUtil.parseNullableInteger(value);
				if (newValue.hasValue()) {
					obj.setClockRate(newValue.getValue());
				}
			} else if (field.equals("channels")) {
				NullableInteger newValue = JsonUtil.parseNullableInteger(value);
				if (newValue.hasValue()) {
					obj.setChannels(newValue.getValue());
				}
			}
		}
	}

	/**
	 * Shared by the local-start argument types. Like the capture callbacks, it requires a non-null
	 * field name. Device numbers are assigned as nullables, while flags and sizes change only when
	 * hasValue() passes.
	 */
	static void deserializeBaseMediaArgsCallback(BaseMediaArgs obj, String field, String value) {
		// The serialize side writes these same seven keys in serializeBaseMediaArgsCallback, so
		// the three local-start types round-trip these keys through this one pair of helpers.
		if (field.equals("audio")) {
			NullableBoolean newValue = JsonUtil.parseNullableBoolean(value);
			if (newValue.hasValue()) {
				obj.setAudio(newValue.getValue());
			}
		} else if (field.equals("video")) {
			NullableBoolean newValue = JsonUtil.parseNullableBoolean(value);
			if (newValue.hasValue()) {
				obj.setVideo(newValue.getValue());
			}
		} else if (field.equals("videoWidth")) {
			NullableInteger newValue = JsonUtil.parseNullableInteger(value);
			if (newValue.hasValue()) {
				obj.setVideoWidth(newValue.getValue());
			}
		} else if (field.equals("videoHeight")) {
			NullableInteger newValue = JsonUtil.parseNullableInteger(value);
			if (newValue.hasValue()) {
				obj.setVideoHeight(newValue.getValue());
			}
		} else if (field.equals("videoFrameRate")) {
			NullableInteger newValue = JsonUtil.parseNullableInteger(value);
			if (newValue.hasValue()) {
				obj.setVideoFrameRate(newValue.getValue());
			}
		} else if (field.equals("audioDeviceNumber")) {
			obj.setAudioDeviceNumber(JsonUtil.parseNullableInteger(value));
		} else if (field.equals("videoDeviceNumber")) {
			obj.setVideoDeviceNumber(JsonUtil.parseNullableInteger(value));
		}
	}

	/**
	 * Reads a single JSON object. The array form below reads a list of objects using a different
	 * factory and deserializer pair.
	 */
	public static DataChannelInfo deserializeDataChannelInfo(String json) {
		return JsonUtil.parseObject(json, new DataChannelInfoFactory(), new DataChannelInfoDeserializer());
	}

	/**
	 * A null list from parseList becomes a null array, not an empty one. A non-null list is copied
	 * by toArray into a new array of its size, so an empty list yields a zero-length array.
	 */
	public static DataChannelInfo[] deserializeDataChannelInfoArray(String json) {
		ArrayList<DataChannelInfo> arrayList = JsonUtil.parseList(json, new DataChannelInfoFactory2(), new DataChannelInfoDeserializerAlt());
		if (arrayList == null) {
			return null;
		} else {
			return arrayList.toArray(new DataChannelInfo[0]);
		}
	}

	/**
	 * A null field name is ignored. Unknown names fall through with no change to obj.
	 */
	public static void deserializeDataChannelInfoCallback(DataChannelInfo obj, String field, String value) {
		if (field != null) {
			if (field.equals("label")) {
				// label and cname take whatever parseString returns, so a JSON value it maps to
				// null also clears the field. ssrc, by contrast, keeps its current value unless a
				// long is present.
				obj.setLabel(JsonUtil.parseString(value));
			} else if (field.equals("ssrc")) {
				NullableLong newValue = JsonUtil.parseNullableLong(value);
				if (newValue.hasValue()) {
					obj.setSynchronizationSource(newValue.getValue());
				}
			} else if (field.equals("cname")) {
				obj.setCname(JsonUtil.parseString(value));
			}
		}
	}

	public static DataChannelReceiveArgs deserializeDataChannelReceiveArgs(String json) {
		return JsonUtil.parseObject(json, new DataChannelReceiveArgsFactory(), new DataChannelReceiveCallback());
	}

	public static void deserializeDataChannelReceiveArgsCallback(DataChannelReceiveArgs obj, String field, String value) {
		if (field != null) {
			if (field.equals("channelInfo")) {
				// The value here is the raw JSON text of the nested object, which goes back
				// through deserializeDataChannelInfo. channelInfo is set to whatever that call
				// returns, including null.
				obj.setChannelInfo(deserializeDataChannelInfo(value));
			} else if (field.equals(decode(0, 0, 0).intern())) {
				obj.setData(JsonUtil.parseString(value));
			}
		}
	}

	public static LocalStartArgs deserializeLocalStartArgs(String json) {
		return JsonUtil.parseObject(json, new LocalStartArgsFunction(), new LocalStartArgsDeserializer());
	}

	/**
	 * This adds no fields of its own and delegates all matching to the shared base-media helper.
	 */
	public static void deserializeLocalStartArgsCallback(LocalStartArgs obj, String field, String value) {
		deserializeBaseMediaArgsCallback(obj, field, value);
	}

	public static LocalStartFailureArgs deserializeLocalStartFailureArgs(String json) {
		return JsonUtil.parseObject(json, new LocalStartFailureArgsFunction(), new LocalStartFailureArgsDeserializer());
	}

	public static void deserializeLocalStartFailureArgsCallback(LocalStartFailureArgs obj, String field, String value) {
		// exceptionMessage is checked before the base helper is reached. Only the message text is
		// restored, wrapped in a new plain Exception, so the original exception class and stack
		// trace do not survive a round trip. A null field still reaches the base helper, which
		// requires a non-null name.
		if (field != null && field.equals("exceptionMessage")) {
			obj.setException(new Exception(JsonUtil.parseString(value)));
		} else {
			deserializeBaseMediaArgsCallback(obj, field, value);
		}
	}

	public static LocalStartSuccessArgs deserializeLocalStartSuccessArgs(String json) {
		return JsonUtil.parseObject(json, new LocalStartSuccessArgsFunction(), new LocalStartSuccessArgsDeserializer());
	}

	/**
	 * Same delegation as the local-start callback: success arguments carry only the base-media
	 * keys.
	 */
	public static void deserializeLocalStartSuccessArgsCallback(LocalStartSuccessArgs obj, String field, String value) {
		deserializeBaseMediaArgsCallback(obj, field, value);
	}

	public static ReliableDataChannel deserializeReliableDataChannel(String json) {
		return JsonUtil.parseObject(json, new ReliableDataChannelFactory(), new ReliableDataChannelCallback2());
	}

	public static ReliableDataChannel[] deserializeReliableDataChannelArray(String json) {
		// Same null-to-null and list-to-array rule as deserializeDataChannelInfoArray.
		ArrayList<ReliableDataChannel> arrayList = JsonUtil.parseList(json, new ReliableDataChannelProvider(), new ReliableDataChannelDeserializer());
		if (arrayList == null) {
			return null;
		} else {
			return arrayList.toArray(new ReliableDataChannel[0]);
		}
	}

	/**
	 * A null field name is ignored. label, subprotocol and identifier are set from parseString as
	 * is, so they can become null.
	 */
	public static void deserializeReliableDataChannelCallback(ReliableDataChannel obj, String field, String value) {
		if (field != null) {
			if (field.equals("label")) {
				obj.setLabel(JsonUtil.parseString(value));
			} else if (field.equals("subprotocol")) {
				obj.setSubprotocol(JsonUtil.parseString(value));
			} else if (field.equals("identifier")) {
				obj.setIdentifier(JsonUtil.parseString(value));
			} else if (field.equals("unordered")) {
				NullableBoolean newValue = JsonUtil.parseNullableBoolean(value);
				// Unlike most fields in this class, unordered falls back to an explicit false when
				// no boolean is present, rather than keeping its current value. So an instance
				// whose unordered is true becomes false if the JSON holds a non-boolean value for
				// this key.
				obj.setUnordered((newValue.hasValue()) ? newValue.getValue() : false);
			}
		}
	}

	public static ReliableDataReceiveArgs deserializeReliableDataReceiveArgs(String json) {
		return JsonUtil.parseObject(json, new ReliableDataReceiveArgsFactory(), new ReliableDataReceiveArgsDeserializer());
	}

	public static void deserializeReliableDataReceiveArgsCallback(ReliableDataReceiveArgs obj, String field, String value) {
		if (field != null) {
			if (field.equals("channel")) {
				// The nested channel is parsed from its own JSON text through
				// deserializeReliableDataChannel, which mirrors serializeReliableDataChannel on
				// the write side.
				obj.setChannel(deserializeReliableDataChannel(value));
			} else if (field.equals("dataString")) {
				obj.setDataString(JsonUtil.parseString(value));
			} else if (field.equals("dataBytes")) {
				// The bytes travel as a Base64 text string. This pairs with the encode call
				// in serializeReliableDataReceiveArgsCallback. dataString and dataBytes are
				// separate fields and may both be set.
				obj.setDataBytes(Base64Codec.decode(JsonUtil.parseString(value)));
			}
		}
	}

	public static VideoCaptureInitializeArgs deserializeVideoCaptureInitializeArgs(String json) {
		return JsonUtil.parseSerializable(json, new VideoCaptureArgsFunction(), new VideoCaptureDeserializer());
	}

	/**
	 * Requires a non-null field name. Device numbers are assigned as nullables, and all other
	 * fields change only when hasValue() passes.
	 */
	public static void deserializeVideoCaptureInitializeArgsCallback(VideoCaptureInitializeArgs obj, String field, String value) {
		// Keys are matched exactly. A name that matches none of the nine branches leaves obj
		// unchanged.
		if (field.equals("deviceNumber")) {
			obj.setDeviceNumber(JsonUtil.parseNullableInteger(value));
		} else if (field.equals("width")) {
			NullableInteger newValue = JsonUtil.parseNullableInteger(value);
			if (newValue.hasValue()) {
				obj.setWidth(newValue.getValue());
			}
		} else if (field.equals("height")) {
			NullableInteger newValue = JsonUtil.parseNullableInteger(value);
			if (newValue.hasValue()) {
				obj.setHeight(newValue.getValue());
			}
		} else if (field.equals("frameRate")) {
			NullableInteger newValue = JsonUtil.parseNullableInteger(value);
			if (newValue.hasValue()) {
				obj.setFrameRate(newValue.getValue());
			}
		} else if (field.equals("clockRate")) {
			NullableInteger newValue = JsonUtil.parseNullableInteger(value);
			if (newValue.hasValue()) {
				obj.setClockRate(newValue.getValue());
			}
		} else if (field.equals("audio")) {
			NullableBoolean newValue = JsonUtil.parseNullableBoolean(value);
			if (newValue.hasValue()) {
				obj.setAudio(newValue.getValue());
			}
		} else if (field.equals("audioDeviceNumber")) {
			obj.setAudioDeviceNumber(JsonUtil.parseNullableInteger(value));
		} else if (field.equals("audioChannels")) {
			NullableInteger newValue = JsonUtil.parseNullableInteger(value);
			if (newValue.hasValue()) {
				obj.setAudioChannels(newValue.getValue());
			}
		} else if (field.equals("audioClockRate")) {
			NullableInteger newValue = JsonUtil.parseNullableInteger(value);
			if (newValue.hasValue()) {
				obj.setAudioClockRate(newValue.getValue());
			}
		}
	}

	public static VideoRenderInitializeArgs deserializeVideoRenderInitializeArgs(String json) {
		return JsonUtil.parseSerializable(json, new VideoRenderArgsFactory(), new VideoRenderDeserializer());
	}

	public static void deserializeVideoRenderInitializeArgsCallback(VideoRenderInitializeArgs obj, String field, String value) {
		// Only clockRate is read. A null field name or any other key is ignored.
		if (field != null) {
			if (field.equals("clockRate")) {
				NullableInteger newValue = JsonUtil.parseNullableInteger(value);
				if (newValue.hasValue()) {
					obj.setClockRate(newValue.getValue());
				}
			}
		}
	}

	/**
	 * The per-field work happens in serializeAudioCaptureInitializeArgsCallback. The result is a
	 * single JSON object string.
	 */
	public static String serializeAudioCaptureInitializeArgs(AudioCaptureInitializeArgs obj) {
		return JsonUtil.toJsonObject(obj, new AudioCaptureSerializer());
	}

	/**
	 * Device numbers are written only when hasValue() passes, so the key is simply absent when they are
	 * unset. Every other field is always written, including its current default.
	 */
	public static void serializeAudioCaptureInitializeArgsCallback(AudioCaptureInitializeArgs obj, HashMap<String, String> properties) {
		if (obj.getDeviceNumber().hasValue()) {
			// The unwrapped value is rewrapped in a new NullableInteger, because toJsonInteger
			// takes a nullable. The plain int getters further down are wrapped the same way.
			MapUtil.ensureMap(properties).put("deviceNumber", JsonUtil.toJsonInteger(new NullableInteger(obj.getDeviceNumber().getValue())));
		}
		MapUtil.ensureMap(properties).put("clockRate", JsonUtil.toJsonInteger(new NullableInteger(obj.getClockRate())));
		MapUtil.ensureMap(properties).put("channels", JsonUtil.toJsonInteger(new NullableInteger(obj.getChannels())));
		MapUtil.ensureMap(properties).put("video", JsonUtil.toJsonBoolean(new NullableBoolean(obj.getVideo())));
		if (obj.getVideoDeviceNumber().hasValue()) {
			MapUtil.ensureMap(properties).put("videoDeviceNumber", JsonUtil.toJsonInteger(new NullableInteger(obj.getVideoDeviceNumber().getValue())));
		}
		MapUtil.ensureMap(properties).put("videoWidth", JsonUtil.toJsonInteger(new NullableInteger(obj.getVideoWidth())));
		MapUtil.ensureMap(properties).put("videoHeight", JsonUtil.toJsonInteger(new NullableInteger(obj.getVideoHeight())));
		MapUtil.ensureMap(properties).put("videoFrameRate", JsonUtil.toJsonInteger(new NullableInteger(obj.getVideoFrameRate())));
		MapUtil.ensureMap(properties).put("videoClockRate", JsonUtil.toJsonInteger(new NullableInteger(obj.getVideoClockRate())));
	}

	public static String serializeAudioRenderInitializeArgs(AudioRenderInitializeArgs obj) {
		return JsonUtil.toJsonObject(obj, new AudioRenderSerializer());
	}

	public static void serializeAudioRenderInitializeArgsCallback(AudioRenderInitializeArgs obj, HashMap<String, String> properties) {
		// Both keys are always written, so a freshly created instance produces clockRate and
		// channels with whatever defaults its constructor set.
		MapUtil.ensureMap(properties).put("clockRate", JsonUtil.toJsonInteger(new NullableInteger(obj.getClockRate())));
		MapUtil.ensureMap(properties).put("channels", JsonUtil.toJsonInteger(new NullableInteger(obj.getChannels())));
	}

	/**
	 * audio, video, videoWidth, videoHeight and videoFrameRate are always written. The two device
	 * numbers appear only when set, and here they are passed to toJsonInteger as the nullable
	 * itself instead of being rewrapped.
	 */
	static void serializeBaseMediaArgsCallback(BaseMediaArgs obj, HashMap<String, String> properties) {
		MapUtil.ensureMap(properties).put("audio", JsonUtil.toJsonBoolean(new NullableBoolean(obj.getAudio())));
		MapUtil.ensureMap(properties).put("video", JsonUtil.toJsonBoolean(new NullableBoolean(obj.getVideo())));
		MapUtil.ensureMap(properties).put("videoWidth", JsonUtil.toJsonInteger(new NullableInteger(obj.getVideoWidth())));
		MapUtil.ensureMap(properties).put("videoHeight", JsonUtil.toJsonInteger(new NullableInteger(obj.getVideoHeight())));
		MapUtil.ensureMap(properties).put("videoFrameRate", JsonUtil.toJsonInteger(new NullableInteger(obj.getVideoFrameRate())));
		if (obj.getAudioDeviceNumber().hasValue()) {
			MapUtil.ensureMap(properties).put("audioDeviceNumber", JsonUtil.toJsonInteger(obj.getAudioDeviceNumber()));
		}
		if (obj.getVideoDeviceNumber().hasValue()) {
			MapUtil.ensureMap(properties).put("videoDeviceNumber", JsonUtil.toJsonInteger(obj.getVideoDeviceNumber()));
		}
	}

	/**
	 * Map values from the callback are JSON fragments. The output of this method is itself a
	 * fragment, which lets serializeDataChannelReceiveArgsCallback embed it.
	 */
	public static String serializeDataChannelInfo(DataChannelInfo obj) {
		return JsonUtil.toJsonObject(obj, new DataChannelInfoSerializer());
	}

	public static String serializeDataChannelInfoArray(DataChannelInfo[] arr) throws ClassNotFoundException {
		// Produces a JSON array with one object per element, using a callback object from
		// app.core. Callers must handle the declared ClassNotFoundException.
		return JsonUtil.toJsonArray(arr, new DataChannelInfoCallback());
	}

	public static void serializeDataChannelInfoCallback(DataChannelInfo obj, HashMap<String, String> properties) {
		// A null label or cname leaves its key out. ssrc is always written, and on read an ssrc
		// with no value keeps the current one.
		if (obj.getLabel() != null) {
			MapUtil.ensureMap(properties).put("label", JsonUtil.toJsonString(obj.getLabel()));
		}
		MapUtil.ensureMap(properties).put("ssrc", JsonUtil.toJsonLong(new NullableLong(obj.getSynchronizationSource())));
		if (obj.getCname() != null) {
			MapUtil.ensureMap(properties).put("cname", JsonUtil.toJsonString(obj.getCname()));
		}
	}

	public static String serializeDataChannelReceiveArgs(DataChannelReceiveArgs obj) {
		return JsonUtil.toJsonObject(obj, new DataChannelReceiveArgsCallback());
	}

	public static void serializeDataChannelReceiveArgsCallback(DataChannelReceiveArgs obj, HashMap<String, String> properties) {
		if (obj.getChannelInfo() != null) {
			// The nested channel info is stored as already-serialized JSON object text, which
			// deserializeDataChannelReceiveArgsCallback passes back to deserializeDataChannelInfo.
			MapUtil.ensureMap(properties).put("channelInfo", serializeDataChannelInfo(obj.getChannelInfo()));
		}
		if (obj.getData() != null) {
			// The key comes from the same decode(0, 0, 0) call as on the read side. The data
			// string is written only when it is non-null.
			MapUtil.ensureMap(properties).put(decode(0, 0, 0).intern(), JsonUtil.toJsonString(obj.getData()));
		}
	}

	public static String serializeLocalStartArgs(LocalStartArgs obj) {
		return JsonUtil.toJsonObject(obj, new LocalStartArgsCallback());
	}

	public static void serializeLocalStartArgsCallback(LocalStartArgs obj, HashMap<String, String> properties) {
		// Local-start arguments write only the shared base-media keys.
		serializeBaseMediaArgsCallback(obj, properties);
	}

	public static String serializeLocalStartFailureArgs(LocalStartFailureArgs obj) {
		return JsonUtil.toJsonObject(obj, new LocalStartFailureArgsCallback());
	}

	public static void serializeLocalStartFailureArgsCallback(LocalStartFailureArgs obj, HashMap<String, String> properties) {
		// The base-media keys go in first. The exception contributes only its getMessage() text
		// under exceptionMessage, and the key is left out when there is no exception.
		serializeBaseMediaArgsCallback(obj, properties);
		if (obj.getException() != null) {
			MapUtil.ensureMap(properties).put("exceptionMessage", JsonUtil.toJsonString(obj.getException().getMessage()));
		}
	}

	public static String serializeLocalStartSuccessArgs(LocalStartSuccessArgs obj) {
		return JsonUtil.toJsonObject(obj, new LocalStartSuccessArgsCallback());
	}

	public static void serializeLocalStartSuccessArgsCallback(LocalStartSuccessArgs obj, HashMap<String, String> properties) {
		// Same as the local-start callback: only base-media keys are written.
		serializeBaseMediaArgsCallback(obj, properties);
	}

	public static String serializeReliableDataChannel(ReliableDataChannel obj) {
		return JsonUtil.toJsonObject(obj, new ReliableDataChannelCallback());
	}

	public static String serializeReliableDataChannelArray(ReliableDataChannel[] arr) throws ClassNotFoundException {
		// Array counterpart of serializeReliableDataChannel, using a separate callback object. It
		// declares the same checked exception as the data-channel array method.
		return JsonUtil.toJsonArray(arr, new ReliableDataChannelCallbackSecond());
	}

	public static void serializeReliableDataChannelCallback(ReliableDataChannel obj, HashMap<String, String> properties) {
		// The three string fields are left out when null. unordered is always written, so readers
		// always see an explicit boolean for it.
		if (obj.getLabel() != null) {
			MapUtil.ensureMap(properties).put("label", JsonUtil.toJsonString(obj.getLabel()));
		}
		if (obj.getSubprotocol() != null) {
			MapUtil.ensureMap(properties).put("subprotocol", JsonUtil.toJsonString(obj.getSubprotocol()));
		}
		if (obj.getIdentifier() != null) {
			MapUtil.ensureMap(properties).put("identifier", JsonUtil.toJsonString(obj.getIdentifier()));
		}
		MapUtil.ensureMap(properties).put("unordered", JsonUtil.toJsonBoolean(new NullableBoolean(obj.getUnordered())));
	}

	public static String serializeReliableDataReceiveArgs(ReliableDataReceiveArgs obj) {
		return JsonUtil.toJsonObject(obj, new ReliableDataReceiveArgsCallback());
	}

	public static void serializeReliableDataReceiveArgsCallback(ReliableDataReceiveArgs obj, HashMap<String, String> properties) {
		if (obj.getChannel() != null) {
			// The nested channel is embedded as its own serialized JSON object text.
			MapUtil.ensureMap(properties).put("channel", serializeReliableDataChannel(obj.getChannel()));
		}
		// dataString and dataBytes are independent keys, and each is written only when its field
		// is non-null.
		if (obj.getDataString() != null) {
			MapUtil.ensureMap(properties).put("dataString", JsonUtil.toJsonString(obj.getDataString()));
		}
		if (obj.getDataBytes() != null) {
			// The bytes are Base64-encoded first and then written as a JSON string, which is the
			// form deserializeReliableDataReceiveArgsCallback decodes.
			MapUtil.ensureMap(properties).put("dataBytes", JsonUtil.toJsonString(Base64Codec.encode(obj.getDataBytes())));
		}
	}

	public static String serializeVideoCaptureInitializeArgs(VideoCaptureInitializeArgs obj) {
		return JsonUtil.toJsonObject(obj, new VideoCaptureArgsSerializer());
	}

	public static void serializeVideoCaptureInitializeArgsCallback(VideoCaptureInitializeArgs obj, HashMap<String, String> properties) {
		// As with audio capture, the two device numbers are conditional and every other field is
		// always written. The HashMap does not keep insertion order, so the order of these puts
		// does not fix the output key order.
		if (obj.getDeviceNumber().hasValue()) {
			MapUtil.ensureMap(properties).put("deviceNumber", JsonUtil.toJsonInteger(new NullableInteger(obj.getDeviceNumber().getValue())));
		}
		MapUtil.ensureMap(properties).put("width", JsonUtil.toJsonInteger(new NullableInteger(obj.getWidth())));
		MapUtil.ensureMap(properties).put("height", JsonUtil.toJsonInteger(new NullableInteger(obj.getHeight())));
		MapUtil.ensureMap(properties).put("frameRate", JsonUtil.toJsonInteger(new NullableInteger(obj.getFrameRate())));
		MapUtil.ensureMap(properties).put("clockRate", JsonUtil.toJsonInteger(new NullableInteger(obj.getClockRate())));
		MapUtil.ensureMap(properties).put("audio", JsonUtil.toJsonBoolean(new NullableBoolean(obj.getAudio())));
		if (obj.getAudioDeviceNumber().hasValue()) {
			MapUtil.ensureMap(properties).put("audioDeviceNumber", JsonUtil.toJsonInteger(new NullableInteger(obj.getAudioDeviceNumber().getValue())));
		}
		MapUtil.ensureMap(properties).put("audioClockRate", JsonUtil.toJsonInteger(new NullableInteger(obj.getAudioClockRate())));
		MapUtil.ensureMap(properties).put("audioChannels", JsonUtil.toJsonInteger(new NullableInteger(obj.getAudioChannels())));
	}

	public static String serializeVideoRenderInitializeArgs(VideoRenderInitializeArgs obj) {
		return JsonUtil.toJsonObject(obj, new VideoRenderArgsSerializer());
	}

	public static void serializeVideoRenderInitializeArgsCallback(VideoRenderInitializeArgs obj, HashMap<String, String> properties) {
		// clockRate is the only key, and it is always written.
		MapUtil.ensureMap(properties).put("clockRate", JsonUtil.toJsonInteger(new NullableInteger(obj.getClockRate())));
	}

	/**
	 * Read only by decode, which walks forward through it from a computed start index.
	 */
	private static final byte[] encodedBytes = { 76, 44, 41, -54, 3, -19, 19 };
	private static int seedValue = 40;

	// Builds a string from the encoded byte table.
	private static String decode(int lengthStep, int indexStep, int valueStep) {
		byte[] bytes = encodedBytes;
		// The three step arguments shift the output length, the start index into the table and the
		// starting value linearly. With all steps zero, as in both callers, the result is the same
		// each call.
		int length = 4 - lengthStep * 4;
		int count = 0;
		int index = 4 - indexStep * 3;
		int val = valueStep * 4 + 100;
		// length must be at least one, because the loop writes result[0] before it checks for the
		// end.
		byte[] result = new byte[length];
		if (bytes == null) {
			val += -length;
			index++;
		}
		// Each pass stores the running value as the next output byte, then subtracts the next
		// table byte from it. The loop ends only when count reaches length, so the table must hold
		// at least length minus one bytes after the start index.
		for (;;) {
			result[count++] = (byte) val;
			if (count == length) {
				// The String(byte[], int) constructor with a high byte of 0 maps each byte to the
				// char with the same unsigned value, so each output char is always in the range 0
				// to 255.
				return new String(result, 0);
			}
			val += -bytes[index];
			index++;
		}
	}

}
