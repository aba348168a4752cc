/*
 * Shows a listing's progress as a vertical list of steps and highlights those already reached.
 * onCreate reads a status code and a cancel flag from saved state or from the launching intent's
 * BUNDLE extra. initProgressData then turns the code into a count of reached steps and loads the
 * step texts and two icon arrays, which the inner adapter reads for each row. A cancel flag of 0
 * drops two of the texts, 1 shows them all, and any other value gives an empty list.
 */
package com.garnevex.chop.ui.home.chop;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

public class ChopWasteProgressActivity extends BaseActivity implements View.OnClickListener {
    private ListView progressList;
    private TopTitleView titleView;
    private int isCancel;//    取消标识
    //    状态码
    private int status;
    //    换算前的原始状态码
    private int rawStatus;
    //    进度条的文字
    private String[] progressTexts;
    //    进度条的图标
    private int[] normalIcons, activeIcons;
    //    未取消状态下的标识
    private static final int NORMAL_FLOW = 0;
    //    已经取消状态下的标识
    private static final int CANCELLED_FLOW = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waste_progress);
        initViews();
        // The raw code saved in onSaveInstanceState is restored, so initProgressData maps it the
        // same way as on first launch.
        if (savedInstanceState != null) {
            status = savedInstanceState.getInt("save_status");
            isCancel = savedInstanceState.getInt("save_is_cancel");
        } else {
            Bundle bundle = getIntent().getBundleExtra("BUNDLE");
            // A missing status defaults to 0, so no step is highlighted. A missing is_cancel
            // defaults to 1, the cancelled flow that shows every text.
            status = bundle.getInt("status", 0);
            isCancel = bundle.getInt("is_cancel", 1);
        }

        initProgressData();
        BaseAdapter adapter = new WasteProgressAdapter();
        progressList.setAdapter(adapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The raw code is saved instead of the mapped one because mapping twice gives a different
        // answer: 7 maps to 5, but a saved 5 would map again to 1.
        outState.putInt("save_status", rawStatus);
        outState.putInt("save_is_cancel", isCancel);
    }

    private void initProgressData() {
        rawStatus = status;
        // Codes 5 and 6 become 1 and 2, and codes from 7 up drop by two (7 to 5, 8 to 6). Codes 0
        // to 4 are kept.
        if (status > 4) {//    将大于4的状态码换算为进度位置
            if (status == 5) {
                status = 1;
            } else if (status == 6) {
                status = 2;
            } else {
                status = status - 2;
            }
        }
        progressTexts = getResources().getStringArray(R.array.chop_waste_progress_text);
        // There are eight icons in each array, indexed by row position rather than text index.
        normalIcons = new int[]{R.drawable.image_nor_progress1, R.drawable.image_nor_progress2, R.drawable.image_nor_progress3,
                R.drawable.image_nor_progress4, R.drawable.image_nor_progress5, R.drawable.image_nor_progress6,
                R.drawable.image_nor_progress7, R.drawable.image_nor_progress8};
        activeIcons = new int[]{R.drawable.image_pre_progress1, R.drawable.image_pre_progress2, R.drawable.image_pre_progress3,
                R.drawable.image_pre_progress4, R.drawable.image_pre_progress5, R.drawable.image_pre_progress6,
                R.drawable.image_pre_progress7, R.drawable.image_pre_progress8};
    }


    private void initViews() {
        progressList = (ListView) findViewById(R.id.lv_waste_progress);
        progressList.setDivider(null);
        progressList.setSelector(R.drawable.lv_item_bg_selector);
        titleView = (TopTitleView) findViewById(R.id.rl_title);
        titleView.setTopTitleViewClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            finish();
        }
    }

    class WasteProgressAdapter extends BaseAdapter {
        private TextView progressText;
        private ImageView progressIcon;
        private ImageView carIcon;

        @Override
        public int getCount() {
            int count = 0;
            if (isCancel == NORMAL_FLOW) {
                // The normal flow hides the texts at indexes 4 and 5, so it shows two fewer rows.
                count = progressTexts.length - 2;
            } else if (isCancel == CANCELLED_FLOW) {
                count = progressTexts.length;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call and convertView is not reused; the three
            // view fields are overwritten for each row.
            View listItemView = View.inflate(parent.getContext(), R.layout.item_waste_progress, null);
            progressText = (TextView) listItemView.findViewById(R.id.tv_progress);
            progressIcon = (ImageView) listItemView.findViewById(R.id.iv_progress);
            carIcon = (ImageView) listItemView.findViewById(R.id.iv_progress_car);
            if (isCancel == NORMAL_FLOW) {//    未取消的流程
                if (position >= 4) {//    跳过下标为4,5的两项文字
                    // In the normal flow, row 4 shows text index 6 and row 5 shows index 7.
                    progressText.setText(progressTexts[position + 2]);
                } else {
                    progressText.setText(progressTexts[position]);
                }

            } else if (isCancel == CANCELLED_FLOW) {
                progressText.setText(progressTexts[position]);

            }

            // Rows 0 to status-1 get the active icon and the car sits on the last of them. For
            // example, status 3 highlights rows 0 to 2 with the car on row 2, and status 0
            // highlights nothing.
            if (position <= status - 1) {//    已到达的步骤使用高亮图标，当前步骤显示车辆图标
                progressIcon.setImageResource(activeIcons[position]);
                if (position == status - 1) {
                    carIcon.setVisibility(View.VISIBLE);
                } else {
                    carIcon.setVisibility(View.GONE);
                }
            }else{
                progressIcon.setImageResource(normalIcons[position]);
            }

            return listItemView;
        }
    }

}
