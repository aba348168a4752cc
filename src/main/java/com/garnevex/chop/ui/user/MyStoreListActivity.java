/*
 * Lists the stores the user owns and leads to creating a store or opening one. ShopListPresenter
 * is the store returned by getStore and reports results as ShopListMessage events to
 * onStoreChanged. That method installs the adapter carried by the event and hides the loading
 * layout. It shows the create button only while fewer than three stores exist. Tapping a store
 * opens its screen when its status is 1, or an under-review prompt otherwise.
 */
package com.garnevex.chop.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.MyShopList;
import com.garnevex.chop.ui.Adapter.MyShopAdapter;
import com.garnevex.chop.ui.base.BaseFluxActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.bid2.BasePresenter;
import app.bid2.ShopListPresenter;

import app.bid.DeliverySender;

import app.util.DialogHelper;
import app.util.AppUtils;

import java.util.ArrayList;

public class MyStoreListActivity extends BaseFluxActivity implements View.OnClickListener {

    private RelativeLayout loadingLayout;
    private TextView loadingText;
    private ListView storeListView;
    private TopTitleView titleView;
    private Button createStoreButton;
    private DeliverySender storePresenter;
    private ShopListPresenter storeListController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_store_list);
        storePresenter = new DeliverySender(dispatcher);
        storeListController = new ShopListPresenter(this);
        initViews();
    }

    private void initViews() {
        titleView = (TopTitleView) findView(R.id.rl_title);
        titleView.setTopTitleViewClickListener(this);
        storeListView = (ListView) findView(R.id.lv_storelist);
        loadingLayout = (RelativeLayout) findView(R.id.rl_loding);
        loadingText = (TextView) findView(R.id.tv_loadingtext);
        createStoreButton = (Button) findViewById(R.id.btn_create_store);
        createStoreButton.setOnClickListener(this);
    }

    @Override
    public void onStoreChanged(Object event) {
        if (event instanceof ShopListPresenter.ShopListMessage) {
            ShopListPresenter.ShopListMessage stroeEvent = (ShopListPresenter.ShopListMessage) event;
            if ("TYPE_SUCCESS".equals(stroeEvent.getType())) {
                MyShopAdapter adapter = stroeEvent.getAdapter();
                // Example: two stores give a count of 2, below 3, so the button shows; three or
                // more hide it.
                if (adapter.getCount() < 3) {
                    // 显示创建
                    createStoreButton.setVisibility(View.VISIBLE);
                } else {
                    createStoreButton.setVisibility(View.GONE);
                }
                loadingLayout.setVisibility(View.GONE);
                // The item listener is rebuilt with each successful event so that it reads rows
                // from the adapter just installed.
                storeListView.setAdapter(adapter);
                // 添加点击事件
                storeListView.setOnItemClickListener(new StoreItemClickListener(adapter));
            } else if ("TYPE_FAILED".equals(stroeEvent.getType())) {
                // On failure the loading layout stays visible, with its text replaced by the
                // no-store message.
                loadingText.setText(R.string.none_store);
            }
        }
    }

    @Override
    public BasePresenter getStore() {
        return storeListController;
    }

    @Override
    public void onClick(View v) {
        // Taps that AppUtils reports as double clicks are dropped before any branch runs.
        if (AppUtils.isDoubleClick()) {
            return;
        }

        if (v.getId() == R.id.btn_left) {
            finish();
        } else if (v.getId() == R.id.btn_create_store) {
            // 创建店铺
            // 获取现在的列表，然后将数据提交过去
            ArrayList<MyShopList> shops = (ArrayList<MyShopList>) storeListController.getShops();
            // The current shops go to CreateStoreActivity1 under "INTENT_STORE_LIST" with request
            // code 35; the cast above relies on getShops returning an ArrayList.
            Intent intent = new Intent(this, CreateStoreActivity1.class);
            intent.putParcelableArrayListExtra("INTENT_STORE_LIST", shops);
            startActivityForResult(intent, 35);
        }
    }

    private class StoreItemClickListener implements AdapterView.OnItemClickListener {

        private MyShopAdapter adapter;

        public StoreItemClickListener(MyShopAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows are read from the adapter captured at construction, which is the one set on the
            // list in the same event.
            MyShopList list = (MyShopList) adapter.getItem(position);
            if (list != null) {
                if (list.getStatus() == 1) {
                    // Store type 2 opens MyStoreActivity with the store's index as
                    // "INTENT_STOREID"; other types go to the generic store detail with their type
                    // and 0.
                    if (list.getStoreType() == 2) {
                        // 启动商城之中的Activity
                        startActivity(new Intent(MyStoreListActivity.this, MyStoreActivity.class).putExtra(
                                "INTENT_STOREID", list.getIndex()));
                    } else {
                        // 启动店铺页面
                        AppUtils.startStoreDetailForResult(MyStoreListActivity.this, list.getIndex(),
                                list.getStoreType(), 0);
                    }
                } else {
                    DialogHelper dialogHelper = new DialogHelper(MyStoreListActivity.this);
                    dialogHelper.setCancelable(false);
                    dialogHelper.showPrompt("店铺审核中");
                }
            }
        }
    }
}
