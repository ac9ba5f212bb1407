/*
 * Shows a first-run walkthrough of five full-page drawable images in a swipeable pager, with the
 * confirm button visible only while the last page is selected. Tapping confirm opens MainActivity2
 * when all six stored account values are present, otherwise LoginActivity. It then stores the
 * current app version under lastVersion, which LaunchActivity compares to decide whether to show
 * this walkthrough again, and it finishes so back does not return here.
 */
package com.king.reading.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.drawee.view.SimpleDraweeView;
import com.king.reading.util.Utils;
import com.king.reading.widget.GuideViewPager;
import com.king.syslearning.R;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private GuideViewPager pager;
    private Button confirm;

    private GuidePagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        pager = (GuideViewPager) findViewById(R.id.gvp_guide);
        confirm = (Button) findViewById(R.id.btn_item_confirm);
        adapter = new GuidePagerAdapter(this, new int[]{R.drawable.img_guide_page1,R.drawable.img_guide_page2,R.drawable.img_guide_page3,R.drawable.img_guide_page4,R.drawable.img_guide_page5});
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
        confirm.setOnClickListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The last index comes from the adapter's count, so it follows the image array: with five
        // images the button shows only at position 4 and is GONE, taking no layout space, on pages
        // 0 to 3.
        if (position == adapter.getCount() - 1) {
            confirm.setVisibility(View.VISIBLE);
        } else {
            confirm.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        String username = Utils.sharePreGet(getApplicationContext(), "username");
        String usernum = Utils.sharePreGet(getApplicationContext(), "usernum");
        String psw = Utils.sharePreGet(getApplicationContext(), "psw");
        String UserSchool = Utils.sharePreGet(getApplicationContext(), "userschool");
        String UserGrade = Utils.sharePreGet(getApplicationContext(), "userclass");
        String UserPhone = Utils.sharePreGet(getApplicationContext(), "userphone");
        // All six keys must be non-null, so a single missing one sends the user to login instead.
        if (usernum != null && psw != null && username != null && UserSchool != null && UserGrade != null && UserPhone != null) {
            startActivity(new Intent(GuideActivity.this, MainActivity2.class));
        } else {
            startActivity(new Intent(GuideActivity.this, LoginActivity.class));
        }
        // This runs after routing in both branches, so leaving through the confirm button marks
        // the walkthrough as seen for this version.
        Utils.sharePreSave(getApplicationContext(), "lastVersion", Utils.getVersion(GuideActivity.this));
        finish();
    }

    private class GuidePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private int[] imgs;

        public GuidePagerAdapter(Context context, int[] imgs) {
            inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            this.imgs = imgs;
        }

        @Override
        public int getCount() {
            return imgs.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated without a parent and added to the container by hand. The layout
            // itself is returned as the page key, which isViewFromObject matches by identity and
            // destroyItem removes.
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.item_pager_guide, null);
            SimpleDraweeView img = (SimpleDraweeView) layout.findViewById(R.id.sdv_item_img);
            // Fresco's res scheme takes the resource id as the path, so the int id is appended as
            // it is.
            Uri imgUri=Uri.parse("res://drawable/"+imgs[position]);
            img.setImageURI(imgUri);
            container.addView(layout);
            return layout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
