/*
 * Drives two popups on a detail screen. show opens a full-screen dimmed panel with ok and gotobuy
 * buttons, anchored at the bottom of rl_order. showDetailsMenu stores the item and opens a
 * dropdown with home, message, collection and share entries. Both popups send their clicks to the
 * same onClick, which dispatches on the view id. The popupWindow field always holds the popup
 * shown last, and the share entry reads the item that showDetailsMenu stored.
 */
package app.chop.helper;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ChopDetatils;
import com.garnevex.chop.model.ChopSearchFilter;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.model.WasteDetails;
import com.garnevex.chop.share.ShareUtils;
import com.garnevex.chop.ui.base.BaseFluxActivity;
import com.garnevex.chop.ui.tab.MainActivity;
import com.garnevex.chop.ui.user.MessageActivity;
import com.garnevex.chop.ui.user.MyCollectionActivity;

import app.util.ActivityIntents;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util2.ToastUtil;

public class DetailsMenuPopup implements OnClickListener {

	/**
	 * Set only by the three-argument constructor, and read by every popup, navigation and share
	 * path.
	 */
	private BaseFluxActivity activity;
	private FragmentActivity fragActivity;
	/**
	 * Overwritten by each show call and cleared by dismiss, so onClick always acts on the popup
	 * shown last.
	 */
	private PopupWindow popupWindow;
	private Intent intent;
	private int productType;
	private ChopSearchFilter shareInfo;
	/**
	 * Set by showDetailsMenu; while it is null, the share click shows an error toast instead of
	 * the share dialog.
	 */
	private Parcelable item;

	public DetailsMenuPopup(BaseFluxActivity activity, Intent intent,
			int productType) {
		this.activity = activity;
		this.intent = intent;
		this.productType = productType;
		// Created once and changed in place by each share, so values from a previous share stay in
		// it until they are overwritten.
		shareInfo = new ChopSearchFilter();
	}

	public DetailsMenuPopup(FragmentActivity activity) {
		this.fragActivity = activity;
	}

	public void show() {
		View view = LayoutInflater.from(activity)
				.inflate(R.layout.ppw_chopprice, null);
		bindClickListeners(view);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setFocusable(true);
		// The popup fills the screen, so this translucent black background works as a dim overlay
		// behind the panel.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
		// The activity's layout must contain rl_order, because the popup is shown against that
		// view.
		popupWindow.showAtLocation((View) activity.findViewById(R.id.rl_order),
				Gravity.BOTTOM, 0, 0);

	}

	private void bindClickListeners(View view) {
		TextView ok = (TextView) view.findViewById(R.id.ok);
		// This gotobuy view is stored in a local named tv_message, but its clicks are dispatched
		// under R.id.gotobuy.
		TextView tv_message = (TextView) view.findViewById(R.id.gotobuy);
		ok.setOnClickListener(this);
		tv_message.setOnClickListener(this);
	}

	public void dismiss() {
		// A second call does nothing, because the field is null after the first.
		if (null != popupWindow) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			popupWindow.dismiss();
			break;
		case R.id.gotobuy:
			// Saves productType in the session and finishes the activity with a null result intent
			// and the flag true.
			SessionResolver.getSession(activity).setShoppingCarIndex(activity,
					productType);
			Intent bundle = null;
			ActivityIntents.finishWithResult(activity, bundle, true);
			popupWindow.dismiss();
			break;
		case R.id.tv_message:
			// The message and collection screens open only when the login check passes; otherwise
			// the popup stays open.
			if (DialogHelper.checkLoginOrPrompt(activity)) {
				MessageActivity.startFromActivity(activity, 0x58);
				popupWindow.dismiss();
			}
			break;
		case R.id.tv_home: {
			// The home entry starts MainActivity without dismissing the popup.
			Intent intent = new Intent(activity, MainActivity.class);
			activity.startActivity(intent);
		}
			break;

		case R.id.tv_my_store:
			if (DialogHelper.checkLoginOrPrompt(activity)) {
				Intent intent = new Intent(activity, MyCollectionActivity.class);
				activity.startActivity(intent);
				popupWindow.dismiss();
			}
			break;

		case R.id.tv_share:
			// A fast repeat tap returns before dismiss, so the popup stays open.
			if (AppUtils.isDoubleClick()) {
				return;
			}
			if (item == null || shareInfo == null) {
				ToastUtil.show(activity, R.string.share_error);
			} else {
				// The three branches differ only in the value put into maxPrice (1, 2 or 3, by
				// item type). Each also stores minCount 1, the product id cast to int as maxCount
				// and the share url as unit, and passes shareInfo to the share dialog.
				if (item instanceof ChopDetatils) {
					ChopDetatils chopDetatils = (ChopDetatils) item;
					if (chopDetatils != null) {
						shareInfo.setMaxPrice(1);
						shareInfo.setMinCount(1);
						shareInfo.setMaxCount((int) chopDetatils.getProductId());
						shareInfo.setUnit(chopDetatils.getShareUrl());
						ShareUtils.showShareDialog(activity,
								chopDetatils.getShareTitle(),
								chopDetatils.getShareInfo(),
								chopDetatils.getShareUrl(),
								chopDetatils.getShareImgUrl(), shareInfo);
					}
				} else if (item instanceof ComponentDetails) {
					ComponentDetails componentDetails = (ComponentDetails) item;
					if (componentDetails != null) {
						shareInfo.setMaxPrice(2);
						shareInfo.setMinCount(1);
						shareInfo.setMaxCount((int) componentDetails
								.getProductId());
						shareInfo.setUnit(componentDetails.getShareUrl());
						ShareUtils.showShareDialog(activity,
								componentDetails.getShareTitle(),
								componentDetails.getShareInfo(),
								componentDetails.getShareUrl(),
								componentDetails.getShareImgUrl(), shareInfo);
					}
				} else if (item instanceof WasteDetails) {
					WasteDetails wasteDetails = (WasteDetails) item;
					if (wasteDetails != null) {
						shareInfo.setMaxPrice(3);
						shareInfo.setMinCount(1);
						shareInfo.setMaxCount((int) wasteDetails.getProductId());
						shareInfo.setUnit(wasteDetails.getShareUrl());
						ShareUtils.showShareDialog(activity,
								wasteDetails.getShareTitle(),
								wasteDetails.getShareInfo(),
								wasteDetails.getShareUrl(),
								wasteDetails.getShareImgUrl(), shareInfo);
					}
				}

			}
			popupWindow.dismiss();
			break;
		}
	}

	/**
	 * The productType parameter only chooses the anchor view; the productType field that gotobuy
	 * saves keeps its constructor value.
	 */
	public void showDetailsMenu(Parcelable item, int productType) {
		this.item = item;

		View view = LayoutInflater.from(activity).inflate(
				R.layout.ppw_details_menu, null);

		View tv_home = view.findViewById(R.id.tv_home);
		View tv_message = view.findViewById(R.id.tv_message);
		View tv_my_store = view.findViewById(R.id.tv_my_store);
		View tv_share = view.findViewById(R.id.tv_share);

		tv_message.setOnClickListener(this);
		tv_home.setOnClickListener(this);
		tv_my_store.setOnClickListener(this);
		tv_share.setOnClickListener(this);

		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// PopupWindow needs a background drawable for outside-touch dismissal, which is why an
		// empty BitmapDrawable is set.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.getContentView().setFocusableInTouchMode(true);
		popupWindow.getContentView().setFocusable(true);
		// For type 2 the dropdown hangs below iv_more_white; for any other type it hangs below
		// ib_share, shifted 10 right and 5 down.
		if (productType == 2) {
			popupWindow.showAsDropDown(activity.findViewById(R.id.iv_more_white), 10, 5);
		} else {
			popupWindow.showAsDropDown(activity.findViewById(R.id.ib_share), 10,5);
		}
	}

}
