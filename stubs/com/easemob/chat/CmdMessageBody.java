/*
 * Stand-in for the EaseMob chat SDK 2.x (com.easemob.chat), which no registry serves: a command
 * message (not shown to the user); its action names what to do, e.g. "group_notice".
 */
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {

    public String action;

    public CmdMessageBody(String action) {
        this.action = action;
    }
}
