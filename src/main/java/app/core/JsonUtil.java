/*
 * Converts between objects and JSON text by hand, with no tree model. The parse methods scan text
 * one character at a time, tracking quote kind, escape position and brace or bracket depth, and
 * hand each top-level field's name and raw value to a CallbackBase that fills an object made by an
 * EmptyFunction. Lists are split into {...} chunks by parseStringList, and each chunk goes through
 * parseObject; the SerializableBase variants also keep the source text as a cached serialized
 * form. The toJson methods go the other way, building text from a name-to-value map filled by a
 * SerializeCallback, with escapeString and unescapeString as the string-level pair.
 */
package app.core;

import fm.BooleanHolder;
import fm.EmptyFunction;
import fm.Holder;
import fm.IntegerHolder;
import fm.LongHolder;
import fm.NullableBoolean;
import fm.NullableInteger;
import fm.NullableLong;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;

public class JsonUtil {
    /**
     * Byte table that decodeString walks; the static initializer at the end of the class fills it.
     */
    private static final byte[] encodedBytes;
    private static int seed;

    private static String toUnicodeEscape(int charCode) {
        char c1;
        char c2;
        char c3;
        char c4;
        c1 = toHexDigit(((charCode >> 12) & 15));
        c2 = toHexDigit(((charCode >> 8) & 15));
        c3 = toHexDigit(((charCode >> 4) & 15));
        c4 = toHexDigit((charCode & 15));
        return StringUtils.join(new Object[] { "\\u", Character.valueOf(c1), Character.valueOf(c2), Character.valueOf(c3), Character.valueOf(c4) });
    }

    /**
     * Returns an empty NullableBoolean for null, empty text, the literal null (after trimming) or
     * text that StringParser.tryParseBoolean rejects; otherwise it wraps the parsed value.
     */
    public static NullableBoolean parseNullableBoolean(String value) {
        if ((!StringUtils.isNullOrEmpty(value))) {
            String trimmed;
            trimmed = value.trim();
            if (((trimmed == null) ? (trimmed == "null") : trimmed.equals("null"))) {
                return new NullableBoolean(null);
            }
            else {
                boolean castedBool;
                boolean b;
                BooleanHolder holder;
                // false is only a placeholder: the holder is read even when parsing fails, but its
                // value is used only when b is true.
                holder = new BooleanHolder(false);
                b = StringParser.tryParseBoolean(trimmed, holder);
                castedBool = holder.getValue();
                if (b) {
                    return new NullableBoolean(castedBool);
                }
            }
        }
        return new NullableBoolean(null);
    }

    /**
     * Same null rules as parseNullableBoolean. The text first goes through parseString, so
     * surrounding quotes and escapes are removed before StringParser.tryParseToken sees it.
     */
    public static OptionalValue parseNullableObject(String value) {
        if ((!StringUtils.isNullOrEmpty(value))) {
            String trimmed;
            trimmed = value.trim();
            if (((trimmed == null) ? (trimmed == "null") : trimmed.equals("null"))) {
                return new OptionalValue(null);
            }
            else {
                ParsedToken b;
                boolean tryParseToken;
                Holder holder;
                holder = new Holder<>(ParsedToken.EMPTY);
                // parseString strips the quotes first, so "abc" reaches tryParseToken as abc; when
                // parsing fails, the holder's ParsedToken.EMPTY is ignored and the empty result
                // below is returned.
                tryParseToken = StringParser.tryParseToken(parseString(trimmed), holder);
                b = ((ParsedToken)holder.getValue());
                if (tryParseToken) {
                    return new OptionalValue(b);
                }
            }
        }
        return new OptionalValue(null);
    }

    /**
     * Same rules as parseNullableBoolean, parsed with StringParser.tryParseInt.
     */
    public static NullableInteger parseNullableInteger(String value) {
        if ((!StringUtils.isNullOrEmpty(value))) {
            String trimmed;
            trimmed = value.trim();
            if (((trimmed == null) ? (trimmed == "null") : trimmed.equals("null"))) {
                return new NullableInteger(null);
            }
            else {
                int castedInt;
                boolean b;
                IntegerHolder holder;
                // 0 is only a placeholder; a failed parse falls through to the empty
                // NullableInteger below rather than returning 0.
                holder = new IntegerHolder(0);
                b = StringParser.tryParseInt(trimmed, holder);
                castedInt = holder.getValue();
                if (b) {
                    return new NullableInteger(castedInt);
                }
            }
        }
        return new NullableInteger(null);
    }

    /**
     * Same rules as parseNullableBoolean, parsed with StringParser.tryParseLong.
     */
    public static NullableLong parseNullableLong(String value) {
        if ((!StringUtils.isNullOrEmpty(value))) {
            String trimmed;
            trimmed = value.trim();
            if (((trimmed == null) ? (trimmed == "null") : trimmed.equals("null"))) {
                return new NullableLong(null);
            }
            else {
                long castedLong;
                boolean b;
                LongHolder holder;
                // As with the integer version, 0l is a placeholder, and a failed parse yields an
                // empty NullableLong.
                holder = new LongHolder(0l);
                b = StringParser.tryParseLong(trimmed, holder);
                castedLong = holder.getValue();
                if (b) {
                    return new NullableLong(castedLong);
                }
            }
        }
        return new NullableLong(null);
    }

    /**
     * Parses one JSON object into a fresh item from constructor and calls deserializeCallback once
     * per top-level field, passing the unquoted field name and the trimmed raw value text; string
     * values keep their quotes, and nested objects or arrays stay whole. Null input, the literal
     * null and text shorter than two characters give null. Any other text gives a new item, but
     * the item is left untouched unless the text is wrapped in braces with something between them,
     * so {} gives an empty item.
     */
    public static <T> T parseObject(String value, EmptyFunction<T> constructor, CallbackBase<T> deserializeCallback) {
        T item;
        if ((value == null)) {
            return null;
        }
        value = value.trim();
        if (((value == null) ? (value != "null") : !value.equals("null"))) {
            if ((StringUtils.length(value) >= 2)) {
                item = constructor.invoke();
                // Only brace-wrapped text longer than {} is scanned; other text of two or more
                // characters still returns the newly constructed item.
                if ((((value)).charAt(0) == '{') && (((value)).charAt((StringUtils.length(value) - 1)) == '}') && (StringUtils.length(value) > 2)) {
                    int chunkStartIndex;
                    boolean chunkInQuote;
                    int valueStartIndex;
                    // Strips the braces and appends a comma so the last field is flushed like the
                    // others, e.g. {"a":1} becomes "a":1, (StringUtils.substring takes a start
                    // and a length).
                    value = StringUtils.concat(StringUtils.substring(value, 1, (StringUtils.length(value) - 2)), ",");
                    String chunkValue;
                    // Nesting depths counted outside quotes; commas and colons act as separators
                    // only when both depths are zero, so separators inside nested objects or
                    // arrays stay part of the value.
                    int braceCount;
                    int bracketCount; 
                    int slashIndex;
                    String fieldName;
                    chunkInQuote = false;
                    {
                        ChannelMode quoteMode;
                        chunkValue = StringUtils.defaultText;
                        braceCount = 0;
                        bracketCount = 0;
                        // Index of the last escaping backslash; -2 keeps k - 1 from matching at k
                        // = 0, whereas -1 would treat the first character as escaped.
                        slashIndex = -2;
                        // chunkStartIndex marks where the current field name begins, and
                        // valueStartIndex where its value begins, just past the colon.
                        chunkStartIndex = 0;
                        valueStartIndex = 0;
                        quoteMode = ChannelMode.None;
                        fieldName = StringUtils.defaultText;
                        for (int k = 0; k < StringUtils.length(value); k++) {
                            boolean afterBackslash;
                            boolean ignoreChar;
                            char value2 = ((value)).charAt(k);
                            // True only for the character right after an escaping backslash, so an
                            // escaped quote neither opens nor closes a string.
                            afterBackslash = ((slashIndex) == (k - 1));
                            ignoreChar = false;
                            // Brackets and braces change the depth only outside quoted text, and
                            // are never treated as separators or quotes themselves.
                            if ((!chunkInQuote)) {
                                if ((value2) == '[') {
                                    bracketCount++;
                                    ignoreChar = true;
                                }
                                else if ((value2) == ']') {
                                    bracketCount--;
                                    ignoreChar = true;
                                }
                                else if ((value2) == '{') {
                                    braceCount++;
                                    ignoreChar = true;
                                }
                                else if ((value2) == '}') {
                                    braceCount--;
                                    ignoreChar = true;
                                }
                            }
                            if ((!ignoreChar)) {
                                // An unescaped backslash inside a quote is recorded and skipped; a
                                // backslash that directly follows one is itself escaped and does
                                // not start a new escape.
                                if ((chunkInQuote) && (value2) == '\\' && (!afterBackslash)) {
                                    slashIndex = k;
                                    ignoreChar = true;
                                }
                                if ((!ignoreChar)) {
                                    char c;
                                    if (braceCount == 0 && bracketCount == 0) {
                                        if (((c = value2)) == ',') {
                                            if ((!chunkInQuote)) {
                                                // Flushes a field whose value runs from just after
                                                // its colon to this comma. For example, with
                                                // a:1,b:2, the colon at k=1 sets the name to a and
                                                // valueStartIndex to 2, and the comma at k=3 takes
                                                // substring(2, 1), which is 1; the next name then
                                                // starts at index 4.
                                                chunkValue = StringUtils.substring(value, valueStartIndex, (k - valueStartIndex)).trim();
                                                deserializeCallback.onDeserialized(item, parseString(fieldName), chunkValue);
                                                chunkStartIndex = (k + 1);
                                            }
                                            ignoreChar = true;
                                        }
                                        else if ((c) == ':') {
                                            if ((!chunkInQuote)) {
                                                // The name runs from the last comma (or the start)
                                                // up to this colon, with its quotes, which
                                                // parseString removes when the field is flushed.
                                                fieldName = StringUtils.substring(value, chunkStartIndex, (k - chunkStartIndex)).trim();
                                                valueStartIndex = (k + 1);
                                            }
                                            ignoreChar = true;
                                        }
                                    }
                                    if ((!ignoreChar)) {
                                        // Quotes are tracked at every depth, so a brace inside a
                                        // nested string leaves the counts alone. An unescaped
                                        // quote opens a string when none is open; while one is
                                        // open, only the same kind closes it, so the ' in "it's"
                                        // is plain text.
                                        if (((value2) == '\'' || (value2) == '"')) {
                                            if (!afterBackslash) {
                                                ChannelMode channelMode;
                                                channelMode = ((value2) == '"') ? ChannelMode.Double : ChannelMode.Single;
                                                if ((!chunkInQuote)) {
                                                    chunkInQuote = true;
                                                    quoteMode = channelMode;
                                                }
                                                else if (((quoteMode == null) ? (quoteMode == channelMode) : quoteMode.equals(channelMode))) {
                                                    chunkInQuote = false;
                                                    quoteMode = ChannelMode.None;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else {
                item = null;
            }
        }
        else {
            item = null;
        }
        return item;
    }

    /**
     * Splits value into its top-level {...} elements with parseStringList and parses each with
     * parseObject, keeping input order. The result is null when parseStringList returns null, and
     * empty for [] or for text that is not wrapped in brackets.
     */
    public static <T> ArrayList<T> parseList(String value, EmptyFunction<T> constructor, CallbackBase<T> deserializeCallback) {
        ArrayList<T> list;
        ArrayList<String> itemValues;
        itemValues = parseStringList(value);
        if ((itemValues == null)) {
            return null;
        }
        // Sized to the number of object chunks found, since each chunk yields exactly one entry.
        list = new ArrayList(ListAccess.size(itemValues));
        for (String itemValue : itemValues) {
            T item;
            item = parseObject(itemValue, constructor, deserializeCallback);
            list.add(item);
        }
        return list;
    }

    /**
     * Works like parseList, but also stores each element's own source chunk through setSerialized,
     * so toJsonSerializable can return that text again while the element is clean.
     */
    public static <T extends SerializableBase> ArrayList<T> parseSerializableList(String value, EmptyFunction<T> constructor, CallbackBase<T> deserializeCallback) {
        ArrayList<T> list;
        ArrayList<String> itemValues;
        itemValues = parseStringList(value);
        if ((itemValues == null)) {
            return null;
        }
        list = new ArrayList(ListAccess.size(itemValues));
        for (String itemValue : itemValues) {
            T item;
            item = parseObject(itemValue, constructor, deserializeCallback);
            // The chunk text stored here is the untrimmed slice taken from the array, braces
            // included.
            item.setSerialized(itemValue);
            list.add(item);
        }
        return list;
    }

    /**
     * Parses with parseObject and, when an item results, stores the full argument as its
     * serialized form; this is the text as passed in, because the trim inside parseObject only
     * changes that method's own copy.
     */
    public static <T extends SerializableBase> T parseSerializable(String value, EmptyFunction<T> constructor, CallbackBase<T> deserializeCallback) {
        T objectValue;
        objectValue = parseObject(value, constructor, deserializeCallback);
        if ((objectValue != null)) {
            objectValue.setSerialized(value);
        }
        return objectValue;
    }

    /**
     * Null or empty input gives null; any other input comes back trimmed.
     */
    public static String trimToNull(String value) {
        if (StringUtils.isNullOrEmpty(value)) {
            return null;
        }
        return value.trim();
    }

    /**
     * Returns the raw text of each top-level {...} element of a JSON array, braces included and
     * unparsed; elements that are not objects, such as numbers, strings or bare nested arrays,
     * produce no entry. Null, the literal null and text shorter than two characters give null,
     * while [] and other text not wrapped in brackets give an empty list.
     */
    public static ArrayList<String> parseStringList(String value) {
        int chunkStartIndex;
        if ((value == null)) {
            return null;
        }
        value = value.trim();
        if (((value == null) ? (value != "null") : !value.equals("null"))) {
            if ((StringUtils.length(value) >= 2)) {
                ArrayList<String> tuples;
                boolean chunkInQuote;
                tuples = new ArrayList<String>();
                if ((((value)).charAt(0) == '[') && (((value)).charAt((StringUtils.length(value) - 1)) == ']') && (StringUtils.length(value) > 2)) {
                    int braceCount;
                    int slashIndex;
                    chunkInQuote = false;
                    {
                        ChannelMode quoteMode;
                        braceCount = 0;
                        slashIndex = -2;
                        chunkStartIndex = 0;
                        quoteMode = ChannelMode.None;
                        // Scans between the outer brackets and captures an element when braceCount
                        // returns to zero. For example, [{"a":1},{"b":{}}] yields {"a":1} and
                        // {"b":{}}: the inner {} only raises the depth to 2 and back to 1.
                        for (int i = 1; i < (StringUtils.length(value) - 1); i++) {
                            char c;
                            boolean afterBackslash;
                            c = ((value)).charAt(i);
                            afterBackslash = ((slashIndex) == (i - 1));
                            if ((!chunkInQuote)) {
                                if (((c = c)) == '{') {
                                    // The start is recorded only at depth 0, so a nested object
                                    // does not move it.
                                    if (braceCount == 0) {
                                        chunkStartIndex = i;
                                    }
                                    braceCount++;
                                }
                                else if ((c) == '}') {
                                    braceCount--;
                                    if (braceCount == 0) {
                                        // The length i - chunkStartIndex + 1 includes the closing
                                        // brace.
                                        tuples.add(StringUtils.substring(value, chunkStartIndex, ((i - chunkStartIndex) + 1)));
                                    }
                                }
                            }
                            // Same escape rule as parseObject: only a backslash inside a quote
                            // escapes, and only when it is not itself escaped.
                            if ((chunkInQuote) && (c) == '\\' && (!afterBackslash)) {
                                slashIndex = i;
                            }
                            else if (((c) == '\'' || (c) == '"')) {
                                if (!afterBackslash) {
                                    ChannelMode channelMode;
                                    channelMode = ((c) == '"') ? ChannelMode.Double : ChannelMode.Single;
                                    if ((!chunkInQuote)) {
                                        chunkInQuote = true;
                                        quoteMode = channelMode;
                                    }
                                    else if (((quoteMode == null) ? (quoteMode == channelMode) : quoteMode.equals(channelMode))) {
                                        chunkInQuote = false;
                                        quoteMode = ChannelMode.None;
                                    }
                                }
                            }
                        }
                    }
                }
                return tuples;
            }
        }
        return null;
    }

    /**
     * Null, empty text and the literal null give null. Otherwise the trimmed text loses one pair
     * of matching outer quotes and then has its escapes decoded; for example, "a\nb" becomes a, a
     * newline, then b.
     */
    public static String parseString(String value) {
        if (StringUtils.isNullOrEmpty(value)) {
            return null;
        }
        value = value.trim();
        if (((value == null) ? (value == "null") : value.equals("null"))) {
            return null;
        }
        // Quotes are removed before unescaping, so an escaped quote at the edge such as \" is not
        // taken for an outer quote.
        value = unquote(value);
        value = unescapeString(value);
        return value;
    }

    /**
     * Null, empty or the literal null give null. Text starting with [ becomes one unquoted,
     * unescaped entry per comma-separated part, commas inside quotes kept. Any other text becomes a
     * one-element array holding the trimmed text as is.
     */
    public static String[] parseStringArray(String value) throws ClassNotFoundException {
        String[] stringArray;
        if (StringUtils.isNullOrEmpty(value)) {
            return null;
        }
        value = value.trim();
        if (((value == null) ? (value == "null") : value.equals("null"))) {
            return null;
        }
        if (((value)).charAt(0) == '[') {
            // Drops the first and last characters without checking that the last is ]. For
            // example, ["a", 'b,c'] leaves "a", 'b,c', which splits at the one comma outside
            // quotes into two entries that end up as a and b,c.
            value = StringUtils.substring(value, 1, (StringUtils.length(value) - 2));
            if (StringUtils.isNullOrEmpty(value)) {
                // Nothing between the brackets gives a zero-length array, created by reflection
                // from the class name that decodeString returns.
                stringArray = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 0);
            }
            else {
                // Splits on the commas outside quoted entries; a backslash in a quote escapes the
                // next character.
                ArrayList<String> entries = new ArrayList<String>();
                char quote = 0;
                int start = 0;
                for (int i = 0; i < StringUtils.length(value); i++) {
                    char c = value.charAt(i);
                    // Inside a quote, a backslash skips the next character, so an escaped quote
                    // cannot end the entry; the backslash stays in the text for unescapeString.
                    if (c == '\\' && quote != 0) {
                        i++;
                    }
                    else if (c == quote || (quote == 0 && (c == '"' || c == '\''))) {
                        // A quote of the open kind closes it; when none is open, either kind opens
                        // one, so an apostrophe inside double quotes is ordinary text.
                        quote = (c == quote) ? 0 : c;
                    }
                    else if (c == ',' && quote == 0) {
                        entries.add(StringUtils.substring(value, start, i - start));
                        start = i + 1;
                    }
                }
                // The last entry has no comma after it, so it is added once the loop ends.
                entries.add(StringUtils.substring(value, start, StringUtils.length(value) - start));
                stringArray = entries.toArray((String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), entries.size()));
                for (int j = 0; j < ArrayUtil.lengthOf(stringArray); j++) {
                    // Each entry is trimmed before unquote, so a space after the comma does not
                    // hide the opening quote.
                    stringArray[j] = unquote(stringArray[j].trim());
                    stringArray[j] = unescapeString(stringArray[j]);
                }
            }
        }
        else {
            // Text that does not start with a bracket is kept whole: trimmed, but neither unquoted
            // nor unescaped.
            stringArray = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
            stringArray[0] = value;
        }
        return stringArray;
    }

    /**
     * Builds the body of a JSON string. Runs of ordinary characters are copied with one
     * appendRange, tracked by start, which is -1 when no run is open; each special character first
     * flushes the pending run and then appends its escape. For example, a"b gives a, then \", then
     * b.
     */
    public static String escapeString(String value) {
        int start;
        char c;
        StringBuilder builder;
        start = -1;
        builder = new StringBuilder();
        for (int i = 0; i < StringUtils.length(value); i++) {
            c = ((value)).charAt(i);
            if (((c) > 126)) {
                if ((start != -1)) {
                    TextAppender.appendRange(builder, value, start, (i - start));
                    start = -1;
                }
                TextAppender.append(builder, toUnicodeEscape(c));
            }
            else if (((c) == '\b')) {
                if ((start != -1)) {
                    TextAppender.appendRange(builder, value, start, (i - start));
                    start = -1;
                }
                TextAppender.append(builder, "\\b");
            }
            else if (((c) == '\f')) {
                if ((start != -1)) {
                    TextAppender.appendRange(builder, value, start, (i - start));
                    start = -1;
                }
                TextAppender.append(builder, "\\f");
            }
            else if (((c) == '\n')) {
                if ((start != -1)) {
                    TextAppender.appendRange(builder, value, start, (i - start));
                    start = -1;
                }
                TextAppender.append(builder, "\\n");
            }
            else if (((c) == '\r')) {
                if ((start != -1)) {
                    TextAppender.appendRange(builder, value, start, (i - start));
                    start = -1;
                }
                TextAppender.append(builder, "\\r");
            }
            else if (((c) == '\t')) {
                if ((start != -1)) {
                    TextAppender.appendRange(builder, value, start, (i - start));
                    start = -1;
                }
                TextAppender.append(builder, "\\t");
            }
            else if (((c) == '"')) {
                if ((start != -1)) {
                    TextAppender.appendRange(builder, value, start, (i - start));
                    start = -1;
                }
                TextAppender.append(builder, "\\\"");
            }
            else if (((c) == '/')) {
                if ((start != -1)) {
                    TextAppender.appendRange(builder, value, start, (i - start));
                    start = -1;
                }
                TextAppender.append(builder, "\\/");
            }
            else if (((c) == '\\')) {
                if ((start != -1)) {
                    TextAppender.appendRange(builder, value, start, (i - start));
                    start = -1;
                }
                TextAppender.append(builder, "\\\\");
            }
            else if ((start == -1)) {
                start = i;
            }
        }
        // Flushes a run still open at the end, such as the trailing b in a\nb.
        if ((start != -1)) {
            TextAppender.appendRange(builder, value, start, (StringUtils.length(value) - start));
        }
        return builder.toString();
    }

    /**
     * Maps 0 to 9 onto '0' to '9' (48 is '0') and 10 to 15 onto 'a' to 'f' (97 is 'a'); for
     * example, 14 gives 14 - 10 + 97 = 101, which is 'e'. Callers pass values already masked to 0
     * to 15.
     */
    private static char toHexDigit(int bit) {
        if (bit <= 9) {
            return (char)(bit + 48);
        }
        else {
            return (char)(bit - 10 + 97);
        }
    }

    /**
     * Creates a new JsonParser for each call and returns its parse result for str.
     */
    public static boolean parseJson(String str) throws Exception {
        JsonParser parser;
        parser = new JsonParser();
        return parser.parse(str);
    }

    /**
     * Writes JSON null, true or false; value must not be null, because hasValue is called on it.
     */
    public static String toJsonBoolean(NullableBoolean value) {
        if (!value.hasValue()) {
            return "null";
        }
        else if (value.getValue()) {
            return "true";
        }
        else {
            return "false";
        }
    }

    /**
     * Writes null when nothing is set; otherwise writes the stored value's toString() between
     * double quotes.
     */
    public static String toJsonNullableObject(OptionalValue value) {
        if (!value.isSet()) {
            return "null";
        }
        else {
            return StringUtils.concat("\"", value.getStored().toString(), "\"");
        }
    }

    /**
     * Writes null when the value is empty; otherwise writes the number text from IntegerFormatter.
     */
    public static String toJsonInteger(NullableInteger value) {
        if (!value.hasValue()) {
            return "null";
        }
        else {
            return IntegerFormatter.integerToString(value.getValue());
        }
    }

    /**
     * Same as toJsonInteger, with the long boxed before it is passed to LongFormatter.
     */
    public static String toJsonLong(NullableLong value) {
        if (!value.hasValue()) {
            return "null";
        }
        else {
            return LongFormatter.format(Long.valueOf(value.getValue()));
        }
    }

    /**
     * Serializes obj as a JSON object. serializeCallback fills a map from field name to JSON value
     * text that is already formatted; each key is quoted and escaped by toJsonString, each value
     * is inserted as given, and the pairs are joined with commas inside braces. A null obj gives
     * null, and any Throwable, including ClassNotFoundException from the reflective array, is
     * rethrown unchecked.
     */
    public static <T> String toJsonObject(T obj, SerializeCallback<T> serializeCallback) {
        try {
            String valueValue;
            if ((obj == null)) {
                return "null";
            }
            // Because the map is a HashMap and the keys are not sorted, field order in the output
            // is whatever order MapUtil.keySet yields, not the order the callback used; an empty
            // map gives {}.
            HashMap<String, String> map = new HashMap<>();
            serializeCallback.serialize(obj, map);
            ArrayList<String> list;
            list = new ArrayList(MapUtil.size(map));
            for (String key : MapUtil.keySet(map)) {
                valueValue = (String) MapUtil.ensureMap(map).get(key);
                list.add(StringUtils.concat(toJsonString(key), ":", valueValue));
            }
            {
                String listString;
                // toArray fills a new array of the same runtime type as the zero-length array
                // created reflectively, and the pairs are then joined with commas.
                listString = StringUtils.join(",", (String[])list.toArray((Object[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 0)));
                return StringUtils.concat("{", listString, "}");
            }
        }
        catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Serializes each element with toJsonObject and joins the results inside brackets; a null
     * array gives null, an empty one gives [], and a null element appears as null in the list.
     * ClassNotFoundException is declared here, whereas the SerializableBase overload rethrows it
     * undeclared.
     */
    public static <T> String toJsonArray(T[] items, SerializeCallback<T> serializeCallback) throws ClassNotFoundException {
        if ((items == null)) {
            return "null";
        }
        if (((ArrayUtil.lengthOf(items)) == 0)) {
            return "[]";
        }
        int length = ArrayUtil.lengthOf(items);
        String[] chunks;
        String listString;
        chunks = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), length);
        for (int i = 0; i < ArrayUtil.lengthOf(items); i++) {
            // Each element becomes its own {...} text, or null, produced independently of the
            // others.
            chunks[i] = toJsonObject(items[i], serializeCallback);
        }
        {
            listString = StringUtils.join(",", chunks);
            return StringUtils.concat("[", listString, "]");
        }
    }

    /**
     * Overload for SerializableBase elements, which Java chooses as the more specific method for
     * such arrays; each element goes through toJsonSerializable, so elements that are clean and
     * already serialized reuse their cached text.
     */
    public static <T extends SerializableBase> String toJsonArray(T[] items, SerializeCallback<T> serializeCallback) {
        try {
            if ((items == null)) {
                return "null";
            }
            if (((ArrayUtil.lengthOf(items)) == 0)) {
                return "[]";
            }
            int length = ArrayUtil.lengthOf(items);
            String[] chunks;
            String listString;
            chunks = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), length);
            for (int i = 0; i < ArrayUtil.lengthOf(items); i++) {
                chunks[i] = toJsonSerializable(items[i], serializeCallback);
            }
            {
                listString = StringUtils.join(",", chunks);
                return StringUtils.concat("[", listString, "]");
            }
        }
        catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Returns the object's cached serialized text and rebuilds it with toJsonObject first when
     * there is none yet or the object is dirty; a null obj gives null.
     */
    public static <T extends SerializableBase> String toJsonSerializable(T obj, SerializeCallback<T> serializeCallback) {
        if ((obj == null)) {
            return "null";
        }
        // A clean object parsed by parseSerializable returns its original input text here
        // unchanged.
        if ((!obj.getIsSerialized()) || obj.getIsDirty()) {
            obj.setSerialized(toJsonObject(obj, serializeCallback));
        }
        return obj.getSerialized();
    }

    public static String identity(String value) {
        return value;
    }

    /**
     * Quotes and escapes a string, so a/b becomes "a\/b"; null gives the bare literal null, not a
     * quoted string.
     */
    public static String toJsonString(String obj) {
        if ((obj == null)) {
            return "null";
        }
        return StringUtils.concat("\"", escapeString(obj), "\"");
    }

    /**
     * Each entry goes through toJsonString, so a null entry appears as null in the list; a null
     * array gives null.
     */
    public static String toJsonStringArray(String[] items) throws ClassNotFoundException {
        if ((items == null)) {
            return "null";
        }
        String[] chunks;
        String listString;
        chunks = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), ArrayUtil.lengthOf(items));
        for (int i = 0; i < ArrayUtil.lengthOf(items); i++) {
            chunks[i] = JsonUtil.toJsonString(items[i]);
        }
        {
            listString = StringUtils.join(",", chunks);
            return StringUtils.concat("[", listString, "]");
        }
    }

    /**
     * Removes one pair of outer quotes when the first and last characters are the same ' or "
     * character, so 'x' gives x and "" gives an empty string. A mismatched pair such as 'x" and a
     * single character stay as they are; the length argument, total minus 2, drops both quotes.
     */
    public static String unquote(String value) {
        if ((StringUtils.length(value) > 1)) {
            char quote;
            quote = ((value)).charAt(0);
            if ((quote) == ((value)).charAt((StringUtils.length(value) - 1))) {
                if (((quote) == '\'' || (quote) == '"')) {
                    value = StringUtils.substring(value, 1, (StringUtils.length(value) - 2));
                }
            }
        }
        return value;
    }

    /**
     * Reverses escapeString and also decodes \xHH. Plain runs are copied through start as in
     * escapeString, and each backslash consumes the character after it; unknown escapes such as \"
     * or \\ give the escaped character itself.
     */
    public static String unescapeString(String value) {
        int start;
        char c;
        StringBuilder builder;
        start = -1;
        builder = new StringBuilder();
        for (int i = 0; i < StringUtils.length(value); i++) {
            c = ((value)).charAt(i);
            if (((c) == '\\')) {
                if ((start != -1)) {
                    TextAppender.appendRange(builder, value, start, (i - start));
                    start = -1;
                }
                // A backslash that is the last character has nothing to escape and is dropped,
                // since the run was already flushed.
                if ((i != (StringUtils.length(value) - 1))) {
                    if (((c = ((value)).charAt((i + 1)))) == 'b') {
                        TextAppender.append(builder, "\b");
                    }
                    else if ((c) == 'f') {
                        TextAppender.append(builder, "\f");
                    }
                    else if ((c) == 'n') {
                        TextAppender.append(builder, "\n");
                    }
                    else if ((c) == 'r') {
                        TextAppender.append(builder, "\r");
                    }
                    else if ((c) == 't') {
                        TextAppender.append(builder, "\t");
                    }
                    else if ((c) == '/') {
                        TextAppender.append(builder, "/");
                    }
                    else if ((c) == 'u') {
                        if ((i < (StringUtils.length(value) - 5))) {
                            TextAppender.appendChar(builder, parseUnicodeChar(StringUtils.substring(value, i, 6)));
                            i += 4;
                        }
                        else {
                            TextAppender.append(builder, "u");
                        }
                    }
                    else if ((c) == 'x') {
                        // \xHH works the same way with two digits: the four-character slice is
                        // parsed, so \x41 gives A, and i moves past it.
                        if ((i < (StringUtils.length(value) - 3))) {
                            TextAppender.appendChar(builder, parseUnicodeChar(StringUtils.substring(value, i, 4)));
                            i += 2;
                        }
                        else {
                            TextAppender.append(builder, "x");
                        }
                    }
                    else {
                        // Any other escaped character, including " and \, is kept as itself
                        // without the backslash.
                        TextAppender.append(builder, CharText.characterToString(Character.valueOf(c)));
                    }
                    // Skips the escape letter so it is not copied again as plain text.
                    i++;
                }
            }
            else if ((start == -1)) {
                start = i;
            }
        }
        if ((start != -1)) {
            TextAppender.appendRange(builder, value, start, (StringUtils.length(value) - start));
        }
        return builder.toString();
    }

    private static char parseUnicodeChar(String value) {
        int radix;
        try {
            if (((StringUtils.length(value)) >= 2)) {
                // substring(2) here is the standard String method, so it drops the two-character
                // prefix and keeps the rest.
                radix = Base64Codec.parseIntRadix(value.substring(2), 16);
                return (char)radix;
            }
            throw new Exception("Unicode string has invalid length.");
        }
        catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    // Rebuilds a string from the bytes in encodedBytes.
    private static String decodeString(int lengthIndex, int offsetIndex, int seedIndex) {
        // Output length is 16 - 4 * lengthIndex bytes; the first byte comes from seedIndex, and
        // each later byte adds source[position] + 2 to the one before, walking encodedBytes
        // forward from a start set by offsetIndex.
        int length = 16 - lengthIndex * 4;
        int index = 0;
        int position = 4 - offsetIndex * 3;
        int current = seedIndex * 4 + 106;
        byte[] source = encodedBytes;
        byte[] result = new byte[length];
        int last = length - 1;
        if (source == null) {
            current = last + current + 2;
            position++;
        }
        while (true) {
            result[index] = (byte) current;
            if (index++ == last) {
                // This String constructor uses each byte's low 8 bits as one char, with the high
                // byte set to 0.
                return new String(result, 0);
            }
            current = current + source[position] + 2;
            position++;
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable propagates unchanged;
        // callers write throw sneakyThrow(ex) so the compiler treats the method as ending there.
        throw (T) thrown;
    }

    static {
        // Runs during class initialization, before any static method of the class can use
        // decodeString.
        encodedBytes = new byte[] {70,23,-68,-51,-11,19,-23,-53,60,-13,11,-9,-59,35,31,-4,-11,3,-9};
        seed = 43;
    }
} // JsonUtil
