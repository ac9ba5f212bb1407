/*
 * Runs one follow-reading question. Each sentence in myList is played from its URL, and the
 * student's repeat is recorded and scored by an evaluation SDK; once a round is scored, the
 * rounded-down average is shown and submitted. Control goes from play() to the clip's completion,
 * then to a handler message that starts a countdown TimerTask and the evaluation. From there the
 * SDK's onStop returns to the handler, which stores the score and either plays the next sentence
 * or closes the round. A "1" type marks the current sentence, and the static duration field drives
 * the countdown and its cancellation.
 */
package com.zalrino.sunnytask.widgets;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.king.reading.data.EvaluateResult;
import com.king.reading.data.LineResult;
import com.king.syslearning.R;
import com.zalrino.sunnytask.activity.S_TaskDetailActivity;
import com.zalrino.sunnytask.adapter.S_ListItemAdapter;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.bean.QuestionTypes;
import com.zalrino.sunnytask.config.Config;
import com.zalrino.sunnytask.myview.FrameView;
import com.zalrino.sunnytask.myview.S_HelpDialog;
import com.zalrino.sunnytask.utils.DateDiff;
import com.zalrino.sunnytask.utils.MediaPlayerUtil;
import com.zalrino.sunnytask.utils.S_M2DateDiff;
import com.zalrino.sunnytask.utils.S_MyHttpUtils;
import com.zalrino.sunnytask.utils.S_MyLog;
import com.zalrino.sunnytask.utils.S_StringUtils;
import com.zalrino.sunnytask.utils.S_VoiceEvaluate;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.unisound.edu.oraleval.sdk.sep15.SDKError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * m2 跟读
 *
 */
public class QuesType2Holder extends QuesBaseHolder implements IOralEvalSDK.ICallback, View.OnClickListener, OnViewPagerListioner{

    //按数值比较分数字符串
    private static final Comparator<String> SCORE_ORDER = new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            // Parses both strings as integers so that, for example, "100" ranks above "95", which
            // plain string order would reverse.
            return Integer.valueOf(lhs).compareTo(Integer.valueOf(rhs));
        }
    };

    /**
     * Wraps the SDK: audio chunks go to startRecord, evaluate() starts scoring, and
     * stopIOralEvalSDK, closeFileOut and parseJsonResult end and read a run.
     */
    private S_VoiceEvaluate voiceEvaluate;
    private EvaluateResult parseJsonResult;
    private ImageView help;
    private TextView title;
    private ListView listView;
    private LayoutInflater inflater;
    private Context context;
    private Question question;
    /**
     * One-based question number for the title, e.g. page index 0 of five questions shows
     * "1、Title(1/5)".
     */
    private int position ;
    private int questionCout;
    private TextView count;
    private ImageView m2_iv_myvoice;
    private LinearLayout m2_ll_score_result;
    private ImageView m2_iv_score_result;
    private TextView m2_tv_score_result;
    private TextView m2_tv_score_state;
    private TextView tv_begin;
    private TextView m2_tv_num;
    private RelativeLayout m2_rl_left;
    private ProgressButton m2_btn_play;
    private RelativeLayout m2_rl_right;
    private TextView m2_tv_readnum;
    private LinearLayout m2_ll_num;
    private TextView m2_tv_num_state;
    private ContentAdapter adapter;
    private String type;
    /**
     * Sentences of this question; type "1" marks the one being played or recorded, and M2Score,
     * M2Time and M2YzsUrl hold this round's per-sentence results.
     */
    private List<Question> myList = null;
    /**
     * Countdown units left for the current recording, static so the timer task and clearDuration
     * share it; set by setDuration and lowered by 3 on every 4 ms tick.
     */
    private static int duration = 0 ;
    /**
     * Cleared when replay of saved recordings finishes the last entry, which ends the chained
     * playMyVoice calls; set back to true right after.
     */
    private boolean reDoneMyVoice = true;
    /**
     * Cleared after a redo or exercise round is submitted; while false the play button does
     * nothing.
     */
    private boolean reDone = true;
    /**
     * Set by the manual stop and error paths so the countdown-end message shows the start prompt
     * instead of the fetching-score text; cleared there.
     */
    private boolean state = false;
    /**
     * While true, onStop discards the SDK result and sends the reset message instead of a score.
     */
    private boolean evaluateCancel = false;
    private ProgressButton m2_progressbtn;
    /**
     * Cleared on the first tap and set again only once the clip is prepared, so repeated taps
     * cannot start play() twice.
     */
    private boolean play = true;
    private Timer timer;
    private Handler handler;
    /**
     * 0 while replay of saved recordings is idle, 1 while it plays; each tap on the replay icon
     * toggles it.
     */
    private int myvoicePosition = 0;
    /**
     * 0 lets the play button start a round; 1, set when the clip is prepared, makes the next tap
     * stop playback instead.
     */
    private int playState = 0;
    /**
     * Saved recordings for replay, built from stored answers or from the save response; a "1" type
     * marks the next one to play.
     */
    private List<MyVoice> myVoiceList = null;
    private RelativeLayout m2_rl_result1;
    private RelativeLayout m2_rl_result2;
    private ImageView m2_iv_score_result2;
    private TextView m2_tv_score_state2;
    /**
     * Rounds completed toward question.getRound(); the remaining count shown is getRound() minus
     * this.
     */
    private int finishNum = 0;
    /**
     * Round number sent by submit(); seeded from the first stored read record and incremented
     * before each submission.
     */
    private int Round = 0;
    /**
     * Index of the sentence just scored in the 888 case; the sentence after it becomes current.
     */
    private int myPosition = 0;
    
    
    public QuesType2Holder() {
    }

    /**
     * Builds the whole view at once; list becomes myList, whose per-sentence round fields initView
     * clears.
     */
    public QuesType2Holder(Context context, Question question, int position, int quesCount, String type, List<Question> list) {
    	// Registers this holder with the task activity for onPageChange callbacks.
    	S_TaskDetailActivity.setmViewPagerListioner(this);
        this.setType(QuestionTypes.M2.toString());
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.setContext(context);
        this.context = context;
        this.question = question;
        this.position = position+1;
        questionCout = quesCount;
        this.type = type;
        this.myList = list;
        
        initView();
        // Only the first page opens help on creation, and only while the stored help flag is
        // unset; help() then sets it.
        if(position==0){
        	if(!SharedPreferencesUtil.getM1M2()){
        		help();
        	}
    	}
        // Starts the question-level timer whose minutes submit() sends as SpendTime.
        DateDiff.setStartTime();
    }
    
    /**
     * Clip URL and text of the current sentence, set by play() and read when the recording starts.
     */
    private String mp3Url = "";
    private String content = "";
    /**
     * Inflates the layout, binds views and listeners, clears every sentence's round fields, then
     * picks the initial result panel from type and the stored answers before attaching the
     * adapter.
     */
    private void initView() {
        setContainer(inflater.inflate(R.layout.s_holder2, null));
        title = (TextView) getContainer().findViewById(R.id.description_view);
        listView = (ListView) getContainer().findViewById(R.id.m2_lv);
        help = (ImageView) getContainer().findViewById(R.id.imageview_help);
        count = (TextView) getContainer().findViewById(R.id.textView_count_title);
        m2_ll_score_result = (LinearLayout) getContainer().findViewById(R.id.m2_ll_score_result);
        m2_iv_score_result = (ImageView) getContainer().findViewById(R.id.m2_iv_score_result);
        m2_tv_score_result = (TextView) getContainer().findViewById(R.id.m2_tv_score_result);
        m2_tv_score_state = (TextView) getContainer().findViewById(R.id.m2_tv_score_state);
        tv_begin = (TextView) getContainer().findViewById(R.id.tv_begin);
        m2_tv_num = (TextView) getContainer().findViewById(R.id.m2_tv_num);
        m2_rl_left = (RelativeLayout) getContainer().findViewById(R.id.m2_rl_left);
        m2_btn_play = (ProgressButton) getContainer().findViewById(R.id.m2_btn_play);
        m2_btn_play.setOnClickListener(this);
        m2_progressbtn = (ProgressButton) getContainer().findViewById(R.id.m2_progressbtnn);
        m2_rl_right = (RelativeLayout) getContainer().findViewById(R.id.m2_rl_right);
        m2_tv_readnum = (TextView) getContainer().findViewById(R.id.m2_tv_readnum);
        m2_ll_num = (LinearLayout) getContainer().findViewById(R.id.m2_ll_num);
        m2_tv_num_state = (TextView) getContainer().findViewById(R.id.m2_tv_num_state);
        m2_iv_myvoice = (ImageView) getContainer().findViewById(R.id.m2_iv_myvoice);
        m2_rl_result1 = (RelativeLayout) getContainer().findViewById(R.id.m2_rl_result1);
        m2_rl_result2 = (RelativeLayout) getContainer().findViewById(R.id.m2_rl_result2);
        
        m2_iv_score_result2 = (ImageView) getContainer().findViewById(R.id.m2_iv_score_result2);
        m2_tv_score_state2 = (TextView) getContainer().findViewById(R.id.m2_tv_score_state2);
        
        m2_iv_myvoice.setOnClickListener(this);
        m2_progressbtn.setOnClickListener(this);
        
         // The holder itself receives the SDK's audio, stop and error callbacks.
         voiceEvaluate = new S_VoiceEvaluate(context);
        voiceEvaluate.setCallback(this);
        
        help.setVisibility(View.VISIBLE);
        help.setOnClickListener(this);
        title.setText(position+"、"+question.getQuestionTitle()+"("+position+"/"+questionCout+")");
        count.setText("至少跟读"+question.getRound()+"遍");
        count.setVisibility(View.VISIBLE);
        // Clears marker, score, time and recording URL on every sentence so no earlier results on
        // these Question objects carry into this round.
        for(int i=0;i<myList.size();i++){
        	myList.get(i).setType("0");
        	myList.get(i).setM2Score("");
        	myList.get(i).setM2Time("");
        	myList.get(i).setM2YzsUrl("");
        }
        // Unless type matches one of the view-only checks here, the first sentence is marked
        // current so play() starts from it.
        if(!"StuDetails".equals(type)&&!"TeaDetail".equals(type)&&!"hightWrongLook".endsWith(type)){
        	myList.get(0).setType("1");
        }
        // A stored final answer means the question is finished: the completed badge and stored
        // score are shown and the question counts as done.
        if("StuDoWork".equals(type)){
        	if(question.getStuAnswer()!=null){
        		question.setDone(true);
        		m2_tv_num_state.setText("完成啦~");
    			m2_ll_num.setVisibility(View.GONE);
        		m2_tv_readnum.setText("");
        		m2_tv_readnum.setBackgroundResource(R.drawable.s_homework_finish_task);
        		m2_rl_right.setVisibility(View.VISIBLE);
    			m2_rl_left.setVisibility(View.VISIBLE);
    			m2_progressbtn.setVisibility(View.GONE);
    			m2_btn_play.setBackgroundResource(R.drawable.s_m2_start);
    			m2_btn_play.setVisibility(View.VISIBLE);
    			tv_begin.setVisibility(View.GONE);
        		// Math.round turns e.g. 87.5 into 88, shown as "88分" with "太棒了" and the smile
        		// face.
        		m2_tv_score_result.setText(Math.round(question.getStuAnswer().getStuScore())+"分");
    			m2_tv_score_state.setText(result(Math.round(question.getStuAnswer().getStuScore()))+"");
    			if(question.getStuAnswer().getStuScore()<60){
    				m2_iv_score_result.setBackgroundResource(R.drawable.exercise_result_cry);
    			}else{
    				m2_iv_score_result.setBackgroundResource(R.drawable.exercise_result_smile);
    			}
        		// One replay entry per sentence, taken from its stored answer URL, with the first
        		// entry marked.
        		myVoiceList = new ArrayList<QuesType2Holder.MyVoice>();
        		for(int j=0;j<myList.size();j++){
        			MyVoice bean = new MyVoice();
        			bean.setType("0");
        			bean.setUrl(myList.get(j).getStuAnswer().getAnswer());
        			myVoiceList.add(bean);
        		}
        		myVoiceList.get(0).setType("1");
        		m2_ll_score_result.setVisibility(View.VISIBLE);
        	}else if(question.getReadRecordList()!=null){
        		S_MyLog.i("readrecordList=============="+question.getReadRecordList());
        		// Scores are kept as rounded strings and compared with SCORE_ORDER; e.g. records
        		// of 72.4 and 88.6 with getRound() 3 give finishNum 2, 1 remaining and "89分".
        		List<String> intArr = new ArrayList<String>();
        		for(int a=0;a<question.getReadRecordList().size();a++){
        			intArr.add(Math.round(question.getReadRecordList().get(a).getStuScore())+"");
        		}
        		finishNum = question.getReadRecordList().size();
        		// Round continues from the first record's round number, so submit() sends the next
        		// one.
        		Round = question.getReadRecordList().get(0).getRound();
        		m2_tv_readnum.setText(finishNum+"");
        		m2_tv_num.setText((question.getRound()-finishNum)+"");
        		m2_tv_num_state.setText("加油哦！");
        		m2_ll_num.setVisibility(View.VISIBLE);
        		m2_rl_right.setVisibility(View.VISIBLE);
    			m2_rl_left.setVisibility(View.VISIBLE);
    			m2_progressbtn.setVisibility(View.GONE);
    			m2_btn_play.setBackgroundResource(R.drawable.s_m2_start);
    			m2_btn_play.setVisibility(View.VISIBLE);
    			tv_begin.setVisibility(View.GONE);
    			m2_tv_score_result.setText(Collections.max(intArr, SCORE_ORDER)+"分");
    			m2_tv_score_state.setText(result(Integer.parseInt(Collections.max(intArr, SCORE_ORDER)))+"");
    			if(Integer.parseInt(Collections.max(intArr, SCORE_ORDER))<60){
    				m2_iv_score_result.setBackgroundResource(R.drawable.exercise_result_cry);
    			}else{
    				m2_iv_score_result.setBackgroundResource(R.drawable.exercise_result_smile);
    			}
    			m2_ll_score_result.setVisibility(View.VISIBLE);
    			myVoiceList = new ArrayList<QuesType2Holder.MyVoice>();
        		for(int j=0;j<myList.size();j++){
        			MyVoice bean = new MyVoice();
        			bean.setType("0");
        			// Sentences without a stored answer get an empty URL, so playMyVoice plays
        			// nothing when it reaches that entry.
        			if(myList.get(j).getStuAnswer()!=null){
        				bean.setUrl(myList.get(j).getStuAnswer().getAnswer());
        			}else{
        				bean.setUrl("");
        			}
        			myVoiceList.add(bean);
        		}
        		myVoiceList.get(0).setType("1");
        	}
        }
        
        // The view-only modes show the same panels but never start recording; with neither a
        // stored answer nor records they show the not-enough-rounds panel.
        if("StuDetails".equals(type)||"TeaDetail".equals(type)){
        	if(question.getStuAnswer()!=null){
        		m2_tv_num_state.setText("完成啦~");
    			m2_ll_num.setVisibility(View.GONE);
        		m2_tv_readnum.setText("");
        		m2_tv_readnum.setBackgroundResource(R.drawable.s_homework_finish_task);
        		m2_rl_right.setVisibility(View.VISIBLE);
    			m2_rl_left.setVisibility(View.VISIBLE);
    			m2_progressbtn.setVisibility(View.GONE);
    			m2_btn_play.setBackgroundResource(R.drawable.s_m2_start);
    			m2_btn_play.setVisibility(View.VISIBLE);
    			tv_begin.setVisibility(View.GONE);
        		m2_tv_score_result.setText(Math.round(question.getStuAnswer().getStuScore())+"分");
    			m2_tv_score_state.setText(result(Math.round(question.getStuAnswer().getStuScore()))+"");
    			if(question.getStuAnswer().getStuScore()<60){
    				m2_iv_score_result.setBackgroundResource(R.drawable.exercise_result_cry);
    			}else{
    				m2_iv_score_result.setBackgroundResource(R.drawable.exercise_result_smile);
    			}
    			m2_ll_score_result.setVisibility(View.VISIBLE);
        		myVoiceList = new ArrayList<QuesType2Holder.MyVoice>();
        		for(int j=0;j<myList.size();j++){
        			MyVoice bean = new MyVoice();
        			bean.setType("0");
        			if(myList.get(j).getStuAnswer()!=null){
        				bean.setUrl(myList.get(j).getStuAnswer().getAnswer());
        			}else{
        				bean.setUrl("");
        			}
        			myVoiceList.add(bean);
        		}
        		myVoiceList.get(0).setType("1");
        	}else if(question.getReadRecordList()!=null){
        		
        		List<String> intArr = new ArrayList<String>();
        		for(int a=0;a<question.getReadRecordList().size();a++){
        			intArr.add(Math.round(question.getReadRecordList().get(a).getStuScore())+"");
        		}
        		finishNum = question.getReadRecordList().size();
        		Round = question.getReadRecordList().get(0).getRound();
        		m2_tv_readnum.setText(finishNum+"");
        		m2_tv_num.setText((question.getRound()-finishNum)+"");
        		m2_tv_num_state.setText("加油哦！");
        		m2_ll_num.setVisibility(View.VISIBLE);
        		m2_rl_right.setVisibility(View.VISIBLE);
    			m2_rl_left.setVisibility(View.VISIBLE);
    			m2_progressbtn.setVisibility(View.GONE);
    			m2_btn_play.setBackgroundResource(R.drawable.s_m2_start);
    			m2_btn_play.setVisibility(View.VISIBLE);
    			tv_begin.setVisibility(View.GONE);
    			m2_tv_score_result.setText(Collections.max(intArr, SCORE_ORDER)+"分");
    			m2_tv_score_state.setText(result(Integer.parseInt(Collections.max(intArr, SCORE_ORDER)))+"");
    			if(Integer.parseInt(Collections.max(intArr, SCORE_ORDER))<60){
    				m2_iv_score_result.setBackgroundResource(R.drawable.exercise_result_cry);
    			}else{
    				m2_iv_score_result.setBackgroundResource(R.drawable.exercise_result_smile);
    			}
    			m2_ll_score_result.setVisibility(View.VISIBLE);
    			myVoiceList = new ArrayList<QuesType2Holder.MyVoice>();
        		for(int j=0;j<myList.size();j++){
        			MyVoice bean = new MyVoice();
        			bean.setType("0");
        			if(myList.get(j).getStuAnswer()!=null){
        				bean.setUrl(myList.get(j).getStuAnswer().getAnswer());
        			}else{
        				bean.setUrl("");
        			}
        			myVoiceList.add(bean);
        		}
        		myVoiceList.get(0).setType("1");
        	}else{
        		finishNum = 0;
        		m2_tv_readnum.setText(finishNum+"");
        		m2_tv_num.setText((question.getRound()-finishNum)+"");
        		m2_tv_num_state.setText("加油哦！");
        		m2_ll_num.setVisibility(View.VISIBLE);
        		m2_rl_right.setVisibility(View.VISIBLE);
    			m2_rl_left.setVisibility(View.VISIBLE);
    			m2_progressbtn.setVisibility(View.GONE);
    			m2_btn_play.setBackgroundResource(R.drawable.s_m2_start);
    			m2_btn_play.setVisibility(View.VISIBLE);
    			tv_begin.setVisibility(View.GONE);
    			m2_tv_score_state2.setText("未达到规定次数");
    			m2_iv_score_result2.setBackgroundResource(R.drawable.exercise_result_cry);
    			m2_rl_result1.setVisibility(View.GONE);
    			m2_rl_result2.setVisibility(View.VISIBLE);
    			m2_ll_score_result.setVisibility(View.VISIBLE);
        	}
        }
        // The handler and timer must exist before any playback, since the clip's completion posts
        // to the handler and that message schedules the countdown on the timer.
        createHandler();
        timer = new Timer();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new ContentAdapter(context);
        listView.setAdapter(adapter);
        adapter.setList(myList);
    }
    
    /**
     * Builds the handler that turns timer and SDK events into view changes on the thread that
     * created the holder; each what code is one step of the record cycle.
     */
    private void createHandler() {
        handler  = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 17895751:// 评测取消后复位录音按钮
                    	try {
                    		setRecordButtonState();
							voiceEvaluate.closeFileOut();
							evaluateCancel = false;
						} catch (Exception e) {
							e.printStackTrace();
						}
                        break;
                    // Score for the current sentence: arg1 is the integer score and obj the
                    // recording URL, both from onStop.
                    case 888:
                    	// The marked sentence receives its minutes since play(), its score and its
                    	// URL, and loses the marker.
                    	for(int i=0;i<myList.size();i++){
                    		if("1".equals(myList.get(i).getType())){
                    			myPosition = i;
                    			myList.get(myPosition).setM2Time(S_M2DateDiff.getMinutes()+"");
                    			myList.get(myPosition).setM2Score(msg.arg1+"");
                    			myList.get(myPosition).setM2YzsUrl(msg.obj+"");
                    			myList.get(myPosition).setType("0");
                    		}
                    	}
                    	// Advances the marker; after the last sentence no sentence stays marked.
                    	if(myPosition+1<myList.size()){
                    		myList.get(myPosition+1).setType("1");
                    	}
                    	
                    	// Each pass overwrites the flag, so it ends true only when the last
                    	// sentence has a score; since sentences are scored in order, that marks a
                    	// finished round.
                    	boolean haveFinish = false;
                    	for(int i=0;i<myList.size();i++){
                    		if(S_StringUtils.isEmpty(myList.get(i).getM2Score())){
	                    		haveFinish = false;
	                    	}else{
	                    		haveFinish = true;
	                    	}
                    	}
                    	if(haveFinish){
                    		if("StuDoWork".equals(type)||"reDone".equals(type)||"Exercise".equals(type)){
		        				// Integer sum and integer division: 70, 85 and 90 give 245/3 = 81,
		        				// shown as "81分" with "太棒了" and the smile face.
		        				int score = 0;
		        				for(int i=0;i<myList.size();i++){
		        					score += Integer.parseInt(myList.get(i).getM2Score());
		        					
		        				}
		        				// With a stored final answer the badge stays completed; otherwise
		        				// the round counts, and reaching getRound() marks the question
		        				// done, e.g. 3 required with 2 already finished completes here.
		        				if(question.getStuAnswer()!=null){
		        					m2_tv_num_state.setText("完成啦~");
		        					m2_ll_num.setVisibility(View.GONE);
		        					m2_tv_readnum.setText("");
		        					m2_tv_readnum.setBackgroundResource(R.drawable.s_homework_finish_task);
		        				}else{
		        					finishNum ++;
		        					if((question.getRound()-finishNum)<=0){
		        						question.setDone(true);
		        						m2_tv_num_state.setText("完成啦~");
		        						m2_ll_num.setVisibility(View.GONE);
		        						m2_tv_readnum.setText("");
		        						m2_tv_readnum.setBackgroundResource(R.drawable.s_homework_finish_task);
		        					}else{
		        						m2_tv_readnum.setText(finishNum+"");
		        						m2_tv_num.setText((question.getRound()-finishNum)+"");
				        				m2_tv_num_state.setText("加油哦！");
				        				m2_ll_num.setVisibility(View.VISIBLE);
		        					}
		        				}
		        				
		        				m2_rl_right.setVisibility(View.VISIBLE);
		        				m2_rl_left.setVisibility(View.VISIBLE);
		        				m2_progressbtn.setVisibility(View.GONE);
		        				m2_btn_play.setBackgroundResource(R.drawable.s_m2_start);
		        				m2_btn_play.setVisibility(View.VISIBLE);
		        				tv_begin.setVisibility(View.GONE);
		        				
		        				m2_tv_score_result.setText(score/myList.size()+"分");
		        				m2_tv_score_state.setText(result(score/myList.size())+"");
		        				if(score/myList.size()<60){
		        					m2_iv_score_result.setBackgroundResource(R.drawable.exercise_result_cry);
		        				}else{
		        					m2_iv_score_result.setBackgroundResource(R.drawable.exercise_result_smile);
		        				}
		        				
		        				
		        				m2_ll_score_result.setVisibility(View.VISIBLE);
		        				// Homework goes to the read-record endpoint; redo and exercise
		        				// rounds go to submitReDone with "1" for an average of 60 or more,
		        				// and then reDone disables the play button.
		        				if("StuDoWork".equals(type)){
		        					submit(score/myList.size());
		        				}
		        				if("reDone".equals(type)||"Exercise".equals(type)){
		        					reDone = false;
		        					if(score/myList.size()<60){
		        						submitReDone("0");
		        					}else{
		        						submitReDone("1");
		        					}
		        				}
		        			}
                    		adapter.setList(myList);
                    	}else{
                    		// Round not finished: play the newly marked sentence.
                    		play();
                    	}
                        break;
                    case 17895734:// 录音进度
                        // The bar counts down from duration toward zero.
                        m2_progressbtn.setProgress(msg.arg1);
                        break;
                    case 17895698:// 开始录音评测
                    	// Max is the full countdown set from the clip length, so the bar starts
                    	// full.
                    	m2_progressbtn.setMax(duration);
                    	tv_begin.setText("录音中..");
                    	tv_begin.setVisibility(View.VISIBLE);
                        // The old countdown task is cancelled and replaced before scheduling; at 3
                        // units per 4 ms tick, a 6500-unit countdown ends after 2167 ticks, about
                        // 8.7 s.
                        createCountDownTask();
                        timer.scheduleAtFixedRate(countDownTask, 0, 4);
                        // Only the text after the first ':' is evaluated, e.g. "A: Hello" sends "
                        // Hello"; without a colon the whole content is sent, along with the clip
                        // URL.
                        voiceEvaluate.evaluate(content.substring(content.indexOf(":")+1),mp3Url);
                        break;
                    case 17895700:// 录音倒计时结束
                    	// state separates a manual stop or error, which shows the start prompt,
                    	// from a natural end, which waits for the score.
                    	if(state){
                    		tv_begin.setText("点击开始");
                    	}else{
                    		tv_begin.setText("获取分数中...");
                    	}
                    	state = false;
                    	// Stopping the SDK leads to onStop, which delivers the score or, after a
                    	// cancel, the reset message.
                    	voiceEvaluate.stopIOralEvalSDK();
                    	break;
                }
            }
        };
    }

    /**
     * Replaces the countdown task; it runs on the Timer thread and only posts progress and the end
     * message to the handler, leaving views to the handler.
     */
    private void createCountDownTask() {
        if(countDownTask!=null){
        	countDownTask.cancel();
        }
        countDownTask= new TimerTask() {
            @Override
            public void run() {
                int left;
                // Reads and lowers duration under the class lock that clearDuration also takes, so
                // a cancel between ticks is seen on the next tick.
                synchronized (QuesType2Holder.class) {
                    duration = duration - 3;
                    left = duration;
                }
                Message message = new Message();
                message.what =  17895734;
                message.arg1 = left;
                handler.sendMessage(message);
                // After clearDuration sets duration to 0, the next tick yields -3, so the task
                // cancels itself and the end message stops the SDK; this is how the cancel paths
                // end a recording.
                if(left<=0){
                	this.cancel();
                	handler.sendEmptyMessage(17895700);
                }
            }
        };
    }
    
    
    
    /**
     * Called on a page change: ends any countdown through clearDuration, restores the idle start
     * button, stops clip playback and FrameView, and shows help if it has not been shown yet.
     */
    @Override
    public void onPageChange() {
    	clearDuration();
    	playState  = 0;
    	tv_begin.setText("点击开始");
    	m2_btn_play.setBackgroundResource(R.drawable.s_m2_start);
		m2_progressbtn.setVisibility(View.GONE);
		m2_progressbtn.setProgress(0);
		m2_btn_play.setVisibility(View.VISIBLE);
		MediaPlayerUtil.stop();
		FrameView.stop();
		if(!SharedPreferencesUtil.getM1M2()){
			help();
		}
    }
    
    /**
     * Returns whether the question is done; before that, a progress-button tag of 2 cancels a
     * running evaluation the same way the stop button does.
     */
    @Override
	public boolean onResult() {
    	
    	if(Integer.valueOf(1).equals(m2_progressbtn.getTag())){
            m2_progressbtn.setTag(0);
            handler.sendEmptyMessage(17895745);
        } else if(Integer.valueOf(2).equals(m2_progressbtn.getTag())){
            m2_progressbtn.setTag(0);
            evaluateCancel = true;
            clearDuration();
            setRecordPressedBg(false);
            tv_begin.setText("点击开始");
        }
    	boolean accomplish = true;
    	if (!question.isDone()) {
    		accomplish = false;
    	}
		return accomplish;
	}
    
    /**
     * pressed selects the pause drawable, otherwise the record drawable.
     */
    public void setRecordPressedBg (boolean pressed){
        if(pressed){
            m2_progressbtn.setBackgroundResource(R.drawable.s_pause_exercise);
        }else{
            m2_progressbtn.setBackgroundResource(R.drawable.s_record_exercise);
        }
    }
    
    /**
     * Stops playback and resets the replay icon; a tag of 1 or 2 on the progress button is reset
     * to 0, and a tag of 2 also cancels the running evaluation.
     */
    public void setRecordButtonState() {
        MediaPlayerUtil.stop();
        //录音播放停止
        m2_iv_myvoice.setBackgroundResource(R.drawable.replay_default);
    	if(question != null&&question.getQuestionModel()!=null && m2_progressbtn.getTag() != null){
    		if(type.equals("reDone")){
        		if(	question.isDone() &&
        				0.0f != question.getOnceTimeScore() ){
        			m2_tv_num_state.setText("点击开始");
        		}else{	
        			m2_tv_num_state.setText("点击开始");
        		}
        	}
    		if((Integer)m2_progressbtn.getTag() == 1){
                setRecordPressedBg(false);
                m2_progressbtn.setTag(0);
                m2_tv_num_state.setText("点击开始");
            } else if((Integer)m2_progressbtn.getTag() == 2){
                m2_tv_num_state.setText("点击开始");
                setRecordPressedBg(false);
                m2_progressbtn.setTag(0);
                if(question!= null){
                     evaluateCancel = true;
                     clearDuration();
                     setRecordPressedBg(false);
                }
            }
    	}
    	
    }
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.m2_btn_play:
			// reDone is false after a redo or exercise submission, and the view-only modes never
			// start playback.
			if(reDone){
				if(!"StuDetails".equals(type)&&!"TeaDetail".equals(type)){
					//开始
					if(playState == 0){
						if(play){
							play = false;
							// As in the score handler, the flag ends true only when the last
							// sentence is scored, i.e. when a full round has finished.
							boolean haveFinish = false;
	                    	for(int i=0;i<myList.size();i++){
	                    		if(S_StringUtils.isEmpty(myList.get(i).getM2Score())){
		                    		haveFinish = false;
		                    	}else{
		                    		haveFinish = true;
		                    	}
	                    	}
	                    	// A finished round is cleared so a new one starts at the first
	                    	// sentence with fresh scores and the result panels hidden.
	                    	if(haveFinish){
	                    		for(int i=0;i<myList.size();i++){
	                            	myList.get(i).setType("0");
	                            	myList.get(i).setM2Score("");
	                            	myList.get(i).setM2Time("");
	                            	myList.get(i).setM2YzsUrl("");
	                            }
	                    		myList.get(0).setType("1");
	                    		tv_begin.setText("播放声音中..");
	                			m2_ll_score_result.setVisibility(View.GONE);
	                			m2_rl_right.setVisibility(View.GONE);
	                			m2_rl_left.setVisibility(View.GONE);
	                			tv_begin.setVisibility(View.VISIBLE);
	                			m2_btn_play.setBackgroundResource(R.drawable.s_m2_stop_round);
	                			m2_btn_play.setVisibility(View.VISIBLE);
	                			m2_progressbtn.setVisibility(View.GONE);
	                    	}
	                    	play();
						}
					}else{
					//停止
						tv_begin.setText("点击开始");
						// Stopping halts clip playback and returns playState to 0 so the next tap
						// runs play() again.
						m2_btn_play.setBackgroundResource(R.drawable.s_m2_start);
						MediaPlayerUtil.stop();
						playState = 0;
					}
				}
			}
			
			break;
		case R.id.imageview_help:
			
			// The help dialog's listener ignores its callback, and setCancelable(false) keeps the
			// back key from closing the dialog.
			S_HelpDialog.DialogListener refreshListener = new S_HelpDialog.DialogListener() {
                @Override
                public void getText(int position, int childPosition) {
                }
            };
            Dialog dialog = new S_HelpDialog(getContext(), refreshListener, R.style.auth_dialog,"");
            dialog.setCancelable(false);
            dialog.show();
			break;
        case R.id.m2_progressbtnn:
        	// Manual stop during recording: clearDuration ends the countdown, evaluateCancel makes
        	// onStop discard the result, and state makes the end message show the start prompt.
        	if(!"StuDetails".equals(type)&&!"TeaDetail".equals(type)){
        		clearDuration();
        		evaluateCancel = true;
        		playState = 0;
        		state = true;
        		tv_begin.setText("点击开始");
        		m2_btn_play.setBackgroundResource(R.drawable.s_m2_start);
        		m2_progressbtn.setVisibility(View.GONE);
        		m2_progressbtn.setProgress(0);
        		m2_btn_play.setVisibility(View.VISIBLE);
        	}
			break;
        case R.id.m2_iv_myvoice:
        	// Toggles replay of saved recordings; in view-only modes replay also needs a stored
        	// answer or read records.
        	if(myvoicePosition == 0){
        		if(!"StuDetails".equals(type)&&!"TeaDetail".equals(type)){
        			m2_iv_myvoice.setBackgroundResource(R.drawable.replay_pressed);
        			playMyVoice();
        		}else{
        			if(question.getStuAnswer()!=null||question.getReadRecordList()!=null){
        				m2_iv_myvoice.setBackgroundResource(R.drawable.replay_pressed);
            			playMyVoice();
        			}else{
        				Toast.makeText(context, "暂无录音", Toast.LENGTH_SHORT).show();
        			}
        		}
            	myvoicePosition = 1;
        	}else{
        		MediaPlayerUtil.stop();
        		m2_iv_myvoice.setBackgroundResource(R.drawable.replay_default);
        		myvoicePosition = 0;
        	}
			break;
		}
		
	}
	
	private void play(){
		//播放当前句原音，播完后开始跟读录音
    	S_M2DateDiff.setStartTime();
		// The first marked sentence supplies the clip URL and the content text that case 17895698
		// later evaluates.
		for(int i=0;i<myList.size();i++){
    		if("1".equals(myList.get(i).getType())){
    			mp3Url = myList.get(i).getMp3Url();
    			content = myList.get(i).getQuestionContent();
    			break;
    		}
    	}
		// With an empty URL nothing plays, so no recording starts for that sentence.
		if(!S_StringUtils.isEmpty(mp3Url)){
			MediaPlayerUtil.playFromIntenet(getContext(), mp3Url);
			MediaPlayerUtil.getInstance().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					// When isStay() is true, the prepared clip is stopped instead of played.
					if(!isStay()){
						playState = 1;
						play = true;
						// Recording time is derived from the clip's length before playback starts.
						setDuration(mp.getDuration());
						tv_begin.setText("播放声音中..");
						adapter.setList(myList);
						m2_ll_score_result.setVisibility(View.GONE);
	        			m2_rl_right.setVisibility(View.GONE);
	        			m2_rl_left.setVisibility(View.GONE);
	        			tv_begin.setVisibility(View.VISIBLE);
	        			m2_btn_play.setBackgroundResource(R.drawable.s_m2_stop_round);
	        			m2_btn_play.setVisibility(View.VISIBLE);
	        			m2_progressbtn.setVisibility(View.GONE);
						mp.start();
					}else{
						//onPause ,停止播放
                        mp.stop();
					}
				}
			});
			MediaPlayerUtil.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
						// Swaps the play button for the recording progress button and starts the
						// countdown and evaluation.
						m2_btn_play.setVisibility(View.GONE);
						m2_progressbtn.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessage(17895698);
		                //释放监听器
		                MediaPlayerUtil.getInstance().setOnCompletionListener(null);
					}
			});
		}
	}
	
	/**
	 * Current countdown task, kept so createCountDownTask can cancel it before scheduling a new
	 * one.
	 */
	TimerTask countDownTask;

	
	/**
	 * dur is the clip length in ms; e.g. 2500 gives 2000, and 5000 gives 6500.
	 */
	public static void setDuration(int dur){
        //录音时长最短2秒，否则取原音时长的1.3倍
		if(dur<=3000){
			duration = 2000;
		}else{
			duration = (int) (dur * 1.3);
		}
    }

	/**
	 * Locks the class like the countdown task's update; zero makes the next tick end the
	 * countdown.
	 */
	private static synchronized void clearDuration(){
		duration = 0;
	}
	
	
	/**
	 * Renders each sentence row: orange text for the current sentence, gray otherwise, and a red
	 * (below 60) or green score badge once scored.
	 */
	class ContentAdapter extends S_ListItemAdapter<Question> {

        public ContentAdapter(Context context) {
            super(context);
        }


        @Override
        public View getView(int position, View convertview, ViewGroup arg2) {
            // Rows are recycled through a Holder kept in the view tag.
            Holder holder ;
            if (convertview == null) {
                holder = new Holder();
                convertview = View.inflate(context, R.layout.s_m2_item, null);
                holder.m2_tv_content = (TextView) convertview.findViewById(R.id.m2_tv_content);
                holder.m2_tv_title = (TextView) convertview.findViewById(R.id.m2_tv_title);
                holder.m2_tv_score = (TextView) convertview.findViewById(R.id.m2_tv_score);
                holder.m2_ll_score = (LinearLayout) convertview.findViewById(R.id.m2_ll_score);
                convertview.setTag(holder);
            } else {
                holder = (Holder) convertview.getTag();
            }
            // Reads the holder's myList, the same list passed to setList.
            Question bean = myList.get(position);
            
            if(!S_StringUtils.isEmpty(bean.getQuestionContent())){
            	// Without ':' the whole content is shown and the title is left empty.
            	holder.m2_tv_content.setText(bean.getQuestionContent().substring(bean.getQuestionContent().indexOf(":")+1));
            	// e.g. "A: Hello" gives the title "【A】" and the content " Hello".
            	holder.m2_tv_title.setText("【"+bean.getQuestionContent().substring(0, Math.max(0, bean.getQuestionContent().indexOf(":")))+"】");
            }
            
            if("1".equals(bean.getType())){
            	holder.m2_tv_content.setTextColor(context.getResources().getColor(R.color.s_orange_ff9431));
            }else{
            	holder.m2_tv_content.setTextColor(context.getResources().getColor(R.color.s_gray_5c));
            }
            // Scores are stored as strings; an empty one hides the badge.
            if(!S_StringUtils.isEmpty(bean.getM2Score())){
            	if(Integer.parseInt(bean.getM2Score())<60){
            		holder.m2_ll_score.setBackgroundResource(R.drawable.s_m2_red);
            	}else{
            		holder.m2_ll_score.setBackgroundResource(R.drawable.s_m2_green);
            	}
            	holder.m2_tv_score.setText(bean.getM2Score());
            	holder.m2_ll_score.setVisibility(View.VISIBLE);
            }else{
            	holder.m2_ll_score.setVisibility(View.GONE);
            }
            return convertview;
        }

        /**
         * Cached row views, so findViewById runs once per inflated row.
         */
        class Holder {
            private TextView m2_tv_content;
            private TextView m2_tv_score;
            private TextView m2_tv_title;
            private LinearLayout m2_ll_score;
        }
    }

	@Override
	public void onAudioData(IOralEvalSDK iOralEvalSDK, byte[] bytes, int offset, int len) {
		voiceEvaluate.startRecord(iOralEvalSDK, bytes, offset, len);
	}

	/**
	 * Handles an SDK error like a manual stop: the file is closed, the countdown ends,
	 * evaluateCancel and state are set, and the idle start button returns with playback and
	 * FrameView stopped.
	 */
	@Override
	public void onError(IOralEvalSDK arg0, SDKError err, IOralEvalSDK.OfflineSDKError arg2) {
		S_MyLog.i("云之声  error    err==========="+err.toString());
		setRecordButtonState();
		Toast_Util.ToastString(getContext(), "离线评测出错");
		voiceEvaluate.closeFileOut();
		
		clearDuration();
		evaluateCancel = true;
		playState = 0;
		state = true;
		tv_begin.setText("点击开始");
		m2_btn_play.setBackgroundResource(R.drawable.s_m2_start);
		m2_progressbtn.setVisibility(View.GONE);
		m2_progressbtn.setProgress(0);
		m2_btn_play.setVisibility(View.VISIBLE);
		MediaPlayerUtil.stop();
		FrameView.stop();
	}

	@Override
	public void onStart(IOralEvalSDK arg0, int arg1) {
		
	}

	/**
	 * SDK end callback: s is the result JSON and url the recording location; a non-null result
	 * without a cancel yields a score message, otherwise the cancel reset runs.
	 */
	@Override
	public void onStop(IOralEvalSDK arg0, String s, boolean arg2, String url,
			IOralEvalSDK.EndReason arg3) {
		voiceEvaluate.closeFileOut();
		S_MyLog.i("s==========="+s);
		S_MyLog.i("evaluateCancel========="+evaluateCancel);
		if(s!=null&&!evaluateCancel){
			parseJsonResult = voiceEvaluate.parseJsonResult(s);
			
			S_MyLog.i("parseJsonResult========="+parseJsonResult.toString());
			// Only the first line's score is used; a NaN score counts as an evaluation failure and
			// is handled like onError.
			if(!Double.isNaN(parseJsonResult.getLines().get(0).getScore())){
				// The cast truncates, e.g. 87.9 becomes 87.
				int score = (int) parseJsonResult.getLines().get(0).getScore();
				voiceEvaluate.stopIOralEvalSDK();
				
				Message message = new Message();
	        	message.arg1 = score;
	        	message.obj = url;
	        	question.setOnceTimeScore(score);
	        	// Only these three modes set what to 888; in any other mode what stays 0, which
	        	// the handler ignores.
	        	if(type.equals("StuDoWork")){
	        		message.what = 888;
	        	}else if(type.equals("Exercise")){
	        		message.what = 888;
	        	}else if(type.equals("reDone")){
	        		message.what = 888;
	        	}
	        	handler.sendMessage(message);
			}else{
				Toast_Util.ToastString(getContext(), "离线评测出错");
				voiceEvaluate.closeFileOut();
				clearDuration();
				evaluateCancel = true;
				playState = 0;
				state = true;
				tv_begin.setText("点击开始");
				m2_btn_play.setBackgroundResource(R.drawable.s_m2_start);
				m2_progressbtn.setVisibility(View.GONE);
				m2_progressbtn.setProgress(0);
				m2_btn_play.setVisibility(View.VISIBLE);
				MediaPlayerUtil.stop();
				FrameView.stop();
			}
		}else{
			// Clearing the flag lets the next evaluation be scored; the handler message then
			// resets the button and closes the file.
			evaluateCancel = false;
			//获取分数之前点击取消（点击开始）
			handler.sendEmptyMessage(17895751);
		}
	}

	@Override
	public void onVolume(IOralEvalSDK iOralEvalSDK, int volume) {
	}
	
	/**
	 * Maps a score to a cheer: 0, 1–59, 60–79, 80–99 and 100 each get their own text; negatives
	 * and values above 100 give an empty string.
	 */
	private String result(int integer) {
        //0=没有声音，0-60不要灰心，60-80 还不错哦，80-100 太棒了，100 完美
        if (integer == 0) {
            return "没有声音~";
        } else if (integer > 0 && integer < 60) {
            return "不要灰心~";
        } else if (60 <= integer && integer < 80) {
            return "还不错哦！";
        } else if (80 <= integer && integer < 100) {
            return "太棒了";
        } else if (integer == 100) {
            return "完美！";
        }
        return "";
    }
	
	private void submit(int m2Score){
		//提交跟读作业答案
    	Round ++;
		JSONArray array = new JSONArray();
    	JSONObject json = new JSONObject();
    	// One record per sentence with this round's recording URL, score and minutes.
    	for(int i=0;i<myList.size();i++){
    		JSONObject obj = new JSONObject();
			try {
				obj.put("QuestionID", myList.get(i).getQuestionID());
				obj.put("StuAnswer", myList.get(i).getM2YzsUrl());
				obj.put("StuScore", myList.get(i).getM2Score());
				obj.put("SpendTime", myList.get(i).getM2Time());
				array.put(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	
    	
    	
		try {
			json.put("StudentID", SharedPreferencesUtil.getUserID());
			json.put("StuTaskID", SharedPreferencesUtil.getStuTaskID());
			json.put("ParentID", "");
			json.put("QuestionID", question.getQuestionID());
			// SpendTime is the minutes since the constructor or the last successful save restarted
			// DateDiff.
			json.put("SpendTime", String.valueOf(DateDiff.getMinutes()));
			json.put("StuAnswer", "");
			json.put("StuScore", m2Score+"");
			json.put("AnswerSystem", "android");
			json.put("Round", Round);
			json.put("ReadRecordList", array);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
    	
    	RequestParams params = new RequestParams();
    	// The whole JSON object travels as a single FormData form field.
    	BasicNameValuePair pair = new BasicNameValuePair("FormData", json.toString());
    	params.addBodyParameter(pair);
    	S_MyHttpUtils.getInstence(context).send(HttpRequest.HttpMethod.POST,
                Config.SaveReadRecord, params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                    	S_MyLog.i("保存跟读题答案success========="+responseInfo.result);
                    	// Restarts the question timer so the next round's SpendTime counts from
                    	// this save.
                    	DateDiff.setStartTime();
                    	try {
							JSONObject json = new JSONObject(responseInfo.result);
							String Success = json.optString("Success");
							// On success, Data is an array of objects whose AudioUrl values
							// replace the replay list, with the first entry marked.
							if(Success.equals("true")){
								String Data = json.optString("Data");
								myVoiceList = new ArrayList<MyVoice>();
								JSONArray arr = new JSONArray(Data);
								for(int i=0;i<arr.length();i++){
									MyVoice bean = new MyVoice();
									bean.setUrl(arr.optJSONObject(i).optString("AudioUrl"));
									bean.setType("0");
									myVoiceList.add(bean);
								}
								myVoiceList.get(0).setType("1");
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
                    	
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    	// A socket timeout or an exception code of 0 shows the unstable-network
                    	// message; any other failure shows the save-failed message.
                    	if(msg.equals("java.net.SocketTimeoutException")){
                    		Toast_Util.ToastString(getContext(), "网络不稳定保存记录失败，请稍后再试");
                    	}else if(error.getExceptionCode() == 0){
                    		Toast_Util.ToastString(getContext(), "网络不稳定保存记录失败，请稍后再试");
                    	}else{
                    		Toast.makeText(context, "保存声音失败,请稍后再试", Toast.LENGTH_SHORT).show();
                    	}
                    	S_MyLog.i("保存跟读题答案fail========="+msg);
                    }
                });
	}
	
	/**
	 * Plays the marked entry of myVoiceList. On completion it moves the marker and calls itself
	 * for the next entry; after the last entry it re-marks the first and resets the icon and
	 * myvoicePosition.
	 */
	private void playMyVoice() {
		String url = "";
		if (myVoiceList != null ) {
			for (int i = 0; i < myVoiceList.size(); i++) {
				if ("1".equals(myVoiceList.get(i).getType())) {
					url = myVoiceList.get(i).getUrl();
					break;
				}
			}
			// With an empty URL nothing is played, so no completion fires and the chain ends at
			// this entry.
			if(!S_StringUtils.isEmpty(url)){
				MediaPlayerUtil.playFromIntenet(getContext(), url);
				MediaPlayerUtil.getInstance().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
					}
				});
				MediaPlayerUtil.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
							//切换到下一条录音，全部播完后复位
							int myPosition = 0;
							// Finds the entry just played, unmarks it, and flags the end when it
							// was the last; e.g. with three entries, finishing index 2 sets
							// reDoneMyVoice false.
							for(int i = 0; i<myVoiceList.size(); i++){
								if ("1".equals(myVoiceList.get(i).getType())) {
									myPosition = i;
									myVoiceList.get(i).setType("0");
									if((myPosition) == (myVoiceList.size() - 1)){
										reDoneMyVoice = false;
									}
									break;
								}
							}
							if((myPosition+1)<myVoiceList.size()){
								myVoiceList.get((myPosition+1)).setType("1");
							}
							 //释放监听器
			                MediaPlayerUtil.getInstance().setOnCompletionListener(null);
			                // Replay continues until the last entry; the marker then returns to
			                // the first so the next tap starts from the beginning.
			                if(reDoneMyVoice){
			                	playMyVoice();
			                }else{
			                	myVoiceList.get(0).setType("1");
			                	reDoneMyVoice = true;
			                	m2_iv_myvoice.setBackgroundResource(R.drawable.replay_default);
			                	myvoicePosition = 0;
			                }
						}
				});
			}
			
		}
	}
	
	/**
	 * isRight is "1" or "0" from the caller's 60-point check; the body carries this round's
	 * recording URLs in sentence order.
	 */
	private void submitReDone(String isRight){
    	//重做和练习保存
    	JSONObject json = new JSONObject();
    	JSONArray array = new JSONArray();
    	for(int i=0;i<myList.size();i++){
            array.put(myList.get(i).getM2YzsUrl());
    	}
    	try {
			json.put("StuTaskID", SharedPreferencesUtil.getStuTaskID());
			json.put("StudentID", SharedPreferencesUtil.getUserID());
			json.put("QuestionID", question.getQuestionID());
			json.put("IsRight", isRight);
			json.put("UrlList", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	RequestParams params = new RequestParams();
    	BasicNameValuePair pair = new BasicNameValuePair("FormData", json.toString());
    	params.addBodyParameter(pair);
    	S_MyHttpUtils.getInstence(context).send(HttpRequest.HttpMethod.POST,
                Config.SaveStuWrongQue, params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                    	S_MyLog.i("保存跟读题答案success========="+responseInfo.result);
                    	try {
							JSONObject json = new JSONObject(responseInfo.result);
							String Success = json.optString("Success");
							// On success, Data is an array of URL strings that becomes the new
							// replay list.
							if("true".equals(Success)){
								String Data = json.optString("Data");
								myVoiceList = new ArrayList<MyVoice>();
								JSONArray array = new JSONArray(Data);
								for(int i=0;i<array.length();i++){
									MyVoice bean = new MyVoice();
									bean.setUrl(""+array.get(i));
									bean.setType("0");
									myVoiceList.add(bean);
								}
								myVoiceList.get(0).setType("1");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
                    	// The question timer restarts after any successful response, even when
                    	// Success is not "true".
                    	DateDiff.setStartTime();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    	S_MyLog.i("保存跟读题答案fail========="+msg);
                    	// Same failure messages as submit().
                    	if(msg.equals("java.net.SocketTimeoutException")){
                    		Toast_Util.ToastString(getContext(), "网络不稳定保存记录失败，请稍后再试");
                    	}else if(error.getExceptionCode() == 0){
                    		Toast_Util.ToastString(getContext(), "网络不稳定保存记录失败，请稍后再试");
                    	}else{
                    		Toast.makeText(context, "保存声音失败,请稍后再试", Toast.LENGTH_SHORT).show();
                    	}
                    }
                });
    }
    
    /**
     * A saved recording URL plus the "1"/"0" marker that playMyVoice uses to find the next entry.
     */
    class MyVoice{
    	private String url;
    	private String type;
    	public String getUrl() {
    		return url;
    	}
    	public void setUrl(String url) {
    		this.url = url;
    	}
    	public String getType() {
    		return type;
    	}
    	public void setType(String type) {
    		this.type = type;
    	}
    }
    
    /**
     * Resets the record button, shows the non-cancelable help dialog, and saves the flag that
     * keeps it from opening automatically again.
     */
    private void help(){
    	setRecordButtonState();
    	S_HelpDialog.DialogListener refreshListener = new S_HelpDialog.DialogListener() {
            @Override
            public void getText(int position, int childPosition) {
            }
        };
        Dialog dialog = new S_HelpDialog(getContext(), refreshListener, R.style.auth_dialog,"");
        dialog.setCancelable(false);
        dialog.show();
        SharedPreferencesUtil.saveM1M2(true);
    }

	/**
	 * The branch reads the stored stay state before setStay records the new one, so evaluateCancel
	 * follows the previous value; the record button and replay icon are then reset.
	 */
	@Override
	public void onState(boolean isStay) {
		if(!isStay()){
    		evaluateCancel = true;
    	}else{
    		evaluateCancel = false;
    	}
		setRecordButtonState();
    	setStay(isStay);
		m2_iv_myvoice.setBackgroundResource(R.drawable.replay_default);
	}
}
