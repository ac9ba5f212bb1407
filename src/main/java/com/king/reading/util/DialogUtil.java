/*
 * Builds the app's dialogs and reports button choices to callers as Handler messages. Every
 * builder stores its dialog in the one static field dialog. The role, stop, countdown and VIP
 * builders call dismissDialog first. createSimpleDialog builds nothing while a dialog is showing.
 * showNoNetworkDialog reuses any stored instance. The purchase and update dialogs replace the
 * field directly. Custom layouts are set after show(), because AlertDialog installs its own layout
 * when first shown.
 */
package com.king.reading.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.king.percent.support.PercentRelativeLayout;
import com.king.reading.adapter.SelectRoleAdapter;
import com.king.reading.data.CourseInfo;
import com.king.reading.data.RoleSelect;
import com.king.syslearning.R;

import java.util.ArrayList;
import java.util.List;

public class DialogUtil {
	/**
	 * Theme for the plain message dialogs; the custom layouts use CustomDialog.
	 */
	public static final int DIALOG_THEME = R.style.Theme_AppCompat_Light_Dialog;
	private final static String TAG = "DialogUtil";
	/**
	 * Shared by all builders and both listeners; set to null only when dismissDialog closes a
	 * showing dialog.
	 */
	public static AlertDialog dialog = null;
	/**
	 * Static, so it is kept between countdowns; it is set back to 3 only after a countdown reaches
	 * 0.
	 */
	private static int countNum = 3;

	/**
	 * 点击后关闭当前对话框
	 */
	static View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	};

	/**
	 * 角色选择对话框
	 * 
	 * @param context
	 * @param datas
	 * @param handler
	 */
	public static void createChooseRoleDialog(final Context context, List<RoleSelect> datas, final Handler handler, final boolean createStopDialog) {
		dismissDialog();
		dialog = new AlertDialog.Builder(context, R.style.CustomDialog).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();

		// The Context is cast to Activity to read the display size. The shorter side is used: 90%
		// of it for width and all of it for height, so 1080×1920 gives 972×1080.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		if (screenWidth > screenHeight) {
			screenWidth = screenHeight;
		}

		WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
		attributes.width = (int) (screenWidth * 0.90f);
		attributes.height = (int) (screenWidth * 1.0f);
		dialog.getWindow().setAttributes(attributes);

		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_choose_role, null);
		GridView gv_roles = (GridView) contentView.findViewById(R.id.gv_dcr_roles);
		Button btn_start = (Button) contentView.findViewById(R.id.btn_dcr_start);

		final SelectRoleAdapter adapter = new SelectRoleAdapter(context, datas);
		gv_roles.setAdapter(adapter);

		btn_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// At least one role must be selected before anything is sent.
				if (adapter.getSelected().size() == 0) {
					Toast.makeText(context, "请选择角色", Toast.LENGTH_SHORT).show();
				} else {
					Message msg = new Message();
					msg.what = HandlerStrings.ROLE_ACT_GET_SELECT_ROLE;
					// A copy is sent, so the handler does not depend on the adapter's own list.
					msg.obj = new ArrayList<RoleSelect>(adapter.getSelected());
					handler.sendMessage(msg);
					// The dismiss listener is removed first, so a confirmed choice never opens the
					// stop dialog; only back or an outside tap does.
					dialog.setOnDismissListener(null);
					dismissDialog();
				}
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Fires when the user dismisses without confirming; the stop dialog then replaces
				// the one being closed.
				if (createStopDialog)
					createRoleActStopDialog(context, handler);

			}
		});

		dialog.setContentView(contentView);
	}

	/**
	 * Can't be cancelled, so the user must choose exit, restart or continue; each choice sends its
	 * message and then closes the dialog.
	 */
	public static void createRoleActStopDialog(Context context, final Handler handler) {
		dismissDialog();
		dialog = new AlertDialog.Builder(context, R.style.CustomDialog).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();

		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_role_act_stop, null);
		Button btn_exit = (Button) contentView.findViewById(R.id.btn_ras_exit);
		Button btn_restart = (Button) contentView.findViewById(R.id.btn_ras_restart);
		Button btn_continue = (Button) contentView.findViewById(R.id.btn_ras_continue);

		btn_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(HandlerStrings.ROLE_ACT_EXIT);
				dismissDialog();
			}
		});
		btn_restart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(HandlerStrings.ROLE_ACT_RESTART);
				dismissDialog();
			}
		});
		btn_continue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(HandlerStrings.ROLE_ACT_CONTINUE);
				dismissDialog();
			}
		});

		dialog.setContentView(contentView);
	}

	public static void createRoleActCountDown(final Context context, final Handler handler) {
		dismissDialog();
		dialog = new AlertDialog.Builder(context, R.style.CustomDialog).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();

		// Width becomes the shorter screen side and height the longer; for example, a 1920×1080
		// landscape screen gives 1080×1920.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		int max = screenWidth;
		if (screenWidth > screenHeight) {
			screenWidth = screenHeight;
		}

		if (max < screenHeight) {
			max = screenHeight;
		}
		WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
		attributes.width = screenWidth;
		attributes.height = max;
		dialog.getWindow().setAttributes(attributes);

		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_roleact_countdown, null);
		final TextView cdNum = (TextView) contentView.findViewById(R.id.tv_dracd_countdown);

		final Animation anim = AnimationUtils.loadAnimation(context, R.anim.roleact_countdown);
		// Restarts the animation from a message, so the restart runs after onAnimationEnd has
		// returned. It is created on the calling thread and uses that thread's looper.
		final Handler countDownHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				cdNum.startAnimation(anim);
			}
		};
		// Keeps the last frame on screen between rounds.
		anim.setFillAfter(true);
		cdNum.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Shows 3, 2 and 1 in turn, because countNum drops by one at the end of each
				// round.
				cdNum.setText(countNum + "");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				countNum--;
				// After the third round, resets the count, sends ROLE_ACT_INIT_VIEW and closes.
				if (countNum > 0) {
					countDownHandler.sendEmptyMessage(0);
				} else {
					countNum = 3;
					handler.sendEmptyMessage(HandlerStrings.ROLE_ACT_INIT_VIEW);
					dismissDialog();
				}
			}
		});

		dialog.setContentView(contentView);

	}

	/**
	 * Open sends message 1048617 and then closes; the close button only closes.
	 */
	public static void createOpenVipDialog(Context context, final Handler handler){
		dismissDialog();
		dialog = new AlertDialog.Builder(context, R.style.CustomDialog).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_open_vip, null);
		Button btn_open=(Button) contentView.findViewById(R.id.btn_buy_open_vip);
		ImageButton ibtn_close=(ImageButton) contentView.findViewById(R.id.ib_open_vip);
		btn_open.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(1048617);
				dismissDialog();
			}
		});
		ibtn_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});
		dialog.setContentView(contentView);
	}

	public static void createSimpleDialog(final Context context ,final CourseInfo info, String msg,final Handler myHandler) {
		// While a dialog is showing, this request is dropped rather than replacing it.
		if (dialog == null || !dialog.isShowing()) {
			dialog = new AlertDialog.Builder(context, DIALOG_THEME).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setMessage(msg);
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Carries the CourseInfo, so the receiver knows which course was confirmed.
					Message msg = new Message();
					msg.what = HandlerStrings.DOWNLOAD_NOT_WIFI;
					msg.obj = info;
					myHandler.sendMessage(msg);
					dialog.dismiss();
				}
			});

			// Only closes; nothing is sent to the handler.
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}
	public static void createSimpleDialog(final Context context ,String msg,final Handler myHandler) {
		if (dialog == null || !dialog.isShowing()) {
			dialog = new AlertDialog.Builder(context, DIALOG_THEME).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setMessage(msg);
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// AlertDialog closes itself after a button click, so this button only needs to
					// send SKIP_BACK_TO_TASK.
					myHandler.sendEmptyMessage(HandlerStrings.SKIP_BACK_TO_TASK);
				}
			});

			dialog.show();
		}
	}
	/**
	 * dismiss dialog
	 */
	public static void dismissDialog() {
		// Clears the field only when the dialog is showing; a stored but hidden dialog stays in
		// the field.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.cancel();
				dialog.dismiss();
				dialog = null;
			}
		}
	}



	public static void showNoNetworkDialog(Activity currActivity) {
		// Builds a new dialog only while the field is null; otherwise it shows the stored instance
		// if that is hidden.
		if (dialog == null) {
			dialog = new AlertDialog.Builder(currActivity, R.style.Theme_AppCompat_Light_Dialog).create();
			dialog.setCancelable(false);
			dialog.setMessage(currActivity.getText(R.string.str_network_inavailable));
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "我知道了", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public static void showPurchaseFailedDia(Activity activity, int errCode) {
		dialog = new AlertDialog.Builder(activity, R.style.CustomDialog).create();
		dialog.setCancelable(false);
		dialog.show();
		View contentView = LayoutInflater.from(activity).inflate(R.layout.fragment_dial_purchase_fail, null);
		Button btn_cancel = (Button) contentView.findViewById(R.id.btn_dial_cancel);
		Button btn_ok = (Button) contentView.findViewById(R.id.btn_dial_ok);
		TextView tv_cause = (TextView) contentView.findViewById(R.id.tv_fail_cause);
		ImageView iv_close = (ImageView) contentView.findViewById(R.id.iv_close);
		// A code of -2 shows the user-cancelled reason; any other code shows the busy message. All
		// three controls only close the dialog.
		if (errCode == -2) {
			tv_cause.setText("失败原因：用户取消购买");
		} else {
			tv_cause.setText("失败原因：系统繁忙，请稍后再试");
		}
		btn_cancel.setOnClickListener(listener);
		btn_ok.setOnClickListener(listener);
		iv_close.setOnClickListener(listener);
		dialog.setContentView(contentView);
	}

	public static void showUpdateDialog(Activity activity, Handler updateHandler,boolean isForced,int type) {
		dialog = new AlertDialog.Builder(activity, R.style.CustomDialog).create();
		dialog.setCancelable(false);
		dialog.show();
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_update, null, false);
		TextView tv_detail=(TextView) view.findViewById(R.id.tv_update_detail);
		PercentRelativeLayout parent_btn=(PercentRelativeLayout) view.findViewById(R.id.parent_btn);
		Button btn_update_now = (Button) view.findViewById(R.id.btn_update_now);
		Button btn_update_later = (Button) view.findViewById(R.id.btn_update_later);
		Button btn_update_forced = (Button) view.findViewById(R.id.btn_update_force);
		UpdateListener updateListener = new UpdateListener(updateHandler);
		btn_update_now.setOnClickListener(updateListener);
		btn_update_later.setOnClickListener(updateListener);
		btn_update_forced.setOnClickListener(updateListener);
		// Type 0 replaces the detail text; other types keep the text from the layout.
		if (type==0) {
			tv_detail.setText("发现新版本，建议立即更新");
		}
		// A forced update hides the now/later pair and shows only the force button.
		if (isForced) {
			parent_btn.setVisibility(View.GONE);
			btn_update_forced.setVisibility(View.VISIBLE);
		}
		dialog.setContentView(view);
	}

	private static class UpdateListener implements View.OnClickListener {
		private Handler myHandler;

		public UpdateListener(Handler myHandler) {
			this.myHandler = myHandler;
		}

		@Override
		public void onClick(View v) {
			// One listener serves all three buttons: now and force send 100, later sends -100.
			switch (v.getId()) {
				case R.id.btn_update_now:
				case R.id.btn_update_force:
					myHandler.sendEmptyMessage(100);
					// The field is checked before dismiss, because another builder may have
					// replaced it or dismissDialog may have set it to null.
					if (DialogUtil.dialog != null && DialogUtil.dialog.isShowing()) {
						DialogUtil.dialog.dismiss();
					}
					break;
				case R.id.btn_update_later:
					myHandler.sendEmptyMessage(-100);
					if (DialogUtil.dialog != null && DialogUtil.dialog.isShowing()) {
						DialogUtil.dialog.dismiss();
					}
					break;
			}
		}
	}
}
