/*
 * Shows one grade's lesson catalogue as two swipeable pages of grids, follow-reading and
 * role-play, switched by two buttons or by swiping the ScrollLayout. The views are bound in
 * onCreateView before the EventBus registration, so the sticky SecondEventMsg delivered on
 * registration can fill them at once. getData loads each module's list from JSON files on storage,
 * and setView then builds the grid adapters. A follow item posts a sticky ThirdEventMsg and opens
 * FollowActivity. A role-play item loads its roles and opens a chooser dialog, whose answer
 * returns through the handler, which posts FourthEventMsg and opens RoleActActivity2.
 */
package com.king.reading.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.king.percent.support.PercentRelativeLayout;
import com.king.reading.activity.FollowActivity;
import com.king.reading.activity.MainActivity2;
import com.king.reading.activity.RoleActActivity2;
import com.king.reading.adapter.TertiaryCatalagueAdapter;
import com.king.reading.data.RoleAct;
import com.king.reading.data.RoleSelect;
import com.king.reading.data.Secondary;
import com.king.reading.data.Stair;
import com.king.reading.data.Tertiary;
import com.king.reading.eventbus.FourthEventMsg;
import com.king.reading.eventbus.SecondEventMsg;
import com.king.reading.eventbus.ThirdEventMsg;
import com.king.reading.util.Configure;
import com.king.reading.util.DialogUtil;
import com.king.reading.util.HandlerStrings;
import com.king.reading.util.JsonOperate;
import com.king.reading.util.Utils;
import com.king.reading.widget.ScrollLayout;
import com.king.syslearning.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
* 功能描述：课程目录页
*/
public class LearnTerFragment extends Fragment implements View.OnClickListener,ScrollLayout.OnViewChangeListener,AdapterView.OnItemClickListener{

	private final String TAG="LearnTerFragment";
	private ImageButton back;					//返回按钮
	private TextView title;						//页面标题
	private RelativeLayout switchRl;			//切换背景图
	private Button follow;						//进入跟读切换页
	private Button act;							//进入角色扮演切换页
	private ScrollLayout scrollLayout;			//左右切换过渡
	private GridView followContent;				//跟读内容三级分类目录
	private GridView roleActContent;			//角色扮演类型三级分类目录
	/**
	 * Both adapters are rebuilt on every SecondEventMsg, so they always wrap the lists from the
	 * latest event.
	 */
	private TertiaryCatalagueAdapter followAdapter;
	private TertiaryCatalagueAdapter roleActAdapter;
	//编辑二级目录数据
	private Stair stair;						//上一级页面传递过来的课程学段分类数据
	private Secondary secondary;				//上一页传递过来的课程年级二级分类数据
	/**
	 * Filled from MainActivity2 in onAttach, then overwritten by each event; setMoudleTertiary
	 * uses it as the lookup source for matching entries.
	 */
	private List<Tertiary> tertiaries=new ArrayList<>();	//主页面传递过来的三级分类数据
	/**
	 * Replaced in getData by the list parsed from JSON; setContentDisplay treats a null list the
	 * same as an empty one.
	 */
	private List<Tertiary> followTers=new ArrayList<Tertiary>();	//跟读内容三级分类数据
	private List<Tertiary> roleActTers=new ArrayList<Tertiary>();	//角色扮演三级分类数据
	
	private PercentRelativeLayout rDefaultLayout;//角色扮演那空页面提示
	private ImageView rDefaultImg;		//角色扮演默认页面背景
	private TextView rDefaultText;		//角色扮演默认页面文字提示
	private PercentRelativeLayout fDefaultLayout;	//跟读那空页面提示
	private ImageView fDefaultImg;		//跟读默认页面背景
	private TextView fDefaultText;		//跟读默认页面文字提示
	
	/**
	 * Only the switch buttons in onClick write this value; swiping through OnViewChange changes
	 * styling only.
	 */
	private int type=1;					//跟读与角色扮演切换位置   1跟读2角色扮演
	private List<RoleSelect> selects=new ArrayList<>();	//角色选择，用于角色扮演页面
	/**
	 * Holds the roles loaded by the last role-play item click; the handler passes this same list
	 * on in FourthEventMsg, so the click must come before the dialog answer.
	 */
	private List<RoleAct> roleActs=new ArrayList<>();		//角色扮演内容,用于角色扮演页面
	private Handler handler;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Keeps a list that is already filled instead of replacing it with the activity's copy.
		if(tertiaries.size()==0){
			tertiaries=((MainActivity2)activity).getTertiaries();
		}
		// The handler is built here and again on each event, so it exists before any role dialog
		// can reply.
		createHandler();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_tertiary_catalogue2, container, false);
		initView(view);
		// Registering after initView matters: a sticky event already posted is delivered during
		// registration, and setView would touch unbound views otherwise.
		EventBus.getDefault().register(this);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	

	/**
	 * 接受信息
	 * @param event
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onMessageEvent(SecondEventMsg event) {
		// getData must run before setView, which reads stair, secondary and both lists to set the
		// title, the empty-state pages and the adapters.
		getData(event);
		createHandler();
		setView();
	}
	
	/**
	 * 获取数据
	 * @param event
	 */
	private void getData(SecondEventMsg event){
		stair=event.getStair();
		secondary=event.getSecondary();
		tertiaries=event.getTertiaries();
		// Path is folder_Res + currCoursePath + stair ID + "/" + secondary ID +
		// "/tertiarys_follow.json"; no separator is added between the preference value and the
		// stair ID. For stair 1 and secondary 3 the tail is "1/3/tertiarys_follow.json".
		followTers=JsonOperate.getTertiaryList(Configure.folder_Res+Utils.sharePreGet(getActivity(), "currCoursePath")+
				stair.getID()+File.separator+secondary.getID()+File.separator+"tertiarys_follow.json");
		roleActTers=JsonOperate.getTertiaryList(Configure.folder_Res+Utils.sharePreGet(getActivity(), "currCoursePath")+
				stair.getID()+File.separator+secondary.getID()+File.separator+"tertiarys_roleAct.json");
		Log.e(TAG,"followTers: "+followTers);
		Log.e(TAG,"roleActTers: "+roleActTers);
		setMoudleTertiary(followTers);
		setMoudleTertiary(roleActTers);
		Log.e(TAG,"followTers: "+followTers);
		Log.e(TAG,"roleActTers: "+roleActTers);
	}
	
	/**
	 * 设置三级跟读和角色扮演数据，根据SD卡数据显示正确模块内容
	 * @param ters		三级跟读或者角色扮演内容
	 */
	private void setMoudleTertiary(List<Tertiary> ters){
		// Matching uses Tertiary's equals through contains and indexOf. An entry equal to one in
		// tertiaries is replaced by that instance, and indexOf picks the first match; for example,
		// if ters[0] equals tertiaries[2], ters[0] becomes tertiaries[2]. Entries with no match
		// stay as parsed.
		for(int i=0;i<ters.size();i++){
			if(tertiaries.contains(ters.get(i))){
				ters.set(i, tertiaries.get(tertiaries.indexOf(ters.get(i))));
			}
		}
	}
	
	/**
	 * 初始化控件
	 * @param view
	 */
	private void initView(View view){
		title=(TextView)view.findViewById(R.id.tv_tc_title);
		back=(ImageButton)view.findViewById(R.id.ib_tc_back);
		// The switch background is cast to PercentRelativeLayout but held as a RelativeLayout,
		// since only its background is changed.
		switchRl=(PercentRelativeLayout) view.findViewById(R.id.rl_tc_switch);
		follow=(Button) view.findViewById(R.id.tv_tc_switch_follow);
		act=(Button) view.findViewById(R.id.tv_tc_switch_act);
		scrollLayout=(ScrollLayout)view.findViewById(R.id.sl_tc_content);
		followContent=(GridView)view.findViewById(R.id.gv_tc_follow_content);
		roleActContent=(GridView)view.findViewById(R.id.gv_tc_roleact_content);
		fDefaultLayout=(PercentRelativeLayout)view.findViewById(R.id.prl_tc_follow_default);
		fDefaultImg=(ImageView)view.findViewById(R.id.iv_tc_follow_default);
		fDefaultText=(TextView)view.findViewById(R.id.tv_tc_follow_default);
		rDefaultLayout=(PercentRelativeLayout) view.findViewById(R.id.prl_tc_role_default);
		rDefaultImg=(ImageView)view.findViewById(R.id.iv_tc_role_default);
		rDefaultText=(TextView)view.findViewById(R.id.tv_tc_role_default);
		
	}
	
	/**
	 * 设置界面显示内容
	 */
	private void setView(){
		// Utils.organizeTitle builds the page title from the stage and grade objects taken from
		// the event.
		title.setText(Utils.organizeTitle(stair, secondary));
		setContentDisplay();
		followAdapter=new TertiaryCatalagueAdapter(getActivity(), followTers);
		roleActAdapter=new TertiaryCatalagueAdapter(getActivity(), roleActTers);
		followContent.setAdapter(followAdapter);
		roleActContent.setAdapter(roleActAdapter);
		back.setOnClickListener(this);
		follow.setOnClickListener(this);
		act.setOnClickListener(this);
		// Listeners are attached only here, so clicks and swipes do nothing until the first
		// SecondEventMsg arrives.
		scrollLayout.SetOnViewChangeListener(this);
		followContent.setOnItemClickListener(this);
		roleActContent.setOnItemClickListener(this);
	}
	
	/**
	 * 根据资源情况设置默认内容显示
	 */
	private void setContentDisplay(){
		// Each module on its own switches between its grid and a placeholder image and text; one
		// module can be empty while the other shows items.
		if(followTers!=null&&followTers.size()>0){
			followContent.setVisibility(View.VISIBLE);
			fDefaultLayout.setVisibility(View.GONE);
		}else{
			followContent.setVisibility(View.GONE);
			fDefaultLayout.setVisibility(View.VISIBLE);
			fDefaultImg.setBackgroundResource(R.drawable.icon_follow_notsupport);
			fDefaultText.setText(getActivity().getResources().getString(R.string.follow_no_content));
		}
		if(roleActTers!=null&&roleActTers.size()>0){
			roleActContent.setVisibility(View.VISIBLE);
			rDefaultLayout.setVisibility(View.GONE);
		}else{
			roleActContent.setVisibility(View.GONE);
			rDefaultLayout.setVisibility(View.VISIBLE);
			rDefaultImg.setBackgroundResource(R.drawable.icon_role_notsupport);
			rDefaultText.setText(getActivity().getResources().getString(R.string.roleact_no_content));
		}
	}
	
	
	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_tc_back://返回主页面
			((MainActivity2)getActivity()).getHandler().sendEmptyMessage(HandlerStrings.MAIN_CATALAGUE_LIST);
			break;
		case R.id.tv_tc_switch_follow: //切换到跟读
			// Page 0 is follow-reading and page 1 is role-play; snapToScreen moves the
			// ScrollLayout, and OnViewChange repeats this styling when the user swipes instead.
			type=1;
			switchRl.setBackgroundResource(R.drawable.btn_switch_follow);
			follow.setTextColor(Color.WHITE);
			act.setTextColor(getActivity().getResources().getColor(R.color.bgCollor_green));
			scrollLayout.snapToScreen(0);
			break;
		case R.id.tv_tc_switch_act:	//切换到角色扮演
			type=2;
			switchRl.setBackgroundResource(R.drawable.btn_switch_roleact);
			act.setTextColor(Color.WHITE);
			follow.setTextColor(getActivity().getResources().getColor(R.color.bgCollor_green));
			scrollLayout.snapToScreen(1);
			break;
		default:
			break;
		}
	}

	@Override
	public void OnViewChange(int view) {
		// Any page index other than 0 or 1 leaves the switch styling unchanged.
		if(view==0){
			switchRl.setBackgroundResource(R.drawable.btn_switch_follow);
			follow.setTextColor(Color.WHITE);
			act.setTextColor(getActivity().getResources().getColor(R.color.bgCollor_green));
		}else if(view==1){
			switchRl.setBackgroundResource(R.drawable.btn_switch_roleact);
			act.setTextColor(Color.WHITE);
			follow.setTextColor(getActivity().getResources().getColor(R.color.bgCollor_green));
		}
	}
	
	
	/**
	 * 进入下一级页面，跟读和角色扮演最后一级界面分开
	 * -----三级目录子项点击事件：当前三级目录子项即为四级，点击该项进入具体内容页面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid is told apart by its view ID; any parent other than the follow grid is handled
		// as the role-play grid.
		if(parent.getId()==R.id.gv_tc_follow_content){
			// Posted sticky so FollowActivity can still receive the event after it starts.
			ThirdEventMsg event=new ThirdEventMsg(stair, secondary, followTers.get(position));
			EventBus.getDefault().postSticky(event);
			Intent intent=new Intent(getActivity(), FollowActivity.class);
			getActivity().startActivity(intent);
		}else{
			try {
				// Unlike getData this path uses "/" and adds the item's ID. For stair 1, secondary
				// 3 and item 7 the tail is "1/3/7/roleAct.json".
				roleActs=JsonOperate.getRoleActList(Configure.folder_Res+Utils.sharePreGet(getActivity(), "currCoursePath")+
						stair.getID()+"/"+secondary.getID()+"/"+roleActTers.get(position).getID()+"/"+"roleAct.json");
				if(roleActs!=null&&roleActs.size()>0){
					Log.e(TAG,"roleActs: "+roleActs.size());
					List<RoleSelect> roleSelects=Utils.getRoleList(roleActs);
					Log.e(TAG,"roleSelects: "+roleSelects.size());
					// The dialog gets this fragment's handler and sends the chosen roles back as a
					// ROLE_ACT_GET_SELECT_ROLE message.
					DialogUtil.createChooseRoleDialog(getActivity(), roleSelects, handler,false);
				}else{
					Toast.makeText(getActivity(), "无角色扮演内容，请选择其它模块", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(getActivity(), "无角色扮演内容，请选择其它模块", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			
		}
		
	}
	
	/**
	 * 消息传递
	 */
	private void createHandler(){
		// Handler() binds to the looper of the thread calling createHandler; both onAttach and the
		// MAIN-mode subscriber run on the main thread.
		handler=new Handler(){
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case HandlerStrings.ROLE_ACT_GET_SELECT_ROLE:				//点击角色中，进入下一页
					// msg.obj is cast without a check, so the dialog must send a List of
					// RoleSelect.
					selects=(List<RoleSelect>) msg.obj;
					// Carries the roleActs loaded on the last role-play click together with the
					// chosen roles, posted sticky so RoleActActivity2 can read it after it starts.
					FourthEventMsg event=new FourthEventMsg(stair, secondary, selects, roleActs);
					EventBus.getDefault().postSticky(event);
					Log.e(TAG,"selects: "+selects.size());
					Intent intent=new Intent(getActivity(), RoleActActivity2.class);	
					getActivity().startActivity(intent);
					break;
				default:
					break;
				}
			}
		};
	}
}
