/*
 * Drives the parents' school screen: a grid of categories, a list of articles and a toggleable
 * list of age groups to follow. initData loads the followed ages from the host BaseActivity and
 * requests categories; when they arrive the first is selected if none is, its name goes into the
 * title bar and its articles are requested with the followed ages. Picking another category, or
 * toggling an age, repeats that article request. classifyBeans and noticeBeans back their
 * adapters, so each reply clears and refills them in place and then calls notifyDataSetChanged.
 */
package com.up360.newschool.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.up360.newschool.android.adapter.PClassifyListAdapter;
import com.up360.newschool.android.adapter.PSubscriptionListviewAdapter;
import com.up360.newschool.android.adapter.ParentsChannelListviewAdapter;
import com.up360.newschool.android.bean.ClassifyBean;
import com.up360.newschool.android.bean.NoticeBean;
import com.up360.newschool.android.bean.ResponseResult;
import com.up360.newschool.android.utils.Constants;
import com.up360.newschool.android.utils.HttpNewUtils;
import com.up360.newschool.android.utils.JsonBuildUtils;
import com.up360.parentsschool.android.activity.BaseActivity;
import com.up360.parentsschool.android.activity.ParentsSchoolDetailActivity;
import com.up360.parentsschool.android.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 家长学堂：栏目，选中栏目里我关注的年龄段的文章，选择关注的年龄段，点文章看详情
 */
public class NewParentsSchoolFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    @ViewInject(R.id.title_bar_text)
    private TextView titleText;
    @ViewInject(R.id.title_bar_right_btn)
    private TextView subscriptionBtn;
    @ViewInject(R.id.subscription_listview)
    private ListView subscriptionListView;
    @ViewInject(R.id.gridview)
    private GridView classifyGridView;
    @ViewInject(R.id.parent_school_listivew)
    private ListView noticeListView;

    /**
     * These same list objects are handed to the adapters in loadViewLayout, so they must be
     * changed in place and never reassigned, or the views stop seeing updates.
     */
    private ArrayList<ClassifyBean> classifyBeans = new ArrayList<ClassifyBean>();
    private ArrayList<NoticeBean> noticeBeans = new ArrayList<NoticeBean>();
    private PClassifyListAdapter classifyAdapter;
    private ParentsChannelListviewAdapter noticeAdapter;
    private PSubscriptionListviewAdapter subscriptionAdapter;
    private ClassifyBean classifyBean; // 选中的栏目

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_new_parents_school, container, false);
        ViewUtils.inject(this, contentView);
        init();
        return contentView;
    }

    @Override
    protected void loadViewLayout() {
        // Runs after ViewUtils.inject in onCreateView, since the views must exist before adapters
        // are attached.
        classifyAdapter = new PClassifyListAdapter(context, classifyBeans);
        classifyGridView.setAdapter(classifyAdapter);
        noticeAdapter = new ParentsChannelListviewAdapter(context, noticeBeans);
        noticeListView.setAdapter(noticeAdapter);
        subscriptionAdapter = new PSubscriptionListviewAdapter(context);
        subscriptionListView.setAdapter(subscriptionAdapter);
    }

    @Override
    protected void setListener() {
        classifyGridView.setOnItemClickListener(this);
        noticeListView.setOnItemClickListener(this);
        subscriptionListView.setOnItemClickListener(this);
        subscriptionBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Followed ages are handed over before the options are filled in by clearTo.
        subscriptionAdapter.setSubIds(((BaseActivity) context).getMySubIds());
        subscriptionAdapter.clearTo(((BaseActivity) context).getSubList());
        // Only categories are requested here; articles follow once a category is selected.
        requestClassify();
    }

    // 栏目
    public void requestClassify() {
        // The reply comes back to handleMessage as R.id.getClassify.
        post("http://mobile.schoolapp.example/05/7", new HashMap<String, Object>(), R.id.getClassify,
                new TypeReference<ResponseResult<List<ClassifyBean>>>() {
                });
    }

    // 选中栏目里我关注的年龄段的文章
    private void requestPList() {
        // The adapter is refreshed with the current ages first, so the list matches what is sent.
        List<String> ages = ((BaseActivity) context).getMySubIds();
        subscriptionAdapter.setSubIds(ages);
        subscriptionAdapter.notifyDataSetChanged();
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        // classifyBean is non-null here: each caller either sets it or checks it first.
        paramsMap.put("typeId", classifyBean.getTypeId());
        paramsMap.put("ages", ages);
        post("http://mobile.schoolapp.example/001/02/3", paramsMap, R.id.getPList,
                new TypeReference<ResponseResult<List<NoticeBean>>>() {
                });
    }

    /**
     * Raw HttpNewUtils and TypeReference types let one helper serve both reply types;
     * handleMessage casts msg.obj back to the type that matches id.
     */
    private void post(String url, HashMap<String, Object> paramsMap, int id, TypeReference type) {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("moJson", JsonBuildUtils.getConsMapJson(url, paramsMap, context));
        // handleMessage expects the reply with what equal to id.
        HttpNewUtils httpNewUtils = new HttpNewUtils(context, requestParams, url, id, handler, type);
        httpNewUtils.setLoading(false);
        httpNewUtils.httpPost();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case R.id.getClassify: {
                ResponseResult<List<ClassifyBean>> result = (ResponseResult<List<ClassifyBean>>) msg.obj;
                if (result.getResult() == 1) {
                    classifyBeans.clear();
                    // Each reply replaces the whole category grid.
                    classifyBeans.addAll(result.getData());
                    classifyAdapter.notifyDataSetChanged();
                    // Keeps an earlier selection when categories are reloaded, otherwise picks the
                    // first; with no categories no article request is made.
                    if (classifyBean == null && classifyBeans.size() > 0) {
                        classifyBean = classifyBeans.get(0);
                    }
                    if (classifyBean != null) {
                        titleText.setText(classifyBean.getTypeName());
                        requestPList();
                    }
                }
            }
            break;
            case R.id.getPList: {
                ResponseResult<List<NoticeBean>> result = (ResponseResult<List<NoticeBean>>) msg.obj;
                if (result.getResult() == 1) {
                    noticeBeans.clear();
                    // Each reply replaces the articles shown.
                    noticeBeans.addAll(result.getData());
                    noticeAdapter.notifyDataSetChanged();
                }
            }
            break;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // One listener serves three views, told apart by the identity of parent; position indexes
        // the list behind that view.
        if (parent == classifyGridView) {
            classifyBean = classifyBeans.get(position);
            titleText.setText(classifyBean.getTypeName());
            requestPList();
        } else if (parent == noticeListView) {
            Intent intent = new Intent(context, ParentsSchoolDetailActivity.class);
            // contentId tells the detail screen which article to open.
            intent.putExtra("contentId", noticeBeans.get(position).getContentId());
            startActivity(intent);
        } else {
            // 点一下关注或取消，存到 getMySubIds 读的地方
            String subId = subscriptionAdapter.getItem(position);
            List<String> subIds = subscriptionAdapter.getSubIds();
            // remove returns false when subId was not followed, and then it is added, so each tap
            // flips it. Example: with [3, 6], tapping 6 leaves [3]; tapping 2 then gives [3, 2].
            if (!subIds.remove(subId)) {
                subIds.add(subId);
            }
            ((BaseActivity) context).sharedPreferencesUtils.putStringValues("ages" + Constants.USER_ID, JSON.toJSONString(subIds));
            subscriptionAdapter.notifyDataSetChanged();
            // Without a selected category, such as before categories load, no article request is
            // made.
            if (classifyBean != null) {
                requestPList();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The title-bar button only shows or hides the age list; a choice inside takes effect on
        // tap, not when the list closes.
        subscriptionListView.setVisibility(subscriptionListView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
