/*
 * Holds a byte array, a string and an arbitrary object, each set only through its own
 * package-private setter.
 */
package app.core;

public class DataHolder {

    private byte[] data;
    private String text;
    private Object value;

    void setData(byte[] data) {
        this.data = data;
    }

    void setText(String text) {
        this.text = text;
    }

    void setValue(Object value) {
        this.value = value;
    }
}
