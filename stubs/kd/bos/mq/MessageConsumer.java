// Host stand-in: a consumer of MQ messages; the runner's `mq <class> <body>` delivers one.
package kd.bos.mq;

public interface MessageConsumer {
    void onMessage(Object body, String messageId, boolean redelivered, MessageAcker acker);
}
