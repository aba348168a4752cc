/*
 * Shows a shipment's courier company, tracking number and trace list, using a LogisticsInfo passed
 * as a parcelable in the launch intent. bindData wraps it in a LogisticsPresenter, which getStore
 * exposes and which TraceAdapter reads on every call. The first trace row is drawn in red with a
 * flag marker, and the rest in the secondary text colour.
 */
package com.garnevex.chop.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.LogisticsInfo;
import com.garnevex.chop.model.TraceInfo;
import com.garnevex.chop.ui.base.BaseFluxActivity;
import com.garnevex.chop.ui.widget.TopTitleView;
import com.garnevex.chop.view.ScrollListView;

import app.bid2.BasePresenter;
import app.bid2.LogisticsPresenter;
import app.util.ParcelableExtras;

/**
 * 物流信息
 */
public class LogisticsActivity extends BaseFluxActivity implements View.OnClickListener {
    private TopTitleView titleView;
    private LogisticsPresenter logisticsStore;
    private ScrollListView listView;
    private TextView numberView;
    private TextView companyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics);
        
        // bindViews must run first, because bindData writes to the views it looks up.
        bindViews();
        bindData();
    }

    private void bindData() {
        // The header lines call getLogistics() without a null check, so the intent must carry a
        // LogisticsInfo.
        logisticsStore = new LogisticsPresenter((LogisticsInfo) ParcelableExtras.getParcelable(this.getIntent()));
        listView.setAdapter(new TraceAdapter());
        companyView.setText(getString(R.string.logisticsCompany_format,logisticsStore.getLogistics().getExpressCompany()));
        numberView.setText(getString(R.string.logisticsNumber_format,logisticsStore.getLogistics().getExpressNo()));
    }

    private void bindViews() {
        companyView=(TextView) findView(R.id.tv_logicCompany);
        numberView=(TextView) findView(R.id.tv_logicNumber);
        titleView = (TopTitleView) findView(R.id.rl_title);
        titleView.setTopTitleViewClickListener(this);
        listView = (ScrollListView) findView(R.id.listview);
    }    

    @Override
    public void onStoreChanged(Object o) {
    }

    @Override
    public BasePresenter getStore() {        
        return logisticsStore;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_left){
            onBackPressed();
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
       finish();
    }


    private class TraceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            LogisticsInfo logistics = logisticsStore.getLogistics();
            // A missing LogisticsInfo or a missing trace list gives a count of 0, so getView is
            // never asked for a row.
            return null == logistics ? 0 : ( null == logistics.getTraces() ? 0 : logistics.getTraces().size());
        }

        @Override
        public Object getItem(int position) {            
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, with a holder kept in the view tag. Both colour branches set the
            // flag and both text colours, because a recycled row keeps the look of the position it
            // showed before. For example, a row made for position 0 and reused for position 3
            // would otherwise keep its flag and red text.
            TraceViewHolder holder;
            if (null == convertView) {
                convertView = View.inflate(LogisticsActivity.this, R.layout.item_logistics, null);
                holder = new TraceViewHolder(convertView);                
                convertView.setTag(holder);
            } else {
                holder = (TraceViewHolder) convertView.getTag();
            }
            if(position == 0){
                holder.flagView.setVisibility(View.VISIBLE);
                holder.contentView.setTextColor(LogisticsActivity.this.getResources().getColor(R.color.text_color_red));
                holder.timeView.setTextColor(LogisticsActivity.this.getResources().getColor(R.color.text_color_red));
            }else{
                holder.flagView.setVisibility(View.GONE);
                holder.contentView.setTextColor(LogisticsActivity.this.getResources().getColor(R.color.text_secondary));
                holder.timeView.setTextColor(LogisticsActivity.this.getResources().getColor(R.color.text_secondary));
            }
            // Each row reads its trace from the presenter at the time it is drawn, by position.
            TraceInfo item = logisticsStore.getLogistics().getTraces().get(position);
            if(item != null){
                holder.contentView.setText(item.getContent());
                holder.timeView.setText(item.getTime());
            }
            return convertView;
        }

        /**
         * Holds the row's content, time and flag views so that findViewById runs once per inflated
         * row rather than on every getView.
         */
        private class TraceViewHolder {
            private TextView contentView;
            private TextView timeView;
            private View flagView;

            public TraceViewHolder(View v) {
                contentView = (TextView) v.findViewById(R.id.tv_text);
                timeView = (TextView) v.findViewById(R.id.tv_time);
                flagView=v.findViewById(R.id.view_flag);
            }
        }

    }

}
