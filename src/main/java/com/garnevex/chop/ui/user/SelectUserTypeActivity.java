/*
 * Makes a logged-in user pick one or more user types from tags and submits the choice. The tags
 * come from a User passed as "INTENT_TYPE_PAR", in reverse list order. The select listener keeps
 * selectedPositions as displayed positions plus one. Submission calls UserApi.updateUserTypes on
 * an io thread through RxJava and handles the result on the main thread. The OK button then goes
 * to UpdateInfoActivity, while the left button and Back go to MainActivity, and neither the left
 * button nor Back leaves the screen while nothing is selected.
 */
package com.garnevex.chop.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.User;
import com.garnevex.chop.model.UserType;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.tab.MainActivity;
import com.garnevex.chop.ui.widget.TopTitleView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import app.api.ApiClient;
import app.api.UserApi;
import app.chop.helper.SessionResolver;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.util.ActivityIntents;
import app.util2.ToastUtil;
import http2.RequestResult;

import rx.Subscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SelectUserTypeActivity extends BaseActivity implements View.OnClickListener {

	private TagFlowLayout tagLayout;
	private User user;
	private PreferenceStore accountManager;
	private List<String> tagNames;
	
	/**
	 * Rebuilt on every selection change; while it is empty, submitting and leaving the screen are
	 * both blocked with a toast.
	 */
	private List<Integer> selectedPositions = new ArrayList<Integer>();
	private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_user_type);
		accountManager = SessionResolver.getSession(this);
		// Without a logged-in user the screen closes before views or tags are set up, and user
		// stays null.
		if(!UserSession.isLoggedIn(accountManager)){
			finish();
			return;
		}
		user = accountManager.getLoginUser();
		initViews();
		loadUserTypes();
    }
    
    @SuppressWarnings("unchecked")
	private void loadUserTypes(){
    	// Without this extra no tag adapter is set, but the select listener below is still
    	// attached.
    	User updateUser = getIntent().getParcelableExtra("INTENT_TYPE_PAR");
    	if(updateUser != null){
    		tagNames = new ArrayList<String>();
    		List<UserType> userTupes = updateUser.getUserTypes();
    		if(!userTupes.isEmpty()){
    			// Walks the list backwards, so types [A, B, C] are shown as C, B, A.
    			for(int i=userTupes.size()-1;i>=0;i--){
    				UserType userType = userTupes.get(i);
    				tagNames.add(userType.getTypeName());
    			}
    		}
    		tagLayout.setAdapter(new TagAdapter(tagNames)
    		{
    		    @Override
    		    public View getView(FlowLayout parent, int position, Object o)
    		    {
    		        TextView tv = (TextView) LayoutInflater.from(SelectUserTypeActivity.this).inflate(R.layout.user_type_tag,
    		                tagLayout, false);
    		        tv.setText(tagNames.get(position));
    		        return tv;
    		    }
    		});
    		
    	}
    	
    	tagLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
			
			@Override
			public void onSelected(Set<Integer> taplist) {
				selectedPositions.clear();
				for(Integer integer:tagLayout.getSelectedList()){
					// Stores each selected position plus one: selecting the first and third tags
					// shown sends [1, 3].
					selectedPositions.add(integer+1);
				}
			}
		});
    }

    private void initViews() {
    	TopTitleView titleView = findView(R.id.rl_title);
    	titleView.setTopTitleViewClickListener(this);
    	tagLayout = (TagFlowLayout)findViewById(R.id.id_flowlayout);
    	okButton = findViewAndSetListener(R.id.btn_ok, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            // The left title button does not just close; it submits in non-update mode, or asks
            // for a selection first.
            if(selectedPositions.size() == 0){
            	ToastUtil.showToast(this, R.string.choice_user_type);
            }else{
            	submitUserTypes(selectedPositions,false);
            }
        }else if(v.getId() == R.id.btn_ok){
        	if(selectedPositions.size() == 0){
            	ToastUtil.showToast(this, R.string.choice_user_type);
            }else{
            	if (selectedPositions != null && selectedPositions.size()>0) {
					submitUserTypes(selectedPositions,true);
				}
            }
        }
    }
    
    /**
     * The observable emits only when user is non-null; otherwise nothing is emitted and no result
     * handling runs.
     */
    public void submitUserTypes(final List<Integer> selectedPositions,final Boolean isUpDate) {
    	//网络请求
		rx.Observable.create(new rx.Observable.OnSubscribe<RequestResult>() {
			@Override
			public void call(Subscriber<? super RequestResult> subscriber) {
				if (user != null) {
					subscriber.onNext(UserApi.updateUserTypes(SelectUserTypeActivity.this, user.getUid(), selectedPositions));
				}
			}
		}).subscribeOn(rx.schedulers.Schedulers.io())
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new rx.functions.Action1<RequestResult>() {
					@Override
					public void call(RequestResult result) {
						if (result != null && result.isSuccess()) {
							// True comes from the OK button and opens UpdateInfoActivity, then
							// finishes; false opens the main screen and leaves this one in place.
							if (isUpDate) {
								ActivityIntents.startActivityFromContext(SelectUserTypeActivity.this, UpdateInfoActivity.class);
								finish();
							}else {
								openMain();
							}
						}else {
							ApiClient.handleResult(SelectUserTypeActivity.this, result);
						}
					}
				});
	}
	
	private void openMain(){
		Intent intent = new Intent(this, MainActivity.class);
		// Passes "MINE" under "constant_key" to MainActivity.
		intent.putExtra("constant_key", "MINE");
		startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		// super is never called, so Back never simply closes the screen; it either asks for a
		// selection or submits and opens the main screen.
		if(selectedPositions.size() == 0){
        	ToastUtil.showToast(this, R.string.choice_user_type);
        }else{
        	submitUserTypes(selectedPositions,false);
        }
	}
}
