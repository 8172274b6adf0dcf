/*
 * Stand-in for the EaseMob chat demo app (com.easemob.chatuidemo), which no registry serves: a friend
 * or group request as the demo keeps it. The app keeps its own requests in MsgDbHelper.
 */
package com.easemob.chatuidemo.domain;

public class InviteMessage {

    public enum InviteMesageStatus {
        /** someone applies to join my group */
        BEAPPLYED
    }

    private String from;
    private long time;
    private String groupId;
    private String groupName;
    private String reason;
    private InviteMesageStatus status;

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setStatus(InviteMesageStatus status) {
        this.status = status;
    }
}
