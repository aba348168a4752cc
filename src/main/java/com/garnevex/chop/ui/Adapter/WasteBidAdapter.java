/*
 * Binds bid rows (WastePrice) for WasteBidListActivity, showing unit price, quantity, total and an
 * accept button. The button's visibility follows the mode set by setAcceptMode, and its state
 * follows each bid's ProStatus and status. All rows share one AcceptClickListener. It checks the
 * network and drops double taps. It then either asks for confirmation through
 * DialogHelper.showRemindPrice or calls activity.submitBid directly.
 */
package com.garnevex.chop.ui.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.WastePrice;
import com.garnevex.chop.ui.home.waste.WasteBidListActivity;

import java.util.ArrayList;

import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.NumberUtils;
import app.util2.ToastUtil;

public class WasteBidAdapter extends BaseAdapter {

	private WasteBidListActivity activity;
	private ArrayList<WastePrice> prices;
	/**
	 * Defaults to 0, which is MODE_HIDE, until setAcceptMode is called.
	 */
	private int mode;
	//激活出价
	private static final String ACTIVE_FLAG = "1"; 
	
	private AcceptClickListener acceptListener;
	
	public WasteBidAdapter(WasteBidListActivity activity){
		this.activity = activity;
		acceptListener = new AcceptClickListener();
	}
	
	public void setPrices(ArrayList<WastePrice> prices) {
		this.prices = prices;
		notifyDataSetChanged();
	}

	/**
	 * For mode values other than these two, getView leaves the button as inflated or recycled.
	 */
	private static final int MODE_HIDE = 0;
	private static final int MODE_ACCEPT= 1;

	/**
	 * Does not call notifyDataSetChanged, so the new mode shows at the next redraw.
	 */
	public void setAcceptMode(int mode){
		this.mode = mode;
	}
	
	@Override
	public int getCount() {
		return null == prices ? 0 : prices.size() ;
	}

	@Override
	public Object getItem(int location) {
		// Returns null when the list is null or empty.
		return null != prices && prices.size() > 0 ? prices.get(location) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PriceHolder holder = null;
		if(null == convertView){
			holder = new PriceHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_lv_wastebid,parent,false);
		
			holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
			holder.quantityText = (TextView) convertView.findViewById(R.id.tv_num);
			holder.totalText = (TextView) convertView.findViewById(R.id.tv_total_price);
			holder.acceptButton = (Button) convertView.findViewById(R.id.btn_accept_price);
			
			convertView.setTag(holder);
		}else{
			holder = (PriceHolder)convertView.getTag();
		}
		// Re-creates the shared listener if it is ever null; the constructor already sets it.
		if(null == acceptListener)
			acceptListener = new AcceptClickListener();
		//set the data
		if(null != prices){
			WastePrice price = prices.get(position);
			// The unit price is formatted through price_format, then the weight string is
			// appended.
			holder.priceText.setText(activity.getString(R.string.price_format, price.getPrice())+activity.getString(R.string.weight));
			holder.quantityText.setText("x"+NumberUtils. trimTrailingZeros(price.getQuantity())+"吨");
			holder.totalText.setText("总价格" + activity.getString(R.string.price_format,price.getAmount()));
			
			if(mode == MODE_HIDE){
				holder.acceptButton.setVisibility(View.GONE);
			}else if(mode == MODE_ACCEPT){
				holder.acceptButton.setVisibility(View.VISIBLE);
				// Only an active bid with status == 0 can be clicked and gets the price tag. status == 1
				// shows the accepted text; any other status stays disabled.
				if(price.getProStatus().equals(ACTIVE_FLAG)){//已经激活
					if(price.getStatus() == 1){//已经被抢到
						holder.acceptButton.setEnabled(false);
						holder.acceptButton.setText(R.string.accepted_price);
					}else{
						holder.acceptButton.setText(R.string.accept_bid);
						if(price.getStatus() == 0){
							holder.acceptButton.setEnabled(true);
							holder.acceptButton.setTag(price);//出价
							holder.acceptButton.setOnClickListener(acceptListener);
						}else{
							holder.acceptButton.setEnabled(false);
						}
					}
				}else{//未激活
					// An inactive bid is always disabled; only its label depends on status.
					holder.acceptButton.setEnabled(false);
					if(price.getStatus() == 1){
						holder.acceptButton.setText(R.string.accepted_price);
					}else{
						holder.acceptButton.setText(R.string.accept_bid);
					}
				}
			}
		}
		return convertView;
	}

	
	//设置内部类
	private class PriceHolder {
		private TextView priceText;//单价
		private TextView quantityText;//数量
		private TextView totalText;//总计
		private Button acceptButton;//接受报价
	}
	
	class AcceptClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// 判断网络状态
			if (!ToastUtil.isNetworkAvailable(activity)) {
				DialogHelper.showMessageNoCancel(activity, activity.getString(R.string.network_error));
			} else {
				// A null tag or a null price is ignored. Double taps are dropped before any dialog
				// or submit.
				WastePrice price = (WastePrice) v.getTag();
				if(null != price && null != price.getPrice()){
					if (AppUtils.isDoubleClick()){//设置不能双击
						return;
					}
					// 如果最高报价大于单价
					if (Float.parseFloat(price.getRemark()) > Float.parseFloat(price.getPrice())) {
						// 提示是否本次报价
						DialogHelper.showRemindPrice(activity, price);
					} else {
						// Reached when the remark is not above the price, for example remark 100
						// and price 100. A remark of 120 would open showRemindPrice instead. Both
						// values go through Float.parseFloat, so non-numeric text throws.
						activity.submitBid(price);
					}
				}
			}
		}
		
	}
	
}
