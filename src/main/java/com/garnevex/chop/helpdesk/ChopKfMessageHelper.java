/*
 * Turns part, vehicle, waste and mall-order detail objects into helpdesk chat payloads (order
 * cards, visitor tracks and visitor, agent and queue identities). It also remembers which detail a
 * chat message referred to, so tapping that message can reopen the matching screen. buildKfMessage
 * is the shared converter: orderInfoWithRecord and visitorTrackFor call it first and go on only
 * when it returns non-null. visitorTrackFor tags the message with a source-type attribute, and
 * saveTrackRecord writes the record as JSON plus its source type into the preference store, keyed
 * by the message id, on a background pool. openRecordedDetail reads both entries back under the
 * same id and starts the activity that the stored type selects, so it relies on that background
 * write having finished.
 */
package com.garnevex.chop.helpdesk;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import com.garnevex.chop.ChopApplication;
import com.garnevex.chop.R;
import com.garnevex.chop.model.ChopDetatils;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.model.MallOrder;
import com.garnevex.chop.model.MallOrderProduct;
import com.garnevex.chop.model.PublishCompomentDetails;
import com.garnevex.chop.model.WasteDetails;
import com.garnevex.chop.ui.home.wholecar.WholeChopDetailsActivity;
import com.garnevex.chop.ui.home.chop.ChopPriceDetailsActivity;
import com.garnevex.chop.ui.home.component.ComponentDetailsActivity;
import com.garnevex.chop.ui.home.component.ComponentWantBuyDetailActivity;
import com.garnevex.chop.ui.home.waste.PublishWasteDetailsActivity;
import com.garnevex.chop.ui.home.waste.WasteBidDetailsActivity;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.KFMessage;
import com.hyphenate.helpdesk.easeui.KFMessageHelper;
import com.hyphenate.helpdesk.model.AgentIdentityInfo;
import com.hyphenate.helpdesk.model.ContentFactory;
import com.hyphenate.helpdesk.model.OrderInfo;
import com.hyphenate.helpdesk.model.QueueIdentityInfo;
import com.hyphenate.helpdesk.model.VisitorInfo;
import com.hyphenate.helpdesk.model.VisitorTrack;

import app.session.PreferenceStore;
import app.session.SharedPreferenceStore;
import app.thread.ThreadPools;
import app.util.ActivityIntents;
import app.util.JsonHelper;
import app.util.NumberUtils;

/**
 * 客服帮助类，主要保存客户服务会话相关UI初始化创建的数据
 */
public class ChopKfMessageHelper extends KFMessageHelper {

	/**
	 * Returns at once for an empty id or a null record. Otherwise the write runs asynchronously,
	 * so the caller returns before anything is stored, and a failure during the write is only
	 * printed.
	 */
	private static void saveTrackRecord(final String msgId, int sourceType, final Parcelable record) {

		if (TextUtils.isEmpty(msgId) || record == null) {
			return;
		}

		ThreadPools.execute(new Runnable() {

			@Override
			public void run() {
				try {
					PreferenceStore store = new SharedPreferenceStore(ChopApplication.getContext());
					if (store != null) {
						// This mutates the caller's own WasteDetails object before serializing it,
						// so both the stored JSON and the live object end up with a bail amount of
						// 0.0.
						if (record instanceof WasteDetails) {
							((WasteDetails) record).setBailAmount(0.0);
						}
						store.setCustomString(msgId, JsonHelper.getInstance().toJson(record));
						// A passed type of 1 is recomputed from the record with
						// sourceType(record). Every other value, including -1 from saveRecord, is
						// stored exactly as given.
						if (sourceType != 1) {
							store.setCustomInt(msgId, sourceType);
						} else {
							store.setCustomInt(msgId, sourceType(record));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Stores the record with source type -1, which makes openRecordedDetail return early. Records
	 * saved this way are kept but never reopened.
	 */
	private static void saveRecord(String msgId, Parcelable record) {
		saveTrackRecord(msgId, -1, record);
	}

	/**
	 * Passing a null msgId skips saveRecord, so this only builds the order card and persists
	 * nothing.
	 */
	public static OrderInfo orderInfoOf(Parcelable record) {
		return orderInfoWithRecord(null, record);
	}

	/**
	 * Returns null when buildKfMessage does not recognise the record. Otherwise it copies the
	 * order title, price, description and image into a new OrderInfo. Only MallOrder records get
	 * an order title from buildKfMessage.
	 */
	public static OrderInfo orderInfoWithRecord(String msgId, Parcelable record) {
		KFMessage kfMessage = buildKfMessage(ChopApplication.getContext(), record);
		OrderInfo orderInfo = null;
		if (kfMessage != null) {
			if (!TextUtils.isEmpty(msgId)) {
				saveRecord(msgId, record);
			}
			orderInfo = ContentFactory.createOrderInfo(null);
			orderInfo.orderTitle(kfMessage.getOrderTitle()).price(kfMessage.getPrice()).desc(kfMessage.getDesc())
					.imageUrl(kfMessage.getImageUrl());
		}
		return orderInfo;
	}

	/**
	 * Returns null for unsupported records. Otherwise the message is tagged with TYPE_KF_RECORD
	 * and the record is saved under the message id before the track is filled.
	 */
	public static VisitorTrack visitorTrackFor(Message message, Parcelable record) {
		KFMessage kfMessage = buildKfMessage(ChopApplication.getContext(), record);
		VisitorTrack visitorTrack = null;
		if (kfMessage != null) {

			// 在消息上记录关联详情的来源类型
			int sourceType = sourceType(record);
			// Waste records are split by origin: FROM_WASTE_DETAIL tags the message 4 and any
			// other sourceUi tags it 6. The stored source type stays 4 either way, and
			// openRecordedDetail reads that stored value, not the attribute.
			if (sourceType == 4) {
				WasteDetails waste = (WasteDetails) record;
				if (waste != null) {
					if ("FROM_WASTE_DETAIL".equals(waste.getSourceUi())) {
						message.setAttribute("TYPE_KF_RECORD", 4);
					} else {
						message.setAttribute("TYPE_KF_RECORD", 6);
					}
				}
			} else {
				message.setAttribute("TYPE_KF_RECORD", sourceType);
			}

			saveTrackRecord(message.getMsgId(), sourceType, record);

			visitorTrack = ContentFactory.createVisitorTrack(null);
			visitorTrack.title(kfMessage.getTitle()).price(kfMessage.getPrice()).desc(kfMessage.getDesc())
					.imageUrl(kfMessage.getImageUrl()).itemUrl(kfMessage.getItemUrl());
		}
		return visitorTrack;
	}

	public static VisitorInfo visitorInfo(String imUserId, String vipName) {
		VisitorInfo visitor = ContentFactory.createVisitorInfo(null);
		// Uses the IM user id as the nickname and the member name as the name, and blanks the
		// remaining contact fields.
		visitor.nickName(imUserId + "").name(vipName).qq("").companyName("").description("来自安卓客户端").email("");

		return visitor;
	}

	/**
	 * 根据详情对象构建客服消息，不支持的类型返回 null
	 */
	public static KFMessage buildKfMessage(Context context, Parcelable record) {
		KFMessage msg = null;

		// Each supported class builds its own message. An exception part way through, such as a
		// null saleWay on a ChopDetatils or an empty product list on a MallOrder, is printed, and
		// the partly filled message is still returned.
		try {
			if (record instanceof ChopDetatils) {
				msg = new KFMessage();
				ChopDetatils chop = (ChopDetatils) record;
				msg.setTitle(chop.getTitle());

				// saleWay "0" formats the price with price_format. saleWay "2" shows none_price
				// while there is no price, and top_price otherwise. Any other value leaves the
				// price unset.
				if (chop.getSaleWay().equals("0")) {
					msg.setPrice(context.getString(R.string.price_format, chop.getPrice()));
				} else if (chop.getSaleWay().equals("2")) {// 竞拍
					if (TextUtils.isEmpty(chop.getPrice())) {
						msg.setPrice(context.getString(R.string.none_price));
					} else {
						msg.setPrice(context.getString(R.string.top_price, chop.getPrice()));
					}
				}
				msg.setDesc(chop.getInfo());
				msg.setImageUrl(chop.getLogo());
				msg.setItemUrl(chop.getProDetailUrl());
				msg.setProductId(chop.getProductId());
			}

			else if (record instanceof PublishCompomentDetails) {
				// Published parts carry only a title, description and product id, with no price,
				// image or item URL.
				msg = new KFMessage();
				PublishCompomentDetails comp = (PublishCompomentDetails) record;
				msg.setTitle(comp.getTitle());
				msg.setDesc(comp.getInfo());
				msg.setProductId(comp.getProductId());
			}

			else if (record instanceof ComponentDetails) {
				msg = new KFMessage();
				ComponentDetails comp = (ComponentDetails) record;
				msg.setTitle(comp.getTitle());
				// Parts reached from the publish screen get an explicit empty price. Otherwise a
				// price is formatted only when one is present.
				if ("FROM_PUBLISH_COMPONENT_DETAIL".equals(comp.getSourceUi())) {
					msg.setPrice("");
				} else if (!TextUtils.isEmpty(comp.getPrice())) {
					msg.setPrice(context.getString(R.string.price_format, comp.getPrice()));
				}
				msg.setDesc(comp.getInfo());
				msg.setImageUrl(comp.getLogo());
				msg.setItemUrl(comp.getProDetailUrl());
				msg.setProductId(comp.getProductId());
			} else if (record instanceof WasteDetails) {
				msg = new KFMessage();
				WasteDetails waste = (WasteDetails) record;
				msg.setTitle(waste.getTitle());
				// A waste price is set only for FROM_WASTE_DETAIL with a non-null saleWay, and
				// saleWay "0" formats it with weight_format. Publish-screen waste gets an empty
				// price, and other sources leave the price unset.
				if ("FROM_WASTE_DETAIL".equals(waste.getSourceUi()) && waste.getSaleWay() != null) {
					if (waste.getSaleWay().equals("0")) {
						if (!TextUtils.isEmpty(waste.getPrice())) {
							msg.setPrice(context.getString(R.string.weight_format, waste.getPrice()));
						}
					} else if (waste.getSaleWay().equals("2")) {// 竞拍
						if (TextUtils.isEmpty(waste.getPrice())) {
							msg.setPrice(context.getString(R.string.none_price));
						} else {
							msg.setPrice(context.getString(R.string.top_price, waste.getPrice()));
						}
					}
				} else if ("FROM_PUBLISH_WASTE_DETAIL".equals(waste.getSourceUi())) {
					msg.setPrice("");
				}

				msg.setDesc(waste.getInfo());
				msg.setImageUrl(waste.getImageUrl());
				msg.setItemUrl(waste.getProDetailUrl());
				msg.setProductId(waste.getProductId());
			}

			else if (record instanceof MallOrder) {
				msg = new KFMessage();
				MallOrder mallOrder = (MallOrder) record;

				// Only the first product describes the order. Its productType picks the prefix
				// joined to the order number, and the total goes through NumberUtils.formatMoney.
				MallOrderProduct orderItem = mallOrder.getProducts().get(0);
				String title = null;
				if (orderItem.getProductType() == 1) {
					title = "";
				} else if (orderItem.getProductType() == 2) {
					title = "";
				} else if (orderItem.getProductType() == 3) {
					title = "";
				}
				msg.setOrderTitle(title + "" + mallOrder.getOrderNo());
				msg.setPrice("" + NumberUtils.formatMoney(mallOrder.getTotal()));

				msg.setDesc(orderItem.getTitle());
				msg.setImageUrl(orderItem.getImage());

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * 基于消息id查找消息，并打开
	 */
	public static void openRecordedDetail(Context context, Message message) {

		// Only text messages are looked up, and only when they have a non-empty id, since the id
		// is the storage key.
		if (message == null || message.getType() != Message.Type.TXT) {
			return;
		}
		PreferenceStore store = new SharedPreferenceStore(ChopApplication.getContext());

		if (TextUtils.isEmpty(message.getMsgId())) {
			return;
		}
		try {
			// The stored int chooses the screen. 1 opens part detail, 2 opens the want-to-buy
			// detail, 3 opens a vehicle screen chosen by saleWay, and 4 opens a waste screen
			// chosen by sourceUi. Any other value, including 5, opens nothing.
			int sourceType = store.getCustomInt(message.getMsgId());
			if (sourceType == -1) {
				return;
			}
			if (sourceType == 1) {
				ActivityIntents.startActivityWithParcelableFromContext(context, ComponentDetailsActivity.class,
						(Parcelable) JsonHelper.getInstance()
								.fromJson(store.getCustomString(message.getMsgId()), ComponentDetails.class));

			} else if (sourceType == 2) {
				// The want-to-buy screen receives the part through the INTENT_TYPE_PAR extra, with
				// INTENT_TYPE set to 3, instead of through the shared ActivityIntents helper.
				Intent intent = new Intent(context, ComponentWantBuyDetailActivity.class);
				intent.putExtra("INTENT_TYPE", 3);
				intent.putExtra("INTENT_TYPE_PAR", (Parcelable) JsonHelper.getInstance()
						.fromJson(store.getCustomString(message.getMsgId()), ComponentDetails.class));
				context.startActivity(intent);

			} else if (sourceType == 3) {

				ChopDetatils chop = JsonHelper.getInstance().fromJson(store.getCustomString(message.getMsgId()),
						ChopDetatils.class);

				if (chop != null) {
					// saleWay is parsed as an int: 2 opens WholeChopDetailsActivity and 0 opens
					// ChopPriceDetailsActivity. A non-numeric value throws, is caught below, and
					// nothing opens.
					if (Integer.parseInt(chop.getSaleWay()) == 2) {
						ActivityIntents.startActivityWithParcelableFromContext(context, WholeChopDetailsActivity.class,
								chop);
					}

					else if (Integer.parseInt(chop.getSaleWay()) == 0) {
						ActivityIntents.startActivityWithParcelableFromContext(context, ChopPriceDetailsActivity.class,
								chop);
					}
				}
			} else if (sourceType == 4) {
				WasteDetails waste = JsonHelper.getInstance().fromJson(store.getCustomString(message.getMsgId()),
						WasteDetails.class);
				if (waste != null) {
					// A waste record whose sourceUi is neither known value opens nothing.
					if ("FROM_WASTE_DETAIL".equals(waste.getSourceUi())) {
						ActivityIntents.startActivityWithParcelableFromContext(context, WasteBidDetailsActivity.class,
								waste);
					} else if ("FROM_PUBLISH_WASTE_DETAIL".equals(waste.getSourceUi())) {
						ActivityIntents.startActivityWithParcelableFromContext(context,
								PublishWasteDetailsActivity.class, waste);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据提供的原始的 sourceUi 信息，映射为合适的 kfSourceUi键值
	 */
	public static String mapSourceUi(String sourceUi) {
		String originSourceUi = null;
		// Collapses the five detail sources into FROM_PRODUCT_DETAIL, keeps FROM_ORDER_DETAIL, and
		// returns null for anything else. A null sourceUi throws a NullPointerException from the
		// string switch.
		switch (sourceUi) {
		case "FROM_ORDER_DETAIL":
			originSourceUi = "FROM_ORDER_DETAIL";
			break;
		case "FROM_COMPONENT_DETAIL":
		case "FROM_CHOP_DETAIL":
		case "FROM_PUBLISH_COMPONENT_DETAIL":
		case "FROM_PUBLISH_WASTE_DETAIL":
		case "FROM_WASTE_DETAIL":
			originSourceUi = "FROM_PRODUCT_DETAIL";
			break;
		default:
			break;
		}
		return originSourceUi;
	}

	public static VisitorTrack visitorTrackBySource(Parcelable record, String sourceUi) {
		VisitorTrack visitorTrack = null;
		if (record != null) {
			visitorTrack = ContentFactory.createVisitorTrack(null);
			// Each case casts the record, so sourceUi must match the record's class, or a
			// ClassCastException is thrown. An unmatched sourceUi returns an empty track. Unlike
			// buildKfMessage, this uses the raw price strings without formatting.
			switch (sourceUi) {
			case "FROM_CHOP_DETAIL":
				ChopDetatils chop = (ChopDetatils) record;
				visitorTrack.title(chop.getTitle()).price(chop.getPrice()).desc(chop.getInfo())
						.imageUrl(chop.getLogo()).itemUrl(chop.getProDetailUrl());
				break;
			case "FROM_COMPONENT_DETAIL":
				ComponentDetails comp = (ComponentDetails) record;
				visitorTrack.title(comp.getTitle()).price(comp.getPrice()).desc(comp.getInfo())
						.imageUrl(comp.getLogo()).itemUrl(comp.getProDetailUrl());

				break;
			case "FROM_WASTE_DETAIL":
				WasteDetails waste = (WasteDetails) record;
				visitorTrack.title(waste.getTitle()).price(waste.getPrice()).desc(waste.getInfo())
						.imageUrl(waste.getLogo()).itemUrl(waste.getProDetailUrl());
				break;
			}
		}
		return visitorTrack;
	}

	public static OrderInfo mallOrderInfo(Parcelable record) {
		// The cast and get(0) are unchecked, so a non-MallOrder record or an order with no
		// products throws. The type prefix and the order number go into separate fields, and the
		// item URL is the order detail URL.
		MallOrder order = (MallOrder) record;
		MallOrderProduct orderProduct = order.getProducts().get(0);
		String title = null;
		if (orderProduct.getProductType() == 1) {
			title = "";
		} else if (orderProduct.getProductType() == 2) {
			title = "";
		} else if (orderProduct.getProductType() == 3) {
			title = "";
		}

		OrderInfo orderInfo = ContentFactory.createOrderInfo(null);
		orderInfo.title(title).orderTitle(order.getOrderNo())
				.price(NumberUtils.formatMoney(order.getTotal())).desc(orderProduct.getTitle())
				.imageUrl(orderProduct.getImage()).itemUrl(order.getOrderDetailUrl());
		return orderInfo;
	}

	public static AgentIdentityInfo agentIdentity(String agentName) {
		AgentIdentityInfo agentIdentityInfo = null;
		// An empty name yields null rather than an identity with a blank name.
		if (!TextUtils.isEmpty(agentName)) {
			agentIdentityInfo = ContentFactory.createAgentIdentityInfo(null);
			agentIdentityInfo.agentName(agentName);
		}
		return agentIdentityInfo;
	}

	public static QueueIdentityInfo queueIdentity(String queueName) {
		QueueIdentityInfo queueIdentityInfo = null;
		// Same rule as agentIdentity: an empty queue name yields null.
		if (!TextUtils.isEmpty(queueName)) {
			queueIdentityInfo = ContentFactory.createQueueIdentityInfo(null);
			queueIdentityInfo.queueName(queueName);
		}
		return queueIdentityInfo;
	}

	public static int sourceType(Parcelable record) {
		int type = -1;
		// These codes are the values stored by saveTrackRecord and read by openRecordedDetail. A
		// part from FROM_COMPONENT_DETAIL is 1 and any other part is 2; a vehicle is 3, waste 4
		// and a mall order 5. Null or any other class gives -1.
		if (record != null) {
			if (record instanceof ComponentDetails) {
				ComponentDetails componentInfo = (ComponentDetails) record;
				if ("FROM_COMPONENT_DETAIL".equals(componentInfo.getSourceUi())) {
					type = 1;
				} else {
					type = 2;
				}
			} else if (record instanceof ChopDetatils) {
				type = 3;
			} else if (record instanceof WasteDetails) {
				type = 4;
			} else if (record instanceof MallOrder) {
				type = 5;
			}
		}

		return type;
	}

}
