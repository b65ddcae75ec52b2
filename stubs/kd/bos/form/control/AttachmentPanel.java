// Host stand-in: an attachment panel: the files it shows and its upload listeners. A file that a
// person uploads (the runner's `upload <key> <file>`) becomes a temporary file whose url, name and
// uid the listeners hear.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

public class AttachmentPanel extends Control {
    private final List<UploadListener> uploadListeners = listeners();
    private int uploads;

    public void addUploadListener(UploadListener l) {
        if (!uploadListeners.contains(l)) uploadListeners.add(l);
    }

    public void bindData(List<Map<String, Object>> files) {
        print("files " + com.alibaba.fastjson.JSON.toJSONString(files));
    }

    public void upload(String name, byte[] content) {
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("name", name);
        file.put("url", kd.bos.cache.CacheFactory.getCommonCacheFactory().getTempFileCache()
                .saveAsUrl(name, new java.io.ByteArrayInputStream(content), 3600));
        file.put("uid", "rc-upload-" + (++uploads));
        file.put("size", content.length);
        UploadEvent e = new UploadEvent(this, new Object[]{file}, null);
        for (UploadListener l : new ArrayList<>(uploadListeners)) l.upload(e);
        for (UploadListener l : new ArrayList<>(uploadListeners)) l.afterUpload(e);
    }
}
