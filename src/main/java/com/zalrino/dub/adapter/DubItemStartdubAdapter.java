/*
 * Binds a list of dubbing sentences to list rows and runs the timed dubbing and playback flow for
 * each row. getView recycles rows through ViewHolder, and initializeViews picks one of three
 * layouts from the bean's selected and finished flags. Each bind attaches a new MyOnclickListener,
 * which starts java.util.Timer tasks that post messages to that listener's Handler. The handler
 * moves the progress bar, updates the bean's flags, rebinds through notifyDataSetChanged and calls
 * the registered listeners. One timer pair is shared by all rows, so starting playback or a dub on
 * any row cancels whatever run is in progress.
 */
package com.zalrino.dub.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.king.percent.support.PercentLinearLayout;
import com.king.syslearning.R;
import com.zalrino.dub.entity.DubEntity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DubItemStartdubAdapter extends BaseAdapter {

    private List<DubEntity.TogalinfoBean.SubinfoBean> list = new ArrayList<>();
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * One-shot timer that ends either recording playback or a dub after getProgressmax()
     * milliseconds; being a single field, only one such run exists at a time across the whole
     * list.
     */
    private Timer timer;
    private TimerTask task;

    /**
     * Repeating timer that posts UPDATE_PROGRESS once per second, and only while a dub is running.
     */
    private Timer progressTimer;
    private TimerTask progressTask;

    private OnStartDubListener startDubListener;
    private OnStopDubListener stopDubListener;

    private OnPlayRecorderListener onPlayRecorderListener;
    private OnStopRecorderListener onStopRecorderListener;

    //回调接口
    public interface OnStartDubListener {
        void onStartDub(int position);
    }
    public interface OnStopDubListener {
        void onStopDub(int position,boolean dubPlayType);
    }

    public interface OnPlayRecorderListener{
        void onPlayRecorder(int position);
    }

    public interface OnStopRecorderListener{
        void onStopRecorder(int position);
    }

    /**
     * Message codes posted from timer threads to the row listener's Handler, so view and bean
     * changes happen on the handler's thread rather than the timer thread.
     */
    private static final int UPDATE_PROGRESS = 1;

    private static final int STOP_RECORDER = 2;

    private static final int STOP_DUB = 3;

    private static final String TAG = "DubItemStartdubAdapter";
    /**
     * Keeps the caller's list reference, so changes the caller makes to it appear after
     * notifyDataSetChanged.
     */
    public DubItemStartdubAdapter(Context context, List<DubEntity.TogalinfoBean.SubinfoBean> list) {
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Cancels both timers so no scheduled task posts further messages; messages already queued in
     * a handler are not removed by this.
     */
    public void myFinish() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }

        if(progressTimer!=null){
            progressTimer.cancel();
            progressTimer = null;

        }
        if(progressTask!=null){
            progressTask.cancel();
            progressTask = null;
        }
    }

    @Override
    public DubEntity.TogalinfoBean.SubinfoBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated only when none is recycled; its holder rides on the tag, so recycled
        // views skip the findViewById lookups.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.dub_item_startdub, null);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        DubEntity.TogalinfoBean.SubinfoBean subinfoBean = getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        initializeViews(subinfoBean, holder, position);
        return convertView;

    }

    /**
     * Chooses one of three states: unselected rows collapse to text and number; selected
     * unfinished rows show the take button with an empty bar; selected finished rows also show the
     * play button, a full bar and an icon set by the playback flag.
     */
    private void initializeViews(DubEntity.TogalinfoBean.SubinfoBean subinfoBean, ViewHolder holder, int position) {
        Log.i(TAG,position+"");
        //设置序号
        holder.tvDubStartdubNumber.setText((position + 1) + "/" + list.size());
        // The position tag lets the handler detect that this holder's view has since been recycled
        // for another row.
        holder.pbDubStartdub.setTag(position);
        //设置原文
        holder.tvDubStartdubContent.setText(subinfoBean.getEntext());
        //设置时间
        holder.tvDubStartdubTime.setText(new DecimalFormat("0.00").format((double)subinfoBean.getProgressmax() / 1000) + "s");
        if (subinfoBean.getSelectorType()) {
            holder.llDubStartdub.setBackgroundResource(R.drawable.dub_bg_layout);
            holder.btnDubStartdubTake.setVisibility(View.VISIBLE);
            holder.pbDubStartdub.setVisibility(View.VISIBLE);
            holder.tvDubStartdubTime.setVisibility(View.VISIBLE);
           if(subinfoBean.getDubFinishType()){
               holder.btnDubStartdubStartorpause.setVisibility(View.VISIBLE);
               holder.ivDubStartdubSmile.setVisibility(View.VISIBLE);
               // A finished dub shows a full bar no matter where the last tick left it.
               holder.pbDubStartdub.setProgress(holder.pbDubStartdub.getMax());
               holder.btnDubStartdubStartorpause.setClickable(true);
                if(subinfoBean.getPlayingRecordType()){
                    holder.btnDubStartdubStartorpause.setBackgroundResource(R.drawable.dub_pause);
                }else {
                    holder.btnDubStartdubStartorpause.setBackgroundResource(R.drawable.dub_bg_btn_start);
                }
           }else {
               holder.pbDubStartdub.setProgress(0);
               holder.ivDubStartdubSmile.setVisibility(View.INVISIBLE);
               holder.btnDubStartdubStartorpause.setVisibility(View.INVISIBLE);
               holder.btnDubStartdubStartorpause.setClickable(false);
           }
            } else {
            holder.llDubStartdub.setBackgroundResource(R.drawable.dub_bg_layout_normal);
            holder.btnDubStartdubTake.setVisibility(View.GONE);
            holder.btnDubStartdubStartorpause.setVisibility(View.GONE);
            holder.pbDubStartdub.setVisibility(View.GONE);
            holder.ivDubStartdubSmile.setVisibility(View.INVISIBLE);
            holder.tvDubStartdubTime.setVisibility(View.GONE);
        }
        //设置微笑图标
        if (subinfoBean.getDubFinishType()) {
            holder.ivDubStartdubSmile.setVisibility(View.VISIBLE);
        }

        //设置点击事件
        holder.btnDubStartdubTake.setOnClickListener(new MyOnclickListener(subinfoBean, holder, position));
        holder.btnDubStartdubStartorpause.setOnClickListener(new MyOnclickListener(subinfoBean, holder, position));
    }
    public static class ViewHolder {
        private TextView tvDubStartdubNumber;
        private TextView tvDubStartdubContent;
        private ImageView ivDubStartdubSmile;
        private ProgressBar pbDubStartdub;
        private TextView tvDubStartdubTime;
        private Button btnDubStartdubStartorpause;
        private Button btnDubStartdubTake;
        private PercentLinearLayout llDubStartdub;
        public ViewHolder() {

        }

        public ViewHolder(View view) {
            tvDubStartdubNumber = (TextView) view.findViewById(R.id.tv_dub_startdub_number);
            tvDubStartdubContent = (TextView) view.findViewById(R.id.tv_dub_startdub_content);
            ivDubStartdubSmile = (ImageView) view.findViewById(R.id.iv_dub_startdub_smile);
            pbDubStartdub = (ProgressBar) view.findViewById(R.id.pb_dub_startdub);
            tvDubStartdubTime = (TextView) view.findViewById(R.id.tv_dub_startdub_time);
            btnDubStartdubStartorpause = (Button) view.findViewById(R.id.btn_dub_startdub_startorpause);
            btnDubStartdubTake = (Button) view.findViewById(R.id.btn_dub_startdub_take);
            llDubStartdub = (PercentLinearLayout)view.findViewById(R.id.ll_dub_startdub);
        }


        public TextView getTvDubStartdubNumber() {
            return tvDubStartdubNumber;
        }

        public void setTvDubStartdubNumber(TextView tvDubStartdubNumber) {
            this.tvDubStartdubNumber = tvDubStartdubNumber;
        }

        public TextView getTvDubStartdubContent() {
            return tvDubStartdubContent;
        }

        public void setTvDubStartdubContent(TextView tvDubStartdubContent) {
            this.tvDubStartdubContent = tvDubStartdubContent;
        }

        public ImageView getIvDubStartdubSmile() {
            return ivDubStartdubSmile;
        }

        public void setIvDubStartdubSmile(ImageView ivDubStartdubSmile) {
            this.ivDubStartdubSmile = ivDubStartdubSmile;
        }

        public ProgressBar getPbDubStartdub() {
            return pbDubStartdub;
        }

        public void setPbDubStartdub(ProgressBar pbDubStartdub) {
            this.pbDubStartdub = pbDubStartdub;
        }

        public TextView getTvDubStartdubTime() {
            return tvDubStartdubTime;
        }

        public void setTvDubStartdubTime(TextView tvDubStartdubTime) {
            this.tvDubStartdubTime = tvDubStartdubTime;
        }

        public Button getBtnDubStartdubStartorpause() {
            return btnDubStartdubStartorpause;
        }

        public void setBtnDubStartdubStartorpause(Button btnDubStartdubStartorpause) {
            this.btnDubStartdubStartorpause = btnDubStartdubStartorpause;
        }

        public Button getBtnDubStartdubTake() {
            return btnDubStartdubTake;
        }

        public void setBtnDubStartdubTake(Button btnDubStartdubTake) {
            this.btnDubStartdubTake = btnDubStartdubTake;
        }

        public PercentLinearLayout getLlDubStartdub() {
            return llDubStartdub;
        }

        public void setLlDubStartdub(PercentLinearLayout llDubStartdub) {
            this.llDubStartdub = llDubStartdub;
        }
    }

    /**
     * Handles both row buttons for one bound row; its Handler receives the timer messages for runs
     * started here.
     */
    private class MyOnclickListener implements View.OnClickListener {

        private DubEntity.TogalinfoBean.SubinfoBean subinfoBean;
        private ViewHolder holder;
        private int position;
        /**
         * Elapsed dub time in milliseconds, advanced by 1000 on each UPDATE_PROGRESS.
         */
        private int progress = 0;

        public MyOnclickListener(DubEntity.TogalinfoBean.SubinfoBean subinfoBean, ViewHolder holder, final int position) {
            this.subinfoBean = subinfoBean;
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_dub_startdub_startorpause://播放录音和结束播放点击事件
                   // Stops any timed run, even one started from another row, before toggling
                   // playback.
                   if(timer!=null&&task!=null){
                       timer.cancel();
                       timer = null;
                       task.cancel();
                       task = null;
                   }
                   if(progressTimer!=null&&progressTask!=null){
                       progressTimer.cancel();
                       progressTimer = null;
                       progressTask.cancel();
                       progressTask = null;
                   }
                    // Drops a queued stop from this listener's handler so an earlier run cannot
                    // end the new one at once.
                    if(handler.hasMessages(STOP_RECORDER)){
                        handler.removeMessages(STOP_RECORDER);
                    }
                    // Toggle: when playing, stop now through the handler; otherwise schedule the
                    // stop for the sentence length and mark the bean as playing before the
                    // listener starts playback.
                    if(subinfoBean.getPlayingRecordType()){
                        handler.sendEmptyMessage(STOP_RECORDER);
                    }else if(!subinfoBean.getPlayingRecordType()){
                            timer = new Timer();
                            task = new TimerTask() {
                                @Override
                                public void run() {
                                    handler.sendEmptyMessage(STOP_RECORDER);
                                }
                            };
                            timer.schedule(task,subinfoBean.getProgressmax());
                            subinfoBean.setPlayingRecordType(true);
                            // onPlayRecorderListener must be set before this button is clicked.
                            onPlayRecorderListener.onPlayRecorder(position);
                    }
                    // Rebinding switches the button between the pause and start backgrounds.
                    notifyDataSetChanged();
                    break;
                case R.id.btn_dub_startdub_take://配音点击事件
                    // A dub is refused during recording playback, during a running dub, or until
                    // the background, silent-video and full-video downloads have all succeeded.
                    if (subinfoBean.getPlayingRecordType()) {
                        Toast.makeText(context, "播放录音时不能进行配音", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(subinfoBean.getDubPlayingType()){
                        Toast.makeText(context, "配音中", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(!subinfoBean.getBgDownloadSuccess()||!subinfoBean.getSlientVideoDownloadSuccess()||
                            !subinfoBean.getFullVideoDownloadSuccess()){
                        Toast.makeText(context, "配音资源下载中，请稍候", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Clears this handler's queued ticks and stop so stale messages cannot move
                    // the bar or end the new dub.
                    if(handler.hasMessages(UPDATE_PROGRESS)){
                        handler.removeMessages(UPDATE_PROGRESS);
                    }
                    if(handler.hasMessages(STOP_DUB)){
                        handler.removeMessages(STOP_DUB);
                    }
                    if(timer!=null&&task!=null){
                        timer.cancel();
                        timer = null;
                        task.cancel();
                        task = null;
                    }
                    if(progressTimer!=null&&progressTask!=null){
                        progressTimer.cancel();
                        progressTimer =null;
                        progressTask.cancel();
                        progressTask = null;
                    }
                    // Clearing the finished flag and rebinding hides the play button and icon for
                    // the retake.
                    if(subinfoBean.getDubFinishType()){
                        subinfoBean.setDubFinishType(false);
                        notifyDataSetChanged();
                    }
                    //重置进度
                    if(holder.pbDubStartdub.getProgress()!=0){
                        holder.pbDubStartdub.setProgress(0);
                    }
                    //设置配音中状态
                    subinfoBean.setDubPlayingType(true);
                    //回调开始配音
                    startDubListener.onStartDub(position);
                    // Starts one step below zero because the first tick fires at once and adds
                    // 1000: with getProgressmax() 3500, ticks at 0, 1000, 2000 and 3000 ms show 0,
                    // 1000, 2000, 3000, and STOP_DUB at 3500 ms ends the run.
                    progress = -1000;
                    // The bar's maximum is the sentence length in milliseconds, so progress and
                    // max share units.
                    holder.pbDubStartdub.setMax(subinfoBean.getProgressmax());
                    timer = new Timer();
                    task = new TimerTask() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(STOP_DUB);
                        }
                    };
                    timer.schedule(task, subinfoBean.getProgressmax());

                    progressTimer = new Timer();
                    progressTask = new TimerTask() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(UPDATE_PROGRESS);
                        }
                    };
                    // First tick with no delay, then one every 1000 ms.
                    progressTimer.schedule(progressTask,0,1000);

                    break;
                 default:break;
            }
        }


        /**
         * Created with no Looper argument, so it is bound to the looper of the thread that builds
         * the listener during getView.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case UPDATE_PROGRESS://更新进度
                        Log.i(TAG,"msg = UPDATE_PROGRESS");
                        Log.i(TAG,"progressMax = "+holder.pbDubStartdub.getMax());
                        Log.i(TAG,"progress = "+holder.pbDubStartdub.getProgress());
                        // Advanced before the tag check so the count keeps pace with time even
                        // while the row is scrolled away.
                        progress = progress+1000;
                        // Skips the view update when this holder now shows a different position.
                        if(!Integer.valueOf(position).equals(holder.pbDubStartdub.getTag())){
                            break;
                        }
                        // The check uses the bar's current value, so once the bar reaches its
                        // maximum it is held there.
                        if(holder.pbDubStartdub.getProgress()<holder.pbDubStartdub.getMax()) {
                            holder.pbDubStartdub.setProgress(progress);
                        }else {
                            holder.pbDubStartdub.setProgress(holder.pbDubStartdub.getMax());
                        }
                        break;
                    case STOP_RECORDER://录音结束
                        if(timer!=null&&task!=null){
                            timer.cancel();
                            timer = null;
                            task.cancel();
                            task = null;
                        }
                        if(progressTimer!=null&&progressTask!=null){
                            progressTimer.cancel();
                            progressTimer = null;
                            progressTask.cancel();
                            progressTask = null;
                        }
                        // Clearing the flag lets the rebind show the start icon again.
                        subinfoBean.setPlayingRecordType(false);
                        notifyDataSetChanged();
                        // onStopRecorderListener must be set before playback starts, since this
                        // message follows every playback.
                        onStopRecorderListener.onStopRecorder(position);
                        break;
                    case STOP_DUB://配音结束
                        Log.i(TAG,"msg = 3");
                        if(timer!=null&&task!=null){
                            timer.cancel();
                            timer = null;
                            task.cancel();
                            task = null;
                        }
                        if(progressTimer!=null&&progressTask!=null){
                            progressTimer.cancel();
                            progressTimer = null;
                            progressTask.cancel();
                            progressTask = null;
                        }
                        // Both flags change before the rebind, so the row shows the play button
                        // and a full bar, and a new take is accepted.
                        subinfoBean.setDubFinishType(true);
                        subinfoBean.setDubPlayingType(false);
                        notifyDataSetChanged();
                        // The flag was just set to false, so the listener always receives false
                        // here.
                        stopDubListener.onStopDub(position,subinfoBean.getDubPlayingType());
                        break;
                    default:break;
                }
            }
        };
    }
  // 对外方法
    public void setOnStartDubListener(OnStartDubListener listener) {
        // Required before the first take; the listener is called without a null check.
        this.startDubListener = listener;
    }

    public void setOnStopDubListener(OnStopDubListener listener) {
        // Required before any dub ends; the handler calls it without a null check.
        this.stopDubListener = listener;
    }

    public void setOnPlayRecorderListener(OnPlayRecorderListener listener){
        // Required before playback is started from a row.
        this.onPlayRecorderListener = listener;
    }

    public void setOnStopRecorderListener(OnStopRecorderListener listener){
        // Required before playback ends, whether by the timer or a second tap.
        this.onStopRecorderListener = listener;
    }

}
