/*
 * Shows a pull-to-refresh list of dubbing items for the edition, grade and term stored in
 * SharedPreferencesUtil. onCreateView binds the views and attaches an adapter to the shared list,
 * then initData fetches the reply over HTTP with xUtils, parses it with Gson into DubEntity and
 * refills that list in place. The reply's success text decides whether the header shows the
 * requested book name or a dialog offers a fixed fallback label, and the user's answer is stored
 * in preferences. Pulling down repeats the fetch, and tapping a row opens DubStoryActivity with
 * the row index.
 */
package com.zalrino.dub.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.king.syslearning.R;
import com.zalrino.dub.activity.DubStoryActivity;
import com.zalrino.dub.adapter.DubItemDisplayAdapter;
import com.zalrino.dub.entity.DubEntity;
import com.zalrino.sunnytask.callback.S_DubCallBack;
import com.zalrino.sunnytask.myview.S_PullToRefreshLayout;
import com.zalrino.sunnytask.myview.S_PullableListView;
import com.zalrino.sunnytask.utils.S_DialogUtil;
import com.zalrino.sunnytask.utils.S_NetUtils;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The lint suppression covers the callback constructor: fragments are expected to have a
 * no-argument constructor, and this class takes its callback through another one instead.
 */
@SuppressLint("ValidFragment")
public class DubDisplayFragment extends Fragment implements AdapterView.OnItemClickListener {

    private LinearLayout ll_loading;
    private LinearLayout ll_isnull;
    private LinearLayout ll_net;
    private LinearLayout ll_fail;
    private LinearLayout ll_finish;
    private S_PullableListView listView;
    private S_PullToRefreshLayout refreshLayout;
    private DubItemDisplayAdapter myAdapter;
    /**
     * Raw list shared by reference with the adapter; it is only cleared and refilled, never
     * reassigned, so each notifyDataSetChanged refers to the data the adapter actually shows.
     */
    private List list = new ArrayList();
    private int page = 1;
    /**
     * isRefresh marks a fetch started by pull-down so onFinished knows to end the pull animation;
     * isLoadMore picks which of the two animation endings is reported.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;
    private HttpHandler httpHandler;
    private S_DubCallBack callback;
    private static final String TAG = "DubDisplayFragment";
    private boolean ISFIRST = true;
    /**
     * Handle to the in-flight GET, kept so that a new fetch or onDestroy can cancel it.
     */
    private Callback.Cancelable cancelable;
    private TextView tv_dub_display_class;

    public DubDisplayFragment(S_DubCallBack callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dub_fragment_display, container, false);
        Log.i(TAG,"onCreateView");
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        Log.i(TAG,"initView");
        ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
        ll_isnull = (LinearLayout) view.findViewById(R.id.ll_isnull);
        ll_net = (LinearLayout) view.findViewById(R.id.ll_net);
        ll_fail = (LinearLayout) view.findViewById(R.id.ll_fail);
        ll_finish = (LinearLayout) view.findViewById(R.id.ll_finish);
        tv_dub_display_class= (TextView) view.findViewById(R.id.tv_dub_display_class);
        listView = (S_PullableListView) view.findViewById(R.id.news_listView);
        refreshLayout = (S_PullToRefreshLayout) view.findViewById(R.id.task_refreshview);
        // The refresh field's initializer ran when the fragment was constructed, so the listener
        // passed here is already non-null.
        refreshLayout.setOnRefreshListener(refresh);
        myAdapter = new DubItemDisplayAdapter(getActivity(), list);
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(this);
    }

    private void initData() {
        Log.i(TAG,"initData");
        // The progress dialog opens before the network check, so the offline branch has to dismiss
        // it itself.
        S_DialogUtil.showProgressDialog(getActivity());
        if ("1".equals(SharedPreferencesUtil.getBookReelID()) || !"2".equals(SharedPreferencesUtil.getBookReelID())) {
        }
        if (!S_NetUtils.netState(getActivity())) {
            S_DialogUtil.dismissDialog();
            Toast.makeText(getActivity(), "当前网络不稳定，请稍后再试", Toast.LENGTH_SHORT).show();
        } else {
            // Cancelling the earlier request first keeps two replies from both writing into the
            // list, for example when a pull-down arrives during the first load.
            if (cancelable != null && !cancelable.isCancelled()) {
                cancelable.cancel();
            }
            // The host comes from the syslearning.host system property when it is set, otherwise
            // from a built-in default; port and path are fixed. Example: edition 3, grade 4 and
            // term 2 give a query ending in edition=3&grade=4&term=2.
            String IP="http://" + System.getProperty("syslearning.host", "203.0.113.10") + ":7007/index.aspx?edition=" + SharedPreferencesUtil.getEditionID() +
                    "&grade=" + SharedPreferencesUtil.getGradeID() + "&term=" + SharedPreferencesUtil.getBookReelID();
            Log.i(TAG,"Ip.IP = "+IP);
            final RequestParams  params = new RequestParams(IP);
            // Only the connect phase is limited to 10 seconds; a timeout arrives through onError,
            // followed by onFinished.
            params.setConnectTimeout(10*1000);
            cancelable=x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    Log.i(TAG,"onSuccess = "+s);
                    Gson gson = new Gson();
                    DubEntity dubEntity = gson.fromJson(s, DubEntity.class);
                    if (dubEntity.getTogalinfo() != null && dubEntity.getTogalinfo().size() != 0) {
                        // Clearing and then adding keeps the adapter's reference to the same list,
                        // so a refresh replaces the rows rather than appending to them.
                        if (list != null && list.size() > 0) {
                            list.clear();
                        }
                        list.addAll(dubEntity.getTogalinfo());
                        myAdapter.notifyDataSetChanged();

                        // Maps the term id to a volume suffix: "1" gives the first-volume text and
                        // "2" the second. Any other id leaves it null, and each header update
                        // below then skips.
                        String bookReel = null;
                        if ("1".equals(SharedPreferencesUtil.getBookReelID())) {
                            bookReel = "上册";
                        } else if ("2".equals(SharedPreferencesUtil.getBookReelID())) {
                            bookReel = "下册";
                        }
                        Log.i(TAG, "1" + SharedPreferencesUtil.getModEditionName());
                        Log.i(TAG, "2" + SharedPreferencesUtil.getGradeName());
                        Log.i(TAG, "3" + bookReel);
                        Log.i(TAG, "" + SharedPreferencesUtil.geIsSeletedsource());
                        Log.i(TAG,"dubEntity.getSuccess() = "+dubEntity.getSuccess());
                        // The items were already added above whatever this flag says; the flag
                        // only decides the header text and whether the fallback is offered.
                        if ("true".equals(dubEntity.getSuccess())) {
                            if (SharedPreferencesUtil.getModEditionName() != null && SharedPreferencesUtil.getGradeName() != null && bookReel != null) {
                                tv_dub_display_class.setText(SharedPreferencesUtil.getModEditionName() + SharedPreferencesUtil.getGradeName() + bookReel);
                            }
                            myAdapter.notifyDataSetChanged();
                            S_DialogUtil.dismissDialog();
                        } else if ("false".equals(dubEntity.getSuccess())) {
                            S_DialogUtil.dismissDialog();
                            // While the stored choice is false, a "false" reply asks the user.
                            // Confirm keeps the items just loaded, shows the fixed fallback label
                            // and stores true, so later "false" replies skip the dialog.
                            if (!SharedPreferencesUtil.geIsSeletedsource()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                // Copied into a final local so the anonymous button listeners can
                                // capture it.
                                final String myBookReel = bookReel;
                                if (SharedPreferencesUtil.getModEditionName() != null && SharedPreferencesUtil.getGradeName() != null && bookReel != null) {
                                    builder.setMessage("当前" + SharedPreferencesUtil.getModEditionName() + SharedPreferencesUtil.getGradeName() + myBookReel + "正在制作当中，试试深圳版四年级下册。");
                                } else {
                                    builder.setMessage("当前版本正在制作当中，试试深圳版四年级下册。");
                                }
                                builder.setTitle("提示");
                                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        myAdapter.notifyDataSetChanged();
                                        tv_dub_display_class.setText("深圳版四年级下册");
                                        SharedPreferencesUtil.saveIsSeletedsource(true);
                                    }
                                });
                                // Cancel empties the list this reply filled, restores the
                                // requested book name when it is known, and hands control to the
                                // callback's find().
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (list != null && list.size() > 0) {
                                            list.clear();
                                        }
                                        myAdapter.notifyDataSetChanged();
                                        if (SharedPreferencesUtil.getModEditionName() != null && SharedPreferencesUtil.getGradeName() != null && myBookReel!= null) {
                                            tv_dub_display_class.setText(SharedPreferencesUtil.getModEditionName() + SharedPreferencesUtil.getGradeName() + myBookReel);
                                        }
                                        callback.find();
                                    }
                                });
                                builder.create().show();
                            } else if (SharedPreferencesUtil.geIsSeletedsource()) {
                                tv_dub_display_class.setText("深圳版四年级下册");
                                if (list != null && list.size() > 0) {
                                    list.clear();
                                }
                                list.addAll(dubEntity.getTogalinfo());
                                myAdapter.notifyDataSetChanged();

                            } else {
                                callback.find();
                            }
                        }


                    } else {
                        // Reached for a null or empty item list whatever the success value, so
                        // neither the header nor the dialog is touched.
                        Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    // On a network or HTTP failure the list keeps whatever it showed before.
                    Log.i(TAG,"onError",throwable);
                    Toast.makeText(getActivity(), "当前网络不稳定，请稍后再试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                     Log.i(TAG,"onCancelled");
                }

                @Override
                public void onFinished() {
                    Log.i(TAG,"onFinished");
                    S_DialogUtil.dismissDialog();
                    // A pull-down fetch leaves isLoadMore false, so refreshFinish(0) ends the pull
                    // animation; isRefresh is then reset for the next fetch.
                    if (isRefresh) {
                        if (isLoadMore) {
                            refreshLayout.loadmoreFinish(0);
                        } else {
                            refreshLayout.refreshFinish(0);
                        }
                        isRefresh = false;
                    }
                }
            });
        }
    }

    private S_PullToRefreshLayout.OnRefreshListener refresh = new S_PullToRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(S_PullToRefreshLayout pullToRefreshLayout) {
            // An offline pull-down never reaches initData, so the animation is ended here, with 1
            // instead of the 0 that onFinished sends.
            if (!S_NetUtils.netState(getActivity())) {
                Toast.makeText(getActivity(), "当前网络不稳定，请稍后再试", Toast.LENGTH_SHORT).show();
                refreshLayout.refreshFinish(1);
            } else {
                isLoadMore = false;
                isRefresh = true;
                page = 1;
                initData();
            }
        }

        @Override
        public void onLoadMore(S_PullToRefreshLayout pullToRefreshLayout) {
            // There is no paging: load-more ends at once without a request, so the list only ever
            // holds one reply's items.
            refreshLayout.loadmoreFinish(0);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the row index goes into the intent; the item object itself is not attached.
        startActivity(new Intent(getActivity(), DubStoryActivity.class).putExtra("position", position));
    }
    @Override
    public void onDestroy() {
        // Cancelling a pending request here keeps onSuccess from refilling the list or opening
        // dialogs after the fragment is destroyed.
        if (cancelable != null && !cancelable.isCancelled()) {
            cancelable.cancel();
        }
        super.onDestroy();
    }
}
