/*
 * Represents one Bayeux message. It keeps plain fields such as url, channels, records, ids and
 * connection types, plus extension values stored as JSON under keys like fm.dbin, fm.timeout and
 * fm.tag through the base class. Messages convert to and from JSON through BayeuxCodec, and to and
 * from a binary frame that serialize writes and readMessage reads back: a 4-byte JSON length, a
 * 4-byte data length, the UTF-8 JSON, then the raw data bytes. serializeAll and readMessages wrap
 * frames in a batch: a 4-byte count followed by length-prefixed frames. Every setter here marks
 * the message dirty, and setUrl also derives the channel.
 */
package app.core;

import fm.Holder;
import fm.NullableBoolean;
import fm.NullableInteger;
import fm.websync.ConnectionType;
import fm.websync.Extensible;
import fm.websync.Record;

import java.util.ArrayList;

public class BayeuxMessage extends BaseMessage {

    private TransportOptions callback;
    /**
     * identifier and metadata start as empty objects rather than null, so their getters return an
     * object until a setter replaces it.
     */
    private OptionalValue identifier = new OptionalValue();
    private ConnectionTypeBox metadata = new ConnectionTypeBox();
    private String[] channels;
    private String sourceId;
    private String name;
    private Record[] records;
    private ConnectionType[] connectionTypes;
    private String userId;
    private String url;

    /**
     * Guards encodeOutbound, which briefly clears the payload; holding it stops two serialize
     * calls on the same message from seeing each other's cleared state.
     */
    private Object lock = new Object();

    /**
     * Package-private, so only code in app.core can create a message with no url and no channels.
     */
    BayeuxMessage() {
    }

    /**
     * Validation is off while setUrl derives the channel, so setChannel passes false to
     * Extensible.sharedSetChannel; afterwards it is set to true whatever it was before.
     */
    public BayeuxMessage(String url) throws ClassNotFoundException {
        super.setValidate(false);
        this.setUrl(url);
        super.setValidate(true);
    }

    /**
     * Reads one frame at bytesOffset and returns null if either 4-byte prefix is missing or
     * negative, or if the two bodies don't fit in the buffer. Example: a 20-byte buffer with
     * prefixes 5 and 3 at offset 0 leaves 12 bytes; 5 ≤ 12 and 3 ≤ 12 - 5, so the JSON is bytes
     * 8–12 and the data is bytes 13–15.
     */
    public static BayeuxMessage readMessage(
            byte[] data,
            int bytesOffset) {

        // read length.
        int length = readLengthPrefix(data, bytesOffset);
        if (length < 0) {
            return null;
        }
        bytesOffset += 4;

        // read data length.
        int dataLength = readLengthPrefix(data, bytesOffset);
        if (dataLength < 0) {
            return null;
        }
        bytesOffset += 4;

        // ensure packets fit in the buffer.
        int remaining = ArrayUtil.lengthOf(data) - bytesOffset;
        // Comparing dataLength with remaining - length, instead of adding the two lengths, keeps a
        // large pair of prefixes from overflowing int and slipping past the check.
        if (length > remaining || dataLength > remaining - length) {
            return null;
        }

        // extract JSON packet.
        byte[] jsonUTF8 = ByteUtils.copyRange(data, bytesOffset, length);
        bytesOffset += length;

        // extract data packet.
        byte[] dataUTF8 = ByteUtils.copyRange(data, bytesOffset, dataLength);
        bytesOffset += dataLength;

        // decode JSON packet.
        String jsonString = CryptoProvider.getInstance().getString(
                jsonUTF8,
                0,
                ArrayUtil.lengthOf(jsonUTF8));

        // parse JSON packet.
        BayeuxMessage message = BayeuxMessage.fromJson(jsonString);

        // set raw data.
        message.setDataBytes(dataUTF8);

        // The data block is attached as raw bytes after parsing and never travels inside the JSON,
        // matching what encodeOutbound strips on the way out.
        return message;
    }

    /**
     * Reads a batch written by serializeAll. The count is capped at (length - 4) / 4 because each
     * frame needs at least its 4-byte length prefix, so a corrupt count cannot allocate a huge
     * array: a 24-byte buffer allows at most 5. Any bad prefix or frame returns an empty array and
     * drops the frames already read.
     */
    public static BayeuxMessage[] readMessages(byte[] data) {

        // read message count.
        int count = BayeuxMessage.readLengthPrefix(data, 0);
        if (count < 0 || count > (ArrayUtil.lengthOf(data) - 4) / 4) {
            return new BayeuxMessage[] {};
        }

        // create collection.
        int bytesOffset = 4;
        BayeuxMessage[] messages = new BayeuxMessage[count];

        // read messages.
        for (int i = 0; i < count; i++) {

            // read message length.
            int length = BayeuxMessage.readLengthPrefix(data, bytesOffset);
            if (length < 0) {
                return new BayeuxMessage[] {};
            }
            bytesOffset += 4;
            if (length > ArrayUtil.lengthOf(data) - bytesOffset) {
                return new BayeuxMessage[] {};
            }

            // read message.
            BayeuxMessage message = BayeuxMessage.readMessage(data, bytesOffset);
            if (message == null) {
                return new BayeuxMessage[] {};
            }
            // The outer length covers the whole frame, meaning 8 prefix bytes plus both bodies, so
            // adding it lands on the next frame's length prefix.
            bytesOffset += length;

            // add message to list.
            messages[i] = message;

        }

        return messages;

    }

    /**
     * Parsing is done by BayeuxCodec, and any failure propagates unchanged through rethrow.
     */
    public static BayeuxMessage fromJson(String value)
    {
        try
        {
            return BayeuxCodec.parseMessage(value);
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    /**
     * Parses a JSON array into messages through BayeuxCodec; getServers uses this for the
     * fm.server extension.
     */
    public static BayeuxMessage[] parseMessages(String value)
    {
        try
        {
            return BayeuxCodec.parseMessages(value);
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    /**
     * The try/catch here and in the other accessors passes any Throwable through rethrow
     * unchanged, so it alters neither the result nor the exception thrown.
     */
    public TransportOptions getCallback()
    {
        try
        {
            return callback;
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    public String getUrl()
    {
        try
        {
            return url;
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    /**
     * Delegates to Extensible over the channels array filled by setChannel, setChannels or setUrl.
     */
    public String getChannel()
    {
        try
        {
            return Extensible.sharedGetChannel(channels);
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    /**
     * Gets the channels.
     * @return The channels.
     **/
    public String[] getChannels()
    {
        try
        {
            return Extensible.sharedGetChannels(channels);
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    public OptionalValue getIdentifier()
    {
        try
        {
            return identifier;
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    public ConnectionTypeBox getMetadata()
    {
        try
        {
            return metadata;
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    /**
     * Whether data is binary.
     **/
    public NullableBoolean getDataBinary()
    {
        try
        {
            // Read and parsed from the fm.dbin extension JSON on each call rather than kept in a
            // field; setDataBinary writes the same key.
            return JsonUtil.parseNullableBoolean(super.getExtensionValueJson("fm.dbin"));
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    public String getSourceId()
    {
        try
        {
            return sourceId;
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    public String getName()
    {
        try
        {
            return name;
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    public Record[] getRecords()
    {
        try
        {
            return Extensible.sharedGetRecords(records);
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    /**
     * The servers.
     **/
    public BayeuxMessage[] getServers()
    {
        try
        {
            // fm.server holds a JSON array of messages. Null is returned when the key is absent or
            // empty, or when parsing yields null.
            String value = super.getExtensionValueJson("fm.server");
            if (!StringUtils.isNullOrEmpty(value))
            {
                BayeuxMessage[] result = BayeuxMessage.parseMessages(value);
                if (result != null)
                {
                    return result;
                }
            }

            return null;
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    /**
     * The timeout.
     **/
    public NullableInteger getTimeout()
    {
        try
        {
            // Parsed from the fm.timeout extension on every call; no field caches it.
            return JsonUtil.parseNullableInteger(super.getExtensionValueJson("fm.timeout"));
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    /**
     * The session identifier.
     **/
    public OptionalValue getSessionId()
    {
        try
        {
            // Read from fm.sessionId, the same key that setSessionId writes.
            return JsonUtil.parseNullableObject(super.getExtensionValueJson("fm.sessionId"));
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    /**
     * The connection types.
     **/
    public ConnectionType[] getConnectionTypes()
    {
        try
        {
            return connectionTypes;
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    /**
     * The tag.
     **/
    public String getTag()
    {
        try
        {
            // Parses fm.tag twice, once to test it and once to return it; a tag that parses to
            // null falls back to StringUtils.defaultText.
            return JsonUtil.parseString(super.getExtensionValueJson("fm.tag")) != null
                    ? JsonUtil.parseString(super.getExtensionValueJson("fm.tag"))
                    : StringUtils.defaultText;
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    /**
     * Convenience property for returning the MessageType value associated with the message getUrl() value.
     **/
    public MessageType getType()
    {
        try
        {
            // Derived from the url on every call, so changing the url through setUrl changes the
            // type as well.
            return MessageTypeHelper.getMessageType(getUrl());
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    /**
     * The user identifier.
     **/
    public String getUserId()
    {
        try
        {
            return userId;
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    /**
     * Returns -1 when fewer than 4 bytes remain at bytesOffset; for example, a 6-byte buffer at
     * offset 4 fails because 6 < 8. A decoded value can itself be negative, so callers reject any
     * result below zero.
     */
    private static int readLengthPrefix(
            byte[] data,
            int bytesOffset) {

        // check length.
        if (ArrayUtil.lengthOf(data) < bytesOffset + 4) {
            return -1;
        }

        // convert bytes to int.
        return ByteUtils.nativeBytesToInt(data, bytesOffset);

    }

    /**
     * Gives the bytes whose first 4 serialize and serializeAll copy, in the same ByteUtils byte
     * order that readLengthPrefix decodes.
     */
    private static byte[] encodeInt(
            int value) {

        // convert int to bytes.
        return ByteUtils.intToNativeBytes(value);

    }

    /**
     * Whether the message type is Connect.
     **/
    public boolean isConnect()
    {
        try
        {
            MessageType type = this.getType();
            // A null type is compared by reference, so equals is never called on null; otherwise
            // equals checks for Connect.
            return type == null ? type == MessageType.Connect: type.equals(MessageType.Connect);
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    public void setAck(NullableBoolean value)
    {
        try
        {
            // fm.ack is written straight into the extension map, and this class has no matching
            // getter.
            super.setExtensionValueJson("fm.ack", JsonUtil.toJsonBoolean(value), false);
            super.setIsDirty(true);
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    public void setCallback(TransportOptions value)
    {
        try
        {
            callback = value;
            super.setIsDirty(true);
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    public void setUrl(String value) throws ClassNotFoundException {
        try
        {
            url = value;

            // A service url maps to its service channel, a meta url leaves the channels as they
            // are, and any other url becomes the channel itself, keeping url and channel in step.
            if (MessageTypeHelper.isServiceUrl(url)) {

                this.setChannel(MessageTypeHelper.toServiceChannel(url));

            } else if (!MessageTypeHelper.isMetaUrl(url)) {

                this.setChannel(url);

            }

            super.setIsDirty(true);
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    public void setChannel(String value) throws ClassNotFoundException {
        try
        {
            // Extensible validates the channel only when the base class's validate flag is on; the
            // constructor turns the flag off for its setUrl call.
            channels = Extensible.sharedSetChannel(value, super.getValidate());
            super.setIsDirty(true);
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    public void setChannels(String[] values) throws Exception {
        try
        {
            channels = Extensible.sharedSetChannels(values, super.getValidate());
            super.setIsDirty(true);
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    public void setIdentifier(OptionalValue value)
    {
        try
        {
            identifier = value;
            super.setIsDirty(true);
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    public void setMetadata(ConnectionTypeBox value)
    {
        try
        {
            metadata = value;
            super.setIsDirty(true);
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    /**
     * Whether data is binary.
     **/
    public void setDataBinary(NullableBoolean value)
    {
        try
        {
            super.setExtensionValueJson("fm.dbin", JsonUtil.toJsonBoolean(value), false);
            super.setIsDirty(true);
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    public void setSourceId(String value)
    {
        try
        {
            sourceId = value;
            super.setIsDirty(true);
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    public void setLocalId(OptionalValue value)
    {
        try
        {
            // Local and remote ids go to the fm.lcid and fm.lsid extension keys as nullable JSON
            // objects, not to fields.
            super.setExtensionValueJson("fm.lcid", JsonUtil.toJsonNullableObject(value), false);
            super.setIsDirty(true);
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    public void setRemoteId(OptionalValue value)
    {
        try
        {
            super.setExtensionValueJson("fm.lsid", JsonUtil.toJsonNullableObject(value), false);
            super.setIsDirty(true);
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    public void setName(String value)
    {
        try
        {
            name = value;
            super.setIsDirty(true);
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    public void setRecords(Record[] values)
    {
        try
        {
            // Records are validated the same way as channels whenever the validate flag is on.
            records = Extensible.sharedSetRecords(values, super.getValidate());
            super.setIsDirty(true);
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    /**
     * The session identifier.
     **/
    public void setSessionId(OptionalValue value)
    {
        try
        {
            super.setExtensionValueJson("fm.sessionId", JsonUtil.toJsonNullableObject(value), false);
            super.setIsDirty(true);
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    /**
     * The connection types.
     **/
    public void setConnectionTypes(ConnectionType[] values)
    {
        try
        {
            connectionTypes = values;
            super.setIsDirty(true);
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    /**
     * The user identifier.
     **/
    public void setUserId(String value)
    {
        try
        {
            userId = value;
            super.setIsDirty(true);
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }


    /**
     * Builds one frame. Example: 10 JSON bytes and 3 data bytes give 21 bytes, with prefixes 10
     * and 3 at offsets 0 and 4, the JSON at 8–17 and the data at 18–20. encodeOutbound returns
     * null data bytes for a non-binary message, so serialize then throws, and the error text
     * includes that message's data string when it has one.
     */
    public static byte[] serialize(BayeuxMessage message) {
        try {

// get message data and json string.
            Holder<byte[]> dataOut = new Holder<byte[]>(null);
            Holder<String> jsonOut = new Holder<String>(null);
            String json = message.encodeOutbound(dataOut, jsonOut);
            byte[] data = dataOut.getValue();
            Object originalJson = jsonOut.getValue();

// ensure message data is not null.
            if (data == null) {
                if (originalJson == null) {
                    throw new Exception("Message data bytes cannot be null.");
                } else {
                    throw new Exception(StringUtils.format("Message data bytes cannot be null (JSON: {0}).", originalJson));
                }
            }

// ensure message json is not null.
            if (json == null) {
                throw new Exception("Message JSON cannot be null.");
            }

// convert json string to utf8.
            byte[] json2 = CryptoProvider.getInstance().getBytes(json);

// copy data.
            byte[] result = new byte[8 + ArrayUtil.lengthOf(json2) + ArrayUtil.lengthOf(data)];

// copy message length.
            byte[] messageLengthBytes = encodeInt(ArrayUtil.lengthOf(json2));
            ByteUtils.copyBytes(messageLengthBytes, 0, result, 0, 4);

// copy data length.
            byte[] dataLengthBytes = encodeInt(ArrayUtil.lengthOf(data));
            ByteUtils.copyBytes(dataLengthBytes, 0, result, 4, 4);

// copy message.
            ByteUtils.copyBytes(json2, 0, result, 8, ArrayUtil.lengthOf(json2));
            int bytesOffset = ArrayUtil.lengthOf(json2) + 8;

// copy data.
            ByteUtils.copyBytes(data, 0, result, bytesOffset, ArrayUtil.lengthOf(data));
            bytesOffset += ArrayUtil.lengthOf(data);

            return result;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Writes a 4-byte count, then a 4-byte length and the frame for each message; readMessages
     * reads this layout back. Sizes are summed first so the buffer is allocated once: frames of 21
     * and 30 bytes give 4 + 25 + 34 = 63 bytes.
     */
    public static byte[] serializeAll(BayeuxMessage[] messages) {

// create data list.
        ArrayList<byte[]> messageDatas = new ArrayList<byte[]>();

// bytes for message data count.
        int bytesLength = 4;

// serialize each message.
        for (BayeuxMessage message : messages) {
            byte[] messageBytes = serialize(message);
            messageDatas.add(messageBytes);
            bytesLength += 4 + ArrayUtil.lengthOf(messageBytes);
        }

// add message count.
        byte[] bytes = new byte[bytesLength];
        ByteUtils.copyBytes(encodeInt(ListAccess.size(messageDatas)), 0, bytes, 0, 4);
        int bytesOffset = 4;

// copy each message.
        for (byte[] messageData : messageDatas) {
            ByteUtils.copyBytes(encodeInt(ArrayUtil.lengthOf(messageData)), 0, bytes, bytesOffset, 4);
            bytesOffset += 4;
            ByteUtils.copyBytes(messageData, 0, bytes, bytesOffset, ArrayUtil.lengthOf(messageData));
            bytesOffset += ArrayUtil.lengthOf(messageData);
        }

        return bytes;
    }

    public static String toJson(BayeuxMessage source)
    {
        try
        {
            return BayeuxCodec.serializeMessage(source);
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    /**
     * This is the call encodeOutbound makes while the payload is cleared, so the JSON it returns
     * there carries no data.
     */
    public String toJsonString()
    {
        try
        {
            return BayeuxMessage.toJson(this);
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    public static String toJsonArray(BayeuxMessage[] source)
    {
        try
        {
            return BayeuxCodec.serializeMessages(source);
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    /**
     * Returns the message JSON without the payload and hands the payload back through the holders.
     * For text data, the string goes in dataStringOut and the bytes are null; for binary data, the
     * bytes go in dataBytesOut and the string is null. The payload is cleared before toJsonString
     * and restored afterwards, all under lock.
     */
    private String encodeOutbound(
            Holder<byte[]> dataBytesOut,
            Holder<String> dataStringOut) throws Exception {
        String result;
        synchronized (lock) {
            boolean isBinary = super.isBinaryData();

            if (!isBinary) {

                // set data bytes to null.
                dataBytesOut.setValue(null);

                // set data string to existing string.
                String oldDataString = super.getDataString();
                dataStringOut.setValue(oldDataString);

                // clear data string locally.
                super.setDataString((String) null);

                // convert to json while data string is null.
                result = toJsonString();

                // restore data string.
                super.setDataString(dataStringOut.getValue());

                return result;

            } else {

                // set data bytes to existing bytes.
                byte[] oldDataBytes = super.getDataBytes();
                dataBytesOut.setValue(oldDataBytes);

                // set data string to null.
                dataStringOut.setValue(null);

                // clear data bytes locally.
                super.setDataBytes((byte[]) null);

                // convert to json while data bytes are null.
                result = toJsonString();

                // restore data bytes.
                super.setDataBytes(dataBytesOut.getValue());

                return result;

            }

        }
    }

    /**
     * Casts to an erased type parameter so any Throwable, checked or not, propagates unwrapped.
     * The RuntimeException return type only lets callers write throw rethrow(t), so the compiler
     * sees that branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(
            Throwable exception)
            throws T {
        throw (T) exception;
    }

}
