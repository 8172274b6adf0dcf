/*
 * Keeps the local friends table in step with stored invitations. It deletes friend rows by userId
 * and isfrom, tests whether a user is already a friend, and turns a matching invitation into a
 * friend row. Every query goes through DBHelper, and each getInstance call replaces the static
 * con.
 */
package com.up360.newschool.android.dbcache;

import android.content.Context;

import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.up360.newschool.android.bean.FriendsBean;
import com.up360.newschool.android.bean.InviteMsgBean;
import com.up360.parentsschool.android.activity.ContanctsListActivity;

import java.util.ArrayList;
import java.util.List;

public class FriendsDbHelper {
    public static Context con;

    public static FriendsDbHelper friendsDbHelper;

    public static FriendsDbHelper getInstance(Context context) {
        con = context;
        if (null == friendsDbHelper) {
            friendsDbHelper = new FriendsDbHelper();
        }
        return friendsDbHelper;
    }

    public void deleteFriends(String userId, String isfrom) {

        // The bound values fill the two placeholders in order, userId then isfrom, and every row
        // with that pair is removed.
        String sql = "delete from friends where userId = ? and isfrom = ?";
        // 确保 dbUtils 已初始化
        DBHelper.getInstance(con);
        try {
            DBHelper.dbUtils.execNonQuery(new SqlInfo(sql, userId, isfrom));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void deleteFriends(List<String> repeatList, String isfrom) {
        WhereBuilder wb = WhereBuilder.b("isfrom", "=", isfrom);
        List<FriendsBean> dbFriendsBeans = DBHelper.getInstance(con).getAllByQuery(
                FriendsBean.class, wb);
        if (null != dbFriendsBeans && dbFriendsBeans.size() > 0) {

            // Each stored friend whose userId is in repeatList gets its own delete, which removes
            // all rows for that pair. With rows 7, 8, 7 and list [7], the first delete removes
            // both 7 rows and the second matches nothing.
            for (int i = 0; i < dbFriendsBeans.size(); i++) {
                FriendsBean bean = dbFriendsBeans.get(i);
                if (repeatList.contains(bean.getUserId())) {
                    deleteFriends(bean.getUserId(), isfrom);
                }
            }

        }

    }

    public boolean isMyFriends(String from, String isfrom) {

        boolean isMyfriends = false;
        WhereBuilder whereBuilder = WhereBuilder.b("userId", "=", from).and("isfrom", "=", isfrom);
        ArrayList<FriendsBean> beans = (ArrayList<FriendsBean>) DBHelper.getInstance(con).getAllByQuery(
                FriendsBean.class, whereBuilder);
        // The query already filters on userId, so any returned row makes this true, and an empty
        // result gives false.
        for (int i = 0; i < beans.size(); i++) {
            if (beans.get(i).getUserId().equals(from)) {
                isMyfriends = true;
                break;

            }
        }

        return isMyfriends;
    }

    public void addFriends(String userIdJid, String isfrom, String comes) {

        WhereBuilder wb = WhereBuilder.b("userId", "=", userIdJid).and("isfrom", "=", isfrom)
                .and("comes", "=", comes);
        // If no invitation row matches all three of userId, isfrom and comes, nothing is added.
        InviteMsgBean bean = DBHelper.getInstance(con).getFirstByQuery(InviteMsgBean.class, wb);
        if (null != bean) {

            FriendsBean friendsBean = new FriendsBean();
            friendsBean.setUserId(bean.getUserId());
            friendsBean.setIsFrom(bean.getIsfrom());
            friendsBean.setMobile(bean.getMobile());
            friendsBean.setAvatar(bean.getAvatar());
            friendsBean.setRealName(bean.getRealName());
            friendsBean.setHeader(ContanctsListActivity.getFirstLetter(bean.getRealName()));

            wb = WhereBuilder.b("userId", "=", userIdJid).and("isfrom", "=", isfrom);
            // The existing-friend check uses only userId and isfrom, not comes, so an invitation
            // with another comes value cannot add a second friend row.
            FriendsBean dbFriendsBean = DBHelper.getInstance(con).getFirstByQuery(FriendsBean.class, wb);
            // 只在好友表中还没有该好友时保存
            if (null == dbFriendsBean) {

                DBHelper.getInstance(con).save(friendsBean);
            }

        }

    }

}
