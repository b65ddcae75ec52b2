// Host stand-in: a message pushed to a page of the browser.
package kd.bos.dataentity.message;

public class PushMessage {
    private final PushMessageRange range;
    private final String pageId;
    private final String message;

    public PushMessage(PushMessageRange range, String pageId, String message) {
        this.range = range;
        this.pageId = pageId;
        this.message = message;
    }

    @Override public String toString() { return range + " " + pageId + " " + message; }
}
