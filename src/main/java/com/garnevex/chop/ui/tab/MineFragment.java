/*
 * Builds the user-centre tab: it inflates its layout once, wires every entry row to onClick and
 * fills the header name and avatar from the session user. Order-status rows register their count
 * badges in countViews through bindOrderEntry. Later UserPageInfo pushes from UserInfoNotifier
 * arrive through onUserInfoChanged and bindPageInfo, which refresh the name, avatar, badges,
 * message dot and store text. The listener is registered in onCreate and removed in onDestroy.
 * Most clicks pass a login check before starting an activity, and results for request codes 8 and
 * 35 are handled in onActivityResult.
 */
package com.garnevex.chop.ui.tab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.MallOrder.OrderStatus;
import com.garnevex.chop.model.StoreDetail;
import com.garnevex.chop.model.User;
import com.garnevex.chop.model.UserPageInfo;
import com.garnevex.chop.share.ShareUtils;
import com.garnevex.chop.ui.LoginActivity;
import com.garnevex.chop.ui.SettingsActivity;
import com.garnevex.chop.ui.user.AddressManagerActivity;
import com.garnevex.chop.ui.user.CreateStoreActivity1;
import com.garnevex.chop.ui.user.MessageActivity;
import com.garnevex.chop.ui.user.MyCollectionActivity;
import com.garnevex.chop.ui.user.MyOrderActivity;
import com.garnevex.chop.ui.user.MyPublishActivity;
import com.garnevex.chop.ui.user.MyStoreActivity;
import com.garnevex.chop.ui.user.MyStoreListActivity;
import com.garnevex.chop.ui.user.MyWalletActivity;
import com.garnevex.chop.ui.user.PersonalInfoActivity;
import com.garnevex.chop.ui.widget.CircularImage;

import app.api.ApiClient;
import app.api.ChopApi2;
import app.bid2.BasePresenter;
import app.chop.helper.SessionResolver;
import app.chop.helper.UserInfoListener;
import app.chop.helper.UserInfoNotifier;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.task.DialogAsyncTask;
import app.util.ActivityIntents;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.ImageLoader;
import app.util2.ToastUtil;
import http2.RequestResult;

public class MineFragment extends BaseTabFragment implements View.OnClickListener, UserInfoListener.UserInfoCallback {

    private RelativeLayout allOrderLayout;

    /**
     * The four order-status rows below share one row layout whose image, text and tv_count
     * children are filled by bindOrderEntry; the refund row reuses that layout without a badge
     * slot.
     */
    private View waitPayLayout;

    private View waitSendLayout;

    private View waitReceiveLayout;

    private View waitCommentLayout;

    private View refundLayout;

    private CircularImage userPhoto;
    private TextView nameText;

    /**
     * Read from the session's getWxUserInfo introduction on each refreshUserInfo. It is passed as
     * the "contant_type" extra to PersonalInfoActivity and SettingsActivity, and bindPageInfo
     * loads it as the avatar URL when no small icon URL is present.
     */
    private String contactType;

    private ImageView settingsButton;

    /**
     * Passed to MessageActivity.startFromFragment. onActivityResult has a parameter of the same
     * name that hides this field, and it has no branch for 88, so a result from messages changes
     * nothing here.
     */
    private final int requestCode = 88;

    private View messageCountView;
    private View messageLayout;

    private StoreDetailTask storeTask;

    /**
     * Session store resolved in onCreate; all login checks and current-user lookups in this
     * fragment except the balance click read through it.
     */
    private PreferenceStore userManager;

    /**
     * Latest UserPageInfo from the notifier, or null before the first push and after logout; while
     * it is null the enterprise-info click does nothing.
     */
    private UserPageInfo pageInfo;

    private TextView myStoreText;

    private String uid;

    private RelativeLayout balanceLayout;

    /**
     * Remark from the session's getWxUserInfo; shown as the display name only when the user's
     * original nickname is empty.
     */
    private String userName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session is resolved before listener registration; the removal in onDestroy pairs
        // with this call, so the notifier holds the fragment only for its lifetime.
        userManager = SessionResolver.getSession(getActivity());
        UserInfoNotifier.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uid = null;

        UserInfoNotifier.getInstance().removeListener(this);
    }

    @Override
    protected int getPageType() {
        return 3;
    }

    @Override
    public void onResume() {
        super.onResume();
        // setStatusBarColor exists only from API 21. onResume applies the tab colour and onStop
        // restores main_title_bg, so screens opened from here are not left with this tab's colour.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            if(getActivity() != null){
                getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.mine_title));
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            if(getActivity() != null){
                getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.main_title_bg));
            }

        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The root view is inflated once and kept in the rootView field across view recreation;
        // this preserves the views and listeners bound below.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mine, null);

            userPhoto = (CircularImage) rootView.findViewById(R.id.cover_user_photo);

            userPhoto.setOnClickListener(this);

            nameText = (TextView) rootView.findViewById(R.id.tv_name);

            settingsButton = (ImageView) rootView.findViewById(R.id.iv_settings);

            settingsButton.setOnClickListener(this);

            allOrderLayout = (RelativeLayout) rootView.findViewById(R.id.rl_all_order);
            allOrderLayout.setOnClickListener(this);
            waitPayLayout = rootView.findViewById(R.id.rl_wait_pay);
            waitPayLayout.setOnClickListener(this);
            // bindOrderEntry also stores each row's badge view in countViews, so these four calls
            // must run before any bindPageInfo sets counts.
            bindOrderEntry(waitPayLayout, OrderStatus.NoPaid);
            waitSendLayout = rootView.findViewById(R.id.rl_wait_send);
            waitSendLayout.setOnClickListener(this);
            bindOrderEntry(waitSendLayout, OrderStatus.NoShipped);
            waitReceiveLayout = rootView.findViewById(R.id.rl_wait_receive);
            waitReceiveLayout.setOnClickListener(this);
            bindOrderEntry(waitReceiveLayout, OrderStatus.Shipped);
            waitCommentLayout = rootView.findViewById(R.id.rl_wait_comment);
            waitCommentLayout.setOnClickListener(this);
            bindOrderEntry(waitCommentLayout, OrderStatus.Done);
            refundLayout = rootView.findViewById(R.id.rl_refund);
            refundLayout.setOnClickListener(this);
            // The refund row gets its icon and label directly; its tv_count is never placed in
            // countViews, so it never shows a badge.
            ImageView iv = (ImageView) refundLayout.findViewById(R.id.image);
            TextView tv = (TextView) refundLayout.findViewById(R.id.text);
            iv.setImageResource(R.drawable.usercenter_mine_refund);
            tv.setText(R.string.order_tab_refund);

            rootView.findViewById(R.id.rl_share).setOnClickListener(this);
            rootView.findViewById(R.id.rl_publish).setOnClickListener(this);
            rootView.findViewById(R.id.rl_addressmanager).setOnClickListener(this);
            rootView.findViewById(R.id.rl_enterpriseinfo).setOnClickListener(this);
            rootView.findViewById(R.id.rl_collections).setOnClickListener(this);
            myStoreText = (TextView) rootView.findViewById(R.id.tv_myStore);

            balanceLayout = (RelativeLayout) rootView.findViewById(R.id.rl_balance);
            balanceLayout.setOnClickListener(this);

            messageCountView = rootView.findViewById(R.id.iv_messagecount);
            messageLayout = rootView.findViewById(R.id.iv_message);
            messageLayout.setOnClickListener(this);

            // Fills name and avatar from the session at once instead of waiting for the first
            // notifier push.
            refreshUserInfo();
        } else {
            // On later calls the kept view may still be attached to its old container; Android
            // rejects adding a view that already has a parent, so it is detached first.
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Maps a status to its icon, label and a slot in countViews: NoPaid to 0, NoShipped to 1,
     * Shipped to 2, Done to 3. bindPageInfo reads the no-paid, no-shipped, shipped and no-comment
     * counts in that same index order. Any other status leaves the row untouched.
     */
    private void bindOrderEntry(View view, OrderStatus type) {
        ImageView iv = (ImageView) view.findViewById(R.id.image);
        TextView tv = (TextView) view.findViewById(R.id.text);
        TextView tvCount = (TextView) view.findViewById(R.id.tv_count);

        if (type == OrderStatus.NoPaid) {
            iv.setImageResource(R.drawable.usercenter_mine_wait_pay);
            tv.setText(R.string.order_tab_nopaid);
            countViews[0] = tvCount;
        } else if (type == OrderStatus.NoShipped) {
            iv.setImageResource(R.drawable.usercenter_mine_wait_send);
            tv.setText(R.string.order_tab_nodelivery);
            countViews[1] = tvCount;
        } else if (type == OrderStatus.Shipped) {
            iv.setImageResource(R.drawable.usercenter_mine_wait_receive);
            tv.setText(R.string.order_tab_shipped);
            countViews[2] = tvCount;
        } else if (type == OrderStatus.Done) {
            iv.setImageResource(R.drawable.usercenter_mine_wait_comment);
            tv.setText(R.string.order_tab_nocommend);
            countViews[3] = tvCount;
        }
    }

    /**
     * Slots stay null until onCreateView runs bindOrderEntry. Field initializers run at
     * construction, so the array exists before any lifecycle method.
     */
    private final TextView[] countViews = new TextView[4];

    @Override
    public void onStart() {
        super.onStart();
        // When a user is logged in, MainActivity is asked to refresh as well and the header is
        // refilled from the session. Otherwise onUserInfoChanged(null) clears pageInfo, the badges
        // and the message dot, and the header is reset to the logged-out state.
        if (UserSession.getCurrentUser(userManager) != null) {
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof MainActivity) {
                MainActivity main = (MainActivity) activity;
                main.refreshUserInfo();
            }
            refreshUserInfo();
        } else {
            onUserInfoChanged(null);

            // The same reset as the logged-out branch of refreshUserInfo; the tags are cleared so
            // a later avatar URL is never taken as already loaded.
            nameText.setText(R.string.no_login);
            nameText.setTag(null);

            userPhoto.setTag(null);
            userPhoto.setImageResource(R.drawable.usercenter_mine_top_portrait2);

            myStoreText.setText(getString(R.string.waste_selection_5));
        }

    }

    /**
     * Name priority: the remark (userName) when the original nickname is empty, else the original
     * nickname, else the nickname, else no_name. A name of 8 or more characters is cut to its
     * first 8 and "..." is appended: "ABCDEFGHIJ" becomes "ABCDEFGH...", while a 7-character name
     * is shown as is.
     */
    private void refreshUserInfo() {
        User user = UserSession.getCurrentUser(userManager);
        if (user != null) {
        	contactType = userManager.getWxUserInfo(getActivity()).getIntroduction();
        	
        	userName = userManager.getWxUserInfo(getActivity()).getRemark();
        	
        	String originalNickname = user.getOriginalNickname();
        	
        	String nickname = user.getNickname();
        	
            // The remark wins only when the original nickname is empty, so the third branch is
            // reached only when both the original nickname and the remark are empty.
            if (TextUtils.isEmpty(originalNickname) && !TextUtils.isEmpty(userName)) {
				if (userName.length() <= 7)
					nameText.setText(userName);
				else
					nameText.setText(userName.substring(0, 8) + "...");
			} else if (!TextUtils.isEmpty(originalNickname)) {
				if (originalNickname.length() <= 7)
					nameText.setText(originalNickname);
				else
					nameText.setText(originalNickname.substring(0, 8) + "...");
            } else if (!TextUtils.isEmpty(nickname)) {
                if (nickname.length() <= 7)
                    nameText.setText(nickname);
                else
                    nameText.setText(nickname.substring(0, 8) + "...");
            } else {
				nameText.setText(getString(R.string.no_name));
            }
            
			// The avatar view's tag records the loaded URL so that bindPageInfo can skip a reload
			// of the same URL. The default-drawable branch leaves any earlier tag in place.
			if (!TextUtils.isEmpty(user.getSmallIconUrl())) {
				ImageLoader.load(getActivity(), userPhoto, user.getSmallIconUrl());
				userPhoto.setTag(user.getSmallIconUrl());
			} else if (!TextUtils.isEmpty(contactType)) {
				ImageLoader.load(getActivity(), userPhoto, user.getIntroduction());
				userPhoto.setTag(user.getIntroduction());
			} else {
				ImageLoader.loadResource(getActivity(), userPhoto, R.drawable.usercenter_mine_top_portrait2);
			}
        } else {
            onUserInfoChanged(null);
            nameText.setText(R.string.no_login);
            nameText.setTag(null);
            userPhoto.setTag(null);
            userPhoto.setImageResource(R.drawable.usercenter_mine_top_portrait2);
            myStoreText.setText(getString(R.string.waste_selection_5));
        }
    }

    @Override
    public void onStoreChanged(Object data) {
    }

    @Override
    public BasePresenter getStore() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; the first matching branch handles the click.
        int id = v.getId();
        if (id == R.id.cover_user_photo) {
            // A logged-in tap opens PersonalInfoActivity with the uid and the optional
            // contant_type and NAME extras, using request 26, which onActivityResult does not
            // handle. A logged-out tap opens LoginActivity with contant_from set to true.
            if (UserSession.isLoggedIn(userManager)) {
                User user = UserSession.getCurrentUser(userManager);
                String profile = user.getIntroduction();

                Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
                intent.putExtra("INTENT_UID", user.getUid());
                if(!TextUtils.isEmpty(contactType)){
					intent.putExtra("contant_type", contactType);
                }
				if (!TextUtils.isEmpty(userName)) {
					intent.putExtra("NAME", userName);
				}
                startActivityForResult(intent, 26);
            } else {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("contant_from", true);
                startActivity(intent);
            }

        } else if (id == R.id.rl_all_order || id ==R.id.rl_refund) {
            // All-orders and refund share this branch. Both open MyOrderActivity with request 8,
            // and a RESULT_OK return switches MainActivity to tab 2.
            if (DialogHelper.checkLoginOrPrompt(getActivity())) {
                Intent i = new Intent(getActivity(), MyOrderActivity.class);
                startActivityForResult(i, 8);
            }
        } else if (id == R.id.rl_wait_pay || id == R.id.rl_wait_send
                || id == R.id.rl_wait_receive
                || id == R.id.rl_wait_comment) {
            if (DialogHelper.checkLoginOrPrompt(getActivity())) {
                // The order list opens on tab index 1 to 4 for pay, send, receive and comment, all
                // with request 8.
                if (id == R.id.rl_wait_pay) {
                    MyOrderActivity.startOrdersForResultFromFragment(this,
                            1, 8);
                } else if (id == R.id.rl_wait_send) {
                    MyOrderActivity.startOrdersForResultFromFragment(this,
                            2, 8);
                } else if (id == R.id.rl_wait_receive) {
                    MyOrderActivity.startOrdersForResultFromFragment(this,
                            3, 8);
                } else if (id == R.id.rl_wait_comment) {
                    MyOrderActivity.startOrdersForResultFromFragment(this,
                            4, 8);
                } else {
                    MyOrderActivity.startOrdersForResultFromFragment(this, -1, 8);
                }
            }
        } else if (id == R.id.rl_refund) {
        } else if (id == R.id.iv_settings) {
            Intent intent2 = new Intent(getActivity(), SettingsActivity.class);
            // Settings opens even when logged out; only the uid extra depends on login.
            if (UserSession.isLoggedIn(userManager)) {
                intent2.putExtra("INTENT_UID", UserSession.getCurrentUserId(userManager));
            }
            if(!TextUtils.isEmpty(contactType)){
				intent2.putExtra("contant_type", contactType);
            }
			if (!TextUtils.isEmpty(userName)) {
				intent2.putExtra("NAME", userName);
			}
            startActivity(intent2);
        } else if (id == R.id.rl_share) {
            // isDoubleClick keeps rapid taps from opening the share dialog twice.
            if (!AppUtils.isDoubleClick()) {
                String content = getString(R.string.share_app_content);
                String url = getString(R.string.share_url);
                ShareUtils.showShareDialog(getActivity(), getString(R.string.app_name), content, url, null, null);
            }
        } else if (id == R.id.rl_publish) {
            if (DialogHelper.checkLoginOrPrompt(getActivity())) {
                ActivityIntents.startActivityFromContext(getActivity(), MyPublishActivity.class);
            }
        } else if (id == R.id.rl_addressmanager) {
            if (DialogHelper.checkLoginOrPrompt(getActivity())) {
                ActivityIntents.startActivityWithTypeNoResult(getActivity(), AddressManagerActivity.class, AddressManagerActivity.MODE_MANAGE);
            }
        } else if (id == R.id.rl_enterpriseinfo) {
            if (DialogHelper.checkLoginOrPrompt(getActivity())) {
                // A store status of 0 opens CreateStoreActivity1 with request 35, and a RESULT_OK
                // return then opens MyStoreListActivity. Any other status opens the list directly.
                if (pageInfo != null) {
                    if (pageInfo.getStoreStatus() == 0) {
                        ActivityIntents.startActivityForResult(getActivity(), CreateStoreActivity1.class, 35);
                    } else {
                        Intent intent = new Intent(getActivity(), MyStoreListActivity.class);
                        getActivity().startActivity(intent);
                    }
                }
            }
        } else if (id == R.id.iv_message) {
            if (DialogHelper.checkLoginOrPrompt(getActivity())) {
                MessageActivity.startFromFragment(this, requestCode);
            }
        } else if (id == R.id.rl_collections) {
            if (DialogHelper.checkLoginOrPrompt(getActivity())) {
                Intent intent = new Intent(getActivity(), MyCollectionActivity.class);
                startActivity(intent);
            }
        } else if(id == R.id.rl_balance){
            // Resolves a fresh session and calls promptLogin directly instead of using
            // checkLoginOrPrompt.
            if(UserSession.isLoggedIn(SessionResolver.getSession(getActivity()))) {
                ActivityIntents.startActivityFromContext(getActivity(), MyWalletActivity.class);
            } else {
                DialogHelper.promptLogin(getActivity());
            }
        }
    }

    private void openStore(StoreDetail store) {
        if (store != null) {
            AppUtils.startStoreDetail(getActivity(), store);
        }
    }

    /**
     * A count of zero or less clears and hides the badge. A count from 1 to 99 is shown as is, and
     * a larger count is capped: 150 shows "99+", 42 shows "42".
     */
    private void setBadgeCount(TextView textView , int count){
        if (count <= 0) {
            textView.setText("");
            textView.setVisibility(View.GONE);
        } else if (count > 99) {
            textView.setText("99+");
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setText(String.valueOf(count));
            textView.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onUserInfoChanged(UserPageInfo info) {
        // pageInfo is stored even before the view exists, because the enterprise-info click reads
        // it. messageLayout is null until onCreateView runs, and an info pushed before then is not
        // bound until the next push.
        pageInfo = info;
        if (messageLayout != null) bindPageInfo(info);
    }

    private void bindPageInfo(UserPageInfo info) {
        // Any Throwable during binding is printed, and the remaining steps of that update are
        // skipped.
        try {
            // Null info means no page data, for example after logout: all four badges and the
            // message dot are cleared.
            if (info == null) {
                for(TextView textView : countViews){
                    setBadgeCount(textView , 0);
                }
                messageCountView.setVisibility(View.GONE);
            } else {
                String originalNickname = info.getOriginalNickname();
                String nickname = info.getNickname();
                
                // Same name priority and 8-character cut as refreshUserInfo, except that the plain
                // nickname is shown in full.
                if (TextUtils.isEmpty(originalNickname) && !TextUtils.isEmpty(userName)) {
					if (userName.length() <= 7)
						nameText.setText(userName);
					else
						nameText.setText(userName.substring(0, 8) + "...");
				} else if (!TextUtils.isEmpty(originalNickname)) {
					if (originalNickname.length() <= 7)
						nameText.setText(originalNickname);
					else
						nameText.setText(originalNickname.substring(0, 8) + "...");
				} else if (!TextUtils.isEmpty(nickname)) {
					nameText.setText(nickname);
				} else {
					nameText.setText(getString(R.string.no_name));
				}
                // The tag comparison keeps repeated pushes with an unchanged URL from reloading
                // the image.
                if (!TextUtils.isEmpty(info.getSmallIconUrl())) {
                    // Only reload the avatar when its url has changed
                    if (!info.getSmallIconUrl().equals(userPhoto.getTag())) {
                        ImageLoader.load(getActivity(), userPhoto, info.getSmallIconUrl());
                    }
                    userPhoto.setTag(info.getSmallIconUrl());
                } else if (!TextUtils.isEmpty(contactType)) {
					ImageLoader.load(getActivity(), userPhoto, contactType);
					userPhoto.setTag(contactType);
				} else {
                    ImageLoader.loadResource(getActivity(), userPhoto, R.drawable.usercenter_mine_top_portrait2);
                }

                // countViews indices match the slots set in bindOrderEntry.
                setBadgeCount(countViews[0] ,info.getNoPaidCount());
                setBadgeCount(countViews[1] ,info.getNoShippedCount());
                setBadgeCount(countViews[2] ,info.getShippedCount());
                setBadgeCount(countViews[3] ,info.getNoCommentCount());

                if (info.getMessageCount() > 0) {
                    messageCountView.setVisibility(View.VISIBLE);
                } else {
                    messageCountView.setVisibility(View.GONE);
                }

                // Status 0 offers store creation and status 1 shows the other label; any other
                // value leaves the text as it was.
                if (info.getStoreStatus() == 0) {
                    myStoreText.setText(R.string.want_create_store);
                } else if (info.getStoreStatus() == 1) {
                    myStoreText.setText(R.string.waste_selection_5);
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 8) {
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    mainActivity.getTabManager().selectTab(2);
                }
            } else if (requestCode == 35) {
                ActivityIntents.startActivityFromContext(getActivity(), MyStoreListActivity.class);

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and switches to tab 0 instead of leaving the activity; other keys
        // return false so the caller handles them.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.getTabManager().selectTab(0);
            return true;
        }
        return false;
    }

    /**
     * Loads the current user's store in the background. A successful result whose detail has a
     * non-zero index opens MyStoreActivity for store type 2 and the store detail screen for other
     * types. A success with no such detail shows the server text as a toast, if any. Other results
     * go to ApiClient.handleResult.
     */
    private class StoreDetailTask extends DialogAsyncTask<Void, Void, RequestResult> {

        public StoreDetailTask(Activity activity) {
            super(activity);
        }

        @Override
        protected RequestResult doInBackground(Void... params) {
            setRunning(true);
            // Stays null when there is no activity, no logged-in uid or the request throws; a null
            // result reaches handleResult in onPostExecute.
            RequestResult result = null;
            if (activity != null) {
                String uid = UserSession.getCurrentUserId(SessionResolver.getSession(activity));
                if (uid != null) {
                    try {
                        result = ChopApi2.loadUserStore(getActivity(), uid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            super.onPostExecute(result);
            // Returns early when the fragment is detached, since every branch below needs its
            // activity.
            if (getActivity() == null) {
                return;
            }

            if (result != null && result.isSuccess()) {
                StoreDetail detail = (StoreDetail) result.getData();
                if (detail != null && detail.getIndex() != 0) {
                    if (detail.getStoreType() == 2){
                        ActivityIntents.startActivityWithParcelableNoResult(getActivity(), MyStoreActivity.class ,detail);
                    } else {
                        AppUtils.startStoreDetail(getActivity(), detail);
                    }
                } else {
                    if (!TextUtils.isEmpty(result.getText())) {
                        ToastUtil.show(getActivity(), result.getText());
                    }
                }
            } else {
                ApiClient.handleResult(getActivity(), result);
            }
            setRunning(false);
        }
    }
}
