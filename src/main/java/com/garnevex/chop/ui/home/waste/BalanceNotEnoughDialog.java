/*
 * Shows a modal notice that the balance is too low. It fills in the given balance and the
 * collection company name, account and account address from a WasteDetails. Its OK button closes
 * it, and touching outside does not. showDialog builds the Dialog, so onClick's dismiss only works
 * after showDialog has run.
 */
package com.garnevex.chop.ui.home.waste;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.WasteDetails;

public class BalanceNotEnoughDialog implements View.OnClickListener{

	private Context context;
	private Dialog dialog;
	private String balance;
	private WasteDetails wasteDetails;
	
	public BalanceNotEnoughDialog(Context context, String balance, WasteDetails wasteDetails){
		this.context = context;
		this.balance = balance;
		this.wasteDetails = wasteDetails;
	}
	
	public void showDialog(){
		// Any exception while building or showing the dialog, such as a view id missing from the
		// layout, is caught and printed, so the caller gets no error and no dialog appears.
		try {
			dialog = new Dialog(context, R.style.MyDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.dialog_balance_not_enough);
			
			TextView tvBalanceNotEnough = (TextView)dialog.findViewById(R.id.tv_balance_not_enough);
			TextView tvCompanyName = (TextView)dialog.findViewById(R.id.tv_company_name);
			TextView tvCollectAccount = (TextView)dialog.findViewById(R.id.tv_collect_account);
			TextView tvAccountAddress = (TextView)dialog.findViewById(R.id.tv_account_address);
			Button btnOk = (Button)dialog.findViewById(R.id.btn_ok);
			
			btnOk.setOnClickListener(this);
			// The balance string is inserted into the balance_not_enough format resource.
			tvBalanceNotEnough.setText(context.getString(R.string.balance_not_enough, balance));
			tvCompanyName.setText(wasteDetails.getCollectCompanyName());
			tvCollectAccount.setText(wasteDetails.getCollectAccount());
			tvAccountAddress.setText(wasteDetails.getAccountAddress());
			
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	

	@Override
	public void onClick(View v) {
		// Only btn_ok is given this listener, so the default branch does nothing.
		switch (v.getId()) {
		case R.id.btn_ok:
			dialog.dismiss();
			break;
		default:
			break;
		}
	}
	
}
