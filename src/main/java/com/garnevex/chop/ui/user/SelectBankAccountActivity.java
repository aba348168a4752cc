/*
 * Lists the external accounts held in a MyBalanceBean and lets the user pick one for withdrawal.
 * start() opens it for result with request code 36. The list comes from the bean's
 * getExt_account(), and a tick marks the entry equal to the bean itself. A tap copies the chosen
 * account's payment fields into that bean and returns it. The right title button opens
 * SelectReceiptWayActivity for the same bean instead.
 */
package com.garnevex.chop.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.MyBalanceBean;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.base.BaseListAdapter;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.util.ImageLoader;

import java.util.List;

/**
 * 选择绑定账户
 */
public class SelectBankAccountActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
    /**
     * Request code 36; the caller finds the updated bean under "INTENT_BALANCE_BEAN" in the
     * result.
     */
    public static void start(Activity activity,MyBalanceBean balance){
        activity.startActivityForResult(new Intent(activity,SelectBankAccountActivity.class).
                putExtra("INTENT_BALANCE_BEAN",balance), 36);
    }
	
	private TopTitleView titleView;
	private View loadingView;
	private ListView bankListView;
	private BaseListAdapter adapter;
	private TextView loadText;
	
	/**
	 * Both the source of the account list and the object the chosen account's fields are copied
	 * into.
	 */
	private MyBalanceBean balance;

   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_bank_account);
        balance = getIntent().getParcelableExtra("INTENT_BALANCE_BEAN");
        initViews();
    }

   private void initViews(){
	   titleView = findView(R.id.rl_title);
	   loadingView = findView(R.id.rl_loading);
	   bankListView = findView(R.id.lv_bank_list);
	   loadText = findView(R.id.tv_load);
	   titleView.setTopTitleViewClickListener(this);
	   
	   // With no accounts the screen shows none_data, the loading view stays visible, and neither
	   // the adapter nor the item listener is set, so onItemClick cannot run.
	   if(balance == null || balance.getExt_account() == null || balance.getExt_account().size() == 0){
			   loadText.setText(R.string.none_data);
			   return;
	   }else{
		   loadingView.setVisibility(View.GONE);
		   adapter = new BankAccountAdapter(balance.getExt_account());
	   }
	   bankListView.setAdapter(adapter);
	   bankListView.setOnItemClickListener(this);
   }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.tv_right:
            	// Started without a request code, so nothing comes back to this screen from there.
            	SelectReceiptWayActivity.launch(this, "INTENT_BALANCE_BEAN", balance);
                break;
        }
    }
    
    class BankAccountAdapter extends BaseListAdapter {
		public BankAccountAdapter(List<?> objects) {
			super(objects);
		}
		
		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2) {
			// Recycled rows keep their holder in the view tag, so the four child lookups happen
			// only when a row is first inflated.
			BankViewHolder holder;
			if (convertView == null) {
				holder = new BankViewHolder();
				convertView = View.inflate(SelectBankAccountActivity.this, R.layout.item_bank, null);
				holder.logoView = (ImageView) convertView.findViewById(R.id.iv_bank);
				holder.selectView = (ImageView) convertView.findViewById(R.id.iv_select);
				holder.bankNameView = (TextView) convertView.findViewById(R.id.tv_bank);
				holder.bankDetailView = (TextView) convertView.findViewById(R.id.tv_bank_detail);
				convertView.setTag(holder);
			} else {
				holder = (BankViewHolder) convertView.getTag();
			}
			MyBalanceBean info = (MyBalanceBean) getItem(arg0);
			
			// Rows whose pay type is neither 2 nor 1 set no logo or text, so a recycled row keeps
			// what it last showed.
			if(info.getPay_type() == 2){
				//绑定的是支付宝
				ImageLoader.loadWithPlaceholder(SelectBankAccountActivity.this, holder.logoView, info.getLogo_url(),R.drawable.icon_alipay);
				holder.bankNameView.setText(getString(R.string.alipay));
				// Shows the first four characters, a mask, then the card type or nothing: a
				// bank_card of "abcd5678" with an empty type gives "abcd**** ". The card string
				// needs at least four characters.
				holder.bankDetailView.setText(info.getBank_card().substring(0, 4)+"**** "+(TextUtils.isEmpty(info.getBank_card_type()) ? "" : info.getBank_card_type()));
			}else if(info.getPay_type() == 1){
				//绑定的是银行卡
				ImageLoader.loadWithPlaceholder(SelectBankAccountActivity.this, holder.logoView, info.getLogo_url(),R.drawable.icon_unionpay);
				holder.bankNameView.setText(info.getOpening_bank() == null ? "": info.getOpening_bank());
				// Shows the last four characters between the two labels; for "6222000011112222"
				// the middle part is "2222".
				holder.bankDetailView.setText(getString(R.string.tail_number) + info.getBank_card().substring(info.getBank_card().length() - 4, info.getBank_card().length()) + " " + getString(R.string.deposit_card));
			}
			
			// The tick depends on MyBalanceBean.equals against the bean passed in at start.
			if(info.equals(balance)){
				holder.selectView.setVisibility(View.VISIBLE);
			}else{
				holder.selectView.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		class BankViewHolder {
			ImageView logoView;
			ImageView selectView;
			TextView bankNameView;
			TextView bankDetailView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Copies six fields into balance instead of replacing it, so its other fields, including
		// the account list, are kept.
		MyBalanceBean account = (MyBalanceBean) adapter.getItem(position);
		balance.setPay_type(account.getPay_type());
		balance.setBank_card(account.getBank_card());
		balance.setBank_card_user(account.getBank_card_user());
		balance.setBank_card_phone(account.getBank_card_phone());
		balance.setBank_card_type(account.getBank_card_type());
		balance.setOpening_bank(account.getOpening_bank());
		
		// Returned under the same key start() uses, then the screen closes.
		setResult(RESULT_OK,new Intent().putExtra("INTENT_BALANCE_BEAN", balance));
		finish();
	}
}
