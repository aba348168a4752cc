/*
 * Shows the user's own bids as a paged list that can be refreshed. onCreate builds three parts: a
 * request sender on the base class's dispatcher, a presenter that owns the list adapter, and a
 * list controller. onActivityCreated binds the controller to the cached refresh view and starts
 * the first load if the adapter is empty. The controller's triggerRequest sends the bid request,
 * and update events come back to onAction, which passes each page to the controller and decides
 * whether pull-to-load stays on. Tapping a row opens one of two detail screens, chosen by the
 * item's sale way.
 */
package com.garnevex.chop.ui.home.chop;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ChopDetatils;
import com.garnevex.chop.model.PageRequest;
import com.garnevex.chop.ui.base.BaseFragment;

import app.bid.DeliverySender;

import app.bid2.BasePresenter;
import app.bid2.MyBidPresenter;

import app.loadmore.ListPagedDelegate;
import app.loadmore.RefreshDelegate;

import app.util.AppUtils;
import app.util.DialogHelper;

public class MyBidFragment extends BaseFragment 
{
	/**
	 * Tag sent with every bid request made in triggerRequest.
	 */
	private final static String TYPE_KEY = "TYPE_MY_BID";
	
	private DeliverySender bidRequester;
	private MyBidPresenter bidAdapterProvider;
	
	private MyBidListController listController;
	/**
	 * Made once with the fragment, so the same listener is attached again each time
	 * onActivityCreated rebinds a rebuilt view.
	 */
	private BidItemClickListener itemClickListener = new BidItemClickListener();
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The sender shares the dispatcher inherited from BaseFragment.
		bidRequester = new DeliverySender(dispatcher);
		bidAdapterProvider = new MyBidPresenter(getActivity());
		listController = new MyBidListController(getActivity(), false);
	}

	@Override
	protected int getLayoutId() 
	{
		return 0;
	}
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		// rootView is kept between view recreations, so a returning fragment reuses the same views
		// and list instead of inflating new ones.
		if (rootView == null) 
		{
			rootView = inflater.inflate(R.layout.fragment_mybid, null);
			// Kept so onActivityCreated, which runs after this method, can bind the list
			// controller to it.
			refreshView = rootView.findViewById(R.id.layout_refresh);
		}
		else
		{
			// Detach the cached view from its previous parent before reusing it
			ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) 
            {
                parent.removeView(rootView);
            }
		}
		return rootView;
	}
	
	@Override
	public RefreshDelegate getRefreshDelegate() 
	{
		return listController;
	}

	@Override
	public void onAction(Object item)
	{
		if(item instanceof MyBidPresenter.MyBidUpdateEvent)
		{
			MyBidPresenter.MyBidUpdateEvent event = (MyBidPresenter.MyBidUpdateEvent)item;
			if("TYPE_MYBID_UPDATE".equals(event.getType()))
			{
				PageRequest page = event.getPage();
				if(page != null)
				{
					// State 0 is taken as a loaded page and state 1 as a failure. Any other state
					// only reaches the pull-to-load decision below.
					if(page.getState() == 0)
					{
						listController.onLoadSuccess(page.getData(), false, page.getTotal());
						if(!listController.isDataEmpty())
						{
							// Overridden by the check below, which sets pull-to-load for every
							// page event.
							listController.setPullLoadEnabled(true);
						}
					}
					else if(1 == page.getState())
					{
						listController.onFailure(page.getError());
					}
					
					// This decides the final pull-to-load state. It is on only when an adapter is
					// set and no further page can be loaded. For example, after a success where
					// canLoadMore is true, the true set above becomes false here.
					if(listController.isAdapterSet() && !listController.canLoadMore())
					{
						listController.setPullLoadEnabled(true);
					}
					else
					{
						listController.setPullLoadEnabled(false);
					}
				}
			}
		}
	}

	@Override
	public BasePresenter getPresenter()
	{
		return bidAdapterProvider;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		// Binding has to happen before the adapter and listeners are set on the controller.
		listController.bindView(refreshView);
		listController.setPullEnabled(false);
		listController.setOnItemClickListener(itemClickListener);
		listController.setAdapter(bidAdapterProvider.getAdapter());
		
		// A rebuilt view whose adapter still holds rows skips the reload. Only an empty list turns
		// pull-to-load off and calls refresh(true).
		if(listController.isDataEmpty())
		{
			listController.setPullLoadEnabled(false);
			listController.refresh(true);
		}
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		if(listController != null)
		{
			// After unbinding, triggerRequest sees isViewUnbound and returns true without sending
			// anything.
			listController.unbindView();
		}
	}
	
	private class MyBidListController extends ListPagedDelegate
	{
		public MyBidListController(Activity activity, boolean hasHeader) 
		{
			super(activity, hasHeader);
		}

		@Override
		protected boolean triggerRequest(ListPageLoad callback)
		{
			boolean result = true;
			// With no bound view, no request is sent and the method still reports true.
			if(!isViewUnbound())
			{
				// If the login check fails, the no-network state is shown and false is returned,
				// so nothing is requested.
				if(DialogHelper.checkLoginOrPrompt(MyBidFragment.this.getActivity()))
				{
					bidRequester.updateMyBid(callback, TYPE_KEY);
				}
				else
				{
					showNoNetwork();
					result = false;
				}
			}
			return result;
		}

		@Override
		protected boolean isDataEmpty()
		{
			// Emptiness is read from the presenter's adapter, the same adapter set on the
			// controller in onActivityCreated.
			return bidAdapterProvider.getAdapter().getCount() == 0;
		}
	}
	
	private class BidItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			ChopDetatils chopDetails = (ChopDetatils)bidAdapterProvider.getAdapter().getItem(position);
			if (chopDetails!=null) {
				// A sale way of "0" opens the price details screen. Any other value, including
				// null, opens the bid details screen.
				if ("0".equals(chopDetails.getSaleWay())) {
					AppUtils.startProductActivity(getActivity(), ChopPriceDetailsActivity.class, chopDetails.getProductId());
				}else {
					AppUtils.startProductActivity(getActivity(), ChopBidDetailsActivity.class, chopDetails.getProductId());
				}
			}
		}
	}
}
