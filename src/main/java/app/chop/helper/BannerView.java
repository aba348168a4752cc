/*
 * Drives an auto-scrolling image carousel built on ViewFlow. One of the two init methods inflates
 * a layout and fixes the adapter mode. Then setImages or setImagesWithTimer feed a list of
 * ImageInfo into a BannerAdapter and show or hide the banner. The two paths differ in height
 * ratio, in indicator (a circle indicator versus current/total counters updated from
 * onViewSwitched) and in when scrolling starts. bannerView, viewFlow, images and adapter are
 * shared state, so an init method must run before any setter.
 */
package app.chop.helper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ImageInfo;
import com.garnevex.chop.ui.Adapter.BannerAdapter;
import com.garnevex.chop.ui.widget.viewflow.CircleFlowIndicator;
import com.garnevex.chop.ui.widget.viewflow.ViewFlow;

import app.util2.ToastUtil;

import java.util.List;

public class BannerView  implements View.OnTouchListener, ViewFlow.OnViewSwitchListener{

	public static final int TYPE_HOME = 0;
	public static final int TYPE_DETAIL = 1;
	public ViewFlow viewFlow;
	public CircleFlowIndicator indicator;
	private TextView tvCurrent;
	private TextView tvTotal;
	private List<? extends ImageInfo> images;
	private RelativeLayout.LayoutParams layoutParams;
	private Activity activity;
	private View bannerView;
	private int mode;
	private BannerAdapter adapter;
	
	public List<? extends ImageInfo> getImages() {
		return images;
	}

	/**
	 * While no adapter holds items, the list decides visibility: null or empty hides the banner,
	 * otherwise it is shown and filled. Once an adapter has items, a null or empty list is ignored
	 * and the old slides stay.
	 */
	public void setImages(List<? extends ImageInfo> images) {
		this.images = images;
		if (isAdapterEmpty()) {
			if (images == null || images.size() == 0) {
				showBanner(false);
			} else {
				showBanner(true);
				setupHomeFlow(images);
			}
		} else {
			if (images != null && images.size() > 0) {
				setupHomeFlow(images);
			}
		}
	}
	
	/**
	 * Shows the counter-style banner for a non-empty list and auto-scrolls only with at least two
	 * images; a null or empty list hides it.
	 */
	public void setImagesWithTimer(List<? extends ImageInfo> images) {
		this.images = images;
		if (images != null && images.size() != 0) {
			applyBannerState(true, images.size() > 1 ? true : false);
			setupDetailFlow(images);
		} else {
			showDetailBanner(false);
		}
	}
	public boolean isAdapterEmpty() {
		return adapter == null || adapter.getCount() == 0;
	}
	
	public View getBannerView() {
		return bannerView;
	}
	public BannerView(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Height is width*7/15 in integer pixels, e.g. a 1080px screen gives a 1080x504 slot. The
	 * indicator is looked up only here, so setupHomeFlow relies on this having run with true
	 * first.
	 */
	private void showBanner(boolean show) {
		if (show) {
			bannerView.setVisibility(View.VISIBLE);
			int scrWidth = ToastUtil.getScreenWidth(activity);
            layoutParams = new RelativeLayout.LayoutParams(scrWidth,
            		scrWidth*7/15);
            viewFlow.setLayoutParams(layoutParams);
            viewFlow.requestLayout();

			indicator = (CircleFlowIndicator) bannerView
					.findViewById(R.id.viewflowindic);
			viewFlow.setTimeSpan(5000L);
			viewFlow.setOnTouchListener(this);
			viewFlow.setVisibility(View.VISIBLE);
			startAutoScroll();
		} else {
			bannerView.setVisibility(View.GONE);
			viewFlow.setVisibility(View.GONE);
			stopAutoScroll();
		}
	}
	
	/**
	 * Inflates the details layout and sets mode to TYPE_DETAIL, which BannerAdapter later
	 * receives; the banner starts hidden.
	 */
	public void initHomeBanner() {
		bannerView = LayoutInflater.from(activity).inflate(
				R.layout.view_viewflow_details, null);
		viewFlow = (ViewFlow) bannerView.findViewById(R.id.viewflow);
		mode = TYPE_DETAIL;
		showDetailBanner(false);
	}
	
	
	private void showDetailBanner(boolean show) {
		applyBannerState(show, true);
	}
	
	
	/**
	 * Height is width*21/32 with integer division, e.g. 1080 gives 708. With startAuto false,
	 * which setImagesWithTimer passes for a single image, the counter is fixed at 1 and no switch
	 * listener is attached.
	 */
	private void applyBannerState(boolean show, boolean startAuto) {
		if (show) {
			bannerView.setVisibility(View.VISIBLE);
			int scrWidth = ToastUtil.getScreenWidth(activity);
			layoutParams = new RelativeLayout.LayoutParams(scrWidth,
					scrWidth * 21 / 32);
			viewFlow.setLayoutParams(layoutParams);
			viewFlow.requestLayout();

			tvCurrent = (TextView) bannerView.findViewById(R.id.tv_current);
			tvTotal = (TextView) bannerView.findViewById(R.id.tv_total);
			tvTotal.setText(images.size() + "");
			viewFlow.setVisibility(View.VISIBLE);
			
			if (startAuto) {
				viewFlow.startAutoScroll();
				// onViewSwitched maps this large position back into the list with a modulo.
				viewFlow.setSelection(5000);// 设置中位
				viewFlow.setTimeSpan(5000L);
				viewFlow.setOnViewSwitchListener(this);
				viewFlow.setOnTouchListener(this);
				// This call stops scrolling again when images has fewer than two entries, even
				// though the flow was started just above.
				startAutoScroll();
			} else {
				tvCurrent.setText(String.valueOf(1));
			}
		} else {
			bannerView.setVisibility(View.GONE);
			viewFlow.setVisibility(View.GONE);
			stopAutoScroll();
		}
	}

	/**
	 * Inflates the home layout and sets mode to TYPE_HOME; the banner starts hidden with scrolling
	 * stopped.
	 */
	public void initDetailBanner() {
		bannerView = LayoutInflater.from(activity).inflate(
				R.layout.view_viewflow_home, null);
		viewFlow = (ViewFlow) bannerView.findViewById(R.id.viewflow);
		mode = TYPE_HOME;
		showBanner(false);
	}
	
	/**
	 * Scrolling runs only with a flow and more than one image; otherwise it is explicitly stopped.
	 */
	public void startAutoScroll() {
		if (viewFlow != null && images != null && images.size() > 1) {
			viewFlow.startAutoScroll();
		} else {
			stopAutoScroll();
		}
	}

	public void stopAutoScroll() {
		if (viewFlow != null) {
			viewFlow.stopAutoScroll();
		}
	}

	/**
	 * After release, startAutoScroll and stopAutoScroll do nothing through their null checks, but
	 * the setup methods dereference viewFlow and need a fresh init call.
	 */
	public void release() {
	    if (viewFlow != null) {
	    	viewFlow.destroyDrawingCache();
	    	viewFlow = null;
	    }
	}

	/**
	 * The side buffer is set to the list size, and scrolling is stopped for exactly one image.
	 */
	public void setupHomeFlow(List<? extends ImageInfo> result) {
		adapter = new BannerAdapter(activity, result, mode);
		viewFlow.setmSideBuffer(result.size());
		viewFlow.setFlowIndicator(indicator);
		indicator.requestLayout();
		if (result != null) {
			if (result.size() == 1) {
				stopAutoScroll();
			} else {
				startAutoScroll();
			}
		}
		viewFlow.setAdapter(adapter);
	}
	
	
	public void setupDetailFlow(List<? extends ImageInfo> result) {
		adapter = new BannerAdapter(activity, result, mode);
		viewFlow.setAdapter(adapter);
	}
	
	@Override
	public void onViewSwitched(View view, int position) {
		// Maps the flow position to a 1-based counter, e.g. with 4 images position 5000 shows 1
		// and 5001 shows 2.
		tvCurrent.setText((position % images.size() + 1) + "");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Asks the parent not to intercept this gesture so an enclosing scrolling container does
		// not take the swipe; returning false lets ViewFlow still handle the event.
		v.getParent().requestDisallowInterceptTouchEvent(true);
		return false;
	}
}
