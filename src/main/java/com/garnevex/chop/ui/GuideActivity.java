/*
 * Shows a full-screen guide of three image pages in a ViewFlow with a circle indicator. Only the
 * last page's image gets the activity as click listener, and the tag it carries decides in onClick
 * whether to finish.
 */
package com.garnevex.chop.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.garnevex.chop.R;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.viewflow.CircleFlowIndicator;
import com.garnevex.chop.ui.widget.viewflow.ViewFlow;

import app.util.ImageLoader;

public class GuideActivity extends BaseActivity implements View.OnClickListener
{

	private ViewFlow viewFlow;
	private CircleFlowIndicator flowIndicator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Must come before super.onCreate and setContentView, because window features cannot be
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		flowIndicator = (CircleFlowIndicator) findViewById(R.id.viewflowindic);

		// Buffers 3 pages, the same as the number of guide images.
		viewFlow.setmSideBuffer(3);
		viewFlow.setFlowIndicator(flowIndicator);
		viewFlow.setAdapter(new GuideAdapter(this, this));
	}

	@Override
	public void onClick(View v)
	{
		// The tag is the page position set in getView; 2 is the last index of the three images.
		int action = (Integer) v.getTag();
		if (action == 2)
		{
			finish();
		}
	}

	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}



	private static class GuideAdapter extends BaseAdapter
	{
		/**
		 * Page count and order come from this array.
		 */
		private int[] guideImages = { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3 };

		private View.OnClickListener clickListener;
		private final Context context;

		public GuideAdapter(Context context, View.OnClickListener l)
		{
			this.context = context;
			this.clickListener = l;
		}

		@Override
		public int getCount()
		{
			return guideImages.length;
		}

		@Override
		public Object getItem(int item)
		{
			// The item is just its position.
			return item;
		}

		@Override
		public long getItemId(int id)
		{
			return id;
		}

		private static class GuideViewHolder
		{
			public Button button;
			public ImageView image;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			GuideViewHolder holder = null;
			// Views are reused through the holder; a new view looks up its image view once.
			if (convertView == null)
			{
				convertView = View.inflate(context, R.layout.item_guide, null);
				holder = new GuideViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.iv_img);
				convertView.setTag(holder);
			}
			else
			{
				holder = (GuideViewHolder) convertView.getTag();
			}
			ImageLoader.loadResource(context, holder.image, guideImages[position]);
			// Set on every page so that the tag always matches the page shown.
			holder.image.setTag(position);
			if (position == guideImages.length - 1)
			{
				holder.image.setOnClickListener(clickListener);
			}

			return convertView;
		}
	}

}
