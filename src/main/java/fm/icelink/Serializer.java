/*
 * Converts the link signalling objects to and from JSON text: accept, create and close arguments,
 * link events, offers and answers, candidates, streams and stream formats. Each object type has a
 * public entry point and a static callback. The entry point passes a factory and a callback object
 * to JsonUtil.parseObject, parseList, parseSerializableList, toJsonObject or toJsonArray. The
 * deserialize callbacks take one key and its raw JSON value text per call, and the serialize
 * callbacks add finished JSON fragments to a string map. Enums use paired if/else chains with
 * fixed lowercase names: unknown text throws on read, and an unlisted value becomes a null string
 * on write.
 */
package fm.icelink;

import fm.NullableBoolean;
import fm.NullableInteger;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;

import app.core.AcceptArgsDeserializer;
import app.core.AcceptArgsFactory;
import app.core.AcceptArgsSerializeCallback;
import app.core.AcceptCompleteArgsDeserializer;
import app.core.AcceptCompleteArgsSerializeCallback;
import app.core.AcceptCompleteFunction;
import app.core.AcceptFailureArgsDeserializer;
import app.core.AcceptFailureArgsFactory;
import app.core.AcceptFailureArgsSerializeCallback;
import app.core.AcceptSuccessArgsDeserializer;
import app.core.AcceptSuccessArgsFactory;
import app.core.AcceptSuccessArgsSerializeCallback;
import app.core.ArrayUtil;
import app.core.CandidateArraySerializer;
import app.core.CandidateCreator;
import app.core.CandidateSerializerCallback;
import app.core.CandidateDeserializer;
import app.core.CandidateFactory;
import app.core.CandidateSerializer;
import app.core.CloseArgsCreator;
import app.core.CloseArgsDeserializer;
import app.core.CloseArgsSerializeCallback;
import app.core.CloseCompleteArgsCreator;
import app.core.CloseCompleteArgsDeserializer;
import app.core.CloseCompleteArgsSerializeCallback;
import app.core.CreateArgsCreator;
import app.core.CreateArgsDeserializer;
import app.core.CreateArgsSerializeCallback;
import app.core.CreateCompleteArgsDeserializer;
import app.core.CreateCompleteArgsFactory;
import app.core.CreateCompleteArgsSerializeCallback;
import app.core.CreateFailureArgsDeserializer;
import app.core.CreateFailureArgsFactory;
import app.core.CreateFailureArgsSerializeCallback;
import app.core.CreateSuccessArgsDeserializer;
import app.core.CreateSuccessArgsFactory;
import app.core.CreateSuccessArgsSerializer;
import app.core.JsonUtil;
import app.core.LinkCandidateArgsDeserializer;
import app.core.LinkCandidateArgsFactory;
import app.core.LinkCandidateSerializer;
import app.core.LinkDownArgsDeserializer;
import app.core.LinkDownArgsFactory;
import app.core.LinkDownArgsSerializer;
import app.core.LinkInitArgsFunction;
import app.core.LinkInitArgsSerializer;
import app.core.LinkInitCallback;
import app.core.LinkOfferAnswerArgsSerializeCallback;
import app.core.LinkUpArgsFactory;
import app.core.LinkUpArgsSerializer;
import app.core.LinkUpCallback;
import app.core.MapUtil;
import app.core.OfferAnswerArgsFactory;
import app.core.OfferAnswerCallback;
import app.core.OfferAnswerDeserializer;
import app.core.OfferAnswerFactory;
import app.core.OfferAnswerSerializer;
import app.core.StreamArrayDeserializer;
import app.core.StreamArrayFactory;
import app.core.StreamArraySerializer;
import app.core.StreamDeserializer;
import app.core.StreamFactory;
import app.core.StreamFormatDeserializeCallback;
import app.core.StreamFormatDeserializer;
import app.core.StreamFormatFactory;
import app.core.StreamFormatFunction;
import app.core.StreamFormatSerializer;
import app.core.StreamFormatWriter;
import app.core.StreamSerializeCallback;
import app.core.StringUtils;

/**
 * Converts IceLink objects to and from their JSON representation.
 */
public class Serializer {
    /**
     * The factory methods here each return a new instance and set no fields. This one is the only
     * one that passes a new empty OfferAnswer to its constructor; the others call no-argument
     * constructors.
     */
    public static AcceptArgs acceptAcceptArgs() {
        return new AcceptArgs(new OfferAnswer());
    }

    public static AcceptCompleteArgs acceptAcceptCompleteArgs() {
        return new AcceptCompleteArgs();
    }

    public static AcceptFailureArgs acceptAcceptFailureArgs() {
        return new AcceptFailureArgs();
    }

    public static AcceptSuccessArgs acceptAcceptSuccessArgs() {
        return new AcceptSuccessArgs();
    }

    public static CloseArgs closeCloseArgs() {
        return new CloseArgs();
    }

    public static CloseCompleteArgs closeCloseCompleteArgs() {
        return new CloseCompleteArgs();
    }

    public static Candidate createCandidate() {
        return new Candidate();
    }

    public static CreateCompleteArgs createCompleteCreateCompleteArgs() {
        return new CreateCompleteArgs();
    }

    public static CreateArgs createCreateArgs() {
        return new CreateArgs();
    }

    public static CreateFailureArgs createCreateFailureArgs() {
        return new CreateFailureArgs();
    }

    public static CreateSuccessArgs createCreateSuccessArgs() {
        return new CreateSuccessArgs();
    }

    public static LinkCandidateArgs createLinkCandidateArgs() {
        return new LinkCandidateArgs();
    }

    public static LinkDownArgs createLinkDownArgs() {
        return new LinkDownArgs();
    }

    public static LinkInitArgs createLinkInitArgs() {
        return new LinkInitArgs();
    }

    public static LinkOfferAnswerArgs createLinkOfferAnswerArgs() {
        return new LinkOfferAnswerArgs();
    }

    public static LinkUpArgs createLinkUpArgs() {
        return new LinkUpArgs();
    }

    public static OfferAnswer createOfferAnswer() {
        return new OfferAnswer();
    }

    public static Stream createStream() {
        return new Stream();
    }

    public static StreamFormat createStreamFormat() {
        return new StreamFormat();
    }

    /**
     * Parsing is done by JsonUtil.parseObject, which is given a new AcceptArgsFactory and a new
     * AcceptArgsDeserializer for each call, so no parser objects are shared between calls.
     */
    public static AcceptArgs deserializeAcceptArgs(String jsonObject) {
        return JsonUtil.parseObject(jsonObject, new AcceptArgsFactory(), new AcceptArgsDeserializer());
    }

    /**
     * Receives one key and the raw JSON text of its value. Only "offerAnswer" is recognised, and
     * its text goes whole to OfferAnswer.fromJson, so the nested object is parsed there and not
     * here. A null key, or any other key, is ignored without error, so fields this code does not
     * know are dropped.
     */
    public static void deserializeAcceptArgsCallback(AcceptArgs obj, String key, String value) {
        if (key != null) {
            if (key.equals("offerAnswer")) {
                obj.setOfferAnswer(OfferAnswer.fromJson(value));
            }
        }
    }

    /**
     * Same shape as deserializeAcceptArgs, but the factory object passed is
     * AcceptCompleteFunction.
     */
    public static AcceptCompleteArgs deserializeAcceptCompleteArgs(String jsonObject) {
        return JsonUtil.parseObject(jsonObject, new AcceptCompleteFunction(), new AcceptCompleteArgsDeserializer());
    }

    /**
     * Only "offerAnswer" is read; other keys leave the object as the factory created it.
     */
    public static void deserializeAcceptCompleteArgsCallback(AcceptCompleteArgs obj, String key, String value) {
        if (key != null) {
            if (key.equals("offerAnswer")) {
                obj.setOfferAnswer(OfferAnswer.fromJson(value));
            }
        }
    }

    public static AcceptFailureArgs deserializeAcceptFailureArgs(String jsonObject) {
        return JsonUtil.parseObject(jsonObject, new AcceptFailureArgsFactory(), new AcceptFailureArgsDeserializer());
    }

    /**
     * Reads two keys: "offerAnswer" and "exceptionMessage". The exception is rebuilt as a plain
     * Exception that holds only the parsed message. For example, a failure written with a timeout
     * exception comes back as new Exception with that message text, and its original class and
     * stack trace are not kept.
     */
    public static void deserializeAcceptFailureArgsCallback(AcceptFailureArgs obj, String key, String value) {
        if (key != null) {
            if (key.equals("offerAnswer")) {
                obj.setOfferAnswer(OfferAnswer.fromJson(value));
            }
            else if (key.equals("exceptionMessage")) {
                obj.setException(new Exception(JsonUtil.parseString(value)));
            }
        }
    }

    public static AcceptSuccessArgs deserializeAcceptSuccessArgs(String jsonObject) {
        return JsonUtil.parseObject(jsonObject, new AcceptSuccessArgsFactory(), new AcceptSuccessArgsDeserializer());
    }

    public static void deserializeAcceptSuccessArgsCallback(AcceptSuccessArgs obj, String key, String value) {
        if (key != null) {
            if (key.equals("offerAnswer")) {
                obj.setOfferAnswer(OfferAnswer.fromJson(value));
            }
        }
    }

    /**
     * The deserializer argument here is a CandidateSerializerCallback; the object parsed comes
     * from JsonUtil.parseObject with a CandidateFactory.
     */
    public static Candidate deserializeCandidate(String jsonObject) {
        return JsonUtil.parseObject(jsonObject, new CandidateFactory(), new CandidateSerializerCallback());
    }

    public static Candidate[] deserializeCandidateArray(String jsonObject) {
        // A null list from JsonUtil is passed on as a null array, not an empty one.
        ArrayList<Candidate> retVal = JsonUtil.parseList(jsonObject, new CandidateCreator(), new CandidateDeserializer());
        if (retVal == null) { return null; }
        // Passing a zero-length array lets toArray allocate a Candidate[] of the list's exact
        // size, one slot per parsed element, in list order.
        return retVal.toArray(new Candidate[0]);
    }

    /**
     * Handles "sdpCandidateAttribute" and "sdpMediaIndex". Other keys and a null key are ignored.
     */
    public static void deserializeCandidateCallback(Candidate obj, String key, String value) {
        if (key != null) {
            if (key.equals("sdpCandidateAttribute")) {
                String sdpCandidateAttribute = JsonUtil.parseString(value);

                // If the parsed attribute is null the setter is not called, so whatever attribute
                // the object already had is kept.
                if (sdpCandidateAttribute != null) {
                    // The attribute is stored with a leading "a=". For example, text "candidate:1
                    // 1 udp ..." is stored as "a=candidate:1 1 udp ...", and text that already
                    // starts with "a=" is stored unchanged. serializeCandidateCallback applies the
                    // same rule, so both directions agree.
                    if (!sdpCandidateAttribute.startsWith("a=")) {
                        sdpCandidateAttribute = StringUtils.concat("a=", sdpCandidateAttribute);
                    }

                    obj.setSdpCandidateAttribute(sdpCandidateAttribute);
                }
            }
            else if (key.equals("sdpMediaIndex")) {
                // The nullable integer from JsonUtil goes to the setter as is, so a JSON null
                // index is kept as a NullableInteger without a value instead of being skipped.
                obj.setSdpMediaIndex(JsonUtil.parseNullableInteger(value));
            }
        }
    }

    /**
     * The value must be a JSON string. Only "early" and "late" are accepted, matching what
     * serializeCandidateMode writes; any other text throws, so the caller must handle the checked
     * Exception.
     */
    public static CandidateMode deserializeCandidateMode(String jsonObject) throws Exception {
        CandidateMode retVal;

        String str = JsonUtil.parseString(jsonObject);
        if (str.equals("early")) {
            retVal = CandidateMode.Early;
        }
        else if (str.equals("late")) {
            retVal = CandidateMode.Late;
        }
        else {
            throw new Exception("Unknown candidate mode.");
        }

        return retVal;
    }

    public static CandidateMode[] deserializeCandidateModeArray(String jsonObject) throws Exception {
        // Only text of at least two characters that starts with '[' and ends with ']' is parsed.
        // Null, empty text, the literal null, or a bare string such as "early" without brackets
        // returns null instead of throwing.
        if (!StringUtils.isNullOrEmpty(jsonObject) && !jsonObject.equals("null") && StringUtils.length(jsonObject) >= 2 && jsonObject.charAt(0) == '[' && jsonObject.charAt(StringUtils.length(jsonObject) - 1) == ']') {
            String trimmed = StringUtils.substring(jsonObject, 1, StringUtils.length(jsonObject) - 2);
            // The inner text is split on every comma. This works because the mode names contain no
            // commas.
            String[] values = StringUtils.split2(trimmed, new char[]{','});
            // The result has one slot per comma-separated piece, and each piece is parsed in order
            // by deserializeCandidateMode. An unknown piece throws and aborts the whole array, so
            // no partial array is returned.
            CandidateMode[] retVal = new CandidateMode[ArrayUtil.lengthOf(values)];

            for (int ii = 0; ii < ArrayUtil.lengthOf(values); ii++) {
                String value = values[ii];
                retVal[ii] = deserializeCandidateMode(value);
            }

            return retVal;
        }
        else {
            return null;
        }
    }

    /**
     * Accepts "private", "public" and "relay", the three names that serializeCandidateType writes.
     * Anything else throws.
     */
    public static CandidateType deserializeCandidateType(String jsonObject) throws Exception {
        CandidateType retVal;

        String str = JsonUtil.parseString(jsonObject);
        if (str.equals("private")) {
            retVal = CandidateType.Private;
        }
        else if (str.equals("public")) {
            retVal = CandidateType.Public;
        }
        else if (str.equals("relay")) {
            retVal = CandidateType.Relay;
        }
        else {
            throw new Exception("Unknown candidate type.");
        }

        return retVal;
    }

    /**
     * Uses the same bracket check, comma split and all-or-nothing element parsing as
     * deserializeCandidateModeArray, with each element parsed by deserializeCandidateType.
     */
    public static CandidateType[] deserializeCandidateTypeArray(String jsonObject) throws Exception {
        if (!StringUtils.isNullOrEmpty(jsonObject) && !jsonObject.equals("null") && StringUtils.length(jsonObject) >= 2 && jsonObject.charAt(0) == '[' && jsonObject.charAt(StringUtils.length(jsonObject) - 1) == ']') {
            String trimmed = StringUtils.substring(jsonObject, 1, StringUtils.length(jsonObject) - 2);
            String[] values = StringUtils.split2(trimmed, new char[]{','});
            CandidateType[] retVal = new CandidateType[ArrayUtil.lengthOf(values)];

            for (int ii = 0; ii < ArrayUtil.lengthOf(values); ii++) {
                String value = values[ii];
                retVal[ii] = deserializeCandidateType(value);
            }

            return retVal;
        }
        else {
            return null;
        }
    }

    /**
     * The factory passed for close arguments is a CloseArgsCreator, and the per-key handler is a
     * CloseArgsDeserializer.
     */
    public static CloseArgs deserializeCloseArgs(String jsonObject) {
        return JsonUtil.parseObject(jsonObject, new CloseArgsCreator(), new CloseArgsDeserializer());
    }

    /**
     * Only "reason" is read. Its value is unquoted by JsonUtil.parseString before it is stored.
     */
    public static void deserializeCloseArgsCallback(CloseArgs obj, String key, String value) {
        if (key != null) {
            if (key.equals("reason")) {
                obj.setReason(JsonUtil.parseString(value));
            }
        }
    }

    public static CloseCompleteArgs deserializeCloseCompleteArgs(String jsonObject) {
        return JsonUtil.parseObject(jsonObject, new CloseCompleteArgsCreator(), new CloseCompleteArgsDeserializer());
    }

    /**
     * Reads "reason" and "exceptionMessage". As in the other callbacks, the exception is rebuilt
     * as a plain Exception that holds only the message.
     */
    public static void deserializeCloseCompleteArgsCallback(CloseCompleteArgs obj, String key, String value) {
        if (key != null) {
            if (key.equals("reason")) {
                obj.setReason(JsonUtil.parseString(value));
            }
            else if (key.equals("exceptionMessage")) {
                obj.setException(new Exception(JsonUtil.parseString(value)));
            }
        }
    }

    public static CreateArgs deserializeCreateArgs(String jsonObject) {
        return JsonUtil.parseObject(jsonObject, new CreateArgsCreator(), new CreateArgsDeserializer());
    }

    /**
     * Empty, so every key is ignored and a parsed CreateArgs carries only what its constructor
     * set. serializeCreateArgsCallback likewise writes nothing.
     */
    public static void deserializeCreateArgsCallback(CreateArgs obj, String key, String value) {
    }

    public static CreateCompleteArgs deserializeCreateCompleteArgs(String jsonObject) {
        return JsonUtil.parseObject(jsonObject, new CreateCompleteArgsFactory(), new CreateCompleteArgsDeserializer());
    }

    /**
     * Empty; any keys present in the JSON have no effect on the result.
     */
    public static void deserializeCreateCompleteArgsCallback(CreateCompleteArgs obj, String key, String value) {
    }

    public static CreateFailureArgs deserializeCreateFailureArgs(String jsonObject) {
        return JsonUtil.parseObject(jsonObject, new CreateFailureArgsFactory(), new CreateFailureArgsDeserializer());
    }

    /**
     * Only "exceptionMessage" is read. It is turned into a plain Exception, which matches the
     * single field written by serializeCreateFailureArgsCallback.
     */
    public static void deserializeCreateFailureArgsCallback(CreateFailureArgs obj, String key, String value) {
        if (key != null) {
            if (key.equals("exceptionMessage")) {
                obj.setException(new Exception(JsonUtil.parseString(value)));
            }
        }
    }

    public static CreateSuccessArgs deserializeCreateSuccessArgs(String jsonObject) {
        return JsonUtil.parseObject(jsonObject, new CreateSuccessArgsFactory(), new CreateSuccessArgsDeserializer());
    }

    /**
     * Only "offerAnswer" is read, and its value text is passed whole to OfferAnswer.fromJson.
     */
    public static void deserializeCreateSuccessArgsCallback(CreateSuccessArgs obj, String key, String value) {
        if (key != null) {
            if (key.equals("offerAnswer")) {
                obj.setOfferAnswer(OfferAnswer.fromJson(value));
            }
        }
    }

    /**
     * Maps the written names back to EncryptionMode. "aes128Strong" selects
     * EncryptionMode.Default, and serializeEncryptionMode writes Default as "aes128Strong", so
     * Default survives a round trip under that name.
     */
    public static EncryptionMode deserializeEncryptionMode(String jsonObject) throws Exception {
        EncryptionMode retVal;

        String str = JsonUtil.parseString(jsonObject);
        if (str.equals("aes128Strong")) {
            retVal = EncryptionMode.Default;
        }
        else if (str.equals("aes128Weak")) {
            retVal = EncryptionMode.Aes128Weak;
        }
        else if (str.equals("null")) {
            retVal = EncryptionMode.Null;
        }
        else if (str.equals("nullStrong")) {
            retVal = EncryptionMode.NullStrong;
        }
        else if (str.equals("nullWeak")) {
            retVal = EncryptionMode.NullWeak;
        }
        else {
            throw new Exception("Unknown encryption mode.");
        }

        return retVal;
    }

    /**
     * Uses the same bracket check and comma split as the other enum arrays.
     * deserializeStreamCallback uses it for a stream's "encryptionModes", so one unknown mode name
     * makes the whole stream fail to parse.
     */
    public static EncryptionMode[] deserializeEncryptionModeArray(String jsonObject) throws Exception {
        if (!StringUtils.isNullOrEmpty(jsonObject) && !jsonObject.equals("null") && StringUtils.length(jsonObject) >= 2 && jsonObject.charAt(0) == '[' && jsonObject.charAt(StringUtils.length(jsonObject) - 1) == ']') {
            String trimmed = StringUtils.substring(jsonObject, 1, StringUtils.length(jsonObject) - 2);
            String[] values = StringUtils.split2(trimmed, new char[]{','});
            EncryptionMode[] retVal = new EncryptionMode[ArrayUtil.lengthOf(values)];

            for (int ii = 0; ii < ArrayUtil.lengthOf(values); ii++) {
                String value = values[ii];
                retVal[ii] = deserializeEncryptionMode(value);
            }

            return retVal;
        }
        else {
            return null;
        }
    }

    /**
     * "actpass" selects EncryptionRole.Default, and serializeEncryptionRole writes Default as
     * "actpass", so the two stay in step. There is no array form for roles.
     */
    public static EncryptionRole deserializeEncryptionRole(String jsonObject) throws Exception {
        EncryptionRole retVal;

        String str = JsonUtil.parseString(jsonObject);
        if (str.equals("active")) {
            retVal = EncryptionRole.Active;
        }
        else if (str.equals("actpass")) {
            retVal = EncryptionRole.Default;
        }
        else if (str.equals("passive")) {
            retVal = EncryptionRole.Passive;
        }
        else {
            throw new Exception("Unknown encryption role.");
        }

        return retVal;
    }

    public static LinkCandidateArgs deserializeLinkCandidateArgs(String jsonObject) {
        return JsonUtil.parseObject(jsonObject, new LinkCandidateArgsFactory(), new LinkCandidateArgsDeserializer());
    }

    /**
     * Only "candidate" is read, and its raw JSON text is handed to Candidate.fromJson for parsing.
     */
    public static void deserializeLinkCandidateArgsCallback(LinkCandidateArgs obj, String key, String value) {
        if (key != null) {
            if (key.equals("candidate")) {
                obj.setCandidate(Candidate.fromJson(value));
            }
        }
    }

    public static LinkDownArgs deserializeLinkDownArgs(String jsonObject) {
        return JsonUtil.parseObject(jsonObject, new LinkDownArgsFactory(), new LinkDownArgsDeserializer());
    }

    /**
     * Reads the exception message and five boolean flags. A flag's setter is called only when the
     * parsed NullableBoolean has a value. A JSON null, or text that does not parse as a boolean,
     * therefore leaves that flag unchanged instead of clearing it.
     */
    public static void deserializeLinkDownArgsCallback(LinkDownArgs obj, String key, String value) {
        if (key != null) {
            if (key.equals("exceptionMessage")) {
                obj.setException(new Exception(JsonUtil.parseString(value)));
            }
            else if (key.equals("timedOut")) {
                NullableBoolean nullableValue;
                // The parsed value is assigned inside the condition so the same result gives both
                // the hasValue test and getValue, and the text is parsed only once.
                if ((nullableValue = JsonUtil.parseNullableBoolean(value)).hasValue()) {
                    obj.setTimedOut(nullableValue.getValue());
                }
            }
            else if (key.equals("isSwitchingRoles")) {
                NullableBoolean nullableValue;
                if ((nullableValue = JsonUtil.parseNullableBoolean(value)).hasValue()) {
                    obj.setIsSwitchingRoles(nullableValue.getValue());
                }
            }
            else if (key.equals("deadStreamDetected")) {
                NullableBoolean nullableValue;
                if ((nullableValue = JsonUtil.parseNullableBoolean(value)).hasValue()) {
                    obj.setDeadStreamDetected(nullableValue.getValue());
                }
            }
            else if (key.equals("relayFailureDetected")) {
                NullableBoolean nullableValue;
                if ((nullableValue = JsonUtil.parseNullableBoolean(value)).hasValue()) {
                    obj.setRelayFailureDetected(nullableValue.getValue());
                }
            }
            else if (key.equals("newOfferReceived")) {
                NullableBoolean nullableValue;
                if ((nullableValue = JsonUtil.parseNullableBoolean(value)).hasValue()) {
                    obj.setNewOfferReceived(nullableValue.getValue());
                }
            }
        }
    }

    /**
     * The parser here is given a LinkInitArgsFunction as factory and a LinkInitCallback as per-key
     * handler.
     */
    public static LinkInitArgs deserializeLinkInitArgs(String jsonObject) {
        return JsonUtil.parseObject(jsonObject, new LinkInitArgsFunction(), new LinkInitCallback());
    }

    /**
     * Only "initiator" is read. Like the LinkDownArgs flags, it is set only when the parsed value
     * is present.
     */
    public static void deserializeLinkInitArgsCallback(LinkInitArgs obj, String key, String value) {
        if (key != null) {
            if (key.equals("initiator")) {
                NullableBoolean nullableValue;
                if ((nullableValue = JsonUtil.parseNullableBoolean(value)).hasValue()) {
                    obj.setInitiator(nullableValue.getValue());
                }
            }
        }
    }

    /**
     * The objects passed are named OfferAnswerArgsFactory and OfferAnswerCallback, but the result
     * is a LinkOfferAnswerArgs.
     */
    public static LinkOfferAnswerArgs deserializeLinkOfferAnswerArgs(String jsonObject) {
        return JsonUtil.parseObject(jsonObject, new OfferAnswerArgsFactory(), new OfferAnswerCallback());
    }

    public static void deserializeLinkOfferAnswerArgsCallback(LinkOfferAnswerArgs obj, String key, String value) {
        if (key != null) {
            if (key.equals("offerAnswer")) {
                obj.setOfferAnswer(OfferAnswer.fromJson(value));
            }
        }
    }

    /**
     * The object comes from LinkUpArgsFactory. Its callback below reads nothing, so every key is
     * ignored.
     */
    public static LinkUpArgs deserializeLinkUpArgs(String jsonObject) {
        return JsonUtil.parseObject(jsonObject, new LinkUpArgsFactory(), new LinkUpCallback());
    }

    public static void deserializeLinkUpArgsCallback(LinkUpArgs obj, String key, String value) {
    }

    public static OfferAnswer deserializeOfferAnswer(String jsonObject) {
        return JsonUtil.parseObject(jsonObject, new OfferAnswerFactory(), new OfferAnswerDeserializer());
    }

    /**
     * Reads "sdpMessage", "tieBreaker" and "isOffer". The two strings are unquoted by
     * JsonUtil.parseString; other keys are ignored.
     */
    public static void deserializeOfferAnswerCallback(OfferAnswer obj, String key, String value) {
        if (key != null) {
            if (key.equals("sdpMessage")) {
                obj.setSdpMessage(JsonUtil.parseString(value));
            }
            else if (key.equals("tieBreaker")) {
                obj.setTieBreaker(JsonUtil.parseString(value));
            }
            else if (key.equals("isOffer")) {
                // Unlike the other boolean keys, a missing value sets false instead of leaving the
                // field alone. For example, JSON null gives setIsOffer(false) and true gives
                // setIsOffer(true). The text is parsed twice, once for hasValue and once for
                // getValue.
                obj.setIsOffer(JsonUtil.parseNullableBoolean(value).hasValue() && JsonUtil.parseNullableBoolean(value).getValue());
            }
        }
    }

    /**
     * Accepts "rtp" and "sctp", the two names serializeProtocol writes. Any other text throws.
     */
    public static StreamProtocol deserializeProtocol(String jsonObject) throws Exception {
        StreamProtocol retVal;

        String str = JsonUtil.parseString(jsonObject);
        if (str.equals("rtp")) {
            retVal = StreamProtocol.Rtp;
        }
        else if (str.equals("sctp")) {
            retVal = StreamProtocol.Sctp;
        }
        else {
            throw new Exception("Unknown stream protocol.");
        }

        return retVal;
    }

    /**
     * Accepts "basic" and "extended", matching serializeRtpMode. Any other text throws.
     */
    public static RtpMode deserializeRtpMode(String jsonObject) throws Exception {
        RtpMode retVal;

        String str = JsonUtil.parseString(jsonObject);
        if (str.equals("basic")) {
            retVal = RtpMode.Basic;
        }
        else if (str.equals("extended")) {
            retVal = RtpMode.Extended;
        }
        else {
            throw new Exception("Unknown RTP mode.");
        }

        return retVal;
    }

    public static Stream deserializeStream(String jsonObject) {
        return JsonUtil.parseObject(jsonObject, new StreamFactory(), new StreamDeserializer());
    }

    /**
     * Unlike deserializeCandidateArray, this goes through JsonUtil.parseSerializableList with
     * stream-specific factory and deserializer objects. A null list gives a null array.
     */
    public static Stream[] deserializeStreamArray(String jsonArray) {
        ArrayList<Stream> retVal = JsonUtil.parseSerializableList(jsonArray, new StreamArrayFactory(), new StreamArrayDeserializer());
        if (retVal == null) { return null; }
        return retVal.toArray(new Stream[0]);
    }

    /**
     * Declares throws Exception because the enum keys ("type", "protocol", "rtpMode",
     * "encryptionModes", "encryptionRole") call parsers that throw on unknown names, and those
     * exceptions pass straight out of this method. Other keys are ignored.
     */
    public static void deserializeStreamCallback(Stream obj, String key, String value) throws Exception {
        if (key.equals("type")) {
            obj.setType(deserializeStreamType(value));
        }
        else if (key.equals("protocol")) {
            obj.setProtocol(deserializeProtocol(value));
        }
        else if (key.equals("rtpMode")) {
            obj.setRtpMode(deserializeRtpMode(value));
        }
        else if (key.equals("offerDtls")) {
            // The flag is taken with getValue directly, with no hasValue check as the link
            // callbacks have. What a JSON null yields here depends on NullableBoolean.
            obj.setOfferDtls(JsonUtil.parseNullableBoolean(value).getValue());
        }
        else if (key.equals("multiplexRtpRtcp")) {
            obj.setMultiplexRtpRtcp(JsonUtil.parseNullableBoolean(value).getValue());
        }
        else if (key.equals("encryptionModes")) {
            // The value goes to the array parser, so a value without surrounding brackets sets the
            // modes to null instead of failing.
            obj.setEncryptionModes(deserializeEncryptionModeArray(value));
        }
        else if (key.equals("formats")) {
            // Formats are parsed by deserializeStreamFormatArray, which builds each StreamFormat
            // through deserializeStreamFormatCallback.
            obj.setFormats(deserializeStreamFormatArray(value));
        }
        else if (key.equals("maxQueuedPackets")) {
            obj.setMaxQueuedPackets(JsonUtil.parseNullableInteger(value).getValue());
        }
        else if (key.equals("encryptionRole")) {
            obj.setEncryptionRole(deserializeEncryptionRole(value));
        }
    }

    public static StreamFormat deserializeStreamFormat(String jsonObject) {
        return JsonUtil.parseObject(jsonObject, new StreamFormatFactory(), new StreamFormatDeserializer());
    }

    /**
     * Same shape as deserializeStreamArray: parseSerializableList, then a conversion to an array
     * of exact size. A null list gives a null array.
     */
    public static StreamFormat[] deserializeStreamFormatArray(String jsonArray) {
        ArrayList<StreamFormat> retVal = JsonUtil.parseSerializableList(jsonArray, new StreamFormatFunction(), new StreamFormatDeserializeCallback());
        if (retVal == null) { return null; }
        return retVal.toArray(new StreamFormat[0]);
    }

    /**
     * Reads the four keys that serializeStreamFormatCallback can write. The two integers are read
     * with getValue, without a presence check.
     */
    public static void deserializeStreamFormatCallback(StreamFormat obj, String key, String value) {
        if (key != null) {
            if (key.equals("payloadType")) {
                obj.setPayloadType(JsonUtil.parseNullableInteger(value).getValue());
            }
            else if (key.equals("encodingName")) {
                obj.setEncodingName(JsonUtil.parseString(value));
            }
            else if (key.equals("clockRate")) {
                obj.setClockRate(JsonUtil.parseNullableInteger(value).getValue());
            }
            else if (key.equals("encodingParameters")) {
                obj.setEncodingParameters(JsonUtil.parseString(value));
            }
        }
    }

    /**
     * Five stream types are recognised. For Message and Text the expected text is built when
     * called, by decodeString with fixed arguments, and interned. serializeStreamType calls
     * decodeString with the same arguments for those two types, so the argument pairs in both
     * methods must be changed together or those types will stop round-tripping.
     */
    public static StreamType deserializeStreamType(String jsonObject) throws Exception {
        StreamType retVal;

        String str = JsonUtil.parseString(jsonObject);
        if (str.equals("application")) {
            retVal = StreamType.Application;
        }
        else if (str.equals("audio")) {
            retVal = StreamType.Audio;
        }
        else if (str.equals(decodeString(-encodedStrings[20], -encodedStrings[20], encodedStrings[4]).intern())) {
            retVal = StreamType.Message;
        }
        else if (str.equals(decodeString(encodedStrings[18], encodedStrings[22], -1).intern())) {
            retVal = StreamType.Text;
        }
        else if (str.equals("video")) {
            retVal = StreamType.Video;
        }
        else {
            throw new Exception("Unknown stream type.");
        }

        return retVal;
    }

    /**
     * JsonUtil.toJsonObject collects fields through the callback object and returns the JSON
     * object text.
     */
    public static String serializeAcceptArgs(AcceptArgs obj) {
        return JsonUtil.toJsonObject(obj, new AcceptArgsSerializeCallback());
    }

    /**
     * The values put in the map are already JSON text (OfferAnswer.toJson output here,
     * JsonUtil.toJsonString output elsewhere), so the map holds raw fragments keyed by name. A
     * null offer/answer is omitted, and reading that JSON back leaves the field as the factory
     * made it.
     */
    public static void serializeAcceptArgsCallback(AcceptArgs obj, HashMap<String, String> strs) {
        if (obj.getOfferAnswer() != null) {
            MapUtil.ensureMap(strs).put("offerAnswer", OfferAnswer.toJson(obj.getOfferAnswer()));
        }
    }

    /**
     * Same as serializeAcceptArgs, with an AcceptCompleteArgsSerializeCallback.
     */
    public static String serializeAcceptCompleteArgs(AcceptCompleteArgs obj) {
        return JsonUtil.toJsonObject(obj, new AcceptCompleteArgsSerializeCallback());
    }

    public static void serializeAcceptCompleteArgsCallback(AcceptCompleteArgs obj, HashMap<String, String> strs) {
        if (obj.getOfferAnswer() != null) {
            MapUtil.ensureMap(strs).put("offerAnswer", OfferAnswer.toJson(obj.getOfferAnswer()));
        }
    }

    public static String serializeAcceptFailureArgs(AcceptFailureArgs obj) {
        return JsonUtil.toJsonObject(obj, new AcceptFailureArgsSerializeCallback());
    }

    /**
     * Writes up to two keys. For the exception only getMessage is written, which is all
     * deserializeAcceptFailureArgsCallback can rebuild; the exception's class is not written.
     */
    public static void serializeAcceptFailureArgsCallback(AcceptFailureArgs obj, HashMap<String, String> strs) {
        if (obj.getOfferAnswer() != null) {
            MapUtil.ensureMap(strs).put("offerAnswer", OfferAnswer.toJson(obj.getOfferAnswer()));
        }

        if (obj.getException() != null) {
            MapUtil.ensureMap(strs).put("exceptionMessage", JsonUtil.toJsonString(obj.getException().getMessage()));
        }
    }

    public static String serializeAcceptSuccessArgs(AcceptSuccessArgs obj) {
        return JsonUtil.toJsonObject(obj, new AcceptSuccessArgsSerializeCallback());
    }

    /**
     * Writes "offerAnswer" only when it is present.
     */
    public static void serializeAcceptSuccessArgsCallback(AcceptSuccessArgs obj, HashMap<String, String> strs) {
        if (obj.getOfferAnswer() != null) {
            MapUtil.ensureMap(strs).put("offerAnswer", OfferAnswer.toJson(obj.getOfferAnswer()));
        }
    }

    public static String serializeCandidate(Candidate obj) {
        return JsonUtil.toJsonObject(obj, new CandidateSerializer());
    }

    /**
     * The throws clause is part of the signature; the array text itself is produced by
     * JsonUtil.toJsonArray with a CandidateArraySerializer.
     */
    public static String serializeCandidateArray(Candidate[] objs) throws ClassNotFoundException {
        return JsonUtil.toJsonArray(objs, new CandidateArraySerializer());
    }

    /**
     * The attribute is written with an "a=" prefix when it lacks one, using the same rule as
     * deserializeCandidateCallback, and it is left out when null. "sdpMediaIndex" is always
     * written, even when the index has no value.
     */
    public static void serializeCandidateCallback(Candidate obj, HashMap<String, String> strs) {
        String sdpCandidateAttribute = obj.getSdpCandidateAttribute();

        if (sdpCandidateAttribute != null) {
            if (!sdpCandidateAttribute.startsWith("a=")) {
                sdpCandidateAttribute = StringUtils.concat("a=", sdpCandidateAttribute);
            }

            MapUtil.ensureMap(strs).put("sdpCandidateAttribute", JsonUtil.toJsonString(sdpCandidateAttribute));
        }

        MapUtil.ensureMap(strs).put("sdpMediaIndex", JsonUtil.toJsonInteger(obj.getSdpMediaIndex()));
    }

    public static String serializeCandidateMode(CandidateMode obj) {
        // str stays null for any value not listed, including a null argument. What is written then
        // depends on JsonUtil.toJsonString(null).
        String str = null;

        if (obj == CandidateMode.Early) {
            str = "early";
        }
        else if (obj == CandidateMode.Late) {
            str = "late";
        }

        return JsonUtil.toJsonString(str);
    }

    public static String serializeCandidateModeArray(CandidateMode[] objs) throws ClassNotFoundException {
        // The output array has one slot per input mode. Null objs gives length from
        // ArrayUtil.lengthOf.
        String[] retVal = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, encodedStrings[24]).intern()), ArrayUtil.lengthOf(objs));
        for (int ii = 0; ii < ArrayUtil.lengthOf(objs); ii++) {
            retVal[ii] = serializeCandidateMode(objs[ii]);
        }

        // The element strings are joined with commas and wrapped in brackets. This is the form the
        // matching array reader checks for, with '[' first and ']' last.
        return StringUtils.concat("[", StringUtils.join(",", retVal), "]");
    }

    /**
     * Writes "private", "public" or "relay". Any other value, including null, leaves str null and
     * passes null to JsonUtil.toJsonString.
     */
    public static String serializeCandidateType(CandidateType obj) {
        String str = null;

        if (obj == CandidateType.Private) {
            str = "private";
        }
        else if (obj == CandidateType.Public) {
            str = "public";
        }
        else if (obj == CandidateType.Relay) {
            str = "relay";
        }

        return JsonUtil.toJsonString(str);
    }

    /**
     * Builds one string per input type with serializeCandidateType, then joins them with commas
     * inside brackets, in the same way as serializeCandidateModeArray.
     */
    public static String serializeCandidateTypeArray(CandidateType[] objs) throws ClassNotFoundException {
        String[] retVal = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, encodedStrings[24]).intern()), ArrayUtil.lengthOf(objs));
        for (int ii = 0; ii < ArrayUtil.lengthOf(objs); ii++) {
            retVal[ii] = serializeCandidateType(objs[ii]);
        }

        return StringUtils.concat("[", StringUtils.join(",", retVal), "]");
    }

    public static String serializeCloseArgs(CloseArgs obj) {
        return JsonUtil.toJsonObject(obj, new CloseArgsSerializeCallback());
    }

    /**
     * "reason" is written only when it is non-null, and the text is made into a JSON string by
     * toJsonString.
     */
    public static void serializeCloseArgsCallback(CloseArgs obj, HashMap<String, String> strs) {
        if (obj.getReason() != null) {
            MapUtil.ensureMap(strs).put("reason", JsonUtil.toJsonString(obj.getReason()));
        }
    }

    public static String serializeCloseCompleteArgs(CloseCompleteArgs obj) {
        return JsonUtil.toJsonObject(obj, new CloseCompleteArgsSerializeCallback());
    }

    /**
     * Writes "reason" and "exceptionMessage" only when each is present, so an empty
     * CloseCompleteArgs is written with neither key.
     */
    public static void serializeCloseCompleteArgsCallback(CloseCompleteArgs obj, HashMap<String, String> strs) {
        if (obj.getReason() != null) {
            MapUtil.ensureMap(strs).put("reason", JsonUtil.toJsonString(obj.getReason()));
        }

        if (obj.getException() != null) {
            MapUtil.ensureMap(strs).put("exceptionMessage", JsonUtil.toJsonString(obj.getException().getMessage()));
        }
    }

    public static String serializeCreateArgs(CreateArgs obj) {
        return JsonUtil.toJsonObject(obj, new CreateArgsSerializeCallback());
    }

    /**
     * Empty, so a CreateArgs is written with no fields from this class, which matches its empty
     * deserialize callback.
     */
    public static void serializeCreateArgsCallback(CreateArgs obj, HashMap<String, String> strs) {
    }

    public static String serializeCreateCompleteArgs(CreateCompleteArgs obj) {
        return JsonUtil.toJsonObject(obj, new CreateCompleteArgsSerializeCallback());
    }

    public static void serializeCreateCompleteArgsCallback(CreateCompleteArgs obj, HashMap<String, String> strs) {
    }

    public static String serializeCreateFailureArgs(CreateFailureArgs obj) {
        return JsonUtil.toJsonObject(obj, new CreateFailureArgsSerializeCallback());
    }

    /**
     * Only the exception message is written, and only when an exception is set.
     */
    public static void serializeCreateFailureArgsCallback(CreateFailureArgs obj, HashMap<String, String> strs) {
        if (obj.getException() != null) {
            MapUtil.ensureMap(strs).put("exceptionMessage", JsonUtil.toJsonString(obj.getException().getMessage()));
        }
    }

    public static String serializeCreateSuccessArgs(CreateSuccessArgs obj) {
        return JsonUtil.toJsonObject(obj, new CreateSuccessArgsSerializer());
    }

    public static void serializeCreateSuccessArgsCallback(CreateSuccessArgs obj, HashMap<String, String> strs) {
        if (obj.getOfferAnswer() != null) {
            MapUtil.ensureMap(strs).put("offerAnswer", OfferAnswer.toJson(obj.getOfferAnswer()));
        }
    }

    /**
     * EncryptionMode.Null is written as the text null inside a JSON string. That is not the same
     * as the fallback where str stays null because the value was unlisted.
     */
    public static String serializeEncryptionMode(EncryptionMode obj) {
        String str = null;

        if (obj == EncryptionMode.Null) {
            str = "null";
        }
        else if (obj == EncryptionMode.Default) {
            str = "aes128Strong";
        }
        else if (obj == EncryptionMode.Aes128Weak) {
            str = "aes128Weak";
        }
        else if (obj == EncryptionMode.NullStrong) {
            str = "nullStrong";
        }
        else if (obj == EncryptionMode.NullWeak) {
            str = "nullWeak";
        }

        return JsonUtil.toJsonString(str);
    }

    /**
     * Writes one element per mode by calling serializeEncryptionMode, then wraps the comma-joined
     * elements in brackets. serializeStreamCallback calls it only when a stream's modes array is
     * non-null.
     */
    public static String serializeEncryptionModeArray(EncryptionMode[] objs) throws ClassNotFoundException {
        String[] retVal = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, encodedStrings[24]).intern()), ArrayUtil.lengthOf(objs));
        for (int ii = 0; ii < ArrayUtil.lengthOf(objs); ii++) {
            retVal[ii] = serializeEncryptionMode(objs[ii]);
        }

        return StringUtils.concat("[", StringUtils.join(",", retVal), "]");
    }

    /**
     * Writes "active", "passive" or "actpass" (for Default). An unlisted value leaves str null.
     */
    public static String serializeEncryptionRole(EncryptionRole obj) {
        String str = null;

        if (obj == EncryptionRole.Active) {
            str = "active";
        }
        else if (obj == EncryptionRole.Passive) {
            str = "passive";
        }
        else if (obj == EncryptionRole.Default) {
            str = "actpass";
        }

        return JsonUtil.toJsonString(str);
    }

    public static String serializeLinkCandidateArgs(LinkCandidateArgs obj) {
        return JsonUtil.toJsonObject(obj, new LinkCandidateSerializer());
    }

    /**
     * The nested candidate is embedded as JSON from Candidate.toJson and left out when null.
     */
    public static void serializeLinkCandidateArgsCallback(LinkCandidateArgs obj, HashMap<String, String> strs) {
        if (obj.getCandidate() != null) {
            MapUtil.ensureMap(strs).put("candidate", Candidate.toJson(obj.getCandidate()));
        }
    }

    public static String serializeLinkDownArgs(LinkDownArgs obj) {
        return JsonUtil.toJsonObject(obj, new LinkDownArgsSerializer());
    }

    /**
     * The exception message is written only when present. The five flags are always written, each
     * wrapped in a NullableBoolean, so on reading every flag is set from a present value.
     */
    public static void serializeLinkDownArgsCallback(LinkDownArgs obj, HashMap<String, String> strs) {
        if (obj.getException() != null) {
            MapUtil.ensureMap(strs).put("exceptionMessage", JsonUtil.toJsonString(obj.getException().getMessage()));
        }

        MapUtil.ensureMap(strs).put("timedOut", JsonUtil.toJsonBoolean(new NullableBoolean(obj.getTimedOut())));
        MapUtil.ensureMap(strs).put("isSwitchingRoles", JsonUtil.toJsonBoolean(new NullableBoolean(obj.getIsSwitchingRoles())));
        MapUtil.ensureMap(strs).put("deadStreamDetected", JsonUtil.toJsonBoolean(new NullableBoolean(obj.getDeadStreamDetected())));
        MapUtil.ensureMap(strs).put("relayFailureDetected", JsonUtil.toJsonBoolean(new NullableBoolean(obj.getRelayFailureDetected())));
        MapUtil.ensureMap(strs).put("newOfferReceived", JsonUtil.toJsonBoolean(new NullableBoolean(obj.getNewOfferReceived())));
    }

    public static String serializeLinkInitArgs(LinkInitArgs obj) {
        return JsonUtil.toJsonObject(obj, new LinkInitArgsSerializer());
    }

    /**
     * "initiator" is always written, so deserializeLinkInitArgsCallback always finds a value to
     * set.
     */
    public static void serializeLinkInitArgsCallback(LinkInitArgs obj, HashMap<String, String> strs) {
        MapUtil.ensureMap(strs).put("initiator", JsonUtil.toJsonBoolean(new NullableBoolean(obj.getInitiator())));
    }

    public static String serializeLinkOfferAnswerArgs(LinkOfferAnswerArgs obj) {
        return JsonUtil.toJsonObject(obj, new LinkOfferAnswerArgsSerializeCallback());
    }

    public static void serializeLinkOfferAnswerArgsCallback(LinkOfferAnswerArgs obj, HashMap<String, String> strs) {
        if (obj.getOfferAnswer() != null) {
            MapUtil.ensureMap(strs).put("offerAnswer", OfferAnswer.toJson(obj.getOfferAnswer()));
        }
    }

    public static String serializeLinkUpArgs(LinkUpArgs obj) {
        return JsonUtil.toJsonObject(obj, new LinkUpArgsSerializer());
    }

    /**
     * Empty, so LinkUpArgs is written with no fields from this class.
     */
    public static void serializeLinkUpArgsCallback(LinkUpArgs obj, HashMap<String, String> strs) {
    }

    public static String serializeOfferAnswer(OfferAnswer obj) {
        return JsonUtil.toJsonObject(obj, new OfferAnswerSerializer());
    }

    /**
     * "sdpMessage" and "tieBreaker" are left out when null. "isOffer" is always written, so the
     * false default that deserializeOfferAnswerCallback uses for missing values matters only for
     * JSON not written here.
     */
    public static void serializeOfferAnswerCallback(OfferAnswer obj, HashMap<String, String> strs) {
        if (obj.getSdpMessage() != null) {
            MapUtil.ensureMap(strs).put("sdpMessage", JsonUtil.toJsonString(obj.getSdpMessage()));
        }

        if (obj.getTieBreaker() != null) {
            MapUtil.ensureMap(strs).put("tieBreaker", JsonUtil.toJsonString(obj.getTieBreaker()));
        }

        MapUtil.ensureMap(strs).put("isOffer", JsonUtil.toJsonBoolean(new NullableBoolean(obj.getIsOffer())));
    }

    /**
     * Writes "rtp" or "sctp"; any other value gives toJsonString(null).
     */
    public static String serializeProtocol(StreamProtocol obj) {
        String str = null;

        if (obj == StreamProtocol.Rtp) {
            str = "rtp";
        }
        else if (obj == StreamProtocol.Sctp) {
            str = "sctp";
        }

        return JsonUtil.toJsonString(str);
    }

    /**
     * Writes "basic" or "extended"; any other value gives toJsonString(null).
     */
    public static String serializeRtpMode(RtpMode obj) {
        String str = null;

        if (obj == RtpMode.Basic) {
            str = "basic";
        }
        else if (obj == RtpMode.Extended) {
            str = "extended";
        }

        return JsonUtil.toJsonString(str);
    }

    public static String serializeStream(Stream obj) {
        return JsonUtil.toJsonObject(obj, new StreamSerializeCallback());
    }

    /**
     * JsonUtil.toJsonArray writes each stream with a StreamArraySerializer. Unlike the candidate
     * and enum array writers, this method declares no checked exception.
     */
    public static String serializeStreamArray(Stream[] objs) {
        return JsonUtil.toJsonArray(objs, new StreamArraySerializer());
    }

    /**
     * The enum fields and the two booleans are always written. The two arrays are left out when
     * null, so on reading those setters are never called and the fields keep their defaults. The
     * ClassNotFoundException comes from serializeEncryptionModeArray.
     */
    public static void serializeStreamCallback(Stream obj, HashMap<String, String> strs) throws ClassNotFoundException {
        MapUtil.ensureMap(strs).put("type", serializeStreamType(obj.getType()));
        MapUtil.ensureMap(strs).put("protocol", serializeProtocol(obj.getProtocol()));
        MapUtil.ensureMap(strs).put("rtpMode", serializeRtpMode(obj.getRtpMode()));
        MapUtil.ensureMap(strs).put("offerDtls", JsonUtil.toJsonBoolean(new NullableBoolean(obj.getOfferDtls())));
        MapUtil.ensureMap(strs).put("multiplexRtpRtcp", JsonUtil.toJsonBoolean(new NullableBoolean(obj.getMultiplexRtpRtcp())));

        if (obj.getEncryptionModes() != null) {
            MapUtil.ensureMap(strs).put("encryptionModes", serializeEncryptionModeArray(obj.getEncryptionModes()));
        }

        if (obj.getFormats() != null) {
            MapUtil.ensureMap(strs).put("formats", serializeStreamFormatArray(obj.getFormats()));
        }

        // maxQueuedPackets is wrapped in a NullableInteger so it is always written as a number
        // value, the same way payloadType and clockRate are written for formats.
        MapUtil.ensureMap(strs).put("maxQueuedPackets", JsonUtil.toJsonInteger(new NullableInteger(obj.getMaxQueuedPackets())));
        MapUtil.ensureMap(strs).put("encryptionRole", serializeEncryptionRole(obj.getEncryptionRole()));
    }

    public static String serializeStreamFormat(StreamFormat obj) {
        return JsonUtil.toJsonObject(obj, new StreamFormatSerializer());
    }

    public static String serializeStreamFormatArray(StreamFormat[] objs) {
        return JsonUtil.toJsonArray(objs, new StreamFormatWriter());
    }

    /**
     * The integers "payloadType" and "clockRate" are always written. The two strings are left out
     * when null, which matches the four keys that deserializeStreamFormatCallback reads.
     */
    public static void serializeStreamFormatCallback(StreamFormat obj, HashMap<String, String> strs) {
        MapUtil.ensureMap(strs).put("payloadType", JsonUtil.toJsonInteger(new NullableInteger(obj.getPayloadType())));

        if (obj.getEncodingName() != null) {
            MapUtil.ensureMap(strs).put("encodingName", JsonUtil.toJsonString(obj.getEncodingName()));
        }

        MapUtil.ensureMap(strs).put("clockRate", JsonUtil.toJsonInteger(new NullableInteger(obj.getClockRate())));

        if (obj.getEncodingParameters() != null) {
            MapUtil.ensureMap(strs).put("encodingParameters", JsonUtil.toJsonString(obj.getEncodingParameters()));
        }
    }

    /**
     * Each listed type gets a fixed name, and an unlisted type gives toJsonString(null). The Text
     * and Message names come from decodeString, and their arguments must match those used in
     * deserializeStreamType.
     */
    public static String serializeStreamType(StreamType obj) {
        String str = null;

        if (obj == StreamType.Audio) {
            str = "audio";
        }
        else if (obj == StreamType.Video) {
            str = "video";
        }
        else if (obj == StreamType.Text) {
            str = decodeString(encodedStrings[18], encodedStrings[22], -1).intern();
        }
        else if (obj == StreamType.Application) {
            str = "application";
        }
        else if (obj == StreamType.Message) {
            // The same value is used for sizeIndex and base, as in the Message branch of
            // deserializeStreamType.
            int index = -encodedStrings[20];
            str = decodeString(index, index, encodedStrings[4]).intern();
        }

        return JsonUtil.toJsonString(str);
    }

    /**
     * decodeString reads this table as a run of per-byte steps, and some entries (indexes 4, 18,
     * 20, 22 and 24) are also used directly as decodeString arguments. Editing any entry changes
     * every string built from it.
     */
    private static final byte[] encodedStrings = {76, -11, 85, -63, 17, -17, 6, 11, -19, 23, 53, -60, 13, -11, 9, 59, -35, -31, 4, 11, -3, 9, 10, -12, 2, 20, -4, 4};
    private static int decodeSeed = 227;

    // Rebuilds an obfuscated string from the deltas stored in encodedStrings.
    private static String decodeString(int sizeIndex, int base, int offset) {
        byte[] data = encodedStrings;
        // The output length is 16 minus three times sizeIndex, so sizeIndex must be 5 or less. At
        // 5 the length is 1; at 6 or more the array size is negative and the allocation throws.
        int length = 16 - sizeIndex * 3;
        int ii = 0;
        // The first output byte is base plus 106, truncated to its low 8 bits by the byte cast
        // below.
        int current = base + 106;
        // jj is incremented before each store, and the table is read after the store. As a result,
        // byte k (for k of 1 or more) uses data[offset + 4 + k]. offset + 4 + (length - 1) must
        // stay within the table's 28 entries.
        int jj = offset + 4;
        byte[] bytes = new byte[length];
        int last = length - 1;

        if (data == null) {
            current = last + -current + 2;
        }

        while (true) {
            jj++;
            bytes[ii] = (byte) current;
            if (ii == last) {
                // The two-argument String constructor uses 0 as the high byte, so each output char
                // equals the unsigned value of its byte.
                return new String(bytes, 0);
            }

            byte delta = data[jj];
            ii++;
            // Each next byte is the previous value minus the table entry plus 2. Every step
            // depends on the one before, so an error in one entry changes all later characters.
            current = current + -delta + 2;
        }
    }
}
