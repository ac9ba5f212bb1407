/*
 * Fragment that shows a grid of courses for one textbook edition, with a drop-down popup for
 * switching editions and an error layout when requests fail. On creation it reads the stored
 * edition from preferences and requests its course list. When no edition is stored, it first
 * requests the edition list and picks the first edition left after filtering. All network replies
 * and download/unzip events arrive on one Handler, which parses JSON with Gson, filters results
 * against the edition, grade and term IDs held by SharedPreferencesUtil, and swaps the grid
 * adapter. Editions and their course lists are kept in editionInfos, persisted through
 * EditionInforProgress when an edition is added and again on destroy, and each new course adapter
 * is registered as an observer of the shared CourseDownloadManager.
 */
package com.king.reading.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.king.percent.support.PercentLinearLayout;
import com.king.percent.support.PercentRelativeLayout;
import com.king.reading.adapter.Adapter_EditionList_Small;
import com.king.reading.adapter.CourseListAdapter;
import com.king.reading.controler.CourseDownloadManager;
import com.king.reading.dao.CourseInforProcess;
import com.king.reading.dao.EditionInforProgress;
import com.king.reading.data.CourseInfo;
import com.king.reading.data.EditionInfo;
import com.king.reading.util.Check_UnZip;
import com.king.reading.util.Configure;
import com.king.reading.util.DialogUtil;
import com.king.reading.util.HandlerStrings;
import com.king.reading.util.HttpPostThread;
import com.king.reading.util.Utils;
import com.king.reading.widget.PopWindowEditionList;
import com.king.reading.widget.ProgressDialogLoading;
import com.king.syslearning.R;
import com.zalrino.sunnytask.activity.S_MainActivity;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类代码为课程列表
 */
public class CourseListFragment extends Fragment implements View.OnClickListener {
    /**
     * Host activity captured in onAttach and used as the Context for requests, adapters, toasts
     * and the download manager, so it is only usable after attachment.
     */
    private Activity context;

    /**
     * Holds either the course grid or the inflated no-network layout; the handler's success and
     * error cases swap its children.
     */
    private PercentRelativeLayout parent;
    private GridView gridCourse;
    private ListView lv_edition;
    private TextView tv_currEdition;
    private ImageView iv_back;
    /**
     * Anchor for the edition popup and target of the edition click; initView makes it invisible.
     */
    private PercentLinearLayout parent_edition;
    private TextView tv_currCourse;
    private ImageView iv_icon_dropDown;

    private CourseListAdapter adapterCourse;
    private Adapter_EditionList_Small adapterEdition;

    private Handler handler;
    /**
     * Doubles as a flag: it is non-null while the no-network layout is shown, so a success reply
     * knows to restore the grid and repeated errors inflate that layout only once.
     */
    private LayoutInflater inflater;
    /**
     * Suppresses the toast for the first failure after a success: error cases toast only when this
     * is already true and then set it, and a successful reply clears it.
     */
    private boolean showToast = false;
    // 当前教材ID
    private int currEditionID;

    /**
     * Created lazily on the first edition click; the non-first-launch edition reply dereferences
     * it to show the list.
     */
    private PopWindowEditionList popEdition;
    /**
     * Every edition loaded from storage or selected, each carrying the course list last attached
     * by setCourseToEdition; saved as a whole by saveEditionIofos.
     */
    private List<EditionInfo> editionInfos = new ArrayList<>();

    private CourseInforProcess courseInforProcess;
    private EditionInforProgress editionInforProgress;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    /**
     * Order matters: initView supplies the views and DAOs, and the handler must exist before it is
     * handed to the download manager and before getData starts requests that report to it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_grid_course, container, false);
        initView(view);
        createHandler();
        // Routes download and unzip messages from the shared manager to this fragment's handler.
        CourseDownloadManager.getInstance(context).setHandler(handler);
        getData();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The course label is refreshed only when the fragment becomes visible.
        if (!hidden) {
            // 设置当前课程名称
            setCurrentCourse();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a fragment that has built a course adapter detaches it from the manager and saves
        // the edition list; if no course list ever arrived, nothing is saved here.
        if (adapterCourse != null) {
            CourseDownloadManager.getInstance(context).unRegisterObserver(adapterCourse);
            saveEditionIofos();
        }
    }

    /**
     * True when no edition was stored, so the next edition-list reply auto-selects an edition
     * instead of opening the popup; any course-list reply clears it.
     */
    private boolean isFirst = false;

    /**
     * 初始化界面
     */
    private void initView(View view) {
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        parent = (PercentRelativeLayout) view
                .findViewById(R.id.parent_course);
        parent_edition = (PercentLinearLayout) view
                .findViewById(R.id.parent_edition);
        tv_currEdition = (TextView) view
                .findViewById(R.id.tv_currEdition);
        tv_currCourse = (TextView) view.findViewById(R.id.tv_currCourse);
        iv_icon_dropDown = (ImageView) view.findViewById(R.id.iv_dropDown);
        lv_edition = (ListView) view.findViewById(R.id.list_edition);
        gridCourse = (GridView) view.findViewById(R.id.gv_course);

        // Both DAOs are built here, so getData must run after initView.
        courseInforProcess = new CourseInforProcess(context);
        editionInforProgress = new EditionInforProgress(context);

        parent_edition.setVisibility(View.INVISIBLE);
    }

    private void setCurrentCourse() {
        // 设置当前课程名称
        String currCourseName = Utils.sharePreGet(getActivity(), "CourseName");
        if (currCourseName != null) {
            tv_currCourse.setVisibility(View.VISIBLE);
            tv_currCourse.setText("当前课本：" + currCourseName);
        } else {
            tv_currCourse.setVisibility(View.GONE);
        }
    }

    /**
     * Takes one of two start paths: with a stored edition it requests that edition's courses
     * directly; without one it requests the edition list and lets the handler choose.
     */
    private void getData() {
        setCurrentCourse();
        String currEditionName = Utils.sharePreGet(context, "EditionName");
        List<EditionInfo> editionsData = editionInforProgress.get();
        if (editionsData != null) {
            // Stored editions seed the in-memory list only while it is empty, so editions already
            // added are not overwritten.
            if (editionInfos.size() == 0) {
                editionInfos = new ArrayList<EditionInfo>(editionsData);
            }
        }
        if (currEditionName != null) {
            // Assumes EditionID is stored whenever EditionName is; a missing or non-numeric value
            // makes parseInt throw.
            currEditionID = Integer.parseInt(Utils.sharePreGet(context,
                    "EditionID"));
            EditionInfo editionInfo = new EditionInfo();
            editionInfo.setEditionID(currEditionID);
            editionInfo.setEditionName(currEditionName);
            // Persists the stored edition again and appends it to the list only if equals finds no
            // match.
            addEdition(editionInfo);
            tv_currEdition.setText(currEditionName);
            getCourses(Integer.valueOf(Utils.sharePreGet(context,
                    "EditionID")));
        } else {
            isFirst = true;
            // The body holds a fixed field; the handler tells this reply apart by the function
            // name it carries back.
            String function = "QueryEdGradeList";
            JSONObject data = new JSONObject();
            try {
                data.put("data", "123");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new HttpPostThread(context, Configure.urlContent, function,
                    data, handler, true).start();
        }

        // 设置事件监听
        iv_back.setOnClickListener(this);
        parent_edition.setOnClickListener(this);

    }

    /**
     * 创建Handler
     */
    private void createHandler() {
        // Created in onCreateView, so it is bound to the main looper; replies from HttpPostThread,
        // Check_UnZip and CourseDownloadManager all run here.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Success reply: the JSON text is in msg.obj and the request name is under the
                    // Function key of the message's data bundle.
                    case 0: {
                        // A non-null inflater means the error layout is showing, so the grid is
                        // put back and the flag cleared.
                        if (inflater != null) {
                            parent.removeAllViews();
                            parent.addView(gridCourse);
                            inflater = null;
                        }
                        String function = msg.getData().getString("Function");
                        if (function != null) {
                            // Any function name other than QueryEdGradeList is handled as a
                            // course-list reply.
                            if (function.equals("QueryEdGradeList")) {
                                Gson gson = new Gson();
                                List<EditionInfo> listEdition = gson.fromJson(
                                        (String) msg.obj,
                                        new TypeToken<List<EditionInfo>>() {
                                        }.getType());
                                if (listEdition != null && listEdition.size() > 0) {

                                    // filterEdition always returns one or more entries, so index 0
                                    // below is always present.
                                    listEdition = filterEdition(listEdition);

                                    // First launch picks the first filtered edition and requests
                                    // its courses without showing the popup.
                                    if (isFirst) {

                                        String EditionName = listEdition.get(0).getEditionName();
                                        int EditionID = listEdition.get(0).getEditionID();
                                        currEditionID = EditionID;
                                        EditionInfo editionInfo = new EditionInfo();
                                        editionInfo.setEditionID(EditionID);
                                        editionInfo.setEditionName(EditionName);

                                        addEdition(editionInfo);

                                        tv_currEdition.setText(EditionName);

                                        getCourses(EditionID);
                                    } else {
                                        // After first launch, an edition reply opens the popup
                                        // under the selector and binds the filtered list to it.
                                        iv_icon_dropDown.setImageResource(R.drawable.icon_open);
                                        popEdition.showAsDropDown(parent_edition);

                                        // lv_edition is rebound to the list inside the popup's own
                                        // layout, replacing the one found in initView.
                                        lv_edition = (ListView) popEdition.getPopWindowView()
                                                .findViewById(R.id.list_edition);

                                        // The edition label is filled from the first entry only
                                        // when it is still empty.
                                        if (tv_currEdition.getText().length() == 0) {
                                            tv_currEdition.setText(listEdition.get(0).getEditionName());
                                        }

                                        adapterEdition = new Adapter_EditionList_Small(
                                                context, listEdition);

                                        lv_edition.setAdapter(adapterEdition);

                                        lv_edition
                                                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                                    @Override
                                                    public void onItemClick(
                                                            AdapterView<?> parent,
                                                            View view, int position,
                                                            long id) {
                                                        // Selecting a row makes it the current edition,
                                                        // stores it and requests its courses before closing
                                                        // the popup.
                                                        String EditionName = adapterEdition
                                                                .getEditionName(position);
                                                        int EditionID = adapterEdition
                                                                .getEditionID(position);
                                                        currEditionID = EditionID;
                                                        EditionInfo editionInfo = new EditionInfo();
                                                        editionInfo.setEditionID(EditionID);
                                                        editionInfo.setEditionName(EditionName);
                                                        addEdition(editionInfo);
                                                        tv_currEdition
                                                                .setText(EditionName);
                                                        getCourses(EditionID);
                                                        popEdition.dismiss();
                                                    }
                                                });
                                    }
                                }
                            } else {
                                // Any course reply ends first-launch mode, so later edition
                                // replies open the popup.
                                isFirst = false;
                                Gson gson = new Gson();
                                List<CourseInfo> listCourse = gson.fromJson(
                                        (String) msg.obj,
                                        new TypeToken<List<CourseInfo>>() {
                                        }.getType());
                                if (listCourse != null && listCourse.size() > 0) {
                                    // For a non-empty input filterCourse returns at least one
                                    // course, which setCourseToEdition needs because it reads
                                    // index 0.
                                    listCourse = filterCourse(listCourse);
                                    // Courses are attached under the first course's edition ID but
                                    // read back by currEditionID; if no stored edition has
                                    // currEditionID, the grid receives an empty list.
                                    setCourseToEdition(listCourse);
                                    // The old adapter is unregistered before being replaced so the
                                    // manager stops notifying an adapter no longer shown.
                                    if (adapterCourse != null) {
                                        CourseDownloadManager.getInstance(context)
                                                .unRegisterObserver(adapterCourse);
                                    }
                                    adapterCourse = new CourseListAdapter(context,
                                            getCourseByEditionId(currEditionID));
                                    gridCourse.setAdapter(adapterCourse);

                                    if (adapterCourse != null) {
                                        CourseDownloadManager.getInstance(context)
                                                .registerObserver(adapterCourse);
                                    }
                                }
                            }

                            // Clearing this means the next failure swaps in the error layout
                            // without a toast.
                            showToast = false;
                        }
                    }
                    break;
                    // Error reply with its text in msg.obj; the first failure after a success
                    // shows the no-network layout silently and later failures also toast. Case -1
                    // is handled the same way.
                    case 101: {
                        if (showToast) {
                            Toast.makeText(context, (String) msg.obj,
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Inflating with parent as root attaches the layout at once and returns
                        // parent, so the button lookup searches the new layout; the reload button
                        // leads to onClick, which re-requests the current edition's courses.
                        if (inflater == null) {
                            parent.removeAllViews();
                            inflater = context.getLayoutInflater();
                            View view = inflater.inflate(
                                    R.layout.layout_no_network, parent);
                            Button btn_reload = (Button) view
                                    .findViewById(R.id.btn_reload);
                            btn_reload.setOnClickListener(CourseListFragment.this);
                        }
                        showToast = true;
                    }
                    break;
                    // Same handling as case 101.
                    case -1: {
                        if (showToast) {
                            Toast.makeText(context, (String) msg.obj,
                                    Toast.LENGTH_SHORT).show();
                        }
                        if (inflater == null) {
                            parent.removeAllViews();
                            inflater = context.getLayoutInflater();
                            View view = inflater.inflate(
                                    R.layout.layout_no_network, parent);
                            Button btn_reload = (Button) view
                                    .findViewById(R.id.btn_reload);
                            btn_reload.setOnClickListener(CourseListFragment.this);
                        }
                        showToast = true;
                    }
                    break;

                    // Shows the loading dialog; it is dismissed by case DOWNLOAD_UNZIP_RESULT or UNZIP_NO_SPACE.
                    case HandlerStrings.DOWNLOAD_START_UNZIP:
                        // 开始安装
                        try {
                            // Any exception here, including a failed cast of msg.obj, is only
                            // printed.
                            final CourseInfo tempInfo = (CourseInfo) msg.obj;
                            ProgressDialogLoading.showDialog(context, "正在安装课程");
                            new Check_UnZip(tempInfo, CourseListFragment.this.handler, null).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case HandlerStrings.DOWNLOAD_UNZIP_RESULT:
                        final CourseInfo temp = (CourseInfo) msg.obj;
                        ProgressDialogLoading.dismissDialog();
                        // arg1 of 1 marks a finished install; the course is set to state 8 and all
                        // observers, including the grid adapter, are notified.
                        if (msg.arg1 == 1) {
                            // 完成安装
                            temp.setDownloadingState(8);
                            CourseDownloadManager.getInstance(context)
                                    .notifyDownloadStateChanged(temp);
                            Toast.makeText(context, "安装成功", Toast.LENGTH_SHORT).show();
                        } else {
                            // 安装失败，清空记录
                            courseInforProcess.deleteDownload(temp.getZipPath(),
                                    false);
                            temp.clearDownInfo();

                            temp.setDownloadingState(0);
                            CourseDownloadManager.getInstance(context)
                                    .notifyDownloadStateChanged(temp);
                            Toast.makeText(context, "安装失败，请重新下载", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case HandlerStrings.DOWNLOAD_NOT_WIFI:
                        // The manager's not-Wi-Fi permission flag is set before download is called
                        // again for the course in msg.obj.
                        CourseDownloadManager.getInstance(context).setPermissionNotWifi(true);
                        CourseInfo c = (CourseInfo) msg.obj;
                        CourseDownloadManager.getInstance(context).download(c);
                        break;

                    case HandlerStrings.UNZIP_NO_SPACE:
                        ProgressDialogLoading.dismissDialog();
                        CourseInfo cc = (CourseInfo) msg.obj;
                        // The course is set to state 4 and broadcast so observers see the failed
                        // install.
                        cc.setDownloadingState(4);
                        CourseDownloadManager.getInstance(context).notifyDownloadStateChanged(cc);
                        Toast.makeText(context, "剩余空间不足，安装失败", Toast.LENGTH_SHORT).show();
                        break;
                    case HandlerStrings.DOWNLOAD_NOT_NETWORK:
                        Toast.makeText(context, (String) msg.obj,
                                Toast.LENGTH_SHORT).show();
                        break;
                    // 返回主界面
                    case HandlerStrings.SKIP_BACK_TO_TASK:
                        // Opens S_MainActivity, finishes the host activity and closes DialogUtil's
                        // dialog, then falls through to the empty default case.
                        Intent i = new Intent(
                                getActivity(),
                                S_MainActivity.class);
                        startActivity(i);
                        // 关闭该活动
                        getActivity().finish();
                        DialogUtil.dismissDialog();
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Requests one edition's course list; the reply takes the course-list branch of the success
     * case. An exception while building the body is printed and no request is sent.
     */
    private void getCourses(int EditionID) {
        String function;
        JSONObject data;
        try {
            function = "QueryCourseList";
            data = new JSONObject();
            data.put("EditionID", EditionID);
            new HttpPostThread(context, Configure.urlContent, function,
                    data, handler, true).start();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * 点击事件处理
     *
     * @param v 控件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBack();
                break;
            // 加载教材列表
            case R.id.parent_edition:
                // The popup is built once and reused; its dismiss listener restores the folded
                // arrow that the edition reply switched to the open icon.
                if (popEdition == null) {
                    popEdition = new PopWindowEditionList(context);
                    popEdition.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            iv_icon_dropDown
                                    .setImageResource(R.drawable.icon_fold);
                        }
                    });
                }
                // A click while open only closes the popup; otherwise the edition list is fetched
                // again and the popup opens when the reply arrives, unless first-launch mode is
                // still on.
                if (popEdition.isShowing()) {
                    popEdition.dismiss();
                } else {
                    String function = "QueryEdGradeList";
                    JSONObject data = new JSONObject();
                    try {
                        data.put("data", "123");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    new HttpPostThread(context, Configure.urlContent,
                            function, data, handler, true).start();
                }
                break;
            case R.id.btn_reload:
                // Retries only the course list for currEditionID, which stays 0 if no edition has
                // been picked yet.
                getCourses(currEditionID);
                break;
            default:
                break;
        }
    }

    /**
     * 返回按钮处理
     */
    private void onBack() {
        // Starts S_MainActivity without finishing the host activity, unlike the SKIP_BACK_TO_TASK
        // case.
        Intent i = new Intent(
                getActivity(),
                S_MainActivity.class);
        startActivity(i);
    }

    private long exitTime = 0;

    /**
     * Persists the edition through a new DAO, then appends it unless equals finds a match; an
     * empty list gets it without a lookup.
     */
    public void addEdition(EditionInfo editionInfo) {
        EditionInforProgress editionInforProgress = new EditionInforProgress(getActivity());
        editionInforProgress.update(editionInfo);
        if (editionInfos != null && editionInfos.size() > 0) {
            if (!editionInfos.contains(editionInfo)) {
                editionInfos.add(editionInfo);
            }
        } else {
            editionInfos.add(editionInfo);
        }
    }

    /**
     * Keys the whole list by the first course's edition ID, so callers must pass a non-empty list;
     * every entry with that ID receives the same list.
     */
    public void setCourseToEdition(List<CourseInfo> courseInfos) {
        if (editionInfos != null && editionInfos.size() > 0) {
            for (EditionInfo editionInfo : editionInfos) {
                if (editionInfo.getEditionID() == courseInfos.get(0).getEditionID()) {
                    editionInfo.setCourseList(courseInfos);
                }
            }
        }
    }

    /**
     * Returns the course list of the first edition with that ID, or a new empty list when no
     * edition matches.
     */
    public List<CourseInfo> getCourseByEditionId(int editionId) {
        List<CourseInfo> courseInfos = new ArrayList<CourseInfo>();
        for (EditionInfo editionInfo : editionInfos) {
            if (editionId == editionInfo.getEditionID()) {
                courseInfos = editionInfo.getCourseList();
                break;
            }
        }
        return courseInfos;
    }

    /**
     * Writes the whole in-memory list through a fresh DAO; onDestroy calls it.
     */
    public void saveEditionIofos() {
        EditionInforProgress editionInforProgress = new EditionInforProgress(getActivity());
        editionInforProgress.update(editionInfos);
    }

    /**
     * 过滤函数
     *
     * @param infos
     */
    private List<EditionInfo> filterEdition(List<EditionInfo> infos) {
        List<EditionInfo> filterInfos = new ArrayList<>();
        int taskEditionID = -1;
        if (SharedPreferencesUtil.getEditionID() != null) {
            taskEditionID = Integer.parseInt(SharedPreferencesUtil.getEditionID());
        }

        EditionInfo backUp = new EditionInfo();
        for (EditionInfo info : infos) {
            if (info.getEditionID() == 21) {
                backUp = info;
            }
            if (info.getEditionID() == taskEditionID) {
                filterInfos.add(info);
            }
        }
        // 没有匹配的教材时使用备选教材
        if (filterInfos.size() == 0) {
            filterInfos.add(backUp);
        }
        return filterInfos;
    }

    /**
     * 过滤函数
     *
     * @param infos
     */
    private List<CourseInfo> filterCourse(List<CourseInfo> infos) {
        List<CourseInfo> filterInfos = new ArrayList<>();
        int taskEditionID = -1;
        int taskGradeID = -1;
        int taskBookReelID = -1;
        CourseInfo backUp1 = null;
        CourseInfo backUp2 = null;
        CourseInfo backUp3 = null;
        if (SharedPreferencesUtil.getEditionID() != null) {
            taskEditionID = Integer.parseInt(SharedPreferencesUtil.getEditionID());
        }
        if (SharedPreferencesUtil.getGradeID() != null) {
            taskGradeID = Integer.parseInt(SharedPreferencesUtil.getGradeID());
        }
        if (SharedPreferencesUtil.getBookReelID() != null) {
            taskBookReelID = Integer.parseInt(SharedPreferencesUtil.getBookReelID());
        }

        for (CourseInfo info : infos) {
            if (info.getGradeID() == taskGradeID &&
                    info.getTermID() == taskBookReelID) {
                backUp1 = info;
            }
            if (info.getGradeID() == taskGradeID) {
                backUp2 = info;
            }
            // indexOf compares with equals, so backUp3 ends up as an element equal to the last one
            // and is never null for a non-empty list.
            if (infos.indexOf(info) == (infos.size() - 1)) {
                backUp3 = info;
            }
            if (info.getEditionID() == taskEditionID &&
                    info.getGradeID() == taskGradeID &&
                    info.getTermID() == taskBookReelID) {
                filterInfos.add(info);
            }
        }

        if (filterInfos.size() == 0) {
            if (backUp1 != null) {
                filterInfos.add(backUp1);
            } else if (backUp2 != null) {
                filterInfos.add(backUp2);
            } else {
                filterInfos.add(backUp3);
            }

            // Names the missing book via getCourseName and the offered course; the dialog appears
            // after the fallback has already been chosen.
            String tips = "当前" + getCourseName() + "正在制作中，试试" + filterInfos.get(0).getCourseName() + "？";
            DialogUtil.createSimpleDialog(getActivity(), tips, handler);
        }


        return filterInfos;
    }

    /**
     * 获取课本名称
     */

    private String getCourseName() {
        String courseName = "版本";
        String editionName = SharedPreferencesUtil.getModEditionName();
        String gradeName = SharedPreferencesUtil.getGradeName();
        String bookReel = SharedPreferencesUtil.getBookReelID();
        if (editionName != null && gradeName != null && bookReel != null) {
            if (bookReel.trim().equals("1")) {
                courseName = editionName + gradeName + "上册";
            } else {
                courseName = editionName + gradeName + "下册";
            }
        }

        return courseName;
    }


}
