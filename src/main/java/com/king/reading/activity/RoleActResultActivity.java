/*
 * Shows the result of a role-play round and lets the user go back or pick roles for another round.
 * Nothing is bound until a sticky FifthEventMsg arrives: its handler copies score, stair,
 * secondary and role acts into fields, builds the Handler, binds the views, then picks an image,
 * praise line and sound by score band. The continue button opens a role-choice dialog that reports
 * back through that Handler, which posts a sticky FourthEventMsg and moves on to RoleActActivity2.
 * The back button and the hardware back key both return to MainActivity2.
 */
package com.king.reading.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.king.reading.data.RoleAct;
import com.king.reading.data.RoleSelect;
import com.king.reading.data.Secondary;
import com.king.reading.data.Stair;
import com.king.reading.eventbus.FifthEventMsg;
import com.king.reading.eventbus.FourthEventMsg;
import com.king.reading.util.DialogUtil;
import com.king.reading.util.HandlerStrings;
import com.king.reading.util.MediaPlayerUtil;
import com.king.reading.util.Utils;
import com.king.reading.widget.CustomRatingBar;
import com.king.syslearning.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoleActResultActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = "RoleActResultActivity";

    private ImageButton back;
    private TextView title;

    private ImageView expression;
    private CustomRatingBar rating;
    private TextView praise;
    private Button reAct;
    private Handler handler;
    /**
     * Stays 0 until the event arrives; it then drives both the rating bar and the band chosen in
     * setResult.
     */
    private float score = 0;

    private Stair stair;
    private Secondary secondary;
    /**
     * Replaced by the event's list in getData; it feeds both the role dialog and the message
     * posted for the next screen.
     */
    private List<RoleAct> roleActs = new ArrayList<RoleAct>();
    /**
     * Replaced by the list the role dialog sends back through the Handler.
     */
    private List<RoleSelect> selects = new ArrayList<RoleSelect>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roleact_result);
        // A sticky event already posted can be delivered during registration, and its handler
        // looks up views, so the layout must be set before this call.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Stops further event delivery to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FifthEventMsg message) {
        getData(message);
        createHandler();
        initialize();
        setResult();
    }

    private void initialize() {
        back = (ImageButton) findViewById(R.id.ib_tc_back);
        title = (TextView) findViewById(R.id.tv_tc_title);
        expression = (ImageView) findViewById(R.id.iv_rar_expression);
        rating = (CustomRatingBar) findViewById(R.id.crb_rar_result);
        praise = (TextView) findViewById(R.id.tv_rar_praise);
        reAct = (Button) findViewById(R.id.btn_rar_continue);

        back.setOnClickListener(this);
        reAct.setOnClickListener(this);
        rating.setRating1(score);
        title.setText(Utils.organizeTitle(stair, secondary));
    }

    private void createHandler() {
        // The no-argument constructor binds to the current thread's looper, which is the main
        // thread here because the event handler runs in MAIN mode.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Intent intent;
                switch (msg.what) {
                    // roles chosen in the dialog
                    case HandlerStrings.ROLE_ACT_GET_SELECT_ROLE:
                        // Unchecked cast: the dialog must put a List<RoleSelect> in obj for this
                        // message code.
                        selects = (List<RoleSelect>) msg.obj;
                        FourthEventMsg message = new FourthEventMsg(stair, secondary, selects, roleActs);
                        // Posted sticky so RoleActActivity2 receives stair, secondary, chosen
                        // roles and role acts when it registers, even though it starts after this
                        // post.
                        EventBus.getDefault().postSticky(message);

                        Log.e(TAG, "selects: " + selects.size());
                        intent = new Intent(RoleActResultActivity.this, RoleActActivity2.class);
                        startActivity(intent);
                        // Finishing keeps this result screen off the back stack.
                        finish();
                        break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * Overwrites every field the event carries; selects is left as it was.
     */
    public void getData(FifthEventMsg message) {
        score = message.getScore();
        stair = message.getStair();
        secondary = message.getSecondary();
        roleActs = message.getRoleActs();
    }

    /**
     * Picks one of five bands; for example a score of 75 fails the first two tests and matches 70
     * to below 80, giving the so_good image, praise entry 2 and so_good.mp3. A score above 100
     * matches no branch and keeps the first-band image and praise set before the chain.
     */
    private void setResult() {
        // The array needs at least five entries, since indices 0 to 4 are read.
        String[] str_encourages = getResources().getStringArray(R.array.role_act_encourages);
        String s = "";
        int id = R.drawable.expression_work_hard;
        String str_encourage = str_encourages[0];
        if (score < 60) {
            id = R.drawable.expression_work_hard;
            str_encourage = str_encourages[0];
            s = "soundEffect/work_hard.mp3";
        } else if (score >= 60 && score < 70) {
            id = R.drawable.expression_not_bad;
            str_encourage = str_encourages[1];
            s = "soundEffect/not_bad.mp3";
        } else if (score >= 70 && score < 80) {
            id = R.drawable.expression_so_good;
            str_encourage = str_encourages[2];
            s = "soundEffect/so_good.mp3";
        } else if (score >= 80 && score < 90) {
            id = R.drawable.expression_really_good;
            str_encourage = str_encourages[3];
            s = "soundEffect/really_good.mp3";
        } else if (score >= 90 && score <= 100) {
            id = R.drawable.expression_so_cool;
            str_encourage = str_encourages[4];
            s = "soundEffect/so_cool.mp3";
        }
        praise.setText(str_encourage);
        expression.setBackgroundResource(id);
        MediaPlayerUtil.play(this, s);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through the back button so it takes the same path to
        // MainActivity2; it is consumed with true, while other keys return false without reaching
        // the superclass.
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back.performClick();
            flag = true;
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ib_tc_back:
                intent = new Intent(this, MainActivity2.class);
                startActivity(intent);
                finish();
                break;

            case R.id.btn_rar_continue:
                // Passing the Handler lets the dialog deliver the chosen roles as
                // ROLE_ACT_GET_SELECT_ROLE, which then opens the next screen.
                DialogUtil.createChooseRoleDialog(this, Utils.getRoleList(roleActs), handler, false);
                break;

            default:
                break;
        }
    }
}
