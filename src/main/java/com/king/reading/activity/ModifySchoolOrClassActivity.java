/*
 * Edits either the user's class or school, chosen by the "title" extra. The field is prefilled
 * from stored preferences. On confirm, a non-blank value is sent with a SetUserInfo request
 * together with the stored user ID and name. A success reply saves the value locally and closes
 * the screen; any other reply shows its message.
 */
package com.king.reading.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.king.reading.util.Configure;
import com.king.reading.util.HttpPostThread;
import com.king.reading.util.Utils;
import com.king.syslearning.R;

import org.json.JSONObject;

public class ModifySchoolOrClassActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_title;
	private ImageView iv_back,iv_clear;
	private String title;
	private EditText et_scl;
	private Button btn_ok;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_school_class);
		title=getIntent().getStringExtra("title");
		tv_title=(TextView) findViewById(R.id.tv_title_modify_scl);
		et_scl=(EditText) findViewById(R.id.et_modify_scl);
		iv_back=(ImageView) findViewById(R.id.iv_back_modify_scl);
		iv_clear=(ImageView) findViewById(R.id.iv_clear);
		btn_ok=(Button) findViewById(R.id.btn_ok_modify_scl);
		if (null!=title) {
			tv_title.setText(title);
			// Any title other than "班级" prefills from the "userschool" value.
			if (title.equals("班级")) {
				et_scl.setText(Utils.sharePreGet(getApplicationContext(), "userclass"));
			}else {
				et_scl.setText(Utils.sharePreGet(getApplicationContext(), "userschool"));
			}
		}
		iv_back.setOnClickListener(this);
		iv_clear.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
	}
	/**
	 * Back finishes on key-down and is consumed; other keys reach default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_modify_scl:
			finish();
			break;
		case R.id.iv_clear:
			et_scl.setText("");
			break;
		case R.id.btn_ok_modify_scl:
			try {
				// Null, empty or whitespace-only input is rejected with a toast. Accepted text is
				// sent untrimmed: "  A  " passes and is sent with its spaces.
				if (et_scl.getText()!=null && !et_scl.getText().toString().trim().equals("")) {
					JSONObject data = new JSONObject();
					String function ="SetUserInfo";
					// Only one of UserGrade or UserSchool is set, matching the title. The class
					// value travels under the key UserGrade.
					if(title.equals("班级")){
						data.put("UserGrade",et_scl.getText().toString());
					}
					if(title.equals("学校")){
						data.put("UserSchool",et_scl.getText().toString());
					}
					data.put("UserID", Utils.sharePreGet(this, "userid"));
					data.put("UserName", Utils.sharePreGet(this, "username"));
					// Runs the request on a background thread and routes the reply to
					// commitHandler.
					new HttpPostThread(this, Configure.urlAccount, function, data, commitHandler, true).start();
				}else {
					Toast.makeText(getApplicationContext(), title+"信息不能为空", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	/**
	 * Created in a field initializer on the UI thread, so replies run there. what 0 means success.
	 * On success, the text saved is whatever the field holds when the reply arrives, not
	 * necessarily what was sent.
	 */
	Handler commitHandler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what==0) {
				if (title.equals("班级")) {
					Utils.sharePreSave(getApplicationContext(), "userclass", et_scl.getText().toString());
				}
				if (title.equals("学校")) {
					Utils.sharePreSave(getApplicationContext(), "userschool", et_scl.getText().toString());
				}
				Toast.makeText(getApplicationContext(), "信息修改成功", Toast.LENGTH_SHORT).show();
				finish();
			}else {
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}		
			return false;
		}
	});
	
}
