/*
 * Shows the user's order history, fetched with QueryOrderDetails. handler receives the
 * HttpPostThread result: what 0 parses a JSON array and either fills the list or hides it when the
 * array is empty. Other whats swap in a no-network layout, whose reload button calls
 * getInfoFromServer again. Back, by button or key, opens MainActivity2 and finishes.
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
import android.widget.TextView;
import android.widget.Toast;

import com.king.percent.support.PercentRelativeLayout;
import com.king.reading.adapter.Adapter_PurchaseHistory;
import com.king.reading.util.Configure;
import com.king.reading.util.HttpPostThread;
import com.king.reading.util.Utils;
import com.king.syslearning.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买历史
 */
public class PurchaseHistory_ListActivity extends BaseActivity {

    private ImageView iv_back;
    private ListView list_purchase_history;
    private Adapter_PurchaseHistory adapter;
    private PercentRelativeLayout parent;
    private PercentRelativeLayout children;
    /**
     * Non-null once the no-network layout has been inflated. It is never cleared, so later
     * successes restore children each time.
     */
    private LayoutInflater inflater;
    /**
     * Set on the first handled failure and never cleared here. From the second failure on, every
     * failure toasts, even after a success in between.
     */
    private boolean showToast = false;
    /**
     * Hidden once a non-empty history arrives; otherwise it keeps the visibility given by the
     * layout.
     */
    private TextView tv_no_history;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_purchase_history);
        iv_back = (ImageView) findViewById(R.id.iv_back_purchase_history);
        parent = (PercentRelativeLayout) findViewById(R.id.parent_purchase_history);
        children = (PercentRelativeLayout) findViewById(R.id.children_purchase_history);
        list_purchase_history = (ListView) findViewById(R.id.list_purchase_history);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PurchaseHistory_ListActivity.this,
                        MainActivity2.class));
                finish();
            }
        });
        tv_no_history = (TextView) findViewById(R.id.tv_no_history);
        getInfoFromServer();
    }

    private void getInfoFromServer() {
        String function = "QueryOrderDetails";
        JSONObject data = new JSONObject();
        try {
            // The body holds only the stored user id.
            data.put("UserID", Utils.sharePreGet(this, "userid"));
            HttpPostThread thread = new HttpPostThread(this,
                    Configure.urlContent, function, data, handler, true);
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // One try wraps the whole switch, so a JSONException while parsing skips the rest of
            // case 0 and is only logged.
            try {
                switch (msg.what) {
                    case 0:
                        if (inflater != null) {
                            parent.removeAllViews();
                            parent.addView(children);
                        }
                        JSONArray data = new JSONArray(msg.obj.toString());

                        // Example: "[]" has length 0, so the list is hidden and tv_no_history
                        // stays as the layout set it. One or more orders hide tv_no_history and
                        // bind the adapter.
                        if (data.length() > 0) {
                            tv_no_history.setVisibility(View.GONE);
                            adapter = new Adapter_PurchaseHistory(PurchaseHistory_ListActivity.this, data);
                            list_purchase_history.setAdapter(adapter);
                        } else {
                            list_purchase_history.setVisibility(View.GONE);
                        }
                        break;

                    default:
                        if (showToast) {
                            Toast.makeText(PurchaseHistory_ListActivity.this
                                    .getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
                        }
                        if (inflater == null) {
                            parent.removeAllViews();
                            inflater = getLayoutInflater();
                            // With a root given, inflate attaches the layout and returns parent,
                            // in which the reload button is then found.
                            View root = inflater.inflate(R.layout.layout_no_network, parent);
                            Button btn_reload = (Button) root.findViewById(R.id.btn_reload);
                            btn_reload.setOnClickListener(listener);
                        }
                        showToast = true;
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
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
            startActivity(new Intent(PurchaseHistory_ListActivity.this,
                    MainActivity2.class));
            finish();
            return true;
        }
        // Only back is consumed; other keys reach default handling. Back acts only on ACTION_DOWN.
        return super.onKeyDown(keyCode, event);
    }
}
