/*
 * Loads the user's payment ways from the pay server and lists them; tapping an entry opens
 * PurchaseDetailActivity with that way's name and id. getInfoFromServer starts a HttpPostThread,
 * and its result comes back through handler. A message with what 0 carries JSON array text and
 * fills the list. Any other what swaps the content for a no-network view, whose reload button
 * calls getInfoFromServer again. The parsed array is kept in data so onItemClick can read the
 * tapped row by position. Back, by button or key, opens MainActivity2 and finishes.
 */
package com.king.reading.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.king.percent.support.PercentLinearLayout;
import com.king.reading.adapter.Adapter_PurchaseList;
import com.king.reading.util.Configure;
import com.king.reading.util.HttpPostThread;
import com.king.reading.util.Utils;
import com.king.syslearning.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买页面
 */
public class PurchaseActivity extends BaseActivity implements AdapterView.OnItemClickListener
{

    private ImageView iv_back;
    private ListView list;
    private Adapter_PurchaseList adapter;
    /**
     * Also serves as a flag: it is non-null once the no-network layout has been inflated into
     * parent. It is never cleared here, so that layout is inflated at most once per activity.
     */
    private LayoutInflater inflater;
    private PercentLinearLayout parent;
    private PercentLinearLayout children;
    /**
     * Set after a failure is handled and cleared after each result with what 0. The first failure
     * in a row therefore shows only the no-network view, and a failed reload also toasts msg.obj.
     */
    private boolean showToast = false;
    /**
     * Rows from the last successful response. onItemClick reads them, and it is registered only
     * after this is assigned.
     */
    private JSONArray data;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_purchase);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        list = (ListView) findViewById(R.id.list_purchase);
        parent = (PercentLinearLayout) findViewById(R.id.parent_purchase);
        children = (PercentLinearLayout) findViewById(R.id.children_purchase);
        iv_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(PurchaseActivity.this,
                        MainActivity2.class));
                finish();
            }
        });

        // The request runs off the main thread, and the result arrives later on handler, which was
        // created on the main thread.
        getInfoFromServer();
    }

    private void getInfoFromServer()
    {
        String function = "GetPayList";
        JSONObject data = new JSONObject();
        try
        {
            // The body holds only the stored user id, sent as function GetPayList to
            // Configure.urlPay.
            data.put("UserID", Utils.sharePreGet(this, "userid"));
            Log.i("PurchaseActivity-->userid", Utils.sharePreGet(this, "userid"));
            HttpPostThread thread = new HttpPostThread(this,
                    Configure.urlPay, function, data, handler, true);
            thread.start();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    try
                    {
                        // If the no-network view was shown before, parent is emptied and the
                        // original container children is put back before the list is filled.
                        if (inflater != null)
                        {
                            parent.removeAllViews();
                            parent.addView(children);
                        }
                        // A parse failure is only logged, and the list keeps whatever adapter it
                        // had.
                        data = new JSONArray(msg.obj.toString());
                        adapter = new Adapter_PurchaseList(PurchaseActivity.this, data);
                        list.setAdapter(adapter);
                        list.setOnItemClickListener(PurchaseActivity.this);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    showToast = false;
                    break;

                default:
                    if (showToast)
                    {
                        Toast.makeText(PurchaseActivity.this, (String) msg.obj,
                                Toast.LENGTH_SHORT).show();
                    }
                    // inflate with a root attaches the layout and returns parent itself, so the
                    // reload button is looked up inside parent.
                    if (inflater == null)
                    {
                        parent.removeAllViews();
                        inflater = getLayoutInflater();
                        View root = inflater.inflate(R.layout.layout_no_network, parent);
                        Button btn_reload = (Button) root.findViewById(R.id.btn_reload);
                        btn_reload.setOnClickListener(listener);
                    }
                    showToast = true;
                    break;
            }
            // Returning false lets the Handler run its own handleMessage as well, which is not
            // overridden here.
            return false;
        }
    });

    private View.OnClickListener listener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            getInfoFromServer();
        }
    };

    /**
     * 监听物理按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            startActivity(new Intent(PurchaseActivity.this,
                    MainActivity2.class));
            finish();
            return true;
        }
        // Only back is consumed; other keys reach default handling. Back acts only on
        // ACTION_DOWN, so the matching ACTION_UP does nothing.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

        try {
            // The position indexes data directly, because the adapter was built from the same
            // array.
            JSONObject payMethod = (JSONObject) data.get(position);
            String payWayName = payMethod.getString("PayWayName");
            int payWayId = payMethod.getInt("PayWayID");
            // Entries whose PayWayName contains "话费" open nothing. A missing key or a bad index is
            // caught and only logged.
            if(!payWayName.contains("话费")) {
                Intent intentPay = new Intent(PurchaseActivity.this,PurchaseDetailActivity.class);
                intentPay.putExtra("PayWayName",payWayName);
                intentPay.putExtra("PayWayID",payWayId);
                startActivity(intentPay);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
