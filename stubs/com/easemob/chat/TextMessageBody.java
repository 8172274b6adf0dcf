/*
 * Stand-in for the EaseMob chat SDK 2.x (com.easemob.chat), which no registry serves: a text message.
 */
package com.easemob.chat;

public class TextMessageBody extends MessageBody {

    private String message;

    public TextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
