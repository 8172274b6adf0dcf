package com.up360.parentsschool.android.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.easemob.chat.EMContactManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.up360.newschool.android.adapter.ContactsAdapter;
import com.up360.newschool.android.bean.ContactsBean;
import com.up360.newschool.android.bean.FriendsBean;
import com.up360.newschool.android.bean.InviteMsgBean;
import com.up360.newschool.android.bean.ResponseResult;
import com.up360.newschool.android.dbcache.MsgDbHelper;
import com.up360.newschool.android.utils.HttpNewUtils;
import com.up360.newschool.android.utils.JsonBuildUtils;
import com.up360.newschool.android.utils.Utils;
import com.up360.newschool.android.view.ClearEditText;
import com.up360.newschool.android.view.CustomDialog;
import com.up360.newschool.android.view.LoadExceptionView;
import com.up360.newschool.android.view.Sidebar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 手机联系人
 */
public class ContanctsListActivity extends BaseActivity implements View.OnClickListener {
    private final static int UPDATE_DATA_OK = 100;
    private CustomDialog.Builder builder;
    private ListView listView;
    private ContactsAdapter adapter;
    private View footerView;
    private Sidebar sidebar;
    private ClearEditText query;
    private ImageButton clearSearch;
    public LinearLayout queryLayout;
    private View headerView;
    @ViewInject(R.id.group_chat_layout)
    private RelativeLayout groupChatLayout;
    private List<ContactsBean> contactsList = new ArrayList<ContactsBean>();
    public static boolean isChange = false;
    // 联系人的电话号码
    private static final String[] PHONES_PROJECTION = new String[]{
            Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID};
    // 联系人名称
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    // 联系人电话
    private static final int PHONES_NUMBER_INDEX = 1;
    // 联系人头像
    private static final int PHONES_PHOTO_ID_INDEX = 2;
    // 联系人的ID
    private static final int PHONES_CONTACT_ID_INDEX = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_list);
        ViewUtils.inject(this);
        this.init();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every reply clears the error view first. Result 100 puts it back with a tap-to-reload
        // prompt.
        loadExceptionView.closeLoadExceptionView();
        switch (msg.what) {
            case UPDATE_DATA_OK:
                refresh();
                if (builder != null) {
                    builder.dimiss();
                }
                break;
            case R.id.getContactsList:  //匹配通信录成员
                ResponseResult<List<ContactsBean>> allBeans = (ResponseResult<List<ContactsBean>>) msg.obj;
                if (allBeans.getResult() == 1) {
                    List<ContactsBean> contactsBeanList = allBeans.getData();
                    if (contactsBeanList != null && contactsBeanList.size() > 0) {
                        // Merging touches the database, so it runs off the UI thread, and the
                        // loading dialog stays up until UPDATE_DATA_OK.
                        Thread thread = new Thread(new UpdateOrSaveRunnable(contactsBeanList, 2));
                        thread.start();
                    } else {
                        handler.sendEmptyMessage(UPDATE_DATA_OK);
                    }
                } else if (allBeans.getResult() == 100) {  //loadexception
                    builder.dimiss();
                    loadExceptionView.showLoadNullView(null, "网络不给力，点击屏幕重新加载");
                    loadExceptionView.getLoadNullLayout().setOnClickListener(this);
                }
                break;
        }
        return false;
    }

    private void refresh() {
        WhereBuilder wb = WhereBuilder.b("isFrom", "=", userId);
        contactsList = dbHelper.getAllByQuery(ContactsBean.class, wb);
        // sort the list
        if (adapter != null && contactsList.size() > 0) {
            refreshcontactsListForCount(contactsList);
            // The header is added before setAdapter because older ListView versions throw when a
            // header is added after an adapter is set.
            if (listView.getHeaderViewsCount() == 0) {
                addHeader();
            }
            listView.setAdapter(adapter);
            adapter.clearTo(contactsList);
        }
    }

    private List<String> getMobilesList() {
        List<String> mobilesList = new ArrayList<String>();
        String sql = "select mobile from contacts c where c.isFrom ='" + userId + "'";
        Cursor c = dbHelper.execQuery(sql);
        if (c != null) {
            // A null cursor yields an empty list, so the request then carries no mobiles.
            int index = c.getColumnIndex("mobile");
            while (c.moveToNext()) {
                String mobile = c.getString(index);
                mobilesList.add(mobile);
            }
            c.close();
            return mobilesList;
        } else {
            return mobilesList;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.load_null:
                getPhoneContacts();
                break;
            default:
                break;
        }
    }

    private void refreshcontactsListForCount(List<ContactsBean> contactsList) {
        Map<String, Integer> headerMap = new HashMap<String, Integer>();
        // This counts rows per non-empty header, so three "Z" rows each get headerNum 3. Rows with
        // a null or empty header keep whatever headerNum they had.
        for (ContactsBean user : contactsList) {
            if (user.getHeader() != null && !"".equals(user.getHeader())) {
                if (headerMap.containsKey(user.getHeader())) {
                    int count = headerMap.get(user.getHeader());
                    headerMap.put(user.getHeader(), count + 1);
                } else {
                    headerMap.put(user.getHeader(), 1);
                }
            }
        }
        for (ContactsBean user : contactsList) {
            if (headerMap.containsKey(user.getHeader())) {
                user.setHeaderNum(headerMap.get(user.getHeader()));
            }
        }
        // sort the list
        sortContactsBeanByHeader(contactsList);
    }

    /**
     * This uses the first pinyin reading of the first character, so "张三" gives "zhang1" and thus
     * "Z". Latin letters are upper-cased, so "alice" gives "A". Digits, symbols, and empty or null
     * names give "#".
     */
    public static String getFirstLetter(String str) {
        String firstLetter = "#";
        if (str != null && str.length() > 0) {
            char word = str.charAt(0);
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(word);
            if (pinyin != null && pinyin.length > 0) {
                firstLetter = (pinyin[0].charAt(0) + "").toUpperCase();
            } else {
                if ((word <= 'Z' && word >= 'A') || (word <= 'z' && word >= 'a')) {
                    firstLetter = String.valueOf(word).toUpperCase();
                }
            }
        }
        return firstLetter;
    }

    @Override
    protected void loadViewLayout() {
        loadExceptionView = new LoadExceptionView(this);
        builder = new CustomDialog.Builder(context);
        listView = (ListView) findViewById(R.id.list);
        sidebar = (Sidebar) findViewById(R.id.contacts_sidebar);
        sidebar.setListView(listView);
        queryLayout = (LinearLayout) findViewById(R.id.search_layout);
        //隐藏群聊
        groupChatLayout.setVisibility(View.GONE);
        adapter = new ContactsAdapter(this);
        adapter.setButtonCallback(new ContactsAdapter.ButtonCallback() {
            @Override
            public void onclick(ContactsBean cons) {
                // Status "1" means already a friend, and its button has no action.
                if (cons.getStatus().equals("0")) {
                    Utils.sendSMS(context, cons.getMobile(), smsBody);
                } else if (cons.getStatus().equals("2")) {
                    addContact(cons);
                }
            }
        });
        query = (ClearEditText) findViewById(R.id.query);
        query.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    query.setHint("搜索");
                    Drawable leftSearch = getResources().getDrawable(R.drawable.search_bar_icon_normal);
                    leftSearch.setBounds(0, 0, leftSearch.getMinimumWidth(), leftSearch.getMinimumHeight());
                    query.setCompoundDrawables(leftSearch, null, null, null);
                    query.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    queryLayout.setVisibility(View.GONE);
                    // 弹出输入法
                    inputMethodManager.showSoftInput(query, 0);
                } else {
                    query.setHint("");
                    query.setGravity(Gravity.CENTER);
                    query.setCompoundDrawables(null, null, null, null);
                }
            }
        });
        clearSearch = (ImageButton) findViewById(R.id.search_clear);
        query.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                // Blank or whitespace-only text restores the full list, the invite header and the
                // sidebar, and removes the footer.
                if (str.trim().equals("")) {
                    if (listView.getFooterViewsCount() > 0) {
                        listView.removeFooterView(footerView);
                    }
                    if (listView.getHeaderViewsCount() == 0) {
                        addHeader();
                    }
                    adapter.setSearch(false);
                    sidebar.setVisibility(View.VISIBLE);
                    adapter.clearTo(contactsList);
                } else {
                    if (listView.getHeaderViewsCount() > 0) {
                        listView.removeHeaderView(headerView);
                    }
                    // The footer appears only for digit-only text, so " 12" with a space is not
                    // numeric. isNumeric also matches "", but blank text never reaches this
                    // branch.
                    if (listView.getFooterViewsCount() == 0 && isNumeric(str)) {
                        addFooter();
                    } else if (listView.getFooterViewsCount() > 0 && !isNumeric(str)) {
                        listView.removeFooterView(footerView);
                    }
                    if (isNumeric(str)) {
                        setFooterMobile(footerView, str);
                    }
                    List<ContactsBean> filterList = getFilter(str);
                    adapter.setSearch(true);
                    sidebar.setVisibility(View.GONE);
                    adapter.clearTo(filterList);
                }
                // This uses the raw length, so whitespace-only text still shows the clear button
                // while the full list is displayed.
                if (s.length() > 0) {
                    clearSearch.setVisibility(View.VISIBLE);
                } else {
                    clearSearch.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                query.getText().clear();

            }
        });
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initData() {
        setTitleText("手机联系人");
        refresh();
        getPhoneContacts();
    }

    public void addFooter() {
        footerView = getLayoutInflater().inflate(R.layout.footer_find, null);
        listView.addFooterView(footerView);
    }

    public void addHeader() {
        headerView = getLayoutInflater().inflate(R.layout.header_invite, null);
        RelativeLayout invite_layout = (RelativeLayout) headerView.findViewById(R.id.invite_layout);
        invite_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.sendSMS(context, "", smsBody);
            }
        });
        // The search watcher calls this after an adapter is already set. Where the platform
        // rejects late headers, the exception is swallowed and the list stays without the invite
        // header.
        try {
            listView.addHeaderView(headerView);
        } catch (Exception e1) {

        }
    }

    protected void setFooterMobile(View footerView, String str) {
        if (!isNumeric(str)) {
            return;
        }
        // footerView is set only once addFooter has run.
        if (footerView == null)
            return;
        footerView.setVisibility(View.VISIBLE);
        TextView tv = (TextView) footerView.findViewById(R.id.phone);
        tv.setText(str);
        RelativeLayout footer = (RelativeLayout) footerView.findViewById(R.id.footer_layout);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The typed digits go in as "userId", and operateType 3 marks the lookup as by
                // phone number.
                bundle.putString("userId", str);
                bundle.putInt("operateType", 3);   //通过手机号
                activityIntentUtils.turnToActivity(GroupPersonCardActivity.class, bundle);
            }
        });
    }

    /**
     * 判断是否是手机号
     */
    public static boolean isMobile(String mobile) {
        // This accepts eleven characters: "1", then one character from the class [3,4,5,8], then
        // nine digits.
        Pattern p = Pattern.compile("^[1][3,4,5,8][0-9]{9}$");
        Matcher m = p.matcher(mobile);
        return m.matches();
    }

    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    /**
     * 得到手机SIM卡联系人人信息
     **/
    private List<ContactsBean> getSIMContacts() {
        List<ContactsBean> contactsBeansList = new ArrayList<ContactsBean>();
        ContentResolver resolver = context.getContentResolver();
        // 获取Sims卡联系人
        Uri uri = Uri.parse("content://icc/adn");
        // Columns are read by the fixed PHONES_*_INDEX constants, so the projection order and
        // those constants must change together. Unlike getPhoneContacts, spaces in SIM numbers are
        // kept.
        Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null,
                null);
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                // 得到手机号码
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                // 当手机号码为空的或者为空字段 跳过当前循环
                if (TextUtils.isEmpty(phoneNumber))
                    continue;
                // 得到联系人名称
                String contactName = phoneCursor
                        .getString(PHONES_DISPLAY_NAME_INDEX);

                ContactsBean contactsBean = new ContactsBean();
                contactsBean.setMobile(phoneNumber);
                contactsBean.setRealName(contactName);
                contactsBean.setAvatar("http://123");
                contactsBeansList.add(contactsBean);
            }
            phoneCursor.close();
        }
        return contactsBeansList;
    }

    /**
     * update or save
     */
    public class UpdateOrSaveRunnable implements Runnable {
        int from = 0;
        List<ContactsBean> contactsBeanList;

        public UpdateOrSaveRunnable(List<ContactsBean> list, int from) {
            this.contactsBeanList = list;
            this.from = from;
        }

        @Override
        public void run() {
            // Mode 1 stores the freshly read phone contacts and asks the server which mobiles
            // match. Mode 2 merges the server answer into those rows. Any other value does
            // nothing.
            if (from == 1) { ///1 是初次入库，2 是保存
                // This removes ContactsBean rows for every isFrom value, not just this user. The
                // fresh phone list is then stored with status "0", and server statuses come back
                // only when the from == 2 pass runs.
                dbHelper.deleteAll(ContactsBean.class);
                for (ContactsBean contactsBean : contactsBeanList) {
                    contactsBean.setIsFrom(userId);
                    contactsBean.setHeader(getFirstLetter(contactsBean.getRealName()));
                    contactsBean.setStatus("0");
                    dbHelper.save(contactsBean);
                }
                requestContactsList(getMobilesList());
            } else if (from == 2) {
                for (ContactsBean contactsBean : contactsBeanList) {
                    contactsBean.setIsFrom(userId);
                    contactsBean.setHeader(getFirstLetter(contactsBean.getRealName()));
                    //验证手机号是否存在
                    WhereBuilder wb = WhereBuilder.b("isFrom", "=", userId).and("mobile", "=", contactsBean.getMobile());
                    ContactsBean contactsBeanDb = dbHelper.getFirstByQuery(ContactsBean.class, wb);
                    /**设置查看状态*/
                    if (contactsBeanDb != null) {
                        // Status "0" is a phone contact with no server match, and its button sends
                        // an SMS. A server match raises it to "2", whose button adds a friend. An
                        // existing FriendsBean for the same mobile and userId sets it to "1".
                        if (contactsBeanDb.getStatus().equals("0")) {
                            contactsBeanDb.setStatus("2");
                        }
                        wb = WhereBuilder.b("isFrom", "=", userId).and("mobile", "=", contactsBean.getMobile()).and("userId", "=", contactsBean.getUserId());
                        FriendsBean friendsBean = dbHelper.getFirstByQuery(FriendsBean.class, wb);
                        if (friendsBean != null) {
                            contactsBeanDb.setStatus("1");
                        }
                        contactsBeanDb.setRealName(contactsBean.getRealName());
                        contactsBeanDb.setAvatar(contactsBean.getAvatar());
                        contactsBeanDb.setSex(contactsBean.getSex());
                        contactsBeanDb.setUserId(contactsBean.getUserId());
                        contactsBeanDb.setHeader(contactsBean.getHeader());
                        dbHelper.update(contactsBeanDb);
                    }
                }
                // This runs on the worker thread, so the list refresh is posted through the
                // handler rather than touching views here. The from == 1 branch sends nothing; its
                // follow-up arrives as the R.id.getContactsList reply.
                Message message = new Message();
                message.what = UPDATE_DATA_OK;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * get mobiles
     */
    private List<ContactsBean> getPhoneContacts() {
        List<ContactsBean> contactsBeansList = new ArrayList<ContactsBean>();
        ContentResolver resolver = context.getContentResolver();
        // 获取手机联系人
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                // 得到手机号码
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                // 当手机号码为空的或者为空字段 跳过当前循环
                if (TextUtils.isEmpty(phoneNumber))
                    continue;
                // 得到联系人名称
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                //得到联系人ID
                Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
                //得到联系人头像ID
                Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
                ContactsBean contactsBean = new ContactsBean();
                // re-format the phone number
                phoneNumber = phoneNumber.replaceAll(" ", "");
                contactsBean.setMobile(phoneNumber);
                contactsBean.setRealName(contactName);
                contactsBean.setAvatar("http://123");
                contactsBeansList.add(contactsBean);
            }

            phoneCursor.close();
        }
        // The worker starts before the loading dialog is shown. The dialog is dismissed on
        // UPDATE_DATA_OK or when the server returns no matches.
        Thread thread = new Thread(new UpdateOrSaveRunnable(contactsBeansList, 1));
        thread.start();
        builder.createLoadingDialog("联系人加载中").show();
        return contactsBeansList;
    }

    /**
     * 通过手机号找好友得到好友信息
     *
     * @param mobiles
     */
    private void requestContactsList(List<String> mobiles) {
        RequestParams requestParams = new RequestParams();
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("mobiles", mobiles);
        // The mobiles come from the rows just saved for this user, which are the phone contacts
        // with a non-empty number.
        requestParams.addBodyParameter("moJson", JsonBuildUtils.getConsMapJson("http://mobile.example/06/2", paramsMap, this));
        HttpNewUtils httpNewUtils = new HttpNewUtils<ResponseResult<List<ContactsBean>>>(
                ContanctsListActivity.this,
                requestParams,
                "http://mobile.example/06/2",
                R.id.getContactsList,
                handler, new TypeReference<ResponseResult<List<ContactsBean>>>() {
        });
        // The activity already shows its own loading dialog, so the helper's dialog is turned off.
        httpNewUtils.setLoading(false);
        httpNewUtils.httpPost();
    }

    /**
     * 获取cons
     *
     */
    public List<ContactsBean> getFilter(String s) {
        List<ContactsBean> userList = new ArrayList<ContactsBean>();
        for (int i = 0; i < contactsList.size(); i++) {
            // This is a plain, case-sensitive substring match on name or mobile. Results keep the
            // sorted order of contactsList, and names and mobiles must be non-null.
            if (contactsList.get(i).getRealName().indexOf(s) >= 0 || contactsList.get(i).getMobile().indexOf(s) >= 0) {
                userList.add(contactsList.get(i));
            }
        }
        return userList;
    }

    /**
     * 对cons进行排序
     *
     * @param contactsList
     */
    private void sortContactsBeanByHeader(List<ContactsBean> contactsList) {
        // 排序
        Collections.sort(contactsList, new Comparator<ContactsBean>() {
            @Override
            public int compare(ContactsBean user1, ContactsBean user2) {
                String header1 = user1.getHeader();
                String header2 = user2.getHeader();
                // 根据规则,把所有的#转换为'd'  ,把所有的★转成'\0'
                char h1 = getRightChar(header1);
                char h2 = getRightChar(header2);
                // Only the header letter is compared. Collections.sort is stable, so rows with the
                // same letter keep the order the database returned.
                return h1 == h2 ? 0 : (h1 > h2 ? 1 : -1);
            }
            private char getRightChar(String header) {
                // "★" maps to '\0', so it sorts before every letter, and "#" maps to lowercase 'd'
                // (100), which is above 'Z' (90), so "#" rows come after all A to Z rows. Headers
                // must be non-null and non-empty; getFirstLetter always yields exactly one
                // character.
                return header.equals("★") ? '\0' : header.equals("#") ? 'd' : header.charAt(0);
            }
        });
    }

    public void addContact(final ContactsBean cons) {
        // Adding the logged-in user as a friend is refused before any network call.
        if (cons.getUserId().equals(userId)) {
            startActivity(new Intent(this, AlertDialog.class).putExtra("msg", "不能添加自己"));
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在发送请求...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // The friend request is a blocking network call, so it runs on a worker thread and posts
        // UI work back with runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    String reason = "加个好友呗";
                    EMContactManager.getInstance().addContact(cons.getUserId(), reason);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "发送请求成功,等待对方验证", Toast.LENGTH_LONG).show();
                            // The outgoing invite is recorded locally only after the request
                            // succeeds, marked unread and not yet accepted.
                            InviteMsgBean inviteMsgBean = new InviteMsgBean();
                            inviteMsgBean.setReason(reason);
                            inviteMsgBean.setUserId(cons.getUserId());
                            inviteMsgBean.setIsfrom(userId);
                            inviteMsgBean.setIsRead("0");
                            inviteMsgBean.setIsAccept("0");
                            inviteMsgBean.setComes("1");
                            inviteMsgBean.setAvatar(cons.getAvatar());
                            inviteMsgBean.setMobile(cons.getMobile());
                            inviteMsgBean.setUserName(cons.getRealName());
                            inviteMsgBean.setRealName(cons.getRealName());
                            MsgDbHelper.getInstance(context).saveInviteMsg(inviteMsgBean);
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "请求添加好友失败:" + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }
}
