/*
 * Fetches the edition/grade list from the server and shows it in a ListView, switching to a
 * no-network layout with a reload button when the request fails. onCreate and the reload button
 * both call getInfoFromServer, which starts an HttpPostThread that reports back through handler:
 * what 0 carries the JSON list, any other value a failure text. The inflater field doubles as a
 * marker that the no-network layout has been inflated, and showToast keeps the first failure
 * silent.
 */
package com.king.reading.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.king.percent.support.PercentRelativeLayout;
import com.king.reading.adapter.Adapter_EditionList;
import com.king.reading.data.EditionInfo;
import com.king.reading.util.Configure;
import com.king.reading.util.HttpPostThread;
import com.king.syslearning.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Edition_ListActivity extends BaseActivity {
	private ListView editionList;
	private Adapter_EditionList adapter;
	private ArrayList<EditionInfo> listEdition;
	private PercentRelativeLayout parent;
	private LayoutInflater inflater;
	//为缺网页面添加重新加载按钮的监听事件
	private android.view.View.OnClickListener listener=new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			getInfoFromServer();
			
		}
	};
	/**
	 * 是否显示网络连接失败信息
	 */
	private boolean showToast=false;
	/**
	 * showToast starts false, so a failure on first load shows only the no-network layout; it is
	 * set true after each failure, so later failures, such as after pressing reload, also show the
	 * message text.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_edition);
		editionList=(ListView) findViewById(R.id.list_edition);
		parent=(PercentRelativeLayout) findViewById(R.id.parent_edition_list);
		
		getInfoFromServer();
	}
	
	
	
	Handler handler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
		
			if (msg.what == 0) {
				// A non-null inflater means the no-network layout replaced the list, so the list
				// view is put back before data is bound.
				if(inflater!=null){
					parent.removeAllViews();
					parent.addView(editionList);
				}
				
				Gson gson=new Gson();
				listEdition=gson.fromJson(""+msg.obj, new TypeToken<List<EditionInfo>>(){}.getType());
				// A null or empty parse leaves the previous adapter, if any, in place.
				if(listEdition!=null&&listEdition.size()>0){
					adapter=new Adapter_EditionList(Edition_ListActivity.this, listEdition);
					editionList.setAdapter(adapter);
				}
			} else {
			
				if (showToast) {
					Toast.makeText(getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT)
							.show();
				}
				if(inflater==null){
					parent.removeAllViews();
					inflater=getLayoutInflater();
					// Inflating with parent as root attaches the layout and returns parent, so the
					// button lookup searches the whole container.
					View view = inflater.inflate(R.layout.layout_no_network, parent);
					Button btn_reload=(Button) view.findViewById(R.id.btn_reload);
					btn_reload.setOnClickListener(listener);
				}
				showToast = true;				
			}
			
			return false;
		}
	});

	// 从服务器请求数据
	private void getInfoFromServer() {
		String function = "QueryEdGradeList";
		JSONObject data = new JSONObject();
		try {
			data.put("data", "123");
			new HttpPostThread(Edition_ListActivity.this, Configure.urlContent, function, data, handler, true).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
