/*
 * Stand-in for the EaseMob chat SDK 2.x (com.easemob.chat), which no registry serves: an image
 * message. The app only tells it apart by type and shows a fixed label, so it carries nothing.
 */
package com.easemob.chat;

public class ImageMessageBody extends MessageBody {
}
