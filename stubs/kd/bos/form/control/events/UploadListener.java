// Host stand-in: hears uploads to an attachment control.
package kd.bos.form.control.events;

import java.util.EventObject;

public interface UploadListener {
    default void beforeUpload(EventObject evt) { }
    default void upload(UploadEvent evt) { }
    default void afterUpload(UploadEvent evt) { }
    default void remove(UploadEvent evt) { }
    default void afterRemove(UploadEvent evt) { }
}
