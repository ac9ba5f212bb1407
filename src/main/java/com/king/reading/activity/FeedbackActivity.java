/*
 * Lets a user type feedback of up to 300 characters, shows how many characters remain, and submits
 * the text to the server. The TextWatcher updates the hint and trims input past the limit. The
 * commit button posts an InsertFeedBack request through HttpPostThread, whose result code comes
 * back to handler. A successful submit, the back icon and the back key all open MainActivity2 and
 * finish this screen.
 */
package com.king.reading.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.king.reading.util.Configure;
import com.king.reading.util.HttpPostThread;
import com.king.reading.util.Utils;
import com.king.syslearning.R;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_feedback;
	private ImageView iv_back;
	private TextView tv_feedback_commit;
	private TextView tv_feedback_count;
	private final int Max_Char_Length = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		iv_back = (ImageView) findViewById(R.id.iv_back_feedback);
		et_feedback = (EditText) findViewById(R.id.et_feedback);

		tv_feedback_commit = (TextView) findViewById(R.id.tv_feedback_commit);
		tv_feedback_count = (TextView) findViewById(R.id.tv_feedback_count);
		iv_back.setOnClickListener(this);
		tv_feedback_commit.setOnClickListener(this);
		et_feedback.addTextChangedListener(tvWatcher);
	}

	TextWatcher tvWatcher = new TextWatcher() {
		// Last text seen by onTextChanged; afterTextChanged reads its length to decide whether to
		// trim.
		private CharSequence temp;
		private int selectionStart;
		private int selectionEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// 显示剩余可输入的字数
			tv_feedback_count.setHint("（您还可以输入" + (Max_Char_Length - s.length()) + "个字符哦~~）");

			// 获取光标开始为位置
			selectionStart = et_feedback.getSelectionStart();
			// The hint above counts down from the limit: 120 characters gives 180. While a 301st
			// character is still present it briefly shows -1, until the trim below resets it.
			selectionEnd = et_feedback.getSelectionEnd();
			// 判断字数是否大于指定的数量
			if (temp.length() > 300) {
				// 删除光标前的一个字符
				s.delete(selectionStart - 1, selectionEnd);
				// setText fires the watcher again; temp then holds 300 characters, so no second
				// deletion happens.
				et_feedback.setText(s);
				et_feedback.setSelection(selectionEnd);
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only back is consumed here; other keys reach default handling. Back opens MainActivity2
		// instead of returning to the previous screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			startActivity(new Intent(FeedbackActivity.this, MainActivity2.class));
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Result codes: 0 is success, -1 a failure with a fixed message, 101 a failure whose
			// text arrives in msg.obj; others are ignored.
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), "提交成功，感谢您的宝贵意见和建议！", Toast.LENGTH_SHORT)
						.show();
				startActivity(new Intent(FeedbackActivity.this, MainActivity2.class));
				FeedbackActivity.this.finish();
				break;
			// 错误的返回信息
			case -1:
				Toast.makeText(getApplicationContext(), "提交失败，请重新尝试", Toast.LENGTH_SHORT).show();
				break;
			case 101:
				Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	public void onClick(View v) {
		// The try catches the JSONException that JSONObject.put can throw; on such a failure
		// nothing is sent.
		try {
			switch (v.getId()) {
			case R.id.iv_back_feedback:
				startActivity(new Intent(FeedbackActivity.this, MainActivity2.class));
				FeedbackActivity.this.finish();
				break;
			case R.id.tv_feedback_commit:
				// 防止发送空字符串
				if (et_feedback.getText().toString().trim().length() > 0) {
					// Only the emptiness check trims; the content is sent untrimmed. The stored
					// username goes in the phone field, and the other contact field is always sent
					// empty.
					String function = "InsertFeedBack";
					JSONObject data = new JSONObject();
					data.put("QQ", "");
					data.put("Phone", Utils.sharePreGet(getApplicationContext(), "username"));
					data.put("Content", et_feedback.getText().toString());
					new HttpPostThread(FeedbackActivity.this, Configure.urlContent, function, data,
							handler, true).start();
				} else {
					Toast.makeText(getApplicationContext(), "请填写您的意见或建议！", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
