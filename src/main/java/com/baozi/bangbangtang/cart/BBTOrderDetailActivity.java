/*
 * Shows one order's detail in a pull-to-refresh list and lets the user pay for it, cancel it or
 * act on its items. The order id comes from the launching intent. Every resume triggers an auto
 * refresh, whose onRefresh callback posts that id to the order endpoint; a successful reply feeds
 * the address to the header, the order to the footer and its sku groups to SkuGroupAdapter. The
 * bottom bar shows only for CREATED or CLOSED orders. Its pay button opens a context menu that
 * sets payType before startPay hands the order to PayManager, and its delete button cancels the
 * order and closes the screen on success.
 */
package com.baozi.bangbangtang.cart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.cart.view.BBTOrderDetailBarView;
import com.baozi.bangbangtang.cart.view.OrderDetailFooterView;
import com.baozi.bangbangtang.cart.view.OrderDetailHeaderView;
import com.baozi.bangbangtang.chat.CustomerServiceChat;
import com.baozi.bangbangtang.common.BBTActionBar;
import com.baozi.bangbangtang.common.BBTEvent;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.GetOrder;
import com.baozi.bangbangtang.model.basic.CartSku;
import com.baozi.bangbangtang.model.basic.SkuGroup;
import com.baozi.bangbangtang.thirdparty.xlistview.XListView;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.PayManager;
import com.baozi.bangbangtang.web.VcRouter;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * The footer and header listener callbacks arrive from the views built in refreshFooter and
 * refreshHeader, and the list callbacks come from XListView.
 */
public class BBTOrderDetailActivity extends BaseActivity implements
		OrderDetailFooterView.OrderDetailFooterListener, OrderDetailHeaderView.OrderDetailHeaderListener,
		XListView.XListViewListener {
	/**
	 * Compared against orderStat in refreshBottomBar; this value and STATUS_CLOSED are the only
	 * ones that make the bottom bar visible.
	 */
	public static final String STATUS_CREATED = "CREATED";
	// 订单关闭
	public static final String STATUS_CLOSED = "CLOSED";

	private BBTActionBar actionBar;
	/**
	 * Stays "" when the intent carries no extras, and is then posted as is by loadOrder and passed
	 * to the help chat.
	 */
	private String orderId = "";
	public static final String ORDER_ID_KEY = "orderid";

	private XListView listView;
	private OrderDetailHeaderView headerView;
	private OrderDetailFooterView footerView;
	private SkuGroupAdapter adapter;
	private BBTOrderDetailBarView bottomBar;

	/**
	 * Replaced only by a successful load, so after a failed response the previous order is still
	 * what refreshBottomBar, startPay and cancelOrder use.
	 */
	private GetOrder order;

	/**
	 * Overwritten by onContextItemSelected before each menu-driven startPay, and reused by the
	 * retry offered in onPayFailed.
	 */
	private String payType = "wxapppay";

	/**
	 * Same value as the literal request code passed to startActivityForResult in payCallback.
	 */
	public static int REQUEST_CODE_PAY = 8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbtorder_detail);

		// 获取传递的参数
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// If the extras lack the key, getString returns null and orderId becomes null rather
			// than keeping "".
			orderId = bundle.getString(ORDER_ID_KEY);	
		}

	    // 初始化actionbar
	    actionBar = (BBTActionBar) findViewById(R.id.bbt_actionbar_orderdetail);
	    // 侦听返回
	    actionBar.setBackButtonListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            // 退出
	            finish();

	            // 退出动画
	            overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit) ;
	        }
	    });

	    // 设置图片
	    actionBar.setBackButtonImage(R.drawable.backbutton_titlebar);

	    // 设置标题
	    actionBar.setTopTitle(getResources().getString(R.string.text_order_detail));

	    // 设置按钮状态
	    actionBar.setRightButton2Visible(View.GONE);
	    actionBar.setRightButtonVisible(View.INVISIBLE);

		listView = (XListView) findViewById(R.id.bbt_orderdetail_listview);
		// Pull-to-refresh drives loading, and load-more stays off, so onLoadMore is never needed
		// to fetch pages.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setAutoLoadEnable(true);
		listView.setXListViewListener(this);

		adapter = new SkuGroupAdapter(
				new SkuGroupAdapter.OnOrderItemActionListener() {

					@Override
					public void onSkuDetailClick(CartSku sku) {
					}

					@Override
					public void onSkuItemOpen(CartSku sku) {
						if (sku != null) {
							// A sku's own itemUri wins; without one, a route URI is built from
							// itemId instead.
							if (sku.itemUri != null) {
								VcRouter.routeUrl(sku.itemUri,
				                        BBTOrderDetailActivity.this);
							} else {
								String uri = "openvc://?vc=sellitemvc&itemid=" + sku.itemId;
								VcRouter.routeUrl(uri,
				                        BBTOrderDetailActivity.this);
							}
						}
					}

					@Override
					public void onGroupConfirm(final SkuGroup group) {
						// 确认
						new AlertDialog.Builder(BBTOrderDetailActivity.this)
							.setTitle(getString(R.string.text_dialog_title))
						   	.setMessage(getString(R.string.text_order_list_message))
							.setNegativeButton(getString(R.string.text_dialog_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Posts the receipt confirmation for this group, and the row
									// redraws with the state the server returns.
									refreshGroupState(group);
								}
						   })
						   .setPositiveButton(getString(R.string.text_dialog_cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

									dialog.dismiss();
								}
							})
							.show();
					}

					@Override
					public void onGroupTrack(SkuGroup group) {
						if (group != null) {
							VcRouter.routeUrl(group.trackingUrl,
			                        BBTOrderDetailActivity.this);
						}
					}

					@Override
					public void onGroupTagOpen(SkuGroup group) {
						// group.name is appended to the route without encoding or a null check on
						// the group.
						VcRouter.routeUrl("openvc://?vc=tagvc&tag=" + group.name,
		                        BBTOrderDetailActivity.this);
					}

					@Override
					public void onSkuRefund(CartSku sku) {
						if (sku != null) {
							VcRouter.routeUrl(sku.refundUrl,
			                        BBTOrderDetailActivity.this);
						}
					}

					@Override
					public void onTextCopy(String text) {
						// The group id text from a sub-group row is passed to the customer-service
						// chat as the order reference.
						CustomerServiceChat.startChatWithOrder(BBTOrderDetailActivity.this, text, null);
					}

					@Override
					public void onTextOpen(String text) {
						if (!TextUtils.isEmpty(text)) {
							VcRouter.routeUrl(text,
			                        BBTOrderDetailActivity.this);
						}
					}

					@Override
					public void onTextAction(String text) {
						if (!TextUtils.isEmpty(text)) {
							VcRouter.routeUrl(text,
			                        BBTOrderDetailActivity.this);
						}
					}

				});
		bottomBar = (BBTOrderDetailBarView) findViewById(R.id.bbt_orderdetail_bottom_bar);
		bottomBar.setOnClickOrderDetailBarListener(new BBTOrderDetailBarView.OrderDetailBarListener() {
			@Override
			public void onPayClick() {
				// Opens the payment-method menu built in onCreateContextMenu; the choice continues
				// in onContextItemSelected.
				showContextMenu(bottomBar);
			}

			@Override
			public void onDeleteClick() {
				cancelOrder();
			}
		});
		// Hidden until refreshBottomBar runs after the first response.
		bottomBar.setVisibility(View.GONE);

		// Creates footerView now so that loadOrder can call setData on it. It is added before
		// setAdapter, which older ListView versions require, and stays invisible until an order
		// arrives.
		refreshFooter();
		footerView.setVisibility(View.INVISIBLE);

		listView.setAdapter(adapter);

		// Needed for onEvent to receive pay events; paired with unregister in onDestroy.
		EventBus.getDefault().register(this);
	}

	public void loadOrder() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId);
		JSONObject body = new JSONObject(params);
		HttpRequestManager.getInstance().postRequest(ApiUrls.getOrderUrl(), body, new Response.Listener<BBTRespondData>() {
			@Override
			public void onResponse(BBTRespondData respond) {
				// errno "0" marks success; any other value leaves the order and views unchanged.
				if (respond.errno.equals("0")) {
					order = GsonHelper.fromJson(respond.data, GetOrder.class);
					if (order != null && order.order != null) {
						// Re-adds the header on each successful load; refreshHeader removes it
						// first, so it never appears twice.
						refreshHeader();
						headerView.setData(order.order.address);
						footerView.setData(order.order);
						adapter.setOrder(order.order);
						adapter.notifyDataSetChanged();
						footerView.setVisibility(View.VISIBLE);
					}
				}
				// Runs on every response, successful or not, so the bar reflects whatever order is
				// currently held.
				refreshBottomBar();
				listView.stopRefresh();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network error changes no data and only ends the refresh spinner.
				listView.stopRefresh();
			}
		});
	}

	private void refreshBottomBar() {
		boolean isOrderValid = false;
		// For example, orderStat "CREATED" shows the bar with the order's data, while any other
		// value, a null status or no order hides it.
		if (order != null && order.order != null && order.order.orderStat != null) {
			isOrderValid = order.order.orderStat.equals(STATUS_CREATED)
					|| order.order.orderStat.equals(STATUS_CLOSED);
		}
		if (isOrderValid) {
			bottomBar.setVisibility(View.VISIBLE);
			bottomBar.setData(order.order);
		} else {
			bottomBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing before an order has loaded; it uses the loaded order's own orderId, not the one
	 * from the intent.
	 */
	private void cancelOrder() {
		if (order == null || order.order == null) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orderId", order.order.orderId);
		JSONObject requestBody = new JSONObject(params);
		// The loading indicator is dismissed in both the success and the error callback.
		showLoading(false);
		HttpRequestManager.getInstance().postRequest(ApiUrls.getDeleteOrderUrl(), requestBody, new Response.Listener<BBTRespondData>() {
			@Override
			public void onResponse(BBTRespondData respond) {
				dismissProgress();
				if (respond.errno.equals("0")) {
					// The screen closes only when the deletion succeeds; otherwise the user stays
					// on the order.
					finish();
					// 退出动画
					overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit) ;
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgress();
			}
		});
	}

	/**
	 * Posts the group id to the receive endpoint and writes the returned "state" into the given
	 * group in place, then redraws the list so its row shows the new state.
	 */
	private void refreshGroupState(final SkuGroup group) {
		if (group == null || group.groupId == null) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("groupId", group.groupId);
		JSONObject body = new JSONObject(params);
		HttpRequestManager.getInstance().postRequest(ApiUrls.getReceiveGroupUrl(), body, new Response.Listener<BBTRespondData>() {
			@Override
			public void onResponse(BBTRespondData respond) {
				if (respond.errno.equals("0")) {
					if (respond.data != null && respond.data.isJsonObject()) {
						JsonElement element = respond.data.getAsJsonObject()
								.get("state");
						group.groupStat = element.getAsString();
						adapter.notifyDataSetChanged();
					}
				}
			}
		}, new Response.ErrorListener() {
			// Failures are ignored, so the group keeps its old state.
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}

	/**
	 * The loading indicator shown here is dismissed by payCallback or, for WeChat pay events, by
	 * onEvent.
	 */
	private void startPay() {
		if (order != null && order.order != null) {
			showLoading(false);
			PayManager.getInstance().pay(order.order.orderId, payType, this, payCallback);
		}
	}

	private PayManager.PayCallback payCallback = new PayManager.PayCallback() {
		@Override
		public void onPaySuccess(String out_trade_no) {
			dismissProgress();
			// A non-null trade number routes to PayManager.finishPayUri; a null one opens the
			// pay-success screen with request code 8.
			if (out_trade_no != null) {
				VcRouter.routeUrl(PayManager.finishPayUri, BBTOrderDetailActivity.this);
			} else {
				Intent intent = new Intent(BBTOrderDetailActivity.this, BBTCartPaySuccessActivity.class);
				startActivityForResult(intent, 8);
			}
		}

		@Override
		public void onPayFailed() {
			dismissProgress();
			AlertDialog.Builder builder = new AlertDialog.Builder(BBTOrderDetailActivity.this);
			builder.setTitle(getString(R.string.text_pay_dialog_title))
				.setMessage(getString(R.string.text_pay_dialog_message));

			builder.setPositiveButton(getString(R.string.text_pay_dialog_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The retry uses the overload that takes only payType. Its success and
							// failure callbacks do nothing, and only an error dismisses progress
							// and re-enters PayManager with payCallback, so that outcome comes
							// back here.
							PayManager.getInstance().pay(payType, new PayManager.PayCallback() {
								@Override
								public void onPaySuccess(String out_trade_no) {
								}

								@Override
								public void onPayFailed() {
								}

								@Override
								public void onPayError(String error,
										String msg) {
									dismissProgress();
									PayManager.getInstance().pay(BBTOrderDetailActivity.this, error, msg, payCallback);
								}
							});
						}
					});

			builder.setNegativeButton(getString(R.string.text_dialog_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});

			builder.show();
		}

		@Override
		public void onPayError(String error, String msg) {
			dismissProgress();
			// Hands the error and message back to PayManager together with this same callback.
			PayManager.getInstance().pay(BBTOrderDetailActivity.this, error, msg, payCallback);
		}
	};

	/**
	 * Creates the header once with the application context; the remove-then-add pair keeps exactly
	 * one copy across repeated loads.
	 */
	private void refreshHeader() {
		if (headerView == null) {
			headerView = new OrderDetailHeaderView(AppContext.getInstance());
			headerView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			headerView.setOnClickOrderDetailListener(this);
		}

		listView.removeHeaderView(headerView);
		listView.addHeaderView(headerView);
	}

	/**
	 * Same single-instance remove-then-add pattern as refreshHeader, applied to the footer.
	 */
	private void refreshFooter() {
		if (footerView == null) {
			footerView = new OrderDetailFooterView(AppContext.getInstance());
			footerView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			footerView.setOnClickOrderFooterListener(this);
		}

		listView.removeFooterView(footerView);
		listView.addFooterView(footerView);
	}

	// 显示context menu
	private void showContextMenu(View button) {
		// The menu is registered only for this call, so the bar has no long-press menu the rest of
		// the time.
		registerForContextMenu(button);

		this.openContextMenu(button);

		unregisterForContextMenu(button);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids 0 and 1 are what onContextItemSelected checks: id 0 picks "wxapppay", and any
		// other id picks "alipay".
		menu.add(Menu.FIRST, 0, 0,
				getResources().getString(R.string.text_pay_wechat));
		menu.add(Menu.FIRST, 1, 0,
				getResources().getString(R.string.text_pay_alipay));
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == 0) {
			payType = "wxapppay";
		} else {
			payType = "alipay";
		}
		startPay();
		return super.onContextItemSelected(item);
	}

	@Subscribe
	public void onEvent(BBTEvent event) {
		// Each of the three WeChat pay results only dismisses the loading indicator; any other
		// event type is ignored.
		if (event.getEventType() == BBTEvent.EventType.WXPaySucceed) {
			dismissProgress();
		} else if (event.getEventType() == BBTEvent.EventType.WXPayFailed) {
			dismissProgress();
		} else if (event.getEventType() == BBTEvent.EventType.WXPayCanceled) {
			dismissProgress();
		}
	}

	@Override
	public void onCopyOrderNo(String orderIdText) {
		ClipboardManager clipboard = (ClipboardManager) this
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copies the order number shown in the footer and confirms it with a short toast.
		clipboard.setText(orderIdText);
		Toast.makeText(AppContext.getInstance(),
				R.string.text_orderdetail_copytoboard_ok, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onHelpClick() {
		// Uses the id from the intent, which is "" or null if none was passed.
		CustomerServiceChat.startChatWithOrder(this, orderId, null);
	}

	@Override
	public void onAddressClick() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the order on every resume, so returning from payment or a routed screen shows
		// fresh data.
		listView.autoRefresh();
	}

	@Override
	public void onRefresh() {
		// 刷新
		loadOrder();
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate so events stop arriving after destruction.
		EventBus.getDefault().unregister(this);
	}
}
