/*
 * Reads and writes the local notice tables through DBHelper, scoping every list query to the
 * userId kept in shared preferences. Each inbox query reloads all of the user's rows, sorts them
 * newest first by noticeId, then filters, groups or pages that list in memory, so every call reads
 * the whole table for that user. byClass keeps the first row per class, which is why it must be
 * given newest-first input. The outbox side saves sent notices, lists them in reverse stored order
 * and updates their send status by local id.
 */
package com.up360.newschool.android.dbcache;

import android.content.Context;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.up360.newschool.android.bean.NoticeInboxBean;
import com.up360.newschool.android.bean.NoticeOutboxBean;
import com.up360.newschool.android.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地通知库：收件箱（noticeInbox）和发件箱（noticeOutbox），只取当前登录用户的行。
 * 收件箱 status 为 "0" 的是未读。
 */
public class NoticeDBHelper {
    /**
     * Page length used by queryClassNoticeList.
     */
    private static final int PAGE_SIZE = 10;
    private DBHelper dbHelper;
    private SharedPreferencesUtils sharedPreferencesUtils;

    private NoticeDBHelper(Context context) {
        dbHelper = DBHelper.getInstance(context);
        sharedPreferencesUtils = new SharedPreferencesUtils(context);
    }

    /**
     * Builds a fresh helper on each call; DBHelper itself comes from its own getInstance.
     */
    public static NoticeDBHelper install(Context context) {
        return new NoticeDBHelper(context);
    }

    // 当前用户的收件箱，新的在前
    private ArrayList<NoticeInboxBean> inbox() {
        List<NoticeInboxBean> list = dbHelper.getAllByQuery(NoticeInboxBean.class, mine());
        Collections.sort(list, new Comparator<NoticeInboxBean>() {
            @Override
            public int compare(NoticeInboxBean a, NoticeInboxBean b) {
                // Descending: b is compared before a, so a larger noticeId comes first, and
                // Long.compare avoids the overflow that subtracting longs could give. Example: ids
                // 5, 9, 7 sort to 9, 7, 5.
                return Long.compare(b.getNoticeId(), a.getNoticeId());
            }
        });
        return new ArrayList<NoticeInboxBean>(list);
    }

    private WhereBuilder mine() {
        // Reads userId from preferences on every call, so a switch of account takes effect without
        // building a new helper.
        return WhereBuilder.b("userId", "=", sharedPreferencesUtils.getStringValues("userId"));
    }

    private static boolean unread(NoticeInboxBean bean) {
        // Only the exact string "0" counts as unread; null or any other status counts as read.
        return "0".equals(bean.getStatus());
    }

    private static boolean has(String text, String keyword) {
        // Null text never matches; an empty keyword matches any non-null text.
        return text != null && text.contains(keyword);
    }

    // 每个班级一行：该班最新的一条通知
    private static ArrayList<NoticeInboxBean> byClass(List<NoticeInboxBean> notices) {
        // LinkedHashMap keeps first-seen order, so rows stay newest first and the first bean per
        // classId, the newest given sorted input, wins. Example: classes 3, 5, 3 in that order
        // give rows for 3 and 5, keeping the first 3.
        LinkedHashMap<Long, NoticeInboxBean> rows = new LinkedHashMap<Long, NoticeInboxBean>();
        for (NoticeInboxBean bean : notices) {
            if (!rows.containsKey(bean.getClassId())) {
                rows.put(bean.getClassId(), bean);
            }
        }
        return new ArrayList<NoticeInboxBean>(rows.values());
    }

    /** 本地最新通知的服务器 id，没有时为 0 */
    public long getLastId() {
        ArrayList<NoticeInboxBean> list = inbox();
        // Index 0 holds the largest noticeId because inbox() sorts descending; 0 stands for an
        // empty inbox.
        return list.isEmpty() ? 0 : list.get(0).getNoticeId();
    }

    public void saveNoiticeInbox(ArrayList<NoticeInboxBean> list) {
        ArrayList<NoticeInboxBean> news = new ArrayList<NoticeInboxBean>();
        for (NoticeInboxBean bean : list) {
            // Checked against the bean's own userId rather than the logged-in one, so a notice
            // already stored for that user with the same noticeId is skipped. Saving happens after
            // the loop, so two equal beans inside the incoming list are both saved.
            WhereBuilder wb = WhereBuilder.b("userId", "=", bean.getUserId()).and("noticeId", "=", bean.getNoticeId());
            if (dbHelper.getFirstByQuery(NoticeInboxBean.class, wb) == null) {
                news.add(bean);
            }
        }
        dbHelper.saveAll(news);
    }

    public ArrayList<NoticeInboxBean> queryNoticeInboxList() {
        return byClass(inbox());
    }

    public ArrayList<NoticeInboxBean> queryNoticeInboxList(String keyword) {
        ArrayList<NoticeInboxBean> found = new ArrayList<NoticeInboxBean>();
        for (NoticeInboxBean bean : inbox()) {
            // Matches title, content or class name; byClass then reduces the hits to the newest
            // matching notice per class.
            if (has(bean.getTitle(), keyword) || has(bean.getContent(), keyword) || has(bean.getClassName(), keyword)) {
                found.add(bean);
            }
        }
        return byClass(found);
    }

    public int queryUnReadCount() {
        int count = 0;
        for (NoticeInboxBean bean : inbox()) {
            if (unread(bean)) {
                count++;
            }
        }
        return count;
    }

    /** 各班级的未读数 */
    public Map<Long, Integer> queryUnReadCountByClass() {
        Map<Long, Integer> counts = new HashMap<Long, Integer>();
        for (NoticeInboxBean bean : inbox()) {
            if (unread(bean)) {
                Integer count = counts.get(bean.getClassId());
                // Null means this is the first unread notice seen for the class. Example: unread
                // notices in classes 4, 4, 7 give {4=2, 7=1}; classes with none are absent rather
                // than 0.
                counts.put(bean.getClassId(), count == null ? 1 : count + 1);
            }
        }
        return counts;
    }

    private ArrayList<NoticeInboxBean> classNotices(long classId) {
        ArrayList<NoticeInboxBean> list = new ArrayList<NoticeInboxBean>();
        for (NoticeInboxBean bean : inbox()) {
            if (bean.getClassId() == classId) {
                list.add(bean);
            }
        }
        return list;
    }

    /** 班级通知第 pageIndex 页（从 0 起，每页 10 条） */
    public ArrayList<NoticeInboxBean> queryClassNoticeList(long classId, int pageIndex) {
        ArrayList<NoticeInboxBean> list = classNotices(classId);
        // Both bounds are clamped to the list size, so a page past the end returns an empty list
        // instead of throwing. Example: 23 notices, page 2 gives rows 20 to 23 (3 rows); page 3
        // gives 23 to 23 (empty).
        int from = Math.min(pageIndex * PAGE_SIZE, list.size());
        // Copied because subList is only a view of the source list.
        return new ArrayList<NoticeInboxBean>(list.subList(from, Math.min(from + PAGE_SIZE, list.size())));
    }

    public ArrayList<NoticeInboxBean> queryInboxOfKeywords(String keyword, long classId) {
        ArrayList<NoticeInboxBean> found = new ArrayList<NoticeInboxBean>();
        for (NoticeInboxBean bean : classNotices(classId)) {
            // Unlike the all-class search, class name is not matched and nothing is grouped, so
            // every matching notice of the class comes back newest first.
            if (has(bean.getTitle(), keyword) || has(bean.getContent(), keyword)) {
                found.add(bean);
            }
        }
        return found;
    }

    public int queryNoticeCount(long classId) {
        return classNotices(classId).size();
    }

    /** 标为已读 */
    public void readNotice(int id) {
        // Found by local row id, not noticeId, and not scoped to the current user; a missing row
        // leaves the table unchanged.
        NoticeInboxBean bean = dbHelper.getFirstByQuery(NoticeInboxBean.class, WhereBuilder.b("id", "=", id));
        if (bean != null) {
            // Any value other than "0" reads as read in unread().
            bean.setStatus("1");
            dbHelper.update(bean);
        }
    }

    public void saveNoticeOutbox(NoticeOutboxBean bean) {
        // Replaces whatever userId the caller set with the logged-in user's, so the row appears in
        // that user's outbox queries.
        bean.setUserId(sharedPreferencesUtils.getStringValues("userId"));
        dbHelper.save(bean);
    }

    public ArrayList<NoticeOutboxBean> queryNoticeOutBoxList() {
        List<NoticeOutboxBean> list = dbHelper.getAllByQuery(NoticeOutboxBean.class, mine());
        // The stored order is reversed rather than sorted by sendTime, so the last row the query
        // returns is listed first.
        Collections.reverse(list);
        return new ArrayList<NoticeOutboxBean>(list);
    }

    public ArrayList<NoticeOutboxBean> queryNoticeOutBoxList(String keyword) {
        ArrayList<NoticeOutboxBean> found = new ArrayList<NoticeOutboxBean>();
        for (NoticeOutboxBean bean : queryNoticeOutBoxList()) {
            // Also matches the recipient class text held in objects.
            if (has(bean.getTitle(), keyword) || has(bean.getContent(), keyword) || has(bean.getObjects(), keyword)) {
                found.add(bean);
            }
        }
        return found;
    }

    public void updateSendStatus(int id, int status) {
        NoticeOutboxBean bean = dbHelper.getFirstByQuery(NoticeOutboxBean.class, WhereBuilder.b("id", "=", id));
        if (bean != null) {
            bean.setSendStatus(status);
            dbHelper.update(bean);
        }
    }

    public void deleteNoticeById(Class<?> clazz, int id) {
        // Serves either table by passing the bean class; id is the local row id, not scoped to a
        // user.
        dbHelper.delete(clazz, WhereBuilder.b("id", "=", id));
    }
}
