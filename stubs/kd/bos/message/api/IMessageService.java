// Host stand-in: the platform's message channels (short messages, e-mail).
package kd.bos.message.api;

public interface IMessageService {
    void sendShortMessage(ShortMessageInfo info, Boolean async);

    void sendEmail(EmailInfo info);
}
