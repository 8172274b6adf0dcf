package com.up360.newschool.android.dbcache;

import android.content.Context;

import com.up360.newschool.android.bean.NoticeInboxBean;
import com.up360.newschool.android.bean.NoticeOutboxBean;

import java.util.ArrayList;

public class NoticeDBHelper {

    public static NoticeDBHelper install(Context context) {
        return new NoticeDBHelper();
    }

    public long getLastId() {
        return 0;
    }

    public void saveNoiticeInbox(ArrayList<NoticeInboxBean> list) {
    }

    public ArrayList<NoticeInboxBean> queryNoticeInboxList() {
        return new ArrayList<NoticeInboxBean>();
    }

    public ArrayList<NoticeInboxBean> queryNoticeInboxList(String keyword) {
        return new ArrayList<NoticeInboxBean>();
    }

    public ArrayList<NoticeOutboxBean> queryNoticeOutBoxList() {
        return new ArrayList<NoticeOutboxBean>();
    }

    public ArrayList<NoticeOutboxBean> queryNoticeOutBoxList(String keyword) {
        return new ArrayList<NoticeOutboxBean>();
    }

    public void updateSendStatus(int id, int status) {
    }

    public int queryUnReadCount() {
        return 0;
    }

    public void deleteNoticeById(Class<?> clazz, int id) {
    }

    public ArrayList<NoticeInboxBean> queryClassNoticeList(long classId, int pageIndex) {
        return new ArrayList<NoticeInboxBean>();
    }

    public ArrayList<NoticeInboxBean> queryInboxOfKeywords(String keyword, long classId) {
        return new ArrayList<NoticeInboxBean>();
    }

    public int queryNoticeCount(long classId) {
        return 0;
    }
}
