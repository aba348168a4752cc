/*
 * Lists a user's component offers in one of two modes picked by the listType string: flash-sale
 * rows show a deadline, an address and a bid-info button, while other rows show only the publish
 * time. The adapter is itself the click listener for both row buttons; each bind stores the row's
 * ComponentDetails in the button tag and onClick reads it back. Stop and republish actions go to
 * the supplied StockSender, and flash-sale mode shows a confirmation dialog first.
 */
package com.garnevex.chop.ui.Adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bid.StockSender;
import app.chop.helper.StringCache;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util2.DateTimeUtil;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.ui.home.component.ComponentSaleBidInfoActivity;

import java.util.Date;
import java.util.List;

public class ComponentSupplyAdapter extends AreaResolvingAdapter implements View.OnClickListener {

	private Activity activity3;
	/**
	 * Compared against "TYPE_COMPONENT_FLASH_SALE" and "TYPE_COMPONENT_SUPPLY"; any other value
	 * binds like a supply row, but its stop button triggers no action.
	 */
	private String listType;
	/**
	 * Receives the stop and republish calls made from onClick.
	 */
	private StockSender actionListener;
	
	
	public ComponentSupplyAdapter(Activity context, String listType, StockSender actionListener, 
	        @SuppressWarnings("rawtypes") List list) {
		super(context, list);
		activity3 = context;
		this.listType = listType;
		this.actionListener = actionListener;
	}


    /**
     * Replaces the backing items through the parent's replaceItems.
     */
    public void resolveAreas(List<Parcelable> items) {
	    super.replaceItems(items);
    }

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SupplyViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity3).inflate(R.layout.item_component_supply, parent, false);
			holder = new SupplyViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.stopButton = (Button) convertView.findViewById(R.id.btn_stop_supply);
			holder.messageButton = (Button) convertView.findViewById(R.id.btn_message);
			holder.deliverDivider = convertView.findViewById(R.id.v_deliver);
			holder.buttonLayout = (RelativeLayout) convertView.findViewById(R.id.ll_btn);
			convertView.setTag(holder);

		}
		else {
			holder = (SupplyViewHolder) convertView.getTag();
		}

		if (holder != null) {
		    // A divider shows under every row but the last, so with one row it is hidden.
		    if (items.size() > 1 && position != (items.size() - 1)) {
				holder.deliverDivider.setVisibility(View.VISIBLE);
			} else {
				holder.deliverDivider.setVisibility(View.GONE);
			}
			// Each item must be a ComponentDetails or the cast throws ClassCastException.
			bindDetails(holder, (ComponentDetails) items.get(position));
		}

		return convertView;
	}

	private void bindDetails(SupplyViewHolder holder, ComponentDetails comDetails) {
	    if ("TYPE_COMPONENT_FLASH_SALE".equals(listType)) {
	        holder.address.setVisibility(View.VISIBLE);
	        holder.messageButton.setVisibility(View.VISIBLE);
	        holder.messageButton.setText(activity3.getString(R.string.waste_bid_info));
	        holder.messageButton.setOnClickListener(this);
	        holder.messageButton.setTag(comDetails);
	        holder.messageButton.setEnabled(true);
	        // The deadline is formatted directly, with none of the seconds conversion applied to
	        // dateAdded below.
	        holder.date.setText(activity3.getString(R.string.deadline) 
	                + DateTimeUtil.formatMinuteDateTime(comDetails.getDeadLine()));

            // Shows the county name when StringCache resolves one, otherwise the raw address text.
            holder.address.setText(TextUtils.isEmpty(StringCache.get(comDetails.getCounty()))?
                    comDetails.getAddress()
                    :StringCache.get(comDetails.getCounty()));
            // Status 1 labels the button as stopping the bid; any other status offers
            // republishing, matching the branch onClick takes.
            holder.stopButton.setText(comDetails.getStatus() == 1 ? activity3.getString(R.string.stop_bid) 
                    : activity3.getString(R.string.again_publish));
	    } else {
	        holder.address.setVisibility(View.GONE);
	        holder.messageButton.setVisibility(View.GONE);
	        // A zero or negative date shows "--" inside the publish time format; otherwise seconds
	        // are multiplied by 1000L into milliseconds, e.g. 60 becomes 60000.
	        if (comDetails.getDateAdded() <= 0) {
                holder.date.setText(activity3.getString(R.string.publish_time_format, "--"));
            } else {
                holder.date.setText(activity3.getString(R.string.publish_time_format,
                        DateTimeUtil.formatMinuteDateTime(
                        new Date(comDetails.getDateAdded() * 1000L))));
            }

	        holder.stopButton.setText(comDetails.getStatus() == 1 ? activity3.getString(R.string.stop_supply) 
	                : activity3.getString(R.string.again_publish));
	    }

	    holder.title.setText(comDetails.getTitle());
		// The stop button is wired in both modes, and its tag must be set so onClick can find the
		// row's details.
		holder.stopButton.setOnClickListener(this);
		holder.stopButton.setTag(comDetails);
	}
	
	private static class SupplyViewHolder {
		private TextView title;
		private TextView date;
		private TextView address;
		// 下架/重新发布
		private Button stopButton;
		private Button messageButton;
		private View deliverDivider;
		private RelativeLayout buttonLayout;
	}

	@Override
    public void onClick(View view) {
	    // A tap that AppUtils.isDoubleClick flags is ignored, and so is a view with no details
	    // tag.
	    if (!AppUtils.isDoubleClick()) {
	        final ComponentDetails details = (ComponentDetails) view.getTag();
	        if (details != null) {
	            if (view.getId() == R.id.btn_stop_supply) {
	                // Flash-sale actions wait for the dialog's OK; status 1 stops the sale by
	                // product id, and any other status republishes the whole details object.
	                if ("TYPE_COMPONENT_FLASH_SALE".equals(listType)) {
	                    DialogHelper dialog = new DialogHelper(activity3);
	                    dialog.setOkListener(new DialogHelper.DialogButtonListener() {
	                        @Override
	                        public void onAction(Context ctx, View v) {
	                            if (details.getStatus() == 1) {
	                                actionListener.stopSale(details.getProductId());
	                            } else {
	                                actionListener.republishSale(details);
	                            }
	                        }
	                    });
	                    // The prompt text uses the same status test as the OK action, so the
	                    // message matches what OK will do.
	                    dialog.showPromptWithTitle((String) null, details.getStatus() == 1 
	                            ? activity3.getString(R.string.confirm_stop_wantbuy) 
	                            : activity3.getString(R.string.confirm_republish));
	                } else if ("TYPE_COMPONENT_SUPPLY".equals(listType)) {
	                    // Supply mode acts at once, with no confirmation.
	                    if (details.getStatus() == 1) {
	                        actionListener.stopSupply(details.getProductId());
	                    } else {
	                        actionListener.republishSupply(details);
	                    }
	                }
	            } else if (view.getId() == R.id.btn_message) {
	                // Opens the bid info screen for this product; the message button is visible
	                // only in flash-sale mode.
	                ComponentSaleBidInfoActivity.start(activity3, details.getProductId(), true);
	            }
	        }
	    }
    }
	
}
