package app.core;

import fm.NullableDate;
import fm.websync.Extensible;

/**
 * Base of a Bayeux message: its data (JSON text or bytes), whether it succeeded, its error and
 * timestamp. While validate is off (as when a message is read), values are taken unchecked.
 */
public abstract class BaseMessage extends Extensible {
    private boolean validate = true;
    private String dataJson;
    private byte[] dataBytes;
    private boolean successful;
    private String error;
    private NullableDate timestamp = new NullableDate(null);

    public boolean getValidate() {
        return validate;
    }

    public void setValidate(boolean value) {
        validate = value;
    }

    /**
     * Binary data reads as a JSON string of its base64 form.
     */
    public String getData() {
        if (dataJson == null && dataBytes != null) {
            return JsonUtil.toJsonString(Base64Codec.encode(dataBytes));
        }
        return dataJson;
    }

    public void setData(String value) {
        try {
            if (validate && value != null && !JsonUtil.parseJson(value)) {
                throw new Exception("The value is not valid JSON.");
            }
            dataJson = value;
            dataBytes = null;
            super.setIsDirty(true);
        }
        catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    public String getDataString() {
        return dataJson;
    }

    public void setDataString(String value) {
        dataJson = value;
        super.setIsDirty(true);
    }

    public byte[] getDataBytes() {
        return dataBytes;
    }

    public void setDataBytes(byte[] value) {
        dataBytes = value;
        super.setIsDirty(true);
    }

    public boolean isBinaryData() {
        return dataBytes != null;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean value) {
        successful = value;
        super.setIsDirty(true);
    }

    public String getError() {
        return error;
    }

    public void setError(String value) {
        error = value;
        super.setIsDirty(true);
    }

    public NullableDate getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(NullableDate value) {
        timestamp = value;
        super.setIsDirty(true);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
