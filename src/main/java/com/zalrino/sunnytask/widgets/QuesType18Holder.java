/*
 * Builds the page for a question whose HTML stem is followed by several multiple-choice
 * sub-questions, each shown as a ListView row holding a GridView of options. The constructor
 * inflates and binds the views, then Logic fills the stem, title and list. The mode string decides
 * behaviour: "Exercise" and "reDone" grade once every sub-question has a choice, "StuDoWork" saves
 * each tap at once, and "StuDetails" and "TeaDetail" preselect stored answers and show the result
 * panel. Selection state lives on the Question objects in pages, and notifyDataSetChanged redraws
 * rows from it. onResult reports whether every sub-question is marked done.
 */
package com.zalrino.sunnytask.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.king.syslearning.R;
import com.zalrino.sunnytask.activity.S_TaskDetailActivity;
import com.zalrino.sunnytask.adapter.QuesType18Adapter;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.utils.DateDiff;
import com.zalrino.sunnytask.utils.QuestionUtil;

import java.util.ArrayList;
import java.util.List;

/***
 * 第十八种题型
 */
public class QuesType18Holder extends QuesBaseHolder implements OnPublicBackResultListioner,OnViewPagerListioner
{
	int OnItemClickPosition;
	private TextView title;//标题
	private WebView webView;
	private ListView listview;
	private ScrollView scrollView;
	private ListAdapter listAdapter;
	
	int position;
	int maxPagesSize;
	int defaultDescripLine = 1;
	int maxDescripLine = 12;
	float tiny = 0.245f;
	
	private String type;
	private QuesType18Adapter type7Or8Or9Or16Adapter;
	private LayoutInflater inflater;
	private Question pages;
	private RelativeLayout titleLayout;

	/**
	 * Registers this holder with S_TaskDetailActivity as its page listener, then binds views
	 * before Logic, because Logic writes into them. DateDiff.setStartTime runs last, so timing
	 * starts once the page is built.
	 */
	public QuesType18Holder(Context context,Question mPages,int mPosition,int mMaxPagessize,String mType)
	{
		S_TaskDetailActivity.setmViewPagerListioner(this);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContext(context);
		pages = mPages;
		type = mType;
		position = mPosition;
		maxPagesSize = mMaxPagessize;
		type = mType;
		initialize();
		Logic();
		//开始计时
		DateDiff.setStartTime();
	}
	/**
	 * Inflates with no parent and hands the shared result views to the base class; ResultGone
	 * hides the result panel until a mode or an answer reveals it.
	 */
	private void initialize()
	{
		setContainer(inflater.inflate(R.layout.item_homework_type18, null));
		titleLayout = (RelativeLayout) getContainer().findViewById(R.id.relativeLayout_title);
		title = (TextView) getContainer().findViewById(R.id.description_view);
		listview = (ListView) getContainer().findViewById(R.id.item_homework_type18_listview);
		scrollView = (ScrollView) getContainer().findViewById(R.id.item_homework_type18_scrollview);
		webView=(WebView)getContainer().findViewById(R.id.item_homework_type18_scrollview_wv);
		setBackImg((ImageView) getContainer().findViewById(R.id.item_homework_public_backimg));
		setResult((RelativeLayout) getContainer().findViewById(R.id.relativeLayout_result));
		setEvaluate((ImageView) getContainer().findViewById(R.id.item_homework_score_type4_succeed));
		setScore((TextView) getContainer().findViewById(R.id.item_homework_score_type4_score_text));
		ResultGone();
	}

	public void Logic()
	{
		// 题干
		if(pages.getQuestionContent()!=null&&!"".equals(pages.getQuestionContent()))
		{
			// The base URL is null and getHtmlData wraps the body so the viewport and image rules
			// apply.
			webView.loadDataWithBaseURL(null, getHtmlData(pages.getQuestionContent()), "text/html", "utf-8", null);
		}else
		{
			// A null or empty stem hides the whole scroll area that contains the WebView.
			scrollView.setVisibility(View.GONE);
		}
		// 题目小题
		listAdapter = new ListAdapter(getContext(), pages.getSmallQuestions());
		listview.setAdapter(listAdapter);
		setmOnPublicBackResultListioner(this);
		// With position 0, maxPagesSize 5 and title "X", this gives "1、X(1/5)".
		title.setText(new StringBuilder().append(position + 1).append("、").append(pages.getQuestionTitle()).append("(").append(position + 1).append("/").append(maxPagesSize).append(")").toString());
		// type is compared with equals here and below, so it must not be null.
		if (type.equals("StuDoWork"))
		{
			for (int i = 0; i < pages.getSmallQuestions().size(); i++)
			{
				for (int j = 0; j < pages.getSmallQuestions().get(i).getSelectList().size(); j++)
				{
					// Restores a saved answer: the stored answer is a string holding a 1-based
					// option index, so "3" selects the option at index 2. Integer.parseInt throws
					// on non-numeric text.
					if (pages.getSmallQuestions().get(i).getStuAnswer()!=null&&1 == pages
								.getSmallQuestions().get(i).getSelectList().get(j)
								.getIsAnswer())
					{
						// 选中学生已作答的选项
						pages.getSmallQuestions().get(i).getSelectList()
							.get(Integer.parseInt(pages.getSmallQuestions().get(i).getStuAnswer().getAnswer()) - 1)
								.setSelect(true);
					}
				}
			}
		}
		//显示各小题的错误率
		if(type.equals("hightWrongLook"))
		{
			getResult().setVisibility(View.VISIBLE);
			getEvaluate().setBackgroundResource(R.drawable.exercise_result_cry);
			StringBuffer sb=new StringBuffer();
			sb.append("错误率：");
			for(int i=0;i<pages.getSmallQuestions().size();i++)
			{
				// Each entry is the letter QuestionUtil returns for the sub-question's sort,
				// followed by its wrong rate and "% ".
				sb.append(String.valueOf(QuestionUtil.getABCDEFG(pages.getSmallQuestions().get(i).getSort()))+pages.getSmallQuestions().get(i).getWrongRate()+"% ");
			}
			getScore().setText(sb);
		}
	}

	//加载HTML到webview并格式化显示图片，添加视口
	private String getHtmlData(String bodyHTML)
	{
		// The viewport fits the page to the device width and disables zoom; the img rule keeps
		// images within the screen width.
		String head = "<head>" + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " + "<style>img{max-width: 100%; width:auto; height:auto;}</style>"
				+ "</head>";
		return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
	}

	/**
	 * Caches a row's title and option grid on the convertView tag, so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder_List
	{
		TextView tv_sotr;
		GridView selects;

	}

	//listview的Item适配器
	class ListAdapter extends BaseAdapter
	{
		private Context context;
		private List<Question> selections;
		public ListAdapter(Context context,List<Question> list)
		{
			this.context = context;
			this.selections = list;
		}

		public int getCount()
		{
			return selections.size();
		}

		public Object getItem(int listPosition)
		{
			return selections.get(listPosition);
		}

		public long getItemId(int listPosition)
		{
			return listPosition;
		}

		/**
		 * Both overrides disable every row, so taps on a row itself do nothing; answering happens
		 * only through the row's GridView.
		 */
		public boolean areAllItemsEnabled()
		{
			return false;
		}

		public boolean isEnabled(int listPosition)
		{
			return false;
		}

		//适配listview之gridview
		public View getView(final int listPosition, View convertView, ViewGroup parent)
		{
			ViewHolder_List holder_list;
			if (convertView == null)
			{  
				holder_list = new ViewHolder_List();
				convertView = inflater.inflate(R.layout.item_homework_type18_listview, null);
				
				holder_list.tv_sotr = (TextView) convertView.findViewById(R.id.item_homework_type18_listview_sort_title);
				holder_list.selects = (GridView) convertView.findViewById(R.id.item_homework_type18_listview_gridView_selects);
				// A transparent selector removes the default press highlight; the adapter shows
				// selection from each option's isSelect flag.
				holder_list.selects.setSelector(new ColorDrawable(0));
				System.out.println("listview当前是"+listPosition);
				convertView.setTag(holder_list);
			} else
			{
				holder_list = (ViewHolder_List) convertView.getTag();
			}
			
			// 选项
			type7Or8Or9Or16Adapter = new QuesType18Adapter(getContext(),pages.getUnitID(), pages.getSmallQuestions().get(listPosition).getSelectList(),type);
			holder_list.selects.setAdapter(type7Or8Or9Or16Adapter);
			// 题目序号和标题
			holder_list.tv_sotr.setText("("+(listPosition+1)+")  "+ pages.getSmallQuestions().get(listPosition).getQuestionContent().replaceAll("/n", "\n"));
			//注册全局gridItem点击监听
			if (type.equals("Exercise") || type.equals("StuDoWork") || type.equals("reDone"))
			{
				holder_list.selects.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, final int gridViewPosition, long id)
					{
						System.out.println("listview当前选中的是"+listPosition);
						System.out.println("GridView当前选中的是"+gridViewPosition);
						if (type.equals("Exercise") || type.equals("reDone"))
						{
							// isLayoutClickable locks a sub-question. In "Exercise" the first tap
							// sets it, so later taps on that sub-question are ignored; "reDone"
							// never sets it here, so answers can be changed.
							if (!pages.getSmallQuestions().get(listPosition).isLayoutClickable())
							{
								for (int i = 0; i < pages.getSmallQuestions().get(listPosition).getSelectList().size(); i++)
								{
									pages.getSmallQuestions().get(listPosition).getSelectList().get(i).setSelect(false);
								}
								if (type.equals("Exercise"))
								{
									for (int i = 0; i < pages.getSmallQuestions().get(listPosition).getSelectList().size(); i++)
									{
										pages.getSmallQuestions().get(listPosition).setLayoutClickable(true);
									}
								}
								// 更新界面
								pages.getSmallQuestions().get(listPosition).getSelectList().get(gridViewPosition).setSelect(true);
								ListAdapter.this.notifyDataSetChanged();
								// 判断是否正确或未完成
								int OKsize = 0;
								// Gathers, for each sub-question, the sort of the selected option
								// and the sort of the option flagged as correct.
								List<selectAnswer> list = new ArrayList<selectAnswer>(pages.getSmallQuestions().size());
								for (int i = 0; i < pages.getSmallQuestions().size(); i++)
								{
									// 类似于一种javaBean，只封装了参数，专门记录用户选择及答案的类型
									selectAnswer sa = new selectAnswer();
									for (int j = 0; j < pages.getSmallQuestions().get(i).getSelectList().size(); j++)
									{
										if (pages.getSmallQuestions().get(i).getSelectList().get(j).isSelect())
										{
											sa.setSelectAnswer(pages.getSmallQuestions().get(i).getSelectList().get(j).getSort());
										}
										if (1 == pages.getSmallQuestions().get(i).getSelectList().get(j).getIsAnswer())
										{
											sa.setIsAnswer(pages.getSmallQuestions().get(i).getSelectList().get(j).getSort());
										}
									}
									list.add(sa);
								}
								// isworkOK is set true when any sub-question has no selection,
								// which is detected as a selectAnswer of 0.
								boolean isworkOK = false;
								StringBuffer sb = new StringBuffer();
								sb.append("<font color=red>正确答案:</font>");
								//检查答案，把正确答案append拼接好
								for (int i = 0; i < list.size(); i++)
								{
									if (list.get(i).getSelectAnswer() == 0)
									{
										isworkOK = true;
										System.out.println("第" + i + "道题未完成");
									}
									// Example: with three sub-questions, where 1 and 3 match and 2
									// does not, OKsize is 2; items 1 and 3 are appended in green,
									// item 2 in red, and the crying face is shown.
									if (list.get(i).getIsAnswer() == list.get(i).getSelectAnswer())
									{
										OKsize++;
										sb.append("<font color=#64A935>" + (i + 1) + "." + QuestionUtil.getABCDEFG(list.get(i).getIsAnswer()) + " </font>");
									} else
									{
										sb.append("<font color=red>" + (i + 1) + "." + QuestionUtil.getABCDEFG(list.get(i).getIsAnswer()) + " </font>");
									}
								}
								pages.getSmallQuestions().get(listPosition).setDone(true);
								System.out.println(sb.toString());
								// The result panel appears only after every sub-question has a
								// choice. "reDone" saves 1 when all are correct and 0 otherwise.
								if (!isworkOK)
								{
									pages.setQuestionWorkOK(true);
									// 重做题保存对错
									if (type.equals("reDone"))
									{
										if (OKsize == pages.getSmallQuestions().size())
										{
											QuestionUtil.SavaReDoAnswer(getContext(), pages.getQuestionID(), 1);
										} else
										{
											QuestionUtil.SavaReDoAnswer(getContext(), pages.getQuestionID(), 0);
										}
									}
									getResult().setVisibility(View.VISIBLE);
									if (OKsize == pages.getSmallQuestions().size())
									{
										getScore().setText(context.getResources().getString(R.string.tis_answer_true));
										getEvaluate().setBackgroundResource(R.drawable.exercise_result_smile);
									} else
									{
										//把拼接好的正确答案列表显示出来
										getScore().setText(Html.fromHtml(sb.toString()));
										getEvaluate().setBackgroundResource(R.drawable.exercise_result_cry);
									}
								}
							}
						}
						// In "StuDoWork" every tap counts: it clears the options, sets IsRight to
						// 1 when the tapped option's sort equals the sort of an option flagged
						// correct, selects it, redraws and saves at once. Restarting the timer
						// makes each answer timed from the previous one.
						if (type.equals("StuDoWork"))
						{
							// 定死这种题目完成状态
							pages.getSmallQuestions().get(listPosition).setDone(true);
							int IsRight = 0;
							for (int i = 0; i < pages.getSmallQuestions().get(listPosition).getSelectList().size(); i++)
							{
								pages.getSmallQuestions().get(listPosition).getSelectList().get(i).setSelect(false);
								// 遍历对了就IsRight改变为1
								if (1 == pages.getSmallQuestions().get(listPosition).getSelectList()
										.get(i).getIsAnswer()
										&& pages.getSmallQuestions().get(listPosition).getSelectList().get(i).getSort() == pages
												.getSmallQuestions().get(listPosition).getSelectList().get(gridViewPosition).getSort())
								{
									IsRight = 1;
								}
							}
							pages.getSmallQuestions().get(listPosition).getSelectList().get(gridViewPosition).setSelect(true);
							ListAdapter.this.notifyDataSetChanged();
							QuestionUtil.SaveStuAnswer(getContext(), pages.getSmallQuestions().get(listPosition), pages.getSmallQuestions().get(listPosition)
									.getSelectList().get(gridViewPosition).getSort(), IsRight);
							//开始计时
							DateDiff.setStartTime();
						}
					}
				});
			}
			//详情中显示学生答案
			if (type.equals("StuDetails")||type.equals("TeaDetail"))
			{
				// Runs for every sub-question on each row's getView, not only this row, marking
				// each stored answer, read as a 1-based index, as selected.
				for (int i = 0; i < pages.getSmallQuestions().size(); i++)
				{
					for (int j = 0; j < pages.getSmallQuestions().get(i).getSelectList().size(); j++)
					{
						if (1 == pages.getSmallQuestions().get(i).getSelectList().get(j).getIsAnswer() && pages.getSmallQuestions().get(i).getStuAnswer()!=null)
						{
							//取学生提供的答案在结果列表中给默认选中
							pages.getSmallQuestions().get(i).getSelectList().get(Integer.parseInt(pages.getSmallQuestions().get(i).getStuAnswer().getAnswer()) - 1).setSelect(true);
						}
					}
				}
				//把全对和有错鲜明的显示错或对的答案，思路类似上面
				boolean isRight = false;
				StringBuffer sb = new StringBuffer();
				sb.append("<font color=red>正确答案:</font>");
				for (int i = 0; i < pages.getSmallQuestions().size(); i++)
				{
					if(pages.getSmallQuestions().get(i).getStuAnswer()!=null)
					{
						for (int j = 0; j < pages.getSmallQuestions().get(i).getSelectList().size(); j++)
						{
							if(1 == pages.getSmallQuestions().get(i).getSelectList().get(j).getIsAnswer())
							{
								// A stored isRight equal to the correct option's isAnswer value of
								// 1 appends the correct letter in green; any other value appends
								// it in red and sets isRight, which here means "something is
								// wrong".
								if (pages.getSmallQuestions().get(i).getStuAnswer().getIsRight()==pages.getSmallQuestions().get(i).getSelectList()
										.get(j).getIsAnswer())
								{
									sb.append("<font color=#64A935>" + (i + 1) + "."
											+ QuestionUtil.getABCDEFG(pages.getSmallQuestions().get(i).getSelectList().get(j).getSort()) + " </font>");
								}else
								{
									isRight=true;
									sb.append("<font color=red>" + (i + 1) + "."
											+ QuestionUtil.getABCDEFG(pages.getSmallQuestions().get(i).getSelectList().get(j).getSort()) + " </font>");
								}
							}
						}
					}else 
					{
						// An unanswered sub-question counts as wrong, and its correct letter is
						// appended in red.
						isRight=true;
						for (int j = 0; j < pages.getSmallQuestions().get(i).getSelectList().size(); j++)
						{
							if(1 == pages.getSmallQuestions().get(i).getSelectList().get(j).getIsAnswer())
							{
								sb.append("<font color=red>" + (i + 1) + "."
										+ QuestionUtil.getABCDEFG(pages.getSmallQuestions().get(i).getSelectList().get(j).getSort()) + " </font>");
							}
						}
					}
				}
				// All correct: the teacher view shows a check mark and the student view shows the
				// "answer true" string, both with the smiling face.
				if(!isRight)
				{
					//老师端显示勾
					if(type.equals("TeaDetail"))
					{
						getScore().setText("√");
					}else 
					{
						getScore().setText(context.getResources().getString(R.string.tis_answer_true));
					}
					getEvaluate().setBackgroundResource(R.drawable.exercise_result_smile);
				}else 
				{
					getScore().setText(Html.fromHtml(sb.toString()));
					getEvaluate().setBackgroundResource(R.drawable.exercise_result_cry);
				}
				// Refreshes the option grid of this row so the selections marked above are drawn.
				type7Or8Or9Or16Adapter.notifyDataSetChanged();
				getResult().setVisibility(View.VISIBLE);
				convertView.setClickable(false);
			}
			return convertView;
		}
	}
	
	//回调按钮用来判断是否完成所有小题
	public boolean onResult()
	{
		boolean isAccomplish=true;
		for(int i=0;i<pages.getSmallQuestions().size();i++)
		{
			if(!pages.getSmallQuestions().get(i).isDone())
			{
				isAccomplish=false;
				break;
			}
		}
		return isAccomplish;
	}
	/**
	 * onBack, onState, onPageChange and onMediaPlayer take no action for this question type.
	 */
	@Override
	public void onBack()
	{
		
	}
	@Override
	public void onState(boolean stay)
	{

	}
	@Override
	public void onPageChange()
	{	
		
	}
	@Override
	public void onMediaPlayer()
	{
		
	}
	
}
