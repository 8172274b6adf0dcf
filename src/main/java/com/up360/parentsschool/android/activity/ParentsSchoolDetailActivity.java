/*
 * Shows one article. initData posts a moJson request whose address carries the contentId extra as
 * a query parameter. handleMessage takes the R.id.getPDetail answer and, when the result is 1,
 * fills the title, the send time and a web view with the content wrapped by Utils.getWrapHtml. The
 * layout is set and the views are injected in loadViewLayout rather than in onCreate, so the views
 * exist only once init has run it.
 */
package com.up360.parentsschool.android.activity;

import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.up360.newschool.android.bean.NoticeBean;
import com.up360.newschool.android.bean.ResponseResult;
import com.up360.newschool.android.utils.HttpNewUtils;
import com.up360.newschool.android.utils.JsonBuildUtils;
import com.up360.newschool.android.utils.Utils;

import java.util.HashMap;

/**
 * 家长学堂的一篇文章，由 long 型的 contentId 指定
 */
public class ParentsSchoolDetailActivity extends BaseActivity {
    @ViewInject(R.id.parents_channel_detail_title_text)
    private TextView titleText;
    @ViewInject(R.id.parents_channel_detail_time_text)
    private TextView timeText;
    @ViewInject(R.id.parents_channel_detail_content_webview)
    private WebView contentWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_p_school_detail);
        ViewUtils.inject(this);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void initData() {
        setTitleText("家长学堂");
        // A missing contentId extra becomes 0 in the address.
        String url = "http://mobile.schoolapp.example/001/02/9?contentId=" + getIntent().getLongExtra("contentId", 0);
        RequestParams requestParams = new RequestParams();
        // The parameter map is empty; the article id travels only in the address.
        requestParams.addBodyParameter("moJson", JsonBuildUtils.getConsMapJson(url, new HashMap<String, Object>(), this));
        HttpNewUtils<NoticeBean> httpNewUtils = new HttpNewUtils<NoticeBean>(this, requestParams, url, R.id.getPDetail, handler,
                new TypeReference<ResponseResult<NoticeBean>>() {
        });
        httpNewUtils.httpPost();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages with any other code are ignored.
        if (msg.what == R.id.getPDetail) {
            ResponseResult<NoticeBean> result = (ResponseResult<NoticeBean>) msg.obj;
            if (result.getResult() == 1) {
                NoticeBean bean = result.getData();
                titleText.setText(bean.getTitle());
                timeText.setText(bean.getSendTime());
                // With a null base URL, relative links in the content have no base to resolve
                // against; the wrapped content is loaded as UTF-8 text/html.
                contentWebView.loadDataWithBaseURL(null, Utils.getWrapHtml(bean.getContent()), "text/html", "utf-8", null);
            }
        }
        return false;
    }
}
