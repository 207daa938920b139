package fm.websync;

import app.core.BayeuxCodec;
import app.core.JsonUtil;
import app.core.StateBase;
import app.core.TypeCaster;

/**
 * A record with a key and a JSON value.
 */
public class Record extends StateBase {

    private boolean binary;

    /**
     * The key of the record.
     */
    private String key;

    /**
     * Indicates that the value must be validated as valid JSON.  Defaults to 'true'.
     */
    private boolean validateJson;

    /**
     * The value of the record in the form of a JSON token.
     */
    private String value;

    public Record(String key, String value, boolean binary) throws Exception {

        // validateJson is set before setValue, so the constructor rejects a value that is not
        // valid JSON.
        setValidateJson(true);
        setKey(key);
        setValue(value);
        setBinary(binary);
    }
    public Record(String key, String value) throws Exception {

        this(key, value, false);
    }
    public Record(String key) throws Exception {

        // A key-only record has a null value, which skips the JSON check.
        this(key, null);
    }

    @Override
    public boolean equals(Object obj) {
        Record record = TypeCaster.cast(obj, Record.class);
        //noinspection ConstantConditions
        return record == null ? record == this : getKey().equals(record.getKey())
                && (getValue() == null ? record.getValue() == null : getValue().equals(record.getValue()))
                && isBinary() == record.isBinary();
    }

    //region Properties

    /**
     * The key of the record.
     */
    public String getKey() {
        return this.key;
    }

    /**
     * Whether the record is binary.
     */
    public boolean isBinary() {
        return this.binary;
    }

    boolean isValidateJson() {
        return this.validateJson;
    }

    /**
     * The value of the record in the form of a JSON token.
     */
    public String getValue() {
        return this.value;
    }

    //endregion

    //region Methods

    @Override
    public int hashCode() {

        // Combines key, value and binary using seed 17 and factor 23. A null key or value is
        // skipped rather than hashed.
        int result = 17;
        if (getKey() != null) {
            result = result * 23 + getKey().hashCode();
        }

        if (getValue() != null) {
            result = result * 23 + getValue().hashCode();
        }

        result = result * 23 + new Boolean(isBinary()).hashCode();

        return result;
    }

    public void setKey(String value) throws Exception {

        // Only null is rejected; an empty key is accepted here and refused later by
        // Extensible.validateRecord.
        if (value == null)
            throw new Exception("key".concat(" cannot be null."));

        this.key = value;
        super.setIsDirty(true);
    }

    public void setBinary(boolean value) {

        this.binary = value;
        super.setIsDirty(true);
    }

    public void setValidateJson(boolean value) {

        // Does not mark the record dirty. It only affects later setValue calls; the current value
        // is not rechecked.
        this.validateJson = value;
    }

    public void setValue(String value) throws Exception {

        if (isValidateJson() && value != null && !JsonUtil.parseJson(value))
            throw new Exception("value".concat(" is not valid JSON."));

        this.value = value;
        super.setIsDirty(true);
    }

    public String toKeyString() {
        return toKey(this);
    }

    public static String toKey(Record item) {

        return BayeuxCodec.serializeRecord(item);
    }

    @Override
    public String toString() {

        // The text is the BayeuxCodec serialization of the record, the same as toKeyString.
        return toKeyString();
    }
    //endregion

}
