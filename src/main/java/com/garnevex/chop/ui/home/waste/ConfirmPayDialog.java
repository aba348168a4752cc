/*
 * Asks the user to confirm a payment by showing the bail amount and the current balance. Confirm
 * runs the caller's ConfirmListener and then dismisses, while cancel only dismisses. showDialog
 * must create the Dialog before bindViews, because every view lookup in bindViews goes through
 * that dialog.
 */
package com.garnevex.chop.ui.home.waste;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.WasteDetails;

public class ConfirmPayDialog implements View.OnClickListener{

	private Dialog dialog;
	private Context context;
	private WasteDetails wasteDetails;
	private String bailPrice;
	private TextView bailTextView;
	private TextView bailAmountView;
	private TextView balanceView;
	private Button confirmButton;
	private Button cancelButton;
	private ConfirmListener confirmListener;
	
	public ConfirmPayDialog(Context context, WasteDetails wasteDetails, String bailPrice, ConfirmListener confirmListener){
		this.context = context;
		this.wasteDetails = wasteDetails;
		this.bailPrice = bailPrice;
		this.confirmListener = confirmListener;
	}
	
	public void showDialog(){
		// If details are missing or the bail price is null or empty, nothing is built or shown,
		// and no button listener is registered.
		if(wasteDetails == null || TextUtils.isEmpty(bailPrice)){
			return;
		}
		dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_confirm_pay);
		dialog.setCanceledOnTouchOutside(false);
		bindViews();
		dialog.show();
	}
	
	private void bindViews(){
		bailTextView = (TextView)dialog.findViewById(R.id.tv_bail_text);
		bailAmountView = (TextView)dialog.findViewById(R.id.tv_bail);
		balanceView = (TextView)dialog.findViewById(R.id.tv_balance);
		confirmButton = (Button)dialog.findViewById(R.id.btn_confirm);
		cancelButton = (Button)dialog.findViewById(R.id.btn_cancel);
		
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		// A bid price above zero selects the supplementary-payment wording, and zero or less
		// selects the frozen-bail wording. For example, a bid price of 500 gives
		// make_a_supplementary_payment.
		bailTextView.setText(wasteDetails.getMyBiddingPrice() > 0 ? R.string.make_a_supplementary_payment : R.string.will_frozen_bail);
		bailAmountView.setText(context.getString(R.string.price_format, bailPrice));
		balanceView.setText(context.getString(R.string.price_format, wasteDetails.getBalance()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// The listener is optional, and the dialog is dismissed after the callback either way.
			if(confirmListener != null){
				confirmListener.onConfirm();
			}
			dialog.dismiss();
			break;
		case R.id.btn_cancel:
			dialog.dismiss();
			break;
		}
	}
	
	/**
	 * Implemented by the caller and run when the confirm button is tapped, just before the dialog
	 * closes.
	 */
	public interface ConfirmListener{
		void onConfirm();
	}
}
