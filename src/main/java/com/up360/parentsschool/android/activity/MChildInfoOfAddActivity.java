/*
 * Shows a parent's form for one child's profile (avatar, name, sex, grade, school, relation) and
 * either creates a new child or edits and unbinds an existing one. The "operationType" extra picks
 * the mode: "add_child" or "update_child". In add mode every picker writes into the shared
 * genearChild field, and the bottom button sends all fields in one request once the required ones
 * are set. In update mode each change is sent at once as a partial update that carries only the
 * changed field. Picker results come back through onActivityResult or onNewIntent. Server replies
 * reach handleMessage as handler messages, which redraws the form or closes the screen and raises
 * MineFragment.isUserInfoChange.
 */
package com.up360.parentsschool.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.up360.newschool.android.adapter.DialogListviewAdapter;
import com.up360.newschool.android.bean.GenearChild;
import com.up360.newschool.android.bean.GradeBean;
import com.up360.newschool.android.bean.RelationBean;
import com.up360.newschool.android.bean.ResponseResult;
import com.up360.newschool.android.fragment.MineFragment;
import com.up360.newschool.android.utils.HttpNewUtils;
import com.up360.newschool.android.utils.JsonBuildUtils;
import com.up360.newschool.android.utils.JsonParseUtils;
import com.up360.newschool.android.utils.ToastUtil;
import com.up360.newschool.android.view.ArrayWheelAdapter;
import com.up360.newschool.android.view.CircleImageView;
import com.up360.newschool.android.view.CustomDialog;
import com.up360.newschool.android.view.WheelView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家长 
 * 孩子资料
 * **/
public class MChildInfoOfAddActivity extends BaseActivity implements 
		View.OnClickListener {
	
	@ViewInject(R.id.child_info_head_image_view)
	private CircleImageView headImgImageView;
	
	@ViewInject(R.id.child_info_head_img_layout)
	private RelativeLayout headImgLayout;
	
	@ViewInject(R.id.child_info_name_layout)
	private RelativeLayout nameLayout;
	
	@ViewInject(R.id.child_info_name_text)
	private TextView nameTextView;
	
	@ViewInject(R.id.child_info_sex_layout)
	private RelativeLayout sexLayout;
	
	@ViewInject(R.id.child_info_sex_text)
	private TextView sexTextView;
	
	@ViewInject(R.id.child_info_grade_layout)
	private RelativeLayout gradeLayout;
	
	@ViewInject(R.id.child_info_grade_text)
	private TextView gradeTextView;
	
	@ViewInject(R.id.child_info_school_layout)
	private RelativeLayout schoolLayout;
	
	@ViewInject(R.id.child_info_school_text)
	private TextView schoolTextView;
	
	@ViewInject(R.id.child_info_relation_layout)
	private RelativeLayout relationLayout;
	
	@ViewInject(R.id.child_info_relation_text)
	private TextView relationTextView;
	
	@ViewInject(R.id.child_info_add_btn)
	private Button addButton;

	/**
	 * Rebuilt with dialogView each time the avatar dialog opens, so the item listener is always
	 * bound to the list that is currently shown.
	 */
	private ListView dialogListview;
	
	private View dialogView;
	
	/**
	 * Either "add_child" or "update_child", read in initData. Every branch calls equals on it, so
	 * it must be set before any click or new intent arrives.
	 */
	private String operationType;
	
	/**
	 * Last sex id chosen. It is handed to the sex picker so that screen can preselect it, and
	 * stays empty until a choice comes back.
	 */
	public String sexId = "";
	
	/**与孩子关系ID*/
	private String relationId = "";
	
	/**更改姓名*/
	private final int AR_UPDATE_NAME_CODE = 0;
	
	/**更改性别*/
	private final int AR_UPDATE_SEX_CODE = 1;
	
	/**更改与孩子关系*/
	private final int AR_UPDATE_RELATION_CODE = 2;
	
	/**
	 * Labels for the avatar dialog, filled in initData. Their order matters because the item
	 * handler maps position 0 to camera, 1 to album and 2 to cancel.
	 */
	private ArrayList<String> dialogContentList = new ArrayList<String>();
	
	/**年级列表*/
	private ArrayList<GradeBean> gradeList = new ArrayList<GradeBean>();
	
	/**
	 * Parsed from the saved "relationlist" preference. initChildInfo uses it to turn a relation id
	 * into its label.
	 */
	private ArrayList<RelationBean> relationBeans;
	
	/**
	 * Working copy of the child. In add mode its null fields mean "not chosen yet", which
	 * requestAddChild checks. In update mode it holds the server copy and supplies the child id
	 * for every request.
	 */
	private GenearChild genearChild = new GenearChild();
	
	/**
	 * Id of the edited child, passed to the name editor and the avatar screen. It stays 0 in add
	 * mode.
	 */
	private long childId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_m_childinfo_add);
		// Binds the @ViewInject fields. It must follow setContentView so the ids resolve, and
		// precede init(), whose steps use those views.
		ViewUtils.inject(this);
		init();
	}

	/**
	 * HttpNewUtils posts each reply with msg.what set to the id given when the request was built,
	 * and msg.obj set to the parsed ResponseResult. A result of 1 counts as success. The handler
	 * always returns false.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case R.id.getCancleBinding://解除绑定
			ResponseResult<String> cancleBindingResult = (ResponseResult<String>) msg.obj;
			if(cancleBindingResult.getResult() == 1){
				ToastUtil.show(context, "解除绑定成功");
				MineFragment.isUserInfoChange = true;
				finish();
			}else if(cancleBindingResult.getResult() == 0){
				ToastUtil.show(context, "解除绑定成功");
			}
			break;
		case R.id.getAddChild:
			ResponseResult<String> addChildResult = (ResponseResult<String>) msg.obj;
			if(addChildResult.getResult() == 1){
				finish();
				MineFragment.isUserInfoChange = true;
			}
			break;
		case R.id.getUpdateChildInfo://更新子女信息
			ResponseResult<GenearChild> updateChildInfoResult =  (ResponseResult<GenearChild>) msg.obj;
			// On success the full record returned by the server replaces the working copy, so
			// after a one-field update the whole form is redrawn from the server's data.
			if(updateChildInfoResult.getResult() == 1){
				genearChild = updateChildInfoResult.getData();
				initChildInfo(genearChild);
				MineFragment.isUserInfoChange = true;
			}
			break;
		case R.id.getDeleteChild://删除孩子
			ResponseResult<String> deleteChildResult = (ResponseResult<String>) msg.obj;
			if(deleteChildResult.getResult() == 1){
				finish();
				MineFragment.isUserInfoChange = true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	protected void loadViewLayout() {
		setTitleText("孩子资料");
	}

	@Override
	protected void setListener() {
		headImgLayout.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		relationLayout.setOnClickListener(this);
		gradeLayout.setOnClickListener(this);
		schoolLayout.setOnClickListener(this);
		addButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Grades must load first because initChildInfo looks up grade names in gradeList.
		initGrade();
		Bundle bundle = getIntent().getExtras();
		operationType = bundle.getString("operationType");
		// Also parsed before initChildInfo runs, for the relation-name lookup.
		relationBeans = JsonParseUtils.parseRelationJson(sharedPreferencesUtils.getStringValues("relationlist"));
		if(operationType.equals("update_child")){
			genearChild  = (GenearChild) bundle.getSerializable("genearChildBean");
			childId = genearChild.getUserId();
			initChildInfo(genearChild);
			// In update mode the bottom button sends the unbind request instead of adding a child
			// (see the add button case in onClick).
			addButton.setText("删除孩子");
		}
		dialogContentList.add("拍照");
		dialogContentList.add("相册");
		dialogContentList.add("取消");
		
	}

	@Override
	public void onClick(View v) {
		// In add mode pickers open with turnToActivity, and their results arrive through
		// onNewIntent. In update mode name, sex and relation open with startActivityForResult, so
		// onActivityResult can send the change.
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.child_info_head_img_layout:
			createUpdateHeadPicDialog();//更改头像
			break;
		case R.id.child_info_name_layout:
			bundle.putString("operationType", operationType);
			bundle.putString("updateNameOperateType", "update_name_child");
			if(operationType.equals("add_child")){
				activityIntentUtils.turnToActivity(MNameActivity.class, bundle);
			}else if(operationType.equals("update_child")){
				// The editor gets the current name and the child id so it edits the existing
				// record rather than a blank one.
				bundle.putString("value", nameTextView.getText().toString().trim());
				bundle.putString("isCurUser", "0");
				bundle.putString("userId", String.valueOf(childId));
				bundle.putInt("isUp360Accout", 2);
				intent.setClass(MChildInfoOfAddActivity.this, MNameActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, AR_UPDATE_NAME_CODE);
			}
			break;
		case R.id.child_info_sex_layout:
			bundle.putString("sexId", sexId);
			bundle.putString("operationType", operationType);
			if(operationType.equals("add_child")){
				activityIntentUtils.turnToActivity(MSelectSexActivity.class, bundle);
			}else if(operationType.equals("update_child")){
				intent.setClass(MChildInfoOfAddActivity.this, MSelectSexActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, AR_UPDATE_SEX_CODE);
			}
			break;
		case R.id.child_info_school_layout:
			bundle.putString("operationType", operationType);
			if(operationType.equals("add_child")){
				activityIntentUtils.turnToActivity(MSelectSchoolActivity.class, bundle);
			}else if(operationType.equals("update_child")){
				intent.setClass(MChildInfoOfAddActivity.this, MSelectSchoolActivity.class);
				// Prefills the school picker with the current school, its area code and a
				// "province area" label joined by a space.
				bundle.putString("schoolName", genearChild.getSchoolName());
				bundle.putString("areaCode", genearChild.getAreaCode());
				bundle.putString("cityName", genearChild.getProvince()+" "+genearChild.getArea());
				activityIntentUtils.turnToActivity(MSelectSchoolActivity.class, bundle);
			}
			break;
		case R.id.child_info_grade_layout:
			// When initGrade found no grades the tap does nothing.
			if(gradeList.size() > 0){
				createSelectGradeDialog();
			}
			break;
		case R.id.child_info_relation_layout:
			bundle.putString("relationId",relationId);
			bundle.putString("operationType", operationType);
			if(operationType.equals("add_child")){
				activityIntentUtils.turnToActivity(MRelationListActivity.class, bundle);
			}else if(operationType.equals("update_child")){
				intent.setClass(MChildInfoOfAddActivity.this, MRelationListActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, AR_UPDATE_RELATION_CODE);
			}
			break;
		case R.id.child_info_add_btn:
			if(operationType.equals("add_child")){
				//添加孩子
				requestAddChild();
			}else if(operationType.equals("update_child")){
				//解除绑定
				requestCancleBinding();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Fills the form from the bean and ignores a null bean. Relation and grade are stored as ids
	 * and shown as names found by linear search; when no id matches, the text view keeps its old
	 * text. getRelation and getGrade must be non-null whenever their lists are non-empty, since
	 * equals is called on them.
	 */
	private void initChildInfo(GenearChild childBean){
		if(childBean != null){
			bitmapUtils.display(headImgImageView,childBean.getAvatar());
			nameTextView.setText(childBean.getRealName());
			sexTextView.setText(MSelectSexActivity.getSexName(childBean.getSex()));
			for(int i=0; i<relationBeans.size(); i++){
				if(childBean.getRelation().equals(relationBeans.get(i).getId())){
					relationTextView.setText(relationBeans.get(i).getRelation());
					break;
				}
			}
			for(int i=0; i<gradeList.size(); i++){
				if(childBean.getGrade().equals(gradeList.get(i).getGradeId())){
					gradeTextView.setText(gradeList.get(i).getGradeName());
					break;
				}
			}
			schoolTextView.setText(childBean.getSchoolName());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the picker closes without setting a result, so both checks are needed
		// before reading extras.
		Bundle bundle = data != null ? data.getExtras() : null;
		// A cancelled or empty return sends nothing.
		if(resultCode == RESULT_OK && bundle != null){
			switch (requestCode) {
			case AR_UPDATE_NAME_CODE:
				// Each case builds a fresh bean with only one field set, so requestUpdateChildInfo
				// sends only that key.
				GenearChild genearChild = new GenearChild();
				genearChild.setRealName(bundle.getString("name"));
				requestUpdateChildInfo(genearChild);
				break;
			case AR_UPDATE_SEX_CODE:
				// The chosen id is kept in the field so the next picker opens with it preselected.
				sexId = bundle.getString("sexId");
				GenearChild sexUpdate = new GenearChild();
				sexUpdate.setSex(sexId);
				requestUpdateChildInfo(sexUpdate);
				break;
			case AR_UPDATE_RELATION_CODE:
				relationId = bundle.getString("relationId");
				GenearChild relationUpdate = new GenearChild();
				relationUpdate.setRelation(relationId);
				requestUpdateChildInfo(relationUpdate);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Applies every extra present in the returning intent, so one intent may update several
	 * fields. Avatar and school arrive here in both modes, the other pickers only in add mode.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A missing path or a failed decode is swallowed here. In add mode a null path makes
		// FileInputStream throw, so the avatar is left unchanged.
		try {
			String path = intent.getExtras().getString("path");
			if(operationType.equals("add_child")){
				headImgImageView.setImageBitmap(getLoacalBitmap(path));
				// Add mode only keeps the local path; the file is uploaded later with
				// requestAddChild.
				genearChild.setAvatar(path);
			}else if(operationType.equals("update_child")){
				if(path != null){
					GenearChild genearChild = new GenearChild();
					genearChild.setAvatar(path);
					requestUpdateChildInfo(genearChild);
				}
			}
		} catch (Exception e) {
		}
		Bundle bundle = intent.getExtras();
		if(bundle.getString("name") != null){
			String name = bundle.getString("name");
			genearChild.setRealName(name);
			nameTextView.setText(genearChild.getRealName());
		}
		if(bundle.getString("sexId") != null){
			sexId = bundle.getString("sexId");
			sexTextView.setText(bundle.getString("sex"));
			genearChild.setSex(sexId);
		}
		// The area code is stored in the working copy in both modes. In update mode it is also
		// sent on its own.
		if(bundle.getString("areaCode") != null){
			String areaCode = bundle.getString("areaCode");
			genearChild.setAreaCode(areaCode);
			if(operationType.equals("update_child")){
				GenearChild genearChild = new GenearChild();
				genearChild.setAreaCode(areaCode);
				requestUpdateChildInfo(genearChild);
			}
		}
		if(bundle.getString("schoolName") != null){
			String schoolName = bundle.getString("schoolName");
			schoolTextView.setText(schoolName);
			genearChild.setSchoolName(schoolName);
			if(operationType.equals("update_child")){
				if("".equals(genearChild.getAreaCode())){
					genearChild.setAreaCode(null);
				}
				GenearChild genearChild = new GenearChild();
				genearChild.setSchoolName(schoolName);
				requestUpdateChildInfo(genearChild);
			}
		}
		// Only the id goes into the bean for the add request; the label under "relation" is used
		// for display only.
		if(bundle.getString("relationId") != null){
			genearChild.setRelation(bundle.getString("relationId"));
		}
		if(bundle.getString("relation") != null){
			relationTextView.setText(bundle.getString("relation"));
		}
	}
	
	/**更新孩子资料*/
	private void requestUpdateChildInfo(GenearChild genearChildBean){
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		if(genearChildBean.getRealName() != null){
			paramsMap.put("realName", genearChildBean.getRealName());
		}
		if(genearChildBean.getRelation() != null){
			paramsMap.put("relation", genearChildBean.getRelation());
		}
		if(genearChildBean.getGrade() != null){
			paramsMap.put("grade", genearChildBean.getGrade());
		}
		if(genearChildBean.getSex() != null){
			paramsMap.put("sex", genearChildBean.getSex());
		}
		if(genearChildBean.getSchoolName() != null){
			paramsMap.put("schoolName", genearChildBean.getSchoolName());
		}
		if(genearChildBean.getAreaCode() != null){
			paramsMap.put("areaCode", genearChildBean.getAreaCode());
		}
		// Taken from the field, not the argument, because the partial bean carries no user id.
		paramsMap.put("childId", genearChild.getUserId());
			
		String upjson = JsonBuildUtils.getConsMapJson("http://app.example/03/15", paramsMap, this);
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("moJson",
				upjson);
		if(genearChildBean.getAvatar() != null){
			File file = new File(genearChildBean.getAvatar());
			if(file != null){
				requestParams.addBodyParameter("file", file);
			}
		}
		// The anonymous TypeReference subclass keeps the generic type, so fastjson parses the
		// reply's data as a GenearChild.
		HttpNewUtils<GenearChild> httpNewUtils = new HttpNewUtils<GenearChild>(this,requestParams , "http://app.example/03/15", R.id.getUpdateChildInfo,
				handler, new TypeReference<ResponseResult<GenearChild>>() {});
		httpNewUtils.httpPost();
	}
	
	/**解除绑定*/
	private void requestCancleBinding(){
		// Unbinding needs only the child id.
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("childId", genearChild.getUserId());
		String upjson = JsonBuildUtils.getConsMapJson("http://app.example/03/16", paramsMap, MChildInfoOfAddActivity.this);
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("moJson",
				upjson);
		HttpNewUtils<String> httpNewUtils = new HttpNewUtils<String>(this,requestParams , "http://app.example/03/16", R.id.getDeleteChild,
				handler, new TypeReference<ResponseResult<String>>() {});
		httpNewUtils.httpPost();
	}
	
	/**添加孩子*/
	private void requestAddChild(){
		// Checks the required fields in this order and shows a toast for the first missing one.
		// Area code and avatar are optional, and areaCode is put into the map even when it is
		// null.
		if(genearChild.getRealName() == null){
			ToastUtil.show(context, "请输入孩子姓名");
		}else if(genearChild.getSex() == null){
			ToastUtil.show(context, "请选择孩子性别");
		}else if(genearChild.getGrade() == null){
			ToastUtil.show(context, "请选择年级");
		}else if(genearChild.getSchoolName() == null){
			ToastUtil.show(context, "请填写学校名称");
		}else if(genearChild.getRelation() == null){
			ToastUtil.show(context, "请选择与孩子关系");
		}else{
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("realName", genearChild.getRealName());
			paramsMap.put("relation", genearChild.getRelation());
			paramsMap.put("grade", genearChild.getGrade());
			paramsMap.put("sex", genearChild.getSex());
			paramsMap.put("schoolName", genearChild.getSchoolName());
			paramsMap.put("areaCode", genearChild.getAreaCode());
			String upjson = JsonBuildUtils.getConsMapJson("http://app.example/03/14", paramsMap, this);
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("moJson",
					upjson);
			if(genearChild.getAvatar() != null){
				File file = new File(genearChild.getAvatar());
				requestParams.addBodyParameter("file", file);
			}
			HttpNewUtils<String> httpNewUtils = new HttpNewUtils<String>(this,requestParams, "http://app.example/03/14", R.id.getAddChild,
					handler, new TypeReference<ResponseResult<String>>() {});
			httpNewUtils.httpPost();
		}
		
	}
	
	/**更改头像Dialog*/
	private void createUpdateHeadPicDialog(){
		dialogView = inflater.inflate(R.layout.view_popup_list, null);
		dialogListview = (ListView) dialogView.findViewById(R.id.view_popup_listview);
		DialogListviewAdapter adapter = new DialogListviewAdapter(context, dialogContentList);
		dialogListview.setAdapter(adapter);
		final CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("更换头像");
		builder.setContentView(dialogView);
		// The listener is set after show(), which still works because item clicks can only arrive
		// later.
		builder.create().show();
		dialogListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// Positions follow the order of dialogContentList set in initData.
				if(position == 0){
					builder.dimiss();
					bundle.putString("type", "take_photo");//拍照
					if(operationType.equals("update_child")){
						bundle.putLong("childId", childId);
					}
					bundle.putString("operationType", operationType);
					bundle.putString("changeHeadOperateType", "change_child_head_img");//更换头像
					bundle.putInt("isUp360Accout", 2);
					activityIntentUtils.turnToActivity(MChangeHeadImgClipActivity.class, bundle);
				}else if(position == 1){
					builder.dimiss();
					bundle.putString("type", "select_photo");//相册
					if(operationType.equals("update_child")){
						bundle.putLong("childId", childId);
					}
					bundle.putString("operationType", operationType);
					bundle.putString("changeHeadOperateType", "change_child_head_img");//更换头像
					bundle.putInt("isUp360Accout", 2);
					activityIntentUtils.turnToActivity(MChangeHeadImgClipActivity.class, bundle);
				}else if(position == 2){
					builder.dimiss();
				}
			}
		});
	}
	
	/**选择年级Dialog*/
	private void createSelectGradeDialog(){
		// Labels are built in gradeList order, so wheel index i maps to gradeList.get(i) in the
		// Done handler.
		final ArrayList<String> gradeStrings = new ArrayList<String>();
		for(int i=0; i<gradeList.size(); i++){
			gradeStrings.add(gradeList.get(i).getGradeName());
		}
		
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// The wheel width is 0.41666666 of the screen width, cast down. For example, 1080 px gives
		// 449.9999928, which truncates to 449.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(widthScreen * 0.41666666f), LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 10, 0, 10);
		linearLayout.setLayoutParams(params);
		// 添加wheelview
		final WheelView gradeWheelView = new WheelView(context);
		// 设置wheelview可见数量
		gradeWheelView.setVisibleItems(5);
		// 设置wheelview为无限循环
		gradeWheelView.setCyclic(true);
		// 设置wheelview适配器
		gradeWheelView.setAdapter(new ArrayWheelAdapter<String>(
				gradeStrings));
		linearLayout.addView(gradeWheelView, params);
		final CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("选择年级");
		builder.setPositiveButton("完成", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The wheel's index is read only when Done is pressed.
				gradeTextView.setText(gradeList.get(gradeWheelView.getCurrentItem()).getGradeName());
				genearChild.setGrade(gradeList.get(gradeWheelView.getCurrentItem()).getGradeId());
				if(operationType.equals("update_child")){
					// Update mode sends the new grade id alone, taken from the working copy just
					// set above.
					GenearChild genearChild = new GenearChild();
					genearChild.setGrade(MChildInfoOfAddActivity.this.genearChild.getGrade());
					requestUpdateChildInfo(genearChild);
				}
				builder.dimiss();
			}
		});
		builder.setContentView(linearLayout);
		builder.create().show();
	}
	
	/**初始化年级*/
	private void initGrade(){
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(sharedPreferencesUtils.getStringValues("grade_inf"));
			ArrayList<GradeBean> gradeBeans = new ArrayList<GradeBean>();
			Iterator<String> iterator = jsonObject.keys();
			while(iterator.hasNext()){
				GradeBean gradeBean = new GradeBean();
				String key = iterator.next();
				gradeBean.setGradeId(key);
				gradeBean.setGradeName(jsonObject.getString(key));
				gradeBeans.add(gradeBean);
			}
			// 按年级ID从小到大排序
			for(int i=0; gradeList.size()<gradeBeans.size(); i++){
				for(int j=0; j<gradeBeans.size(); j++){
					if(Integer.parseInt(gradeBeans.get(j).getGradeId()) == i){
						gradeList.add(gradeBeans.get(j));
					}
				}
			}
		} catch (JSONException e) {
			// Malformed JSON leaves gradeList empty, which keeps the grade dialog from opening.
			e.printStackTrace();
		}
	}
	
	/**
	 * Decodes a local image file into a Bitmap, and the try-with-resources closes the stream.
	 * Returns null on an IOException or when BitmapFactory cannot decode the data.
	 */
	public Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try (FileInputStream fis = new FileInputStream(url)) {
			bitmap = BitmapFactory.decodeStream(fis); // 把流转化为Bitmap图片

		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

}
