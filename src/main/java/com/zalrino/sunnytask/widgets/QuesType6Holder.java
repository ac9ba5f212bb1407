/*
 * Shows one single-choice question as a page: it inflates the layout, fills in the title, content
 * and a grid of lettered options, and changes what it shows and how it reacts to taps according to
 * the mode string `type`. The constructor registers the holder with the detail activity, then
 * `initialize()` finds the views and `logic()` fills them and builds `SelectAdapter`. The
 * adapter's `init()` finds the correct option and restores any saved answer. In the answering
 * modes, tapping an option selects it, shows right or wrong feedback and may save the answer
 * through `QuestionUtil`. The voice button streams the question's audio, and the activity
 * callbacks stop playback, set the stay flag and report whether the question is finished.
 */
package com.zalrino.sunnytask.widgets;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.king.syslearning.R;
import com.zalrino.sunnytask.activity.S_TaskDetailActivity;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.bean.QuestionTypes;
import com.zalrino.sunnytask.myview.BorderImageView;
import com.zalrino.sunnytask.myview.FrameView;
import com.zalrino.sunnytask.utils.DateDiff;
import com.zalrino.sunnytask.utils.ImageUtil;
import com.zalrino.sunnytask.utils.MediaPlayerUtil;
import com.zalrino.sunnytask.utils.QuestionUtil;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;

import java.util.ArrayList;

public class QuesType6Holder extends QuesBaseHolder implements View.OnClickListener, OnViewPagerListioner {
	private LayoutInflater inflater;
	private Context context;
	private ImageUtil utils;
	private Question question;
	private int position;
	private int questionCout;
	private GridView selectGridView;
	private SelectAdapter selectAdapter;
	private ArrayList<Question.SelectList> selectLists;
    private ImageView voiceBtn;
	private BorderImageView picture;
	private TextView title;
	private TextView questionContent;
	private Button submit;
	private ImageView back;
	private Question smallQuestion;
	private String type;
	private boolean isSubmitWork;
	private TextView tv_result;
	private ImageView img_result;
	private RelativeLayout resultRelativeLayout;
	private Handler handler;
	private TextView mp3Info;
	private ImageView mic;
	private boolean accomplish ;
	private ImageView selectLog;


	/**
	 * Registers this holder as the activity's pager listener first, then stores the arguments.
	 * `initialize()` must run before `logic()`, because `logic()` writes into the views that
	 * `initialize()` looks up.
	 */
	public QuesType6Holder(Context context, Question question, int position, int count, String type, boolean isSubmitWork, Handler handler) {
		S_TaskDetailActivity.setmViewPagerListioner(this);
		setType(QuestionTypes.M6.toString());
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContext(context);
		this.context = context;
		this.utils = new ImageUtil(context);
		this.question = question;
		// Stored one-based for display, so index 0 of 10 shows as "1、title(1/10)".
		this.position = position + 1;
		this.questionCout = count;
		this.type = type;
		this.isSubmitWork = isSubmitWork;
		this.handler = handler;
		initialize();
		logic();

	}

	private void logic() {
	    DateDiff.setStartTime();
		smallQuestion = question;
		title.setText(position+ "、"+question.getQuestionTitle() +"("+position+"/"+questionCout+")");
		// Turns the literal two-character sequence "/n" in the content into real line breaks.
		questionContent.setText((smallQuestion.getQuestionContent()).replace("/n", "\n"));

		// The cast needs the runtime list to be an `ArrayList`. The adapter is created only after
		// this assignment, because its constructor reads `selectLists`.
		selectLists = (ArrayList<Question.SelectList>) smallQuestion.getSelectList();
		selectAdapter = new SelectAdapter();
		selectGridView.setAdapter(selectAdapter);

	}

	private void initialize() {
		SharedPreferencesUtil.initPreferences(context);
		setContainer(inflater.inflate(R.layout.item_homework_type6, null));
		title = (TextView) this.getContainer().findViewById(R.id.description_view);
		resultRelativeLayout = (RelativeLayout) this.getContainer().findViewById(R.id.relativeLayout_result);
		resultRelativeLayout.setVisibility(View.INVISIBLE);
		selectGridView = (GridView) this.getContainer().findViewById(R.id.type13_gridView_selects);
		img_result = (ImageView) this.getContainer().findViewById(R.id.item_homework_score_type4_succeed);
		mic = (ImageView) this.getContainer().findViewById(R.id.item_homework_score_type4_succeed);
		tv_result = (TextView) this.getContainer().findViewById(R.id.item_homework_score_type4_score_text);

		mp3Info = (TextView) this.getContainer().findViewById(R.id.description_content);
		mp3Info.setVisibility(View.INVISIBLE);
		voiceBtn = (ImageView) this.getContainer().findViewById(R.id.imageButton_voice);
		voiceBtn.setOnClickListener(this);
		voiceBtn.setVisibility(View.VISIBLE);
		questionContent = (TextView) this.getContainer().findViewById(R.id.description_content);
		questionContent.setVisibility(View.VISIBLE);

        // The answering modes keep the result panel hidden until an option is tapped. Every other
        // mode shows it at once.
        if(type.equals("Exercise") || type.equals("StuDoWork") || type.equals("reDone")){
            resultRelativeLayout.setVisibility(View.INVISIBLE);
        }else{
            resultRelativeLayout.setVisibility(View.VISIBLE);
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Starts the frame animation on the button and begins streaming the question's mp3. The
		// listeners below are then attached to the `MediaPlayerUtil` instance so they govern this
		// playback.
		case R.id.imageButton_voice:
			FrameView.getInstance(voiceBtn,getContext());
			MediaPlayerUtil.playFromIntenet(getContext(), smallQuestion.getMp3Url());
			MediaPlayerUtil.getInstance().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// If `onState` has set the stay flag by the time preparation finishes,
					// playback is stopped instead of started.
					if (!isStay()) {
						FrameView.start();
						mp.start();
					} else {
						mp.stop();
					}
				}
			});
			MediaPlayerUtil.getInstance().setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mp.stop();
					FrameView.stop();
					voiceBtn.setBackgroundResource(R.drawable.voice_img3);
					// Returning false makes `MediaPlayer` also call the completion listener, which
					// likewise stops the animation and resets the icon.
					return false;
				}
			});
			MediaPlayerUtil.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					FrameView.stop();
					voiceBtn.setBackgroundResource(R.drawable.voice_img3);

				}
			});
			break;

		}
	}

	/**
	 * Caches the option `TextView` on each recycled grid cell through the view tag.
	 */
	class GridHolder {
		TextView seletItem;
		boolean isSelect;
		boolean isOnClik;
	}

	/**
	 * Holds one selected flag per option in `isDoWorks`, the sort value of the correct option in
	 * `trueSort`, the result of the last tap in `isRight` (1 or 0), and `isWork`, which is set
	 * once an option has been tapped.
	 */
	public class SelectAdapter extends BaseAdapter {
		private boolean[] isDoWorks;
		private int trueSort;
		private int isRight;
		private boolean isWork;
		private boolean isExcrise = true;

		public SelectAdapter() {
			// Sets the outer `inflater` field, which `getView` uses to inflate the cells.
			inflater = (LayoutInflater) QuesType6Holder.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			init();
		}

		private void init() {
			// `trueSort` ends as the sort of the last option flagged as the answer, or stays 0 if
			// none is flagged.
			isDoWorks = new boolean[selectLists.size()];
			for (int i = 0; i < selectLists.size(); i++) {
				if (selectLists.get(i).getIsAnswer() == 1) {
					trueSort = selectLists.get(i).getSort();
				}
			}
			// Restore a previously saved answer as the selected option
			if (smallQuestion.getStuAnswer() != null && isWork == false && !(type.equals("reDone") || type.equals("hightWrongLook"))) {
				// The stored answer is read as a one-based option index, so "2" marks index 1. A
				// non-numeric answer throws `NumberFormatException`, and one outside 1..size
				// throws `ArrayIndexOutOfBoundsException`.
				isDoWorks[Integer.valueOf(smallQuestion.getStuAnswer().getAnswer()) - 1] = true;
				smallQuestion.setFinish(true);
			}

		}

		@Override
		public int getCount() {
			return selectLists.size();
		}

		@Override
		public Object getItem(int position) {
			return selectLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GridHolder holder;
			// Inflates a cell only when there is no recycled view; otherwise it reuses the holder
			// stored in the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_homework_type6_gridview_item, parent, false);
				holder = new GridHolder();
				holder.seletItem = (TextView) convertView.findViewById(R.id.select_item);
				convertView.setTag(holder);
			} else {
				holder = (GridHolder) convertView.getTag();
			}
			if (type.equals("hightWrongLook")) {
				resultRelativeLayout.setVisibility(View.VISIBLE);
				img_result.setBackgroundResource(R.drawable.exercise_result_cry);
				tv_result.setTextColor(Color.rgb(221, 97, 71));
				tv_result.setText("错误率：" + smallQuestion.getWrongRate() + "%");
			}
			// The detail modes judge from the saved answer. A wrong or absent answer shows the
			// correct option's letter, derived from `trueSort`.
			if (type.equals("TeaDetail") || type.equals("StuDetails")) {
				resultRelativeLayout.setVisibility(View.VISIBLE);
				if (smallQuestion.getStuAnswer() != null) {
					if (smallQuestion.getStuAnswer().getIsRight() == 1) {
						img_result.setBackgroundResource(R.drawable.exercise_result_smile);
						tv_result.setTextColor(Color.rgb(100, 169, 53));
						if (type.equals("TeaDetail")) {
							tv_result.setText("√");
						} else if (type.equals("StuDetails")) {
							tv_result.setText(context.getResources().getString(R.string.tis_answer_true));
						}
					} else {
						img_result.setBackgroundResource(R.drawable.exercise_result_cry);
						tv_result.setTextColor(Color.rgb(221, 97, 71));
						tv_result.setText("正确答案：" + QuestionUtil.getABCDEFG((char) trueSort));
					}
				} else {
					img_result.setBackgroundResource(R.drawable.exercise_result_cry);
					tv_result.setTextColor(Color.rgb(221, 97, 71));
					tv_result.setText("正确答案：" + QuestionUtil.getABCDEFG((char) trueSort));
				}

			}

			// Colors each cell from its flag, so after a tap and `notifyDataSetChanged()` only the
			// chosen option appears highlighted.
			if (isDoWorks[position]) {
				holder.seletItem.setBackgroundResource(R.drawable.bg_question_select);
				holder.seletItem.setTextColor(Color.rgb(255, 148, 49));
			} else {
				holder.seletItem.setBackgroundResource(R.drawable.quesion_unselect);
				holder.seletItem.setTextColor(Color.rgb(92, 92, 92));
			}

			holder.seletItem.setText(QuestionUtil.getABCDEFG((char) selectLists.get(position).getSort()) + ". " + selectLists.get(position).getSelectItem());
			// Only the answering modes attach a tap listener; in every other mode the options are
			// read-only.
			if (type.equals("Exercise") || type.equals("StuDoWork") || type.equals("reDone")) {
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// In `StuDoWork` this clears `isExcrise`, so the guard below always passes
						// and the student can change the answer. In `Exercise` and `reDone`, the
						// first tap sets `isWork`, and later taps skip the evaluation.
						if (type.equals("StuDoWork")) {
							isExcrise = false;
						}
						if (!(isExcrise && isWork)) {


							if (selectLists.get(position).getIsAnswer() == 1) {
								img_result.setBackgroundResource(R.drawable.exercise_result_smile);
								tv_result.setTextColor(Color.rgb(100, 169, 53));
								tv_result.setText(context.getResources().getString(R.string.tis_answer_true));
								resultRelativeLayout.setVisibility(View.VISIBLE);
								isRight = 1;
							} else {
								img_result.setBackgroundResource(R.drawable.exercise_result_cry);
								tv_result.setTextColor(Color.rgb(221, 97, 71));
								tv_result.setText("正确答案：" + QuestionUtil.getABCDEFG((char) trueSort));
								resultRelativeLayout.setVisibility(View.VISIBLE);
								isRight = 0;
							}

							// Leaves exactly one option selected: the tapped one.
							for (int i = 0; i < isDoWorks.length; i++) {
								if (i == position) {
									isDoWorks[i] = true;
								} else {
									isDoWorks[i] = false;
								}
							}
							isWork = true;
						}
						if (type.equals("hightWrongLook")) {
							resultRelativeLayout.setVisibility(View.VISIBLE);
							img_result.setBackgroundResource(R.drawable.exercise_result_cry);
							tv_result.setTextColor(Color.rgb(221, 97, 71));
							tv_result.setText("错误率：" + smallQuestion.getWrongRate() + "%");
						}

						// Hides the feedback and saves the chosen option's sort and correctness on
						// every tap.
						if (type.equals("StuDoWork")) {
							resultRelativeLayout.setVisibility(View.INVISIBLE);

							QuestionUtil.SaveStuAnswer(context, smallQuestion, selectLists.get(position).getSort(),isRight);

						}

						if (type.equals("reDone")) {
							// Saves the redo result only once per question, guarded by the
							// finished flag.
							if (!smallQuestion.isFinish()) {
								QuestionUtil.SavaReDoAnswer(context, smallQuestion.getQuestionID(), isRight);
								smallQuestion.setFinish(true);
							}

						}

						// Redraws the grid so the new selection colors show.
						notifyDataSetChanged();
					}
				});
			}
			return convertView;
		}

	}

	/**
	 * Stops audio when the pager moves away from this page.
	 */
	@Override
	public void onPageChange() {
		MediaPlayerUtil.stop();
	}

	/**
	 * Reports the finished flag. The adapter sets it when it restores a saved answer and on the
	 * first `reDone` save.
	 */
	@Override
	public boolean onResult() {
		return smallQuestion.isFinish();
	}

	@Override
	public void onState(boolean isStop) {
		// Stores the flag that `onPrepared` checks, so audio that finishes preparing while the
		// page is stopped does not play.
		reduction();
		setStay(isStop);
	}

}
