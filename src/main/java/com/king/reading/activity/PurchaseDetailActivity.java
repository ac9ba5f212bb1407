/*
 * Fetches the package list (QueryComboList) for the current user and shows it together with the
 * pay way chosen before. That pay way is read from the PayWayID and PayWayName extras of the
 * current intent. A HttpPostThread result arrives on handler: what 0 fills the list, and any other
 * what shows a no-network view with a reload button that repeats the request. onNewIntent replaces
 * the stored intent and shows a purchase-failed dialog when it carries a non-zero errCode. Back
 * only finishes, returning to the activity below on the stack.
 */
package com.king.reading.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.king.percent.support.PercentLinearLayout;
import com.king.reading.adapter.Adapter_PurchaseDetailList;
import com.king.reading.util.Configure;
import com.king.reading.util.DialogUtil;
import com.king.reading.util.HttpPostThread;
import com.king.reading.util.Utils;
import com.king.syslearning.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买明细页面
 * */
public class PurchaseDetailActivity extends BaseActivity {
    private ListView list_purchaseDetail;
    private ImageView iv_back;
    private Adapter_PurchaseDetailList adapter;
    /**
     * Non-null means the no-network layout has been inflated. A parse error clears it so the
     * layout is inflated again.
     */
    private LayoutInflater inflater;
    private PercentLinearLayout parent;
    private PercentLinearLayout children;

    /**
     * Set after a failure is handled and cleared after each what 0 result, so the first failure in
     * a row is silent and later ones toast.
     */
    private boolean showToast = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_purchase_detail);
        list_purchaseDetail = (ListView) findViewById(R.id.list_purchase_detail);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only finishes, so the previous activity on the stack is shown again.
                finish();
            }
        });
        parent = (PercentLinearLayout) findViewById(R.id.parent_purchase_detail);
        children = (PercentLinearLayout) findViewById(R.id.children_purchase_detail);
        getInfoFromServer();
    }

    private void getInfoFromServer() {
        String function = "QueryComboList";
        JSONObject data = new JSONObject();
        try {
            // The body holds only the stored user id, posted to Configure.urlContent.
            data.put("UserID", Utils.sharePreGet(this, "userid"));
            HttpPostThread thread = new HttpPostThread(
                    this, Configure.urlContent, function, data,
                    handler, true);
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        if (inflater != null) {
                            parent.removeAllViews();
                            parent.addView(children);
                        }
                        JSONArray data;
                        data = new JSONArray(msg.obj.toString());
                        // The extras are read when the response arrives, so values set through
                        // onNewIntent take effect on the next load. PayWayID is -1 when absent.
                        int payWayId = getIntent().getIntExtra("PayWayID",-1);
                        String payWayName = getIntent().getStringExtra("PayWayName");
                        adapter = new Adapter_PurchaseDetailList(PurchaseDetailActivity.this,
                                data,payWayId,payWayName);
                        list_purchaseDetail.setAdapter(adapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Show the no-network layout again, with its reload button.
                        inflater = null;
                        handler.obtainMessage(1, e.toString()).sendToTarget();
                    }
                    // This runs before the queued message 1 is handled, so that failure shows no
                    // toast. Trace: parse fails, inflater is cleared, message 1 is queued,
                    // showToast becomes false; then message 1 inflates the no-network view and
                    // sets showToast to true.
                    showToast = false;
                    break;

                default:
                    if (showToast) {
                        Toast.makeText(PurchaseDetailActivity.this,
                                (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    if (inflater == null) {

                        parent.removeAllViews();
                        inflater = getLayoutInflater();

                        // With a root given, inflate attaches the layout to parent and returns
                        // parent, so the reload button is found through it.
                        View root = inflater.inflate(
                                R.layout.layout_no_network, parent);
                        Button btn_reload = (Button) root
                                .findViewById(R.id.btn_reload);
                        btn_reload.setOnClickListener(listener);
                    }
                    showToast = true;
                    break;
            }
            // Returning false also runs the Handler's own handleMessage, which is not overridden.
            return false;
        }
    });

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getInfoFromServer();
        }
    };

    /**
     * 监听物理按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        // Only back is consumed; other keys reach default handling. Back finishes only on
        // ACTION_DOWN.
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // After setIntent, later getIntent calls, including those in handler, see this intent
        // instead of the first one.
        setIntent(intent);
        // errCode defaults to 0, which means no dialog; any other value is passed to DialogUtil.
        int errCode = intent.getIntExtra("errCode",0);
        if(errCode != 0) {
            DialogUtil.showPurchaseFailedDia(this,errCode);
        }
    }
}
