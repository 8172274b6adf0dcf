/*
 * Reads and writes invite and group-notice rows through a shared DBHelper, keyed by the isfrom
 * column that every query filters on. Raw SQL strings are built with quote(), so a user id goes in
 * as an escaped literal. Inserts, upserts and list reads go through xUtils WhereBuilder and
 * selectors instead. getInstance must be called first, because it stores the Context in a static
 * field that every method passes to DBHelper.getInstance. The count and "last message" methods
 * close their own cursors and return 0 or null when DBHelper gives back no cursor.
 */
package com.up360.newschool.android.dbcache;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.up360.newschool.android.bean.GroupMsgBean;
import com.up360.newschool.android.bean.InviteMsgBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：通知消息管理类
 */

public class MsgDbHelper {
    /**
     * Replaced on every getInstance call, so all methods use the Context from the most recent
     * call, even though the singleton itself is created only once.
     */
    public static Context con;
    public static MsgDbHelper msgDbHelper;

    public static MsgDbHelper getInstance(Context context) {
        con = context;
        if (msgDbHelper == null) {
            msgDbHelper = new MsgDbHelper();
        }
        return msgDbHelper;
    }

    /**
     * 将值转为 SQL 字符串字面量，null 时为 NULL
     */
    private static String quote(String value) {
        // sqlEscapeString wraps the value in single quotes and doubles any embedded quote, so
        // O'Neil becomes 'O''Neil'. A null id yields isfrom = NULL, which matches no row in SQL,
        // so updates change nothing and counts return 0.
        return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
    }

    public void readAllInvite(String userId) {
        // Marks every invite row of this user as read, whatever its isAccept or comes value.
        String sql = "update inviteMsg set isRead = '1' where isfrom = " + quote(userId);
        DBHelper.getInstance(con).execNonQuery(sql);
    }

    public void updateInviteForAccept(String userId, int id) {
        String sql = "update inviteMsg set isAccept = '1' where isfrom = " + quote(userId) + " and id =" + id;
        DBHelper.getInstance(con).execNonQuery(sql);
    }

    public void updateGroupMsgRead(String userId, int id) {
        String sql = "update groupMsg set isRead = '1' where isfrom = " + quote(userId) + " and id =" + id;
        DBHelper.getInstance(con).execNonQuery(sql);
    }

    public int getUnReadInviteNum(String userId) {
        // count(*) always returns exactly one row, so moveToFirst never lands on an empty cursor.
        // Only rows with comes = '0' are counted, the same filter used by getAllInviteMsg and
        // getLastInviteMsg.
        String sql = "select count(*) as num from inviteMsg  where isRead = '0' and comes = '0' and isfrom = " + quote(userId);
        int num = 0;
        Cursor cur = DBHelper.getInstance(con).execQuery(sql);
        if (cur != null) {
            cur.moveToFirst();
            num = cur.getInt(0);
            cur.close();
        }
        return num;
    }

    public int getUnReadGroupMsgNum(String userId) {
        String sql = "select count(*) as num from groupMsg  where isRead = '0' and isfrom = " + quote(userId);
        int num = 0;
        Cursor cur = DBHelper.getInstance(con).execQuery(sql);
        if (cur != null) {
            cur.moveToFirst();
            num = cur.getInt(0);
            cur.close();
        }
        return num;
    }

    public void saveInviteMsg(InviteMsgBean msg) {
        // Looks for a still-unaccepted invite with the same isfrom and userId, so a repeated
        // invite does not add a second row.
        WhereBuilder wb = WhereBuilder.b("isfrom", "=", msg.getIsfrom()).and("isAccept", "=", "0").and("userId", "=",
                msg.getUserId());
        InviteMsgBean inviteMsgBean = DBHelper.getInstance(con).getFirstByQuery(InviteMsgBean.class, wb);
        // On a match, only the stored row's insertTime is refreshed and saved; the other fields of
        // the incoming msg are not written.
        if (inviteMsgBean != null) {
            inviteMsgBean.setInsertTime(System.currentTimeMillis());
            DBHelper.getInstance(con).update(inviteMsgBean);
        } else {
            msg.setInsertTime(System.currentTimeMillis());
            DBHelper.getInstance(con).save(msg);
        }
    }

    /**
     * Returns only unaccepted invites sent to this user (comes '0'), sorted by insertTime. An empty list, never
     * null, is returned when nothing is found.
     */
    public List<InviteMsgBean> getAllInviteMsg(String userId) {
        List<InviteMsgBean> inviteMsgList = new ArrayList<InviteMsgBean>();
        // The two WhereBuilders are joined with AND, so a row needs isfrom = userId, comes = '0'
        // and isAccept = '0'.
        DbModelSelector selector = DbModelSelector
                .from(InviteMsgBean.class)
                .where(WhereBuilder.b("isfrom", "=", userId).and("comes", "=", "0"))
                .and(WhereBuilder.b("isAccept", "=", "0"))
                .select("id", "userId", "userName", "userType", "realName", "mobile", "avatar", "sex", "status",
                        "isfrom", "isRead", "isAccept", "reason", "insertTime", "comes").orderBy("insertTime", true);
        List<DbModel> dbModels = DBHelper.getInstance(con).queryDbModelAll(selector);
        InviteMsgBean inviteMsgBean;
        if (dbModels != null) {
            for (int i = 0; i < dbModels.size(); i++) {
                inviteMsgBean = new InviteMsgBean();
                // DbModel returns every column as a string. parseInt and parseLong throw
                // NumberFormatException if id or insertTime is null or not numeric.
                inviteMsgBean.setId(Integer.parseInt(dbModels.get(i).getString("id")));
                inviteMsgBean.setUserId(dbModels.get(i).getString("userId"));
                inviteMsgBean.setUserName(dbModels.get(i).getString("userName"));
                inviteMsgBean.setUserType(dbModels.get(i).getString("userType"));
                inviteMsgBean.setRealName(dbModels.get(i).getString("realName"));
                inviteMsgBean.setMobile(dbModels.get(i).getString("mobile"));
                inviteMsgBean.setAvatar(dbModels.get(i).getString("avatar"));
                inviteMsgBean.setSex(dbModels.get(i).getString("sex"));
                inviteMsgBean.setStatus(dbModels.get(i).getString("status"));
                inviteMsgBean.setIsfrom(dbModels.get(i).getString("isfrom"));
                inviteMsgBean.setIsRead(dbModels.get(i).getString("isRead"));
                inviteMsgBean.setIsAccept(dbModels.get(i).getString("isAccept"));
                inviteMsgBean.setReason(dbModels.get(i).getString("reason"));
                inviteMsgBean.setInsertTime(Long.parseLong(dbModels.get(i).getString("insertTime")));
                inviteMsgBean.setComes(dbModels.get(i).getString("comes"));
                inviteMsgList.add(inviteMsgBean);
            }
        }
        return inviteMsgList;
    }

    public List<GroupMsgBean> getAllGroupMsg(String userId) {
        WhereBuilder wb = WhereBuilder.b("isfrom", "=", userId);
        // Unlike the invite list, no read or accepted filter is applied here, so every group row
        // for the user comes back.
        List<GroupMsgBean> groupMsgList = DBHelper.getInstance(con).getAllByQuery(GroupMsgBean.class, wb);
        return groupMsgList;
    }

    public void saveGroupNotice(GroupMsgBean msg) {
        // A notice is identified by the pair of isfrom and noticeId.
        WhereBuilder wb = WhereBuilder.b("isfrom", "=", msg.getIsfrom()).and("noticeId", "=", msg.getNoticeId());
        GroupMsgBean groupMsgBeanDb = DBHelper.getInstance(con).getFirstByQuery(GroupMsgBean.class, wb);
        if (groupMsgBeanDb != null) {
            // Copying the stored id onto msg makes update overwrite that row with all of msg's
            // fields instead of inserting a second row.
            msg.setId(groupMsgBeanDb.getId());
            DBHelper.getInstance(con).update(msg);
        } else {
            DBHelper.getInstance(con).save(msg);
        }
    }

    public GroupMsgBean getLastGroupMsg(String userId) {
        // Ordering by id descending puts the highest id first, and that row is taken as the
        // latest.
        String sql = "select * from groupMsg  where  isfrom = " + quote(userId) + "  order by id desc";
        GroupMsgBean msg = null;
        Cursor cur = DBHelper.getInstance(con).execQuery(sql);
        if (cur != null) {
            if (cur.moveToFirst()) {
                // Only id, title, content, groupName and insertTime are filled; every other field
                // keeps its bean default.
                msg = new GroupMsgBean();
                msg.setId(cur.getInt(cur.getColumnIndex("id")));
                msg.setTitle(cur.getString(cur.getColumnIndex("title")));
                msg.setContent(cur.getString(cur.getColumnIndex("content")));
                msg.setGroupName(cur.getString(cur.getColumnIndex("groupName")));
                msg.setInsertTime(cur.getLong(cur.getColumnIndex("insertTime")));
            }
            cur.close();
        }
        return msg;
    }

    public InviteMsgBean getLastInviteMsg(String userId) {
        // Uses the same filters as getAllInviteMsg but takes the highest id rather than sorting by
        // insertTime, and fills only id, realName and insertTime.
        String sql = "select * from inviteMsg  where  isfrom = " + quote(userId) + " and isAccept = '0' and comes = '0' order by id desc";
        InviteMsgBean msg = null;
        Cursor cur = DBHelper.getInstance(con).execQuery(sql);
        if (cur != null) {
            if (cur.moveToFirst()) {
                msg = new InviteMsgBean();
                msg.setId(cur.getInt(cur.getColumnIndex("id")));
                msg.setRealName(cur.getString(cur.getColumnIndex("realName")));
                msg.setInsertTime(cur.getLong(cur.getColumnIndex("insertTime")));
            }
            cur.close();
        }
        return msg;
    }
}
