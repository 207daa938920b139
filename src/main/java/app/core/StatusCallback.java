package app.core;

import java.lang.reflect.InvocationTargetException;

/**
 * The outcome of an upload (MultipartUploadTask, FileUploadTask): the task's two names and its
 * payload come back unchanged.
 */
public interface StatusCallback {

    void onSuccess(String key, String name, Object payload) throws IllegalAccessException, NoSuchFieldException,
            NoSuchMethodException, InvocationTargetException;

    void onFailure(String key, String name, Object payload);
}
