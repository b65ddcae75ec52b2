// Host stand-in: the message channels send nothing out; each message is printed as sent.
package kd.bos.message.api.impl;

import kd.bos.message.api.EmailInfo;
import kd.bos.message.api.IMessageService;
import kd.bos.message.api.ShortMessageInfo;

public class MessageServiceImpl implements IMessageService {
    public void sendShortMessage(ShortMessageInfo info, Boolean async) {
        host.Host.print("sent: sms +" + info.getCountryCode() + " " + info.getPhone() + " " + info.getMessage());
    }

    public void sendEmail(EmailInfo info) {
        host.Host.print("sent: email " + info.getReceiver() + " " + info.getTitle() + ": " + info.getContent());
    }
}
