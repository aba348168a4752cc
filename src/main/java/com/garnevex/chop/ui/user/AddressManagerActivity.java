/*
 * Shows the current user's saved addresses in a list. In one mode the user can add, edit, delete
 * or set a default address, and in another a tapped address is returned to the caller. onCreate
 * reads the mode from the launching intent or from saved state, binds AddressAdapter to the shared
 * addresses list and starts AddressLoadTask. That task fetches the addresses and turns their
 * province, city and district codes into Area names in doInBackground. Row taps go back to the
 * activity, which either starts AddressCreateActivity with request code 1 or runs
 * AddressUpdateTask, and a successful create or edit reloads the list. loadState follows the fetch
 * and decides what the empty view shows and whether tapping it retries.
 */
package com.garnevex.chop.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.Area;
import com.garnevex.chop.model.UserAddress;
import com.garnevex.chop.ui.base.BaseFragmentActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.api.ApiClient;
import app.api.UserApi;
import app.area.AreaDao;
import app.chop.helper.SessionResolver;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.task.DialogAsyncTask;
import app.util.ActivityIntents;
import app.util.DialogHelper;
import app.util2.ToastUtil;
import http2.RequestResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用户地址管理
 */
public class AddressManagerActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Mode values arrive as the INTENT_TYPE extra. Only MODE_MANAGE and MODE_PICK change what a
     * tap on a row body does; with any other non-zero value the list still shows, but row body
     * taps do nothing.
     */
    public static final int MODE_MANAGE = 110;
    public static final int MODE_PICK = 111;
    public static final int MODE_OTHER = 112;
    public static final int MODE_LAST = 113;

    /**
     * Load states, saved across recreation, that decide the empty view's look and whether a tap on
     * it retries.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_FAILED = 2;
    private static final int STATE_LOADED = 3;
    private static final int STATE_READY = 1;
    /**
     * Holds the mode value. Zero means no mode was supplied, and onCreate then stops after view
     * setup without an adapter or a load.
     */
    private int whereFrom;
    private PreferenceStore session;
    private ImageView refreshImage;
    private ProgressBar loadingProgress;
    private TextView loadingTips;
    private ListView addressList;
    private int loadState = STATE_NONE;

    /**
     * Owned by the activity and shared by reference with the adapter and both tasks, so any change
     * must be followed by notifyDataSetChanged on the main thread.
     */
    private final List<UserAddress> addresses = new ArrayList<UserAddress>();
    private AddressAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addressmanager);
        session = SessionResolver.getSession(this);
        initViews();

        //数据加载
        if (savedInstanceState != null) {
            // A restored list replaces the network load. When the activity is recreated, no load
            // task is started unless a load was still running, and the saved rows are shown as they were.
            List<UserAddress> tmpdata = savedInstanceState.getParcelableArrayList("state_listdata");
            // onSaveInstanceState skips an empty list, so a restore after an empty load finds null
            // here.
            if (tmpdata != null && !tmpdata.isEmpty()) {
                addresses.addAll(tmpdata);
            }
            loadState = savedInstanceState.getInt("state_state1");
            whereFrom = savedInstanceState.getInt("where_from", 0);
            // Returning here leaves the ListView without an adapter and starts no load.
            if (whereFrom == 0) {
                return;
            }
        } else {
            whereFrom = getIntent().getIntExtra("INTENT_TYPE", 0);
            if (whereFrom == 0) {
                return;
            }
        }
        updateLoadView();
        adapter = new AddressAdapter(this, session, addresses, whereFrom);
        addressList.setAdapter(adapter);
        //加载地址
        if (savedInstanceState == null || loadState == STATE_LOADING) {
            new AddressLoadTask(false).executeTask(new Void[0]);
            loadState = STATE_LOADING;
        }
    }

    private void initViews() {
        final TopTitleView topTitleView = (TopTitleView) findView(R.id.rl_title);
        topTitleView.setTopTitleViewClickListener(this);
        addressList = (ListView) findViewById(R.id.listview);
        // The ListView shows this view only while the adapter reports zero rows, and onClick also
        // treats it as the retry button.
        View view = findViewById(android.R.id.empty);
        addressList.setEmptyView(view);
        view.setOnClickListener(this);
        findViewById(R.id.bt_add).setOnClickListener(this);
        refreshImage = (ImageView) findView(R.id.common_refresh_img);
        loadingProgress = (ProgressBar) findView(R.id.comm_iv_loading);
        loadingTips = (TextView) findView(R.id.comm_tv_loading_tips);
    }

    /**
     * Maps loadState to the empty view. NONE and LOADING show the spinner. FAILED shows the
     * refresh icon with the retry text. LOADED falls to default and shows the "empty" text, which
     * is right because this view is only visible when the list has no rows.
     */
    private void updateLoadView() {
        switch (loadState) {
            case STATE_NONE: //无数据
            case STATE_LOADING: //加载中
                loadingProgress.setVisibility(View.VISIBLE);
                refreshImage.setVisibility(View.GONE);
                loadingTips.setText(R.string.common_loading);
                break;
            case STATE_FAILED: //加载失败
                loadingProgress.setVisibility(View.GONE);
                refreshImage.setVisibility(View.VISIBLE);
                loadingTips.setText(R.string.common_load_fail_refresh);
                break;
            default:
                loadingProgress.setVisibility(View.GONE);
                refreshImage.setVisibility(View.VISIBLE);
                loadingTips.setText(R.string.common_loading_empty);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!addresses.isEmpty()) {
            // The cast holds because addresses is an ArrayList of Parcelable UserAddress objects.
            // Nothing is written when the list is empty.
            outState.putParcelableArrayList("state_listdata", (ArrayList<? extends Parcelable>) addresses);
        }
        outState.putInt("state_state1", loadState);
        outState.putInt("where_from", whereFrom);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 serves both add and edit. On RESULT_OK the whole list is fetched
            // again with a dialog instead of patching a single row.
            case 1: {
                if (Activity.RESULT_OK == resultCode) {
                    new AddressLoadTask(true).execute(new Void[0]);
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.btn_left) {
            finish();
        } else if (id == R.id.bt_add) { //添加地址
            startActivityForResult(new Intent(this, AddressCreateActivity.class), 1);
        } else if (id == android.R.id.empty) { //重试
            // Retry is accepted only after a load has finished. Taps during NONE or LOADING are
            // ignored, so two loads do not run side by side.
            if (loadState == STATE_FAILED || loadState == STATE_LOADED) {
                new AddressLoadTask(true).executeTask(new Void[0]);
                loadState = STATE_LOADING;
            }
        }
    }

    /**
     * Passes the address as the constant_data extra and reuses request code 1, so a saved edit
     * triggers the same reload as an add.
     */
    private void startEditAddress(final UserAddress userAddress) {
        Intent intent = new Intent(this, AddressCreateActivity.class);
        intent.putExtra("constant_data", userAddress);
        startActivityForResult(intent, 1);
    }

    /**
     * Does nothing when the session has no current user id. The task reads the id again itself
     * when it runs.
     */
    private void setDefaultAddress(UserAddress address) {
        String userId = UserSession.getCurrentUserId(session);
        if (userId != null) {
            new AddressUpdateTask(address, AddressUpdateTask.TYPE_SET_DEFAULT).execute(new Void[0]);
        }
    }

    private void removeAddress(UserAddress address) {
        String userId = UserSession.getCurrentUserId(session);
        if (userId != null) {
            new AddressUpdateTask(address, AddressUpdateTask.TYPE_REMOVE).execute(new Void[0]);
        }
    }

    /**
     * Reads the activity's list directly instead of a copy. areaMap stays null until a load
     * succeeds, and until then rows show only the street text.
     */
    private static class AddressAdapter extends BaseAdapter implements View.OnClickListener {
        private final AddressManagerActivity activity;
        private final PreferenceStore session;
        private final List<UserAddress> addresses;
        private int mode;
        private Map<String, Area> areaMap;

        public AddressAdapter(AddressManagerActivity activity, PreferenceStore session, List<UserAddress> addresses, int mode) {
            this.activity = activity;
            this.addresses = addresses;
            this.session = session;
            this.mode = mode;
        }

        public void setAreaMap(Map<String, Area> areaMap) {
            this.areaMap = areaMap;
        }

        @Override
        public int getCount() {
            return addresses.size();
        }

        @Override
        public Object getItem(int i) {
            return addresses.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Standard view-holder reuse. Tags and listeners are set again on every call because a
            // recycled row still carries the previous position's address.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(activity, R.layout.item_address, null);
                viewHolder.addressText = (TextView) view.findViewById(R.id.tv_address);
                viewHolder.nameText = (TextView) view.findViewById(R.id.tv_name);
                viewHolder.numberText = (TextView) view.findViewById(R.id.tv_number);
                viewHolder.defaultText = (TextView) view.findViewById(R.id.tv_default);
                viewHolder.removeText = (TextView) view.findViewById(R.id.tv_remove);
                viewHolder.editText = (TextView) view.findViewById(R.id.tv_edit);
                viewHolder.editText.setCompoundDrawablePadding(ToastUtil.dpToPx(activity, 3));
                viewHolder.removeText.setCompoundDrawablePadding(ToastUtil.dpToPx(activity, 3));
                viewHolder.userInfoLayout = (LinearLayout) view.findViewById(R.id.ll_userinfo);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            final UserAddress address = addresses.get(i);
            // A separate object carrying only the name, the telephone and the displayed address
            // text. Pick mode returns it, so the caller receives neither the address id nor the
            // area codes.
            final UserAddress pick = new UserAddress();
            viewHolder.nameText.setText(address.getName());
            viewHolder.numberText.setText(address.getTelephone());
            if (address.isDefault()) {
                viewHolder.defaultText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_address_checked, 0, 0, 0);
            } else {
                viewHolder.defaultText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_address_unchecked, 0, 0, 0);
            }
            //加载的响应时已经加载了地址对应的城市
            if (areaMap == null || areaMap.isEmpty()) {
                pick.setName(address.getName());
                pick.setTelephone(address.getTelephone());
                pick.setAddress(address.getAddress());
                viewHolder.addressText.setText(address.getAddress());
            } else {
                // Names are joined with no separators. For example, province name A, city name B,
                // district name C and street D give "ABCD". A code missing from the map simply
                // drops that part, so a missing city gives "ACD".
                StringBuilder builder = new StringBuilder();
                //省
                Area area = areaMap.get(address.getProvince());
                if (area != null) {
                    builder.append(area.getName());
                }
                //市
                if (!AreaDao.isMunicipalityCode(address.getProvince())) {
                    area = areaMap.get(address.getCity());
                    if (area != null) {
                        builder.append(area.getName());
                    }
                }
                //区
                area = areaMap.get(address.getArea());
                if (area != null) {
                    builder.append(area.getName());
                }
                //寻址
                builder.append(address.getAddress());

                pick.setName(address.getName());
                pick.setTelephone(address.getTelephone());
                //拼合后的详细地址
                pick.setAddress(builder.toString());

                viewHolder.addressText.setText(builder.toString());
            }

            viewHolder.defaultText.setTag(address);
            viewHolder.defaultText.setOnClickListener(this);
            viewHolder.removeText.setTag(address);
            viewHolder.removeText.setOnClickListener(this);
            viewHolder.editText.setTag(address);
            viewHolder.editText.setOnClickListener(this);
            viewHolder.userInfoLayout.setOnClickListener(this);
            // Manage mode tags the row body with the list element so it can be edited. Pick mode
            // tags it with the composed copy that is handed back.
            if (mode == MODE_MANAGE) {
                viewHolder.userInfoLayout.setTag(address);
            } else if (mode == MODE_PICK) {
                viewHolder.userInfoLayout.setTag(pick);
            }
            return view;
        }

        @Override
        public void onClick(View view) {
            final int id = view.getId();
            // cb_default is handled here as well. Tapping the address that is already default
            // sends no request.
            if (id == R.id.cb_default || id == R.id.tv_default) { //设为默认地址
                UserAddress address = (UserAddress) view.getTag();
                if (!address.isDefault()) {
                    activity.setDefaultAddress(address);
                }
            } else if (id == R.id.tv_edit) { //编辑地址
                UserAddress address = (UserAddress) view.getTag();
                activity.startEditAddress(address);
            } else if (id == R.id.tv_remove) { //删除地址
                final UserAddress address = (UserAddress) view.getTag();
                // The default address cannot be deleted. Any other address needs the confirmation
                // prompt before AddressUpdateTask removes it.
                if (address.isDefault()) { //默认不允许删除
                    ToastUtil.showToast(activity, R.string.address_remove_default_refused);
                } else {
                    final DialogHelper dialog = new DialogHelper(activity);
                    dialog.setOkListener(new DialogHelper.DialogButtonListener() {
                        @Override
                        public void onAction(Context context, View view) {
                            activity.removeAddress(address);
                        }
                    });
                    dialog.showPrompt("确定删除？");
                }
            } else if (id == R.id.ll_userinfo) {
                UserAddress address = (UserAddress) view.getTag();
                if (mode == MODE_MANAGE) {
                    activity.startEditAddress(address);
                } else if (mode == MODE_PICK) {
                    // The chosen copy goes back under INTENT_TYPE_PAR, and the activity finishes
                    // through ActivityIntents.finishWithResult.
                    Intent intent = new Intent();
                    intent.putExtra("INTENT_TYPE_PAR", address);
                    ActivityIntents.finishWithResult(activity, intent, true);
                }
            }
        }

        private static final class ViewHolder {
            TextView defaultText;
            TextView addressText;
            TextView nameText;
            TextView numberText;
            TextView editText;
            TextView removeText;
            LinearLayout userInfoLayout;
        }

    }

    /**
     * 加载地址
     */
    private class AddressLoadTask extends DialogAsyncTask {

        /**
         * The first load passes false and relies on the empty-view spinner. Retries and reloads
         * after a create or edit pass true.
         */
        public AddressLoadTask(boolean showDialog) {
            super(AddressManagerActivity.this, showDialog);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadAddresses((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((RequestResult) result);
        }

        /**
         * Runs from doInBackground. Distinct codes from all three levels of every address go into
         * one list, which is resolved with a single AreaDao query. The resulting map travels back
         * in the result's extra. For example, two addresses sharing a province and city but in
         * different districts give four codes. The extra is set only when the list is non-empty.
         */
        protected RequestResult loadAddresses(Void... params) {
            String userId = UserSession.getCurrentUserId(session);
            RequestResult result = UserApi.getUserAddressList(AddressManagerActivity.this, userId);
            if (result != null && result.isSuccess()) {
                List<UserAddress> list = (List<UserAddress>) result.getData();
                if (list != null && !list.isEmpty()) {
                    //加载响应地址对应的城市
                    List<String> codes = new ArrayList<String>(list.size());
                    for (UserAddress address : list) {
                        if (!codes.contains(address.getProvince())) {
                            codes.add(address.getProvince());
                        }
                        if (!codes.contains(address.getCity())) {
                            codes.add(address.getCity());
                        }
                        if (!codes.contains(address.getArea())) {
                            codes.add(address.getArea());
                        }
                    }
                    //查询城市
                    Map<String, Area> map = AreaDao.getAreasByCodes(AddressManagerActivity.this, codes);
                    result.setExtra(map);
                }
            }
            return result;
        }

        /**
         * Runs on the main thread and first passes the result to DialogAsyncTask's own
         * onPostExecute. On success the list is replaced entirely, not merged, and the new area
         * map is handed to the adapter before it redraws.
         */
        protected void handleResult(RequestResult result) {
            super.onPostExecute(result);
            if (result != null && result.isSuccess()) {
                List<UserAddress> list = (List<UserAddress>) result.getData();
                addresses.clear();
                addresses.addAll(list);
                Map<String, Area> map = (Map<String, Area>) result.getExtra();
                adapter.setAreaMap(map);
                adapter.notifyDataSetChanged();

                loadState = STATE_LOADED;
            } else {
                // Failures, including a null result, go to ApiClient.handleResult, and the empty
                // view switches to its retry text.
                ApiClient.handleResult(AddressManagerActivity.this, result);
                loadState = STATE_FAILED;
            }
            updateLoadView();
        }
    }

    /**
     * 编辑地址
     */
    private class AddressUpdateTask extends DialogAsyncTask {

        /**
         * This is the list element itself, taken from the row's tag, so remove and setDefault act
         * on the entry the list holds.
         */
        private final UserAddress address;
        private final int type;
        private static final int TYPE_SET_DEFAULT = 1;
        private static final int TYPE_REMOVE = 2;

        public AddressUpdateTask(UserAddress address, int type) {
            super(AddressManagerActivity.this);
            this.address = address;
            this.type = type;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runUpdate((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((RequestResult) result);
        }

        /**
         * Reached through publishProgress only after the server reports success, and runs on the
         * main thread. The local list is patched without a reload: setting a default clears every
         * flag and then sets this one, while removal deletes the element.
         */
        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            if (type == TYPE_SET_DEFAULT) {
                for (UserAddress a : addresses) {
                    a.setDefault(false);
                }
                address.setDefault(true);
                adapter.notifyDataSetChanged();
            } else {
                addresses.remove(address);
                adapter.notifyDataSetChanged();
            }
        }

        protected RequestResult runUpdate(Void... params) {
            String userId = UserSession.getCurrentUserId(session);
            RequestResult result;
            if (type == TYPE_SET_DEFAULT) {
                result = UserApi.setDefaultAddress(activity, userId, address.getAddressId(), true);
            } else {
                result = UserApi.deleteUserAddress(activity, userId, address.getAddressId());
            }
            // publishProgress runs before the result is returned, so the list changes before the
            // toast appears. On failure the list is left as it was.
            if (result != null && result.isSuccess()) {
                publishProgress();
            }
            return result;
        }

        /**
         * Only shows a toast for the outcome. No reload follows, so the list reflects just the
         * change made in onProgressUpdate.
         */
        protected void handleResult(RequestResult result) {
            super.onPostExecute(result);
            if (result != null && result.isSuccess()) {
                if (type == TYPE_SET_DEFAULT) {
                    ToastUtil.showToast(activity, R.string.address_setdefault_success);
                } else {
                    ToastUtil.showToast(activity, R.string.address_remove_success);
                }
            } else {
                if (type == TYPE_SET_DEFAULT) {
                    ToastUtil.showToast(activity, R.string.address_setdefault_failed);
                } else {
                    ToastUtil.showToast(activity, R.string.address_remove_failed);
                }
            }
        }
    }

}
