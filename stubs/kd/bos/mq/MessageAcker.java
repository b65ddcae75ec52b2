// Host stand-in: the consumer's answer about a message.
package kd.bos.mq;

public interface MessageAcker {
    void ack(String messageId);
    void discard(String messageId);
}
