/*
 * A notify request that stores its target token and tag as JSON extension values and carries a
 * JSON payload held as text or as raw bytes. The constructor sets the token, then the payload,
 * then the tag. setJson throws when the parser rejects the text, before any field changes.
 */
package app.core;

import fm.SingleAction;

public class NotifyRequest extends ExtensibleBase {

        public byte[] jsonBytes;
        private SingleAction<ResponseEvent> onResponse;
        private SingleAction<StatusEvent> onStatus;
        private SingleAction<ErrorEvent> onError;
        public String json;

        public String getJson() {
            String json = this.json;
            byte[] jsonBytes = this.jsonBytes;

            // Text wins over bytes; with neither set, the result is null.
            if (json != null) {
                return json;
            }
            else if (jsonBytes != null) {
                // Bytes are Base64-encoded and then quoted as a JSON string, and the result is
                // cached so later calls skip the encoding.
                json = Base64Codec.encode(jsonBytes);
                json = JsonUtil.toJsonString(json);
                this.json = json;
                return json;
            }
            else {
                return null;
            }
        }

        public SingleAction<ResponseEvent> getOnResponse() {
            return this.onResponse;
        }

        public SingleAction<StatusEvent> getOnStatus() {
            return this.onStatus;
        }

        public SingleAction<ErrorEvent> getOnError() {
            return this.onError;
        }

        public NotifyRequest(ParsedToken notify, String json, String tag) throws Exception {
            super();
            this.setNotify(notify);
            this.setJson(json);
            this.setTag(tag);
        }

        public void setNotify(ParsedToken value) {
            super.setExtensionValueJson("fm.notify", JsonUtil.toJsonNullableObject(new OptionalValue(value)), false);
        }

        public void setJson(String value) throws Exception {
            if (value != null && !JsonUtil.parseJson(value)) {
                throw new Exception("The value is not valid JSON.");
            }
            this.json = value;
            // Clearing the bytes stops a null value from falling back to older bytes.
            this.jsonBytes = null;
        }

        public void setTag(String value) {
            super.setExtensionValueJson("fm.tag", JsonUtil.toJsonString(value), false);
        }

}
