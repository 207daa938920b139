package app.core;

/** Told by ImageResizer when the resized image has been written. */
public interface ResizeCallback {

    void onResult(String path) throws Exception;
}
