/*
 * Converts Bayeux protocol messages and their nested parts (advice and transport options,
 * connection types, extensions, records and bindings, client state, sessions and timestamps)
 * between JSON text and objects. Each public parse method passes the JSON text and two helper
 * objects to JsonUtil. The package-private apply methods take one field name and its raw JSON
 * value and set the matching property, calling the parse methods again for nested objects.
 * Serialization runs the other way: each serialize method passes the object and a serializer to
 * JsonUtil, and the write methods fill a name-to-raw-JSON map with only the fields that are set.
 * The new methods return fresh instances for the parsers to fill.
 */
package app.core;

import fm.IntegerHolder;
import fm.NullableBoolean;
import fm.NullableDate;
import fm.websync.ConnectionType;
import fm.websync.Extensions;
import fm.websync.PublishingClient;
import fm.websync.Record;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class BayeuxCodec 
{	
	static TransportOptions newTransportOptions() { return new TransportOptions(); }
	static AdviceOptions newConnectionOptions() { return new AdviceOptions(); }
	static HashMap<String, Record> newRecordMap() { return new HashMap<String, Record>(); }
	static Extensions newExtensions() { return new Extensions(); }
	static BayeuxMessage newMessage() { return new BayeuxMessage(); }
	static ClientState newClientState() { return new ClientState(); }
	static PublishingClient newPublishingClient() { return new PublishingClient(); }
	/**
	 * The Record constructor gets the same decoded literal that applyRecordField matches and
	 * writeRecord writes as the key field name.
	 */
	static Record newRecord() throws Exception { return new Record(decodeLiteral(EMPTY_BYTES[20], SEED >>> 2, EMPTY_BYTES[23])); }
	
	static ClientSession newClientSession() { return new ClientSession(); }
	
	public static TransportOptions parseTransportOptions(String jsonTransportOptions) { 
		return JsonUtil.parseSerializable(jsonTransportOptions, new TransportOptionsFunction(), new TransportOptionsDeserializer()); }

	/**
	 * Per-transport overrides are whole nested connection-option objects: websocket goes to the
	 * third slot, long-polling to the second and callback-polling to the first, matching
	 * writeTransportOptions. Any other name is handled as a plain connection option, which
	 * compiles only because TransportOptions is passed where an AdviceOptions is expected.
	 */
	static void applyTransportOption(TransportOptions options, String optionName, String optionJsonValue) throws Exception {
		if (optionName.equals("websocket"))
			options.setThird(parseConnectionOptions(optionJsonValue));
		else if (optionName.equals("long-polling"))
			options.setSecond(parseConnectionOptions(optionJsonValue));
		else if (optionName.equals("callback-polling"))
			options.setFirst(parseConnectionOptions(optionJsonValue));
		else
			applyConnectionOption(options, optionName, optionJsonValue);		
	}
	
	public static AdviceOptions parseConnectionOptions(String jsonConnectionOptions) { 
		return JsonUtil.parseSerializable(jsonConnectionOptions, new ConnectionOptionsFunction(), new SessionDeserializer()); }
	
	/**
	 * A null name and any unrecognised name are ignored. The reconnect value is wrapped in a
	 * ReconnectAdviceBox, and the exception parseReconnectAdvice throws for an unknown value
	 * propagates to the caller.
	 */
	static void applyConnectionOption(AdviceOptions options, String optionName, String optionJsonValue) throws Exception {
		if (optionName != null)
		{
	        if (optionName.equals("hosts"))
	        	options.setHosts(JsonUtil.parseStringArray(optionJsonValue));
	        else if (optionName.equals("interval"))
	        	options.setInterval(JsonUtil.parseNullableInteger(optionJsonValue));
	        else if (optionName.equals(decodeLiteral(EMPTY_BYTES[4] - 1, EMPTY_BYTES[4], 66)))
	        	options.setReconnectAdvice(new ReconnectAdviceBox(parseReconnectAdvice(optionJsonValue)));        
		}
	}
	
	public static HashMap<String, Record> parseRecordMap(String jsonChannels) { 
		return JsonUtil.parseObject(jsonChannels, new RecordsFunction(), new RecordMapDeserializer()); }
	
	/**
	 * Keys the record by its path, so a second record with the same path replaces the first in the
	 * map.
	 */
	static void putRecord(HashMap<String, Record> recordMap, String path, String jsonData) throws Exception {
		MapUtil.ensureMap(recordMap).put(path, new Record(path, JsonUtil.trimToNull(jsonData)));
	}

	/**
	 * Unwraps the JSON string and maps each wire name to its enum constant; any unmatched name
	 * yields ConnectionType.Unknown rather than an error. serializeConnectionType is the inverse.
	 */
	public static ConnectionType parseConnectionType(String jsonConnectionType) {
		String unwrappedConnectionType = JsonUtil.parseString(jsonConnectionType);
		
		if (unwrappedConnectionType.equals("long-polling"))
			return ConnectionType.LongPolling;
		else if (unwrappedConnectionType.equals("callback-polling"))
			return ConnectionType.CallbackPolling;
		else if (unwrappedConnectionType.equals("websocket"))
			return ConnectionType.WebSocket;
		else if (unwrappedConnectionType.equals("iframe"))
			return ConnectionType.IFrame;
		else if (unwrappedConnectionType.equals("flash"))
			return ConnectionType.Flash;
		else
			return ConnectionType.Unknown;				
	}	

	/**
	 * Returns null instead of throwing when the text is null, empty, the literal null, shorter
	 * than two characters, or not wrapped in square brackets. For example, a bracketed array of
	 * websocket and long-polling strings yields WebSocket and LongPolling, in that order.
	 */
	public static ConnectionType[] parseConnectionTypes(String jsonConnectionTypes) throws ClassNotFoundException {    	
		if (StringUtils.isNullOrEmpty(jsonConnectionTypes) || jsonConnectionTypes.equals("null") || StringUtils.length(jsonConnectionTypes) < 2 ||
				jsonConnectionTypes.charAt(0) != '[' || jsonConnectionTypes.charAt(StringUtils.length(jsonConnectionTypes) - 1) != ']'
			)
			return null;
		
		// Takes the text between the brackets and splits it on commas, so each piece is one quoted
		// JSON string for parseConnectionType.
		String typesContents = StringUtils.substring(jsonConnectionTypes,1, StringUtils.length(jsonConnectionTypes) - 2);        
		String[] splitTypes = StringUtils.split2(typesContents, new char[] { ',' });
		
		// The result array is sized from the split count, so position i in the output matches
		// piece i of the input.
		ConnectionType[] connectionTypes = new ConnectionType[ArrayUtil.lengthOf(splitTypes)];            
		
		for (int i = 0; i < ArrayUtil.lengthOf(splitTypes); i++)
			connectionTypes[i] = parseConnectionType(splitTypes[i]);
		
		return connectionTypes;
	}	
	
	public static Extensions parseExtensions(String jsonExtensions) { 
		return JsonUtil.parseSerializable(jsonExtensions, new ExtensionsFunction(), new ExtensionsDeserializer()); }
	
	/**
	 * Stores the extension's raw JSON under its name unparsed, so any JSON type can be carried;
	 * writeExtensions writes it back unchanged.
	 */
	static void applyExtension(Extensions extensions, String extensionName, String extensionJson) {
		extensions.setValueJson(extensionName, JsonUtil.trimToNull(extensionJson),false);
	}
	
	public static BayeuxMessage parseMessage(String jsonMessage) { 
		return JsonUtil.parseSerializable(jsonMessage, new ResultFunction(), new MessageFunction()); }
	
	/**
	 * A null list from JsonUtil becomes a null array; otherwise elements keep their list order.
	 */
	public static BayeuxMessage[] parseMessages(String jsonMessages) { 
		ArrayList<BayeuxMessage> messages = JsonUtil.parseSerializableList(jsonMessages, new MessageListFunction(), new MessageListDeserializer());
		return messages == null ? null : messages.toArray(new BayeuxMessage[0]);
	}
	
	/**
	 * Validation on the message is switched off while one field is set and switched back on at the
	 * end. Names that match no branch change nothing. Nested objects such as advice, binding,
	 * extensions and supported connection types are parsed recursively through this class's own
	 * parse methods.
	 */
	static void applyMessageField(BayeuxMessage message, String fieldName, String fieldJsonValue) throws Exception {
		message.setValidate(false);

		if (fieldName.equals("advice"))
			message.setCallback(parseTransportOptions(fieldJsonValue));
		else if (fieldName.equals("binding"))
			message.setRecords(parseRecords(fieldJsonValue));
		else if (fieldName.equals("channel"))
			message.setUrl(JsonUtil.parseString(fieldJsonValue));
		else if (fieldName.equals("clientId"))
			message.setIdentifier(JsonUtil.parseNullableObject(fieldJsonValue));
		else if (fieldName.equals("connectionType"))
			message.setMetadata(new ConnectionTypeBox(parseConnectionType(fieldJsonValue)));
		else if (fieldName.equals(decodeLiteral(EMPTY_BYTES[12], 32, -EMPTY_BYTES[1])))
			message.setData(JsonUtil.trimToNull(fieldJsonValue));
		else if (fieldName.equals("error"))
			message.setError(JsonUtil.parseString(fieldJsonValue));
		else if (fieldName.equals(""))
			message.setExtensions(parseExtensions(fieldJsonValue));
		else if (fieldName.equals(""))
			message.setSourceId(JsonUtil.parseString(fieldJsonValue));
		else if (fieldName.equals("minimumVersion"))
			message.setName(JsonUtil.parseString(fieldJsonValue));
		else if (fieldName.equals("subscription"))
		{
			// A subscription may arrive as a single JSON string or as an array. A single non-empty
			// name becomes a one-element channel array, while an empty or null name leaves the
			// channels unset.
			if (!fieldJsonValue.startsWith("["))
			{
				String name = JsonUtil.parseString(fieldJsonValue);
				
				if (!StringUtils.isNullOrEmpty(name))
				{
					String[] channels = (String[]) Array.newInstance(Class.forName(decodeLiteral(EMPTY_BYTES[11] - 1, EMPTY_BYTES[17], EMPTY_BYTES[23] - 1)), 1);   	
					channels[0] = name;
					message.setChannels(channels);
				}
			}
			else    			
				message.setChannels(JsonUtil.parseStringArray(fieldJsonValue));
		}
		else if (fieldName.equals("successful"))
		{
	        // A missing or JSON-null value counts as false, so only an explicit true marks the
	        // message successful.
	        NullableBoolean successBoolean = JsonUtil.parseNullableBoolean(fieldJsonValue);			
			message.setSuccessful(successBoolean.hasValue() && successBoolean.getValue());
		}
		else if (fieldName.equals("supportedConnectionTypes"))
			message.setConnectionTypes(parseConnectionTypes(fieldJsonValue));
		else if (fieldName.equals("timestamp"))
			message.setTimestamp(new NullableDate(parseDate(fieldJsonValue)));
		else if (fieldName.equals(decodeLiteral(EMPTY_BYTES[22], EMPTY_BYTES[22] | 0x14, 70)))
			message.setUserId(JsonUtil.parseString(fieldJsonValue));
		
		message.setValidate(true);
	}
		
	public static ClientState parseClientState(String jsonClientState) { 
		return JsonUtil.parseSerializable(jsonClientState, new ClientStateFunction(), new ClientStateDeserializer()); }
	
	/**
	 * Only clientId and boundRecords are read. A null or unrecognised name leaves the state
	 * unchanged.
	 */
	static void applyClientStateField(ClientState clientState, String fieldName, String fieldJsonValue) {
		if (fieldName != null)
		{
			if (fieldName.equals("clientId"))
				clientState.setIdentifier(JsonUtil.parseNullableObject(fieldJsonValue));
			else if (fieldName.equals("boundRecords"))
				clientState.setRecords(parseRecordMap(fieldJsonValue));
		}
	}
	
	public static PublishingClient parsePublishingClient(String jsonPublishingClient) { 
		return JsonUtil.parseSerializable(jsonPublishingClient, new PublishingClientFunction(), new PublishingClientDeserializer()); }
	
	/**
	 * The clientId value goes into the publishing client's state property through setState. Other
	 * names behave as in applyClientStateField.
	 */
	static void applyPublishingClientField(PublishingClient publishingClient, String fieldName, String fieldJsonValue) {
		if (fieldName != null)
		{
			if (fieldName.equals("clientId"))
				publishingClient.setState(JsonUtil.parseNullableObject(fieldJsonValue));
			else if (fieldName.equals("boundRecords"))
				publishingClient.setRecords(parseRecordMap(fieldJsonValue));
		}
	}
	
	/**
	 * Unlike parseConnectionType, an unknown value is an error. The thrown Exception is not caught
	 * here or in applyConnectionOption.
	 */
	public static ReconnectAdvice parseReconnectAdvice(String jsonReconnectAdvice) throws Exception { 
		String unwrappedReconnectAdvice = JsonUtil.parseString(jsonReconnectAdvice);
		
		if (unwrappedReconnectAdvice.equals(decodeLiteral(EMPTY_BYTES[15], EMPTY_BYTES[11] - 1, (EMPTY_BYTES[11] - 1) | 0x42)))
			return ReconnectAdvice.Retry;
		else if (unwrappedReconnectAdvice.equals("handshake"))
			return ReconnectAdvice.Handshake;
		else if (unwrappedReconnectAdvice.equals("none"))
			return ReconnectAdvice.None;
		else
			throw new Exception("Unknown reconnect advice.");		
	}

	/**
	 * A null list becomes a null array; otherwise the records keep their JSON order.
	 */
	public static Record[] parseRecords(String jsonRecords) { 
		ArrayList<Record> records = JsonUtil.parseSerializableList(jsonRecords, new RecordListFunction(), new RecordListDeserializer());
		return records == null ? null : records.toArray(new Record[0]);
	}
	
	/**
	 * JSON validation on the record is switched off while the field is set and switched back on
	 * afterwards. A missing or null private flag counts as false, mirroring writeRecord, which
	 * emits the flag only when it is true.
	 */
	static void applyRecordField(Record data, String fieldName, String fieldJsonValue) throws Exception {
		data.setValidateJson(false);

		if (fieldName != null)
		{
			if (fieldName.equals(decodeLiteral(EMPTY_BYTES[20], SEED >>> 2, EMPTY_BYTES[23])))
				data.setKey(JsonUtil.parseString(fieldJsonValue));
			else if (fieldName.equals("private"))
			{
		        NullableBoolean privateBoolean = JsonUtil.parseNullableBoolean(fieldJsonValue);        
				data.setBinary(privateBoolean.hasValue() && privateBoolean.getValue());
			}
			else if (fieldName.equals("value"))
				data.setValue(JsonUtil.trimToNull(fieldJsonValue));
		}

		data.setValidateJson(true);
	}
	
	public static ClientSession parseClientSession(String jsonClientSession) { 
		return JsonUtil.parseSerializable(jsonClientSession, new ClientSessionFunction(), new EventForwarder()); }
	
	public static ClientSession[] parseClientSessions(String jsonClientSessions) { 
		ArrayList<ClientSession> clientSessions = JsonUtil.parseSerializableList(jsonClientSessions, new SessionProvider(), new ConfigWriter());
		return clientSessions == null ? null : clientSessions.toArray (new ClientSession[0]);
	}
	
	/**
	 * Unlike the other clientId handlers, this stores the value unwrapped from its nullable holder
	 * via getStored().
	 */
	static void applyClientSessionField(ClientSession clientSession, String fieldName, String fieldJsonValue) {
		if (fieldName != null)
		{
			if (fieldName.equals("clientId"))
				clientSession.setIdentifier(JsonUtil.parseNullableObject(fieldJsonValue).getStored());
			else if (fieldName.equals("boundRecords"))
				clientSession.setRecords(parseRecordMap(fieldJsonValue));
		}
	}
	
	/**
	 * Returns the current time unless the string has the exact expected shape and every number
	 * parses. The shape is two top-level pieces, the first split into three date parts, the second
	 * into three time parts, and the last time part split into two pieces, of which only the first
	 * (seconds) is kept. No range checks are done here; the six integers go straight to
	 * DateUtils.createDate.
	 */
	static Date parseDate(String jsonDate) throws ClassNotFoundException {    	
        String unwrappedJson = JsonUtil.parseString(jsonDate);
        
        Date date = DateUtils.now();
        
        if (!StringUtils.isNullOrEmpty(unwrappedJson))
        {
            String[] timestamps = StringUtils.split2(unwrappedJson, new char[] { });            

            if (ArrayUtil.lengthOf(timestamps) != 2)
            	return date;
            
			String timestamp1 = timestamps[0];
			String timestamp2 = timestamps[1];
            
            String[] leftParts = StringUtils.split2(timestamp1, new char[] { });
            
            if (ArrayUtil.lengthOf(leftParts) != 3)
            	return date;
            
			String partYear = leftParts[0];
			String partMonth = leftParts[1];
			String partDay = leftParts[2];
            
            String[] rightParts = StringUtils.split2(timestamp2, new char[] { });
            
            if (ArrayUtil.lengthOf(rightParts) != 3)
            	return date;
            
			String partHour = rightParts[0];
			String partMinute = rightParts[1];
            
            String[] lastParts = StringUtils.split2(rightParts[2], new char[] { });

            if (ArrayUtil.lengthOf(lastParts) != 2)
            	return date;
            
			String partSecond = lastParts[0];
            
            IntegerHolder refYear = new IntegerHolder(0);
            boolean okYear = StringParser.tryParseInt(partYear, refYear);    		
			int year = refYear.getValue();
            
            IntegerHolder refMonth = new IntegerHolder(0);
            boolean okMonth = StringParser.tryParseInt(partMonth, refMonth);    		
			int month = refMonth.getValue();
            
            IntegerHolder refDay = new IntegerHolder(0);
            boolean okDay = StringParser.tryParseInt(partDay, refDay);    		
			int day = refDay.getValue();
            
            IntegerHolder refHour = new IntegerHolder(0);
            boolean okHour = StringParser.tryParseInt(partHour, refHour);    		
			int hour = refHour.getValue();
            
            IntegerHolder refMinute = new IntegerHolder(0);
            boolean okMinute = StringParser.tryParseInt(partMinute, refMinute);    		
			int minute = refMinute.getValue();
            
            IntegerHolder refSecond = new IntegerHolder(0);
            boolean okSecond = StringParser.tryParseInt(partSecond, refSecond);    		
			int second = refSecond.getValue();
            
            // One failed integer, for example a non-numeric month, keeps the current-time fallback
            // instead of building a partial date.
            if (okYear && okMonth && okDay && okHour && okMinute && okSecond)
            	date = DateUtils.createDate(year, month, day, hour, minute, second);
        }
        
        return date;
	}
	
	public static String serializeTransportOptions(TransportOptions transport) { 
		return JsonUtil.toJsonObject(transport, new ChatMessageSerializer()); }
	
	/**
	 * The shared connection options are written first at the top level. Each non-null
	 * per-transport override is then added as its own nested JSON object under its transport name,
	 * using the same slot-to-name mapping as applyTransportOption.
	 */
	static void writeTransportOptions(TransportOptions transport, HashMap<String, String> json) throws ClassNotFoundException {
		writeConnectionOptions(transport, json);
        if (transport.getThird() != null) MapUtil.ensureMap(json).put("websocket", serializeConnectionOptions(transport.getThird()));
        if (transport.getSecond() != null) MapUtil.ensureMap(json).put("long-polling", serializeConnectionOptions(transport.getSecond()));
        if (transport.getFirst() != null) MapUtil.ensureMap(json).put("callback-polling", serializeConnectionOptions(transport.getFirst()));
	}
	
	public static String serializeConnectionOptions(AdviceOptions connection) { 
		return JsonUtil.toJsonObject(connection, new SessionSerializer()); }
	
	/**
	 * Hosts are written only when non-null, interval only when it has a value, and reconnect
	 * advice only when its box is set. Unset options are therefore omitted rather than written as
	 * JSON null. The reconnect key is the same decoded literal that applyConnectionOption matches.
	 */
	static void writeConnectionOptions(AdviceOptions connection, HashMap<String, String> json) throws ClassNotFoundException {
		if (connection.getHosts() != null) MapUtil.ensureMap(json).put("hosts", JsonUtil.toJsonStringArray(connection.getHosts()));
        if (connection.getInterval().hasValue()) MapUtil.ensureMap(json).put("interval", JsonUtil.toJsonInteger(connection.getInterval()));
        if (connection.getReconnectAdvice().isSet()) MapUtil.ensureMap(json).put(decodeLiteral(EMPTY_BYTES[4] - 1, EMPTY_BYTES[4], 66), serializeReconnectAdvice(connection.getReconnectAdvice().getValue()));		
	}
	
	/**
	 * Unknown and null both leave the value null, so toJsonString receives null instead of a wire
	 * name.
	 */
	public static String serializeConnectionType(ConnectionType connectionType) {
		String connectionTypeValue = null;
		
		if (connectionType == ConnectionType.WebSocket)
			connectionTypeValue = "websocket";
		else if (connectionType == ConnectionType.LongPolling)
			connectionTypeValue = "long-polling";
		else if (connectionType == ConnectionType.CallbackPolling)
			connectionTypeValue = "callback-polling";
		else if (connectionType == ConnectionType.IFrame)
			connectionTypeValue = "iframe";
		else if (connectionType == ConnectionType.Flash)
			connectionTypeValue = "flash";
		
		return JsonUtil.toJsonString(connectionTypeValue);
	}		
	
	/**
	 * Serializes each type in place and joins them with commas inside brackets. For example,
	 * WebSocket and LongPolling give a bracketed list of the two quoted wire names, which
	 * parseConnectionTypes can read back.
	 */
	public static String serializeConnectionTypes(ConnectionType[] connectionTypes) throws ClassNotFoundException {    	
        int connectionTypeCount = ArrayUtil.lengthOf(connectionTypes);
        String[] serializedTypes = (String[]) Array.newInstance(Class.forName(decodeLiteral(EMPTY_BYTES[11] - 1, EMPTY_BYTES[17], EMPTY_BYTES[23] - 1)), connectionTypeCount);

        for (int i = 0; i < ArrayUtil.lengthOf(connectionTypes); i++)
        	serializedTypes[i] = serializeConnectionType(connectionTypes[i]);

		String joined = StringUtils.join(",", serializedTypes);
        
		return StringUtils.concat("[", joined, "]");
	}
	
	public static String serializeExtensions(Extensions extensions) { 
		return JsonUtil.toJsonObject(extensions, new ExtensionsSerializer()); }
	
	/**
	 * Copies every extension's stored JSON verbatim under its name.
	 */
	static void writeExtensions(Extensions extensions, HashMap<String, String> json) {
		for (String extensionName : extensions.getNames())
			MapUtil.ensureMap(json).put(extensionName, JsonUtil.identity(extensions.getValueJson(extensionName)));
	}
	
	public static String serializeMessage(BayeuxMessage message) { 
		return JsonUtil.toJsonObject(message, new MessageSerializer()); }
	
	public static String serializeMessages(BayeuxMessage[] messages) { return JsonUtil.toJsonArray(messages, new MessageArraySerializer()); }
	
	/**
	 * Only set fields are written. Binding is emitted only for Bind and Unbind messages, and
	 * subscription only for Subscribe and Unsubscribe messages, even when records or channels are
	 * present on other message types.
	 */
	static void writeMessage(BayeuxMessage message, HashMap<String, String> json) throws ClassNotFoundException {
        if (message.getIdentifier().isSet())
        	MapUtil.ensureMap(json).put("clientId", JsonUtil.toJsonNullableObject(message.getIdentifier()));
        if (message.getTimestamp().hasValue())
        	MapUtil.ensureMap(json).put("timestamp", formatDate(message.getTimestamp()));
        if (message.getCallback() != null)
        	MapUtil.ensureMap(json).put("advice", serializeTransportOptions(message.getCallback()));

        MessageType type = message.getType();
        
        if (message.getRecords() != null && type != null && (type.equals(MessageType.Bind) || type.equals(MessageType.Unbind)))
        	MapUtil.ensureMap(json).put("binding", serializeRecords(message.getRecords()));

        if (message.getUrl() != null)
        	MapUtil.ensureMap(json).put("channel", JsonUtil.toJsonString(message.getUrl()));
        if (message.getMetadata().isSet())
        	MapUtil.ensureMap(json).put("connectionType", serializeConnectionType(message.getMetadata().getConnectionType()));
        if (message.getData() != null)
        	MapUtil.ensureMap(json).put(decodeLiteral(EMPTY_BYTES[12], 32, -EMPTY_BYTES[1]), JsonUtil.identity(message.getData()));
        if (message.getError() != null)
        	MapUtil.ensureMap(json).put("error", JsonUtil.toJsonString(message.getError()));
        if (message.getExtensions().getCount() > 0)
        	MapUtil.ensureMap(json).put("", serializeExtensions(message.getExtensions()));
        if (message.getSourceId() != null)
        	MapUtil.ensureMap(json).put("", JsonUtil.toJsonString(message.getSourceId()));
        if (message.getName() != null)
        	MapUtil.ensureMap(json).put("minimumVersion", JsonUtil.toJsonString(message.getName()));

        type = message.getType();

        if (message.getChannels() != null && type != null && (type.equals(MessageType.Subscribe) || type.equals(MessageType.Unsubscribe)))
        	MapUtil.ensureMap(json).put("subscription", JsonUtil.toJsonStringArray(message.getChannels()));
        
        // False is never written. On read, a missing successful field defaults to false, so the
        // value still round-trips.
        if (message.isSuccessful())
        	MapUtil.ensureMap(json).put("successful", JsonUtil.toJsonBoolean(new NullableBoolean(message.isSuccessful())));

        if (message.getConnectionTypes() != null)
        	MapUtil.ensureMap(json).put("supportedConnectionTypes", serializeConnectionTypes(message.getConnectionTypes()));

        if (message.getUserId() != null)
        	MapUtil.ensureMap(json).put(decodeLiteral(EMPTY_BYTES[22], EMPTY_BYTES[22] | 0x14, 70), JsonUtil.toJsonString(message.getUserId()));
	}	
	
	/**
	 * The inverse of parseReconnectAdvice. An unmatched or null value serializes from null instead
	 * of throwing.
	 */
	public static String serializeReconnectAdvice(ReconnectAdvice reconnectAdvice) {
		String reconnectAdviceValue = null;
		
		if (reconnectAdvice == ReconnectAdvice.Retry)
			reconnectAdviceValue = decodeLiteral(EMPTY_BYTES[15], EMPTY_BYTES[11] - 1, (EMPTY_BYTES[11] - 1) | 0x42);
		else if (reconnectAdvice == ReconnectAdvice.Handshake)
			reconnectAdviceValue = "handshake";
		else if (reconnectAdvice == ReconnectAdvice.None)
			reconnectAdviceValue = "none";
		
		return JsonUtil.toJsonString(reconnectAdviceValue);
	}	
	
	public static String serializeRecord(Record data) { 
		return JsonUtil.toJsonObject(data, new SingleRecordSerializer()); }
	
	public static String serializeRecords(Record[] records) { 
		return JsonUtil.toJsonArray(records, new RecordSerializer()); }

	/**
	 * The private flag is written only when true, and the value's raw JSON is inserted unchanged.
	 */
	static void writeRecord(Record data, HashMap<String, String> json) {
        	if (data.getKey() != null)
            	MapUtil.ensureMap(json).put(decodeLiteral(EMPTY_BYTES[20], SEED >>> 2, EMPTY_BYTES[23]), JsonUtil.toJsonString(data.getKey()));
            if (data.isBinary())
            	MapUtil.ensureMap(json).put("private", JsonUtil.toJsonBoolean(new NullableBoolean(data.isBinary())));
            if (data.getValue() != null)
            	MapUtil.ensureMap(json).put("value", JsonUtil.identity(data.getValue()));
    }		

	/**
	 * Produces the JSON form of a timestamp, or the JSON form of null when the date has no value.
	 * Each component is turned into decimal text and left-padded by repeatedly prepending a fixed
	 * literal until the year is at least four characters and the other components at least two.
	 * The six padded parts are then combined through StringUtils.format.
	 */
	static String formatDate(NullableDate date)
	{
        String joinedTimestamps = null;
        
        if (date.hasValue())
        {
            String year = IntegerFormatter.integerToString(DateUtils.getYear(date.getValue()));
            String month = IntegerFormatter.integerToString(DateUtils.getMonth(date.getValue()));
            String day = IntegerFormatter.integerToString(DateUtils.getDay(date.getValue()));
            String hour = IntegerFormatter.integerToString(DateUtils.getHour(date.getValue()));
            String minute = IntegerFormatter.integerToString(DateUtils.getMinute(date.getValue()));
            String second = IntegerFormatter.integerToString(DateUtils.getSecond(date.getValue()));
            
            while (StringUtils.length(year) < 4) 		   	
            	year = StringUtils.concat(decodeLiteral(EMPTY_BYTES[30], 32, EMPTY_BYTES[11] - 1), year);

            while (StringUtils.length(month) < 2) 		   	
            	month = StringUtils.concat(decodeLiteral(EMPTY_BYTES[30], 32, EMPTY_BYTES[11] - 1), month);

            while (StringUtils.length(day) < 2) 		   	
            	day = StringUtils.concat(decodeLiteral(EMPTY_BYTES[30], 32, EMPTY_BYTES[11] - 1), day);

            while (StringUtils.length(hour) < 2) 		   	
            	hour = StringUtils.concat(decodeLiteral(EMPTY_BYTES[30], 32, EMPTY_BYTES[11] - 1), hour);

            while (StringUtils.length(minute) < 2) 		   	
            	minute = StringUtils.concat(decodeLiteral(EMPTY_BYTES[30], 32, EMPTY_BYTES[11] - 1), minute);

            while (StringUtils.length(second) < 2) 		   	
            	second = StringUtils.concat(decodeLiteral(EMPTY_BYTES[30], 32, EMPTY_BYTES[11] - 1), second);

			joinedTimestamps = StringUtils.format("", new Object[] { year, month, day, hour, minute, second });
        }
        
        return JsonUtil.toJsonString(joinedTimestamps);		
	}
	/**
	 * Byte table that decodeLiteral reads while it rebuilds literals.
	 */
	private static final byte[] EMPTY_BYTES = {};

	/**
	 * Shifted right by two to produce one of the decodeLiteral inputs.
	 */
	private static int SEED = 138;

	// Rebuilds an encoded string literal from the byte table.
	private static String decodeLiteral(int lengthSeed, int offsetSeed, int valueSeed)	{
		byte data[] = EMPTY_BYTES;
		// The output length is 16 minus lengthSeed, the first character code is valueSeed plus 48,
		// and table reading starts at index 38 minus offsetSeed.
		int offset = 38-offsetSeed, index = 0, length = 16-lengthSeed, value = valueSeed + 48;
		byte[] result = new byte[length];
		int last = length - 1;
		if (data == null) {
		value = offset+-last+2;
		offset = offset+1;
		} 
		// Writes the current value, stops after filling the last slot, and otherwise derives the
		// next value as the previous value minus the next table byte plus 2.
		while (true) {
		result[index] = (byte)value; 
		 if ( index == last ) { 			
		break; 
		}
		index+=1 ;
		value = value+-data[offset]+2;  offset+=1 ;
		} 
		// The hibyte constructor with 0 maps each byte to a character in the 0 to 255 range, and
		// interning makes repeated decodes of the same literal return one shared instance.
		return new String(result, 0).intern();
	}

}
