/*
 * Lists editions and, when one is tapped, saves it as the user's edition. A tap stores the row's
 * edition ID and name in fields, then sends a SetUserInfo request carrying the user ID and course
 * ID from shared preferences plus the chosen edition ID. The Handler receives the reply, writes
 * the stored name and ID to shared preferences, clears the isFromMyself flag, opens MainActivity2
 * and finishes the host activity. While a row is pressed, a touch listener gives it a green
 * background, a visible tick icon and white text.
 */
package com.king.reading.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.king.percent.support.PercentRelativeLayout;
import com.king.reading.activity.MainActivity2;
import com.king.reading.data.EditionInfo;
import com.king.reading.util.Configure;
import com.king.reading.util.HttpPostThread;
import com.king.reading.util.Utils;
import com.king.syslearning.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_EditionList extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<EditionInfo> listEdition;
    private Activity activity;
    /**
     * Set in selectItem and read later by the Handler, so it holds the most recently tapped
     * edition.
     */
    private String editionID;
    private String editionName;

    public Adapter_EditionList(Activity activity, ArrayList<EditionInfo> listEdition) {
        this.activity = activity;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listEdition = listEdition;
    }

    @Override
    public int getCount() {
        return listEdition.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null and getItemId always 0, so callers must read the list directly by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_list_edition, parent, false);
            holder.parent_item = (PercentRelativeLayout) convertView.findViewById(R.id.parent_item_edition);
            holder.tv_editionName = (TextView) convertView.findViewById(R.id.tv_edition_name);
            holder.iv_icon_selectes = (ImageView) convertView.findViewById(R.id.iv_icon_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_editionName.setText(listEdition.get(position).getEditionName());
        // Set on every bind because a recycled view may still carry the background the touch
        // listener gave it.
        holder.parent_item.setBackgroundResource(R.drawable.bg_item_edition);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View component) {
                selectItem(position);
            }
        });

        // A final copy is needed because the anonymous listener can only capture final locals.
        final ViewHolder holder1 = holder;
        // highlight the item while it is pressed
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        holder1.parent_item.setBackgroundResource(R.drawable.bg_btn_green_circle);
                        holder1.iv_icon_selectes.setVisibility(View.VISIBLE);
                        holder1.tv_editionName.setTextColor(Color.WHITE);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        holder1.parent_item.setBackgroundResource(R.drawable.bg_btn_white_circle);
                        holder1.iv_icon_selectes.setVisibility(View.GONE);
                        holder1.tv_editionName.setTextColor(Color.BLACK);
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own handling still
                // runs and the click listener fires on release.
                return false;
            }
        });
        return convertView;
    }

    /**
     * The edition ID is turned into a String by concatenating it with an empty string before it is
     * stored and sent.
     */
    public void selectItem(final int position) {
        try {
            editionID = listEdition.get(position).getEditionID() + "";
            editionName = listEdition.get(position).getEditionName();
            String function = "SetUserInfo";
            JSONObject data = new JSONObject();
            data.put("UserID", Utils.sharePreGet(activity, "userid"));
            data.put("ByCourseID", Utils.sharePreGet(activity, "CourseID"));
            data.put("ByEditionID", editionID);
            // The Handler below is passed in, so the response comes back to it on the thread that
            // built this adapter.
            new HttpPostThread(activity, Configure.urlContent, function, data, handler, true).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with the adapter, so it uses that thread's looper; it ignores the message's contents
     * and proceeds on any message it receives.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Utils.sharePreSave(activity, "EditionName", editionName);
            Utils.sharePreSave(activity, "EditionID", editionID);

            // Cleared every time an edition is saved from this list.
            Utils.sharePreSaveBoolean(activity, "isFromMyself", false);

            Utils.sharePreSave(activity, "EditionName", editionName);
            Utils.sharePreSave(activity, "EditionID", editionID);

            Intent i = new Intent(activity, MainActivity2.class);
            activity.startActivity(i);
            activity.finish();
            return false;
        }
    });

    /**
     * Cached in each row's tag so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        private PercentRelativeLayout parent_item;
        private TextView tv_editionName;
        private ImageView iv_icon_selectes;
    }
}
