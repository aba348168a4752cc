/*
 * Lets the user choose between two receipt ways, shown as alipay and unionpay icons, for either a
 * balance bean or a StoreInfo being created. The chosen way is written as pay type 2 or 1 into
 * that object before it goes to WithdrawAccountInfoActivity. The store path waits for a result
 * with request code 35 and passes a successful one back to this screen's own caller. The balance
 * path is started without a request code.
 */
package com.garnevex.chop.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.MyBalanceBean;
import com.garnevex.chop.model.StoreInfo;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.util.ActivityIntents;

public class SelectReceiptWayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passing -1 as the request code makes launchForResult use plain startActivity.
     */
    public static void launch(Activity activity,String from,Parcelable par){
        launchForResult(activity, from, par,-1);
    }

    public static void launchForResult(Activity activity,String from,Parcelable par,int requestCode){
        Intent intent=new Intent(activity,SelectReceiptWayActivity.class);
        intent.putExtra("INTENT_TYPE",from);
        intent.putExtra("INTENT_TYPE_PAR",par);
        // -1 is the sentinel for starting without expecting a result.
        if(requestCode!=-1){
            activity.startActivityForResult(intent,requestCode);
        }else{
            activity.startActivity(intent);
        }
    }

	private ImageView alipayView;
	private ImageView unionpayView;
	private StoreInfo storeInfo;
	
	private TopTitleView titleView;
	
	private MyBalanceBean balance;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		String from=getIntent().getStringExtra("INTENT_TYPE");
		// Without a type the screen closes before any layout is set. An unknown type leaves both
		// balance and storeInfo null, so the screen shows but Next does nothing.
		if(from==null){
			finish();
			return;
		}
		if(from.equals("FROM_CREATE_STORE")){
			storeInfo = getIntent().getParcelableExtra("INTENT_TYPE_PAR");
			if(storeInfo==null){
				finish();
				return;
			}
		}
		else if(from.equals("INTENT_BALANCE_BEAN")){
			balance = getIntent().getParcelableExtra("INTENT_TYPE_PAR");
			if(balance==null){
				finish();
				return;
			}
		}
        setContentView(R.layout.activity_select_receipt_way);   
        initViews();
    }
    
    private void initViews(){
    	alipayView = findViewAndSetListener(R.id.iv_alipay, this);
    	// Alipay starts selected, and the click handlers only ever swap the two, so exactly one
    	// icon is selected at any time.
    	alipayView.setSelected(true);
    	unionpayView = findViewAndSetListener(R.id.iv_unionpay, this);
    	
    	titleView = (TopTitleView) findViewById(R.id.topTitleView);
    	titleView.setRightVisibility(View.VISIBLE, R.string.next);
    	titleView.setTopTitleViewClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
        	case R.id.iv_alipay:
        		// Tapping the icon that is already selected changes nothing.
        		if(unionpayView.isSelected()){
        			alipayView.setSelected(true);
        			unionpayView.setSelected(false);
        		}
        		break;
        	case R.id.iv_unionpay:
        		if(alipayView.isSelected()){
        			alipayView.setSelected(false);
        			unionpayView.setSelected(true);
        		}
        		break;
        	case R.id.tv_right:
        		// The balance bean is checked first; pay type is 2 while alipay is selected and 1
        		// otherwise.
        		if(balance != null){
        			int payType = 2;
        			if(!alipayView.isSelected()){
        				payType = 1;
        			}
        			balance.setPay_type(payType);
        			WithdrawAccountInfoActivity.start(this,"INTENT_BALANCE_BEAN",balance);
        		}else if(storeInfo !=null){
        			int payType = 2;
        			if(!alipayView.isSelected()){
        				payType = 1;
        			}
        			storeInfo.setPayType(payType);
        			// Request code 35 is the only one onActivityResult acts on.
        			WithdrawAccountInfoActivity.start(this,"FROM_CREATE_STORE",storeInfo,35);
        		}
           		
        		break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the store path is forwarded; any other result is ignored.
        if(resultCode==RESULT_OK && requestCode==35 ){
            ActivityIntents.finishWithResult(this, data,true);
        }
    }
}
