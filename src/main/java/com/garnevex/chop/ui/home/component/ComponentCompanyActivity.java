/*
 * Lists component companies in a paged list with classify and sort controls and a search entry.
 * onCreate builds a request sender on the shared dispatcher and a presenter that holds the
 * adapter, then adds the header and sets up the list. The list loader's loadData passes each page
 * request to the sender, and the presenter's update event reaches onStoreChanged, which restores
 * the adapter and reports the load back to the list. Changing the classify filter or the sort
 * clears the adapter, sends the new setting and reloads the list. Tapping a company opens its
 * store details, and an OK result from store details or search finishes this screen with OK as
 * well.
 */
package com.garnevex.chop.ui.home.component;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ComponentStoreDetails;
import com.garnevex.chop.model.classify.ClassifyInfo;
import com.garnevex.chop.ui.ClassifyActivty;
import com.garnevex.chop.ui.SearchPreviewActivity;
import com.garnevex.chop.ui.StoreDetailActivity;
import com.garnevex.chop.ui.base.BaseFluxActivity;

import app.bid.ClassifyFilter;
import app.bid.DeliverySender;

import app.bid2.BasePresenter;
import app.bid2.CompanyListPresenter;

import app.util.ActivityIntents;
import app.util.SelectionPopup;

import ui.refresh.ListLoader;

import ui.loading.PagingLoader;

public class ComponentCompanyActivity extends BaseFluxActivity implements View.OnClickListener{
    private DeliverySender companyRequester;
    private CompanyListPresenter companyPresenter;
    private CompanyListController listController;
    private LinearLayout mainLayout;
    private SelectionPopup sortPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_components_company);

        companyRequester = new DeliverySender(dispatcher);
        companyPresenter = new CompanyListPresenter(this);

        initViews();
        initList();
    }

    private void initViews() {
        mainLayout = (LinearLayout) findView(R.id.ll_main);
        // The header is inflated without a parent and appended to the main layout. The ll_classify
        // and ll_sort lookups come after addView, so views inside the header can be found.
        View view =  View.inflate(this, R.layout.header_classify_sort,  null);
        findViewById(R.id.ib_back).setOnClickListener(this);
        findViewById(R.id.ib_search).setOnClickListener(this);
        mainLayout.addView(view);

        findView(R.id.ll_classify).setOnClickListener(this);
        findView(R.id.ll_sort).setOnClickListener(this);
    }

    private void initList() {
        listController = new CompanyListController(this);
        // The refresh view is attached before the adapter and the click listener.
        listController.setView(findView(R.id.layout_refresh));
        listController.setAdapter(companyPresenter.getAdapter());
        listController.setOnItemClickListener(new CompanyItemClickListener());
    }

    @Override
    public void onStoreChanged(Object action) {
        if (action instanceof CompanyListPresenter.CompanyEvent) {
            CompanyListPresenter.CompanyEvent companyEvent = (CompanyListPresenter.CompanyEvent) action;
            if ("TYPE_COMPONENTS_COMPANYS_UPDATE".equals(companyEvent.getType())) {
                com.garnevex.chop.model.PageRequest pageRequest = companyEvent.getData();
                if (pageRequest != null) {
                    // Page index 0 is taken as a loaded page and 1 as an error. Other values are
                    // ignored.
                    if (pageRequest.getPageIndex() == 0) {
                        // When the list is not loading more, the adapter is attached again, which
                        // restores it after a classify or sort change cleared it. While more is
                        // loading, the current adapter is kept.
                        if (!listController.isLoadingMore()) {
                            listController.setAdapter(companyPresenter.getAdapter());
                        }
                        listController.onLoaded(pageRequest.getPageSize(), false);
                    }else if (1 == pageRequest.getPageIndex()) {
                        listController.showError(pageRequest.getToken());
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 11 is the classify picker started from the ll_classify click.
            if (requestCode == 11) {
                if (data != null) {
                    ClassifyFilter classifyFilter = (ClassifyFilter) data.getParcelableExtra("INTENT_TYPE_PAR");

                    // The adapter is cleared before the new filter is sent and the list reloaded.
                    // onStoreChanged puts it back when the first page arrives.
                    listController.setAdapter((BaseAdapter) null);
                    companyRequester.updateClassify(classifyFilter);
                    listController.reload();
                }
            }else if (requestCode == 8) {
                ActivityIntents.finishWithResult(ComponentCompanyActivity.this, null,true);
            }
        }
    }

    @Override
    public BasePresenter getStore() {
        return companyPresenter;
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (viewId == R.id.ib_back) {
            finish();
        }else if (viewId == R.id.ib_search) {
            // Opened with request code 8, so its OK result finishes this activity in
            // onActivityResult.
            startActivityForResult(new Intent(ComponentCompanyActivity.this, SearchPreviewActivity.class)
                    .putExtra("INTENT_TYPE", 2)
                    .putExtra("SEARCH_TYPE", 2)
                    .putExtra("INTENT_CURRENT_INDEX", 2), 8);

        }else if (viewId == R.id.ll_classify) {
            Bundle b = new Bundle();
            b.putInt("INTENT_TYPE", 11);
            // The current classify is passed so the picker receives the active selection.
            b.putParcelable("INTENT_TYPE_PAR", (ClassifyInfo) companyPresenter.getClassify());
            ActivityIntents.startActivityWithBundle(this, ClassifyActivty.class,
                    11, b);
        }else if (viewId == R.id.ll_sort) {
            final String[] sortItems = getResources().getStringArray(R.array.sort_component_company);
            // A check mark is appended to the entry at the presenter's current id, or to entry 0
            // when the id is −1. For example, id 2 makes the third entry read "<text> √".
            final int sortId = companyPresenter.getCategoryId();
            // Mark the currently selected sort entry with a check sign
            if (sortId != -1) {
                sortItems[sortId] = sortItems[sortId].concat(" \u221A");
            }else {
                sortItems[0] = sortItems[0].concat(" \u221A");
            }
            // The popup is created on first use and reused after that, which also lets onKeyDown
            // find it.
            if (sortPopup == null) {
                sortPopup = new SelectionPopup(this);
            }
            sortPopup.showSelection(v, sortItems, new SelectionPopup.SelectListener() {
                @Override
                public void onSelect(int index) {
                    // Picking the current id does nothing. For example, with id 1 active, choosing
                    // 1 skips the reload. An index equal to the array length is also skipped.
                    if (index != companyPresenter.getCategoryId() && sortItems.length != index) {
                        listController.setAdapter((BaseAdapter) null);
                        companyRequester.requestSort(index);
                        listController.reload();
                    }
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // While the sort popup is open, Back only closes it and the key is consumed. Otherwise
        // Back falls through to the normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && sortPopup != null && sortPopup.isShowing()) {
            sortPopup.dismiss();
            result = true;
        }else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private class CompanyListController extends ListLoader {

        public CompanyListController(Context context) {
            super(context);
        }

        @Override
        public void loadData(PagingLoader.PageInfo pi) {
            companyRequester.updateComponentsCompanys(pi);
        }
    }

    class CompanyItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            Bundle option = new Bundle();
            option.putInt("INTENT_TYPE", 2);
            // The row item is cast to ComponentStoreDetails. Request code 8 makes an OK result
            // from store details finish this screen as well.
            option.putParcelable("INTENT_TYPE_PAR", (ComponentStoreDetails)
                    companyPresenter.getAdapter().getItem(position));
            ActivityIntents.startActivityWithBundle(ComponentCompanyActivity.this,
                    StoreDetailActivity.class, 8,
                    option);
        }
    }
}
