/*
 * Shows a filter screen whose visible rows depend on the INTENT_TYPE value in the BUNDLE extra,
 * and hands the work to a ClassifyPanel built by ClassifyPanelFactory. The panel receives the four
 * radio layouts and the ClassifyInfo passed in, and it supplies the list adapter. It also opens
 * selectors for list taps, takes back picked values in onActivityResult, and acts on reset and
 * done.
 */
package com.garnevex.chop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.NamedEntity;
import com.garnevex.chop.model.classify.ClassifyInfo;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.RadioLayout;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.classify.ClassifyPanel;
import app.classify.ClassifyPanelFactory;
import app.util2.ToastUtil;

import java.util.HashMap;

public class ClassifyActivty extends BaseActivity implements View.OnClickListener
{
	private TopTitleView topTitle;
	private ListView listView;

	private ClassifyPanelFactory classifyFactory;
	private ClassifyPanel classifyAdapter;
	private int classifyType;

	private RadioLayout[] filterLayouts;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classify);
		Bundle bundle = getIntent().getBundleExtra("BUNDLE");
		// Without the bundle there is no type or info, so the screen closes before any view is set
		// up.
		if (bundle == null)
		{
			finish();
			return;
		}
		classifyFactory = new ClassifyPanelFactory(this);
		// Read before initViews, which hides rows according to this type.
		classifyType = bundle.getInt("INTENT_TYPE");
		initViews();
		classifyAdapter = classifyFactory.createPanel(classifyType, filterLayouts);
		classifyAdapter.bindInfo((ClassifyInfo) bundle.getParcelable("INTENT_TYPE_PAR"));
		listView.setAdapter(classifyAdapter.getAdapter());
	}

	private void initViews()
	{
		topTitle = (TopTitleView) findView(R.id.rl_title);
		topTitle.setTopTitleViewClickListener(this);
		listView = (ListView) findView(R.id.listView);
		// Type 10 hides the list and status row, and 11 and 12 hide the list, price and status.
		// Type 1 keeps every row. Any other type hides price, where 2 also shows the sold-out row,
		// 3 relabels the third row, and the rest hide status.
		if (classifyType == 10)
		{
			TextView tv = (TextView) findView(R.id.tv_text1);
			tv.setText(getString(R.string.aptitude_delete));
			findView(R.id.ll_status).setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}else if(classifyType == 11 || classifyType == 12){
			listView.setVisibility(View.GONE);
			findView(R.id.ll_price).setVisibility(View.GONE);
			findView(R.id.ll_status).setVisibility(View.GONE);
		}else if(classifyType != 1){
			findView(R.id.ll_price).setVisibility(View.GONE);
			if(classifyType == 2){
				((TextView)findViewById(R.id.tv_type3)).setText(getString(R.string.goodSource));
				findViewById(R.id.ll_soleout).setVisibility(View.VISIBLE);
			}else if(classifyType != 3){
				findView(R.id.ll_status).setVisibility(View.GONE);
			}else{
				((TextView)findViewById(R.id.tv_type3)).setText(getString(R.string.tradeType));
			}
		}

		// Fixed order of price, place, status and sold-out, passed as is to the factory.
		filterLayouts = new RadioLayout[4];
		filterLayouts[0] = (RadioLayout) findView(R.id.rl_price);
		filterLayouts[1] = (RadioLayout) findView(R.id.rl_place);
		filterLayouts[2] = (RadioLayout) findView(R.id.rl_status);
		filterLayouts[3] = (RadioLayout) findView(R.id.rl_soleout);

		findViewById(R.id.ll_reset).setOnClickListener(this);
		findViewById(R.id.ll_done).setOnClickListener(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 1 opens only when item 0 has a non-empty TYPE_VALUE, except for type 2, and
				// row 2 needs item 1 to have one. Otherwise a toast explains and no selector
				// opens.
				if(position == 1){
					if(classifyType != 2 && TextUtils.isEmpty((CharSequence)((HashMap)classifyAdapter.getItems().get(0)).get("TYPE_VALUE"))){
						ToastUtil.show(ClassifyActivty.this, R.string.tip_brandNodata);
						return;
					}
				}else if (position == 2) {
					if (TextUtils.isEmpty((CharSequence)((HashMap)classifyAdapter.getItems().get(1)).get("TYPE_VALUE"))) {
						ToastUtil.show(ClassifyActivty.this, R.string.tip_second_brandNodata);
						return;
					}
				}
				classifyAdapter.openSelector(position);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled selector leaves the panel unchanged.
		if (resultCode == RESULT_OK)
		{
			classifyAdapter.applyResult((NamedEntity) data.getParcelableExtra("INTENT_TYPE_PAR"));
		}
	}

	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.btn_left)
		{
			finish();
		}
		else if (view.getId() == R.id.ll_reset)
		{
			for (RadioLayout action : filterLayouts)
			{
				// Null slots are skipped; the rest lose their selection before the panel itself is
				// reset.
				if (action != null)
				{
					action.clearSelection();
				}
			}
			classifyAdapter.reset();
		}
		else if (view.getId() == R.id.ll_done)
		{
			classifyAdapter.startTask();
		}
	}
}
