/*
 * Stand-in for the EaseMob chat SDK 2.x (com.easemob.chat), which no registry serves: the content of
 * a message (text, image or command).
 */
package com.easemob.chat;

public abstract class MessageBody {
}
