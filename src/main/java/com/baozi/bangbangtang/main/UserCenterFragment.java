/*
 * Builds the user-center tab from three stacked parts inside a pull-to-refresh XScrollView: a
 * swappable content area, the option rows in messageView and the banner feed. The content area
 * shows the header when an access token is stored and the login prompt when it is not. Login and
 * logout events from EventBus switch between the two. A refresh posts the stored message boundary
 * ids to the server, and the parsed NewUserCenterData fills the header, the option-row points and
 * the banners. Most header and option clicks open an activity when logged in and the login screen
 * otherwise, or route a server-supplied URL through VcRouter.
 */
package com.baozi.bangbangtang.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.cart.BBTCartActivity;
import com.baozi.bangbangtang.chat.CustomerServiceChat;
import com.baozi.bangbangtang.common.BBTEvent;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.feed.FeedBannerView;
import com.baozi.bangbangtang.login.BBTLoginActivity;
import com.baozi.bangbangtang.mall.sellitem.BBTSellItemActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.NewUserCenterData;
import com.baozi.bangbangtang.model.SharePic;
import com.baozi.bangbangtang.model.basic.GroupItemDetail;
import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.model.basic.UserDetail;
import com.baozi.bangbangtang.newusercenter.BBTCouponActivity;
import com.baozi.bangbangtang.newusercenter.BBTLikeActivity;
import com.baozi.bangbangtang.newusercenter.BBTMessageActivity;
import com.baozi.bangbangtang.newusercenter.BBTMyFlagActivity;
import com.baozi.bangbangtang.newusercenter.BBTMyFollowBrandActivity;
import com.baozi.bangbangtang.newusercenter.BBTOrderActivity;
import com.baozi.bangbangtang.newusercenter.BBTOtherUserCenterActivity;
import com.baozi.bangbangtang.newusercenter.BBTSearchUserActivity;
import com.baozi.bangbangtang.newusercenter.UserCenterHeaderView;
import com.baozi.bangbangtang.newusercenter.UserCenterOptionView;
import com.baozi.bangbangtang.thirdparty.xlistview.XScrollView;
import com.baozi.bangbangtang.usercenter.BBTSettingActivity;
import com.baozi.bangbangtang.usercenter.BBTUserInfoEditActivity;
import com.baozi.bangbangtang.usercenter.UnloginView;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.web.VcRouter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterFragment extends BaseFragment implements
        UserCenterHeaderView.UserCenterListener,
        UserCenterOptionView.UserCenterOptionListener,
        XScrollView.ScrollViewListener {
    private ImageView settingButton;
    private ImageView cartButton;
    private ImageView searchButton;
    private UserCenterHeaderView userCenterView;
    private UserCenterOptionView messageView;
    private UnloginView loginPrompt;

    private XScrollView scrollView;

    private LinearLayout rootLayout;
    private LinearLayout contentLayout;
    private FeedBannerView feedView;

    /**
     * Holds the last successful server response; it is null before the first load and after
     * logout, and URL-based click handlers check it for null.
     */
    private NewUserCenterData userCenterData;
    private UserDetail visitUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so each created view has exactly one
        // subscription; greenrobot EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this);
        View rootView = inflater.inflate(R.layout.fragment_new_usercenter, container, false);
        settingButton = (ImageView) rootView.findViewById(R.id.bbt_new_usercenter_setting);
        settingButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = new Intent(getActivity(), BBTSettingActivity.class);
                Bundle bundle = new Bundle();
                // visitUser is still null if the settings button is tapped before the first
                // response arrives.
                bundle.putSerializable("user", visitUser);
                if (userCenterData != null && userCenterData.askUrl != null) {
                    intent.putExtra("askUrl", userCenterData.askUrl);
                }
                intent.putExtras(bundle);
                // onActivityResult does not check this request code; any RESULT_OK reloads the
                // page.
                startActivityForResult(intent, 99);
                getActivity().overridePendingTransition(R.anim.activity_new,
                        R.anim.activity_new_exit);
            }
        });

        cartButton = (ImageView) rootView.findViewById(R.id.bbt_new_usercenter_cart);
        cartButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    Intent intent = new Intent(activity, BBTCartActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.activity_new,
                            R.anim.activity_new_exit);
                }
            }
        });

        searchButton = (ImageView) rootView.findViewById(R.id.bbt_new_usercenter_search);
        searchButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // A stored access token is the only login test here, as in every gated handler
                // below.
                if (SettingsStore.getInstance().getAccessToken() != null) {
                    Intent intent = new Intent (getActivity(), BBTSearchUserActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
                } else {
                    BBTLoginActivity.start(getActivity());
                }
            }
        });

        scrollView = (XScrollView) rootView.findViewById(R.id.bbt_new_usercenter_main_layout);
        // Starts with pull-to-refresh on and load-more off; showLoggedOutView later disables
        // pull-to-refresh and showLoggedInView turns it back on.
        scrollView.setPullRefreshEnable(true);
        scrollView.setPullLoadEnable(false);
        scrollView.setAutoLoadEnable(true);
        scrollView.setIXScrollViewListener(this);

        // The vertical stack is, in order, contentLayout (header or login prompt), the option rows
        // and the banner feed.
        rootLayout = new LinearLayout(getActivity());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(layoutParams);

        // Holds either loginPrompt or userCenterView, never both; clearContentViews removes
        // whichever is present before the other is added.
        contentLayout = new LinearLayout(getActivity());

        userCenterView = new UserCenterHeaderView(getActivity());
        userCenterView.setListener(this);

        messageView = new UserCenterOptionView(getActivity());
        messageView.setOptionListener(this);

        loginPrompt = new UnloginView(getActivity());
        loginPrompt.setOnClickLoginListener(new UnloginView.LoginClickListener() {
            @Override
            public void onLoginClick() {
                BBTLoginActivity.start(getActivity());
            }
        });

        RelativeLayout.LayoutParams loginPromptLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        loginPromptLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.bbt_actionbar_usercenter);
        loginPrompt.setLayoutParams(loginPromptLayoutParams);

        // Only item, group, banner-picture, page and title clicks do anything; the other callbacks
        // are left empty.
        feedView = new FeedBannerView(getActivity(), new FeedBannerView.BannerListener() {
            @Override
            public void onScrollTouch(boolean isTouch) {

            }

            @Override
            public void onItemClick(Item item) {
                UserCenterFragment.this.openSellItem(item);
            }

            @Override
            public void onGroupItemClick(GroupItemDetail groupDetail) {
                // Null group or picture objects are skipped, but onTitleClick passes its URL to
                // the router unchecked.
                if (groupDetail != null) {
                    VcRouter.routeUrl(groupDetail.groupItemUrl, getActivity());
                }
            }

            @Override
            public void onSharePicClick(SharePic sharePic) {

            }

            @Override
            public void onDiscountItemClick(String itemId) {

            }

            @Override
            public void onDiscountAllClick(String itemId) {

            }

            @Override
            public void onDoubleBannerClick(String url) {

            }

            @Override
            public void onDoubleBannerLinkClick(String url) {

            }

            @Override
            public void onBrandClick() {

            }

            @Override
            public void onBannerPicClick(Pic picUrl) {
                if (picUrl != null) {
                    VcRouter.routeUrl(picUrl.uri, getActivity());
                }
            }

            @Override
            public void onPageClick(Pic pageInfo) {
                if (pageInfo != null) {
                    VcRouter.routeUrl(pageInfo.uri, getActivity());
                }
            }

            @Override
            public void onTitleClick(String url) {
                VcRouter.routeUrl(url, getActivity());
            }
        });

        rootLayout.addView(contentLayout);
        rootLayout.addView(messageView);
        rootLayout.addView(feedView);
        scrollView.setView(rootLayout);

        // Chooses the starting state from the stored token; the logged-in path also starts the
        // first data load.
        if (SettingsStore.getInstance().getAccessToken() == null) {
            this.showLoggedOutView();
        } else {
            this.showLoggedInView();
        }

        return rootView;
    }

    /**
     * Besides reloading this page, posts a getMsgNum event so other subscribers can update their
     * message counts; this fragment's own onEvent ignores that type.
     */
    @Override
    public void onRefresh() {
        requestUserCenter();
        BBTEvent event = new BBTEvent();
        event.setEventType(BBTEvent.EventType.getMsgNum);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Each boundary id comes from SettingsStore, and "0" is sent when none is stored. For example,
     * with no saved like-message id the body has likeMsgBoundaryId "0", next to a fixed
     * badgeListNum of 7.
     */
    private void requestUserCenter() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("badgeListNum", 7);
            if (SettingsStore.getInstance().getLastLikeMsgId() != null) {
                jsonObject.put("likeMsgBoundaryId",
                        SettingsStore.getInstance().getLastLikeMsgId());
            } else {
                jsonObject.put("likeMsgBoundaryId", "0");
            }

            if (SettingsStore.getInstance().getLastCommentMsgId() != null) {
                jsonObject.put("commentMsgBoundaryId",
                    SettingsStore.getInstance().getLastCommentMsgId());
            } else {
                jsonObject.put("commentMsgBoundaryId", "0");
            }

            if (SettingsStore.getInstance().getLastNoticeMsgId() != null) {
                jsonObject.put("noticeMsgBoundaryId",
                    SettingsStore.getInstance().getLastNoticeMsgId());
            } else {
                jsonObject.put("noticeMsgBoundaryId", "0");
            }

            if (SettingsStore.getInstance().getFollowMsgId() != null) {
                jsonObject.put("followMsgBoundaryId",
                    SettingsStore.getInstance().getFollowMsgId());
            } else {
                jsonObject.put("followMsgBoundaryId", "0");
            }

            if (SettingsStore.getInstance().getOrderMsgId() != null) {
                jsonObject.put("orderMsgBoundaryId",
                    SettingsStore.getInstance().getOrderMsgId());
            } else {
                jsonObject.put("orderMsgBoundaryId", "0");
            }

            if (SettingsStore.getInstance().getCouponMsgId() != null) {
                jsonObject.put("couponMsgBoundaryId",
                    SettingsStore.getInstance().getCouponMsgId());
            } else {
                jsonObject.put("couponMsgBoundaryId", "0");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request is sent even if building the body failed part-way, carrying whatever keys
        // were added before the exception.
        HttpRequestManager.getInstance().postRequest(
                ApiUrls.getMyUserCenterUrl(),
                jsonObject,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleRespond((BBTRespondData) response);
                    }

                    public void handleRespond(BBTRespondData response) {
                        // Success means an errno string of "0" plus a non-null data payload, which
                        // Gson turns into NewUserCenterData. A failed parse leaves userCenterData
                        // null and changes no views.
                        if (response.errno.equals("0") &&
                                response.data != null) {
                            userCenterData = GsonHelper.fromJson(response.data, NewUserCenterData.class);
                            if (userCenterData != null) {
                                visitUser = userCenterData.visitUser;

                                userCenterView.setUserData(visitUser);
                                userCenterView.setUserBadgeData(userCenterData.badgeList);
                                messageView.setOrderPointVisibily(userCenterData.orderMsgNum);
                                messageView.setCouponPointVisibily(userCenterData.couponMsgNum);
                                messageView.setCityDivider(userCenterData.driverEnable, userCenterData.driverActivity, userCenterData.driverUrl);
                                messageView.setOrderMessage(userCenterData.orderSuggest);
                                messageView.setCouponMessage(userCenterData.couponSuggest);
                                feedView.setPageControlViewData(userCenterData.bannerList);
                                feedView.settPageControlViewVisibilty(userCenterData.bannerList);
                                // Only comment, like, notice and follow counts feed the message
                                // point; order and coupon counts drive their own points. For
                                // example, 2 + 3 + 0 + 1 = 6.
                                int totalMsgNum = userCenterData.commentMsgNum +
                                        userCenterData.likeMsgNum +
                                        userCenterData.noticeMsgNum +
                                        userCenterData.followMsgNum;
                                messageView.setMessagePointVisibily(totalMsgNum);

                                scrollView.stopRefresh();
                            }
                        }
                        // Runs on every successful-response path, including a non-zero errno, so
                        // the refresh indicator always stops.
                        scrollView.stopRefresh();
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure only ends the refresh; the views keep the last loaded
                        // data.
                        scrollView.stopRefresh();
                    }
                }
        );
    }

    /**
     * Besides swapping in the prompt, clears the option-row points and hides and empties the
     * banner feed, so no data from the logged-out account stays visible.
     */
    public void showLoggedOutView() {
        clearContentViews();
        contentLayout.addView(loginPrompt);
        messageView.resetPoints();
        scrollView.setPullRefreshEnable(false);
        feedView.setVisibility(View.GONE);
        feedView.setBannerLayoutData(null);
    }

    /**
     * The header is added back with whatever data it last held, and autoRefresh on the scroll
     * view, whose listener is this fragment, starts a reload.
     */
    public void showLoggedInView() {
        clearContentViews();
        contentLayout.addView(userCenterView);
        feedView.setVisibility(View.VISIBLE);
        scrollView.setPullRefreshEnable(true);

        scrollView.autoRefresh();
    }

    /**
     * Matching children are gathered first and removed afterwards. Removing inside the index loop
     * would shift the later children down, so the one after each removal would be skipped.
     */
    public void clearContentViews() {
        ArrayList<View> removeChilds = new ArrayList<>();
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            View childView = contentLayout.getChildAt(i);
            if (childView instanceof UnloginView) {
                removeChilds.add(childView);
            } else if (childView instanceof UserCenterHeaderView) {
                removeChilds.add(childView);
            }
        }
        for (View childView: removeChilds) {
            contentLayout.removeView(childView);
        }
    }

    private void openSellItem(Item item) {
        if (item != null) {
            Intent intent = new Intent(getActivity(), BBTSellItemActivity.class);
            intent.putExtra("itemId", item.itemId);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.activity_new,
                    R.anim.activity_new_exit);
        }
    }

    /**
     * Login and logout are the only event types handled. Logout also drops the cached response and
     * user, so the URL click handlers do nothing until the next load.
     */
    @Subscribe
    public void onEvent(BBTEvent event) {
        if (event.getEventType() == BBTEvent.EventType.login) {
            this.showLoggedInView();
        } else if (event.getEventType() == BBTEvent.EventType.logout) {
            this.showLoggedOutView();
            visitUser = null;
            userCenterData = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Pre-fills the edit screen with nick, gender and avatar only once data has loaded; it is not
     * gated on login. It uses request code 3, and a RESULT_OK reload follows through
     * onActivityResult.
     */
    @Override
    public void onAvatarClick() {
        Intent intent = new Intent(getActivity(), BBTUserInfoEditActivity.class);
        if(userCenterData != null && userCenterData.visitUser != null) {
            intent.putExtra("nick", userCenterData.visitUser.nick);
            intent.putExtra("gender", userCenterData.visitUser.gender);
            intent.putExtra("faceUrl", userCenterData.visitUser.faceUrl);
        }
        startActivityForResult(intent, 3);
        getActivity().overridePendingTransition(R.anim.activity_new,
                R.anim.activity_new_exit);
    }

    @Override
    public void onUserInfoClick() {
        // Needs both a token and a stored user id; with a token but no id the tap does nothing.
        if (SettingsStore.getInstance().getAccessToken() != null) {
            String userId = SettingsStore.getInstance().getUserId();
            if (userId != null) {
                Intent intent = new Intent(getActivity(), BBTOtherUserCenterActivity.class);
                intent.putExtra("userid", userId);
                startActivity(intent);
            }
        } else {
            BBTLoginActivity.start(getActivity());
        }
    }

    @Override
    public void onVipClick() {
        // The VIP, buyer, super-mama and welfare handlers below all route URLs taken from the last
        // response, so they do nothing before the first load or after logout.
        if (userCenterData != null && userCenterData.bonbonTownUrl != null) {
            VcRouter.routeUrl(userCenterData.bonbonTownUrl, getActivity());
        }
    }

    @Override
    public void onBuyerClick() {
        if (userCenterData != null && userCenterData.masterRecommendUrl != null) {
            VcRouter.routeUrl(userCenterData.masterRecommendUrl, getActivity());
        }
    }

    @Override
    public void onSuperMamaClick() {
        if (userCenterData != null && userCenterData.masterReviewLookUrl != null) {
            VcRouter.routeUrl(userCenterData.masterReviewLookUrl, getActivity());
        }
    }

    @Override
    public void onWelfareClick() {
        if (userCenterData != null && userCenterData.scoreMallUrl != null) {
            VcRouter.routeUrl(userCenterData.scoreMallUrl, getActivity());
        }
    }

    @Override
    public void onBadgeClick(String url) {
        VcRouter.routeUrl(url, getActivity());
    }

    @Override
    public void onBadgeListClick() {
        // Unlike the other badge and URL handlers, the badge list URL comes from ApiUrls rather
        // than from the server response.
        VcRouter.routeUrl(ApiUrls.getUserBadgeListUrl(), getActivity());
    }

    @Override
    public void onOrderClick() {
        if (SettingsStore.getInstance().getAccessToken() != null) {
            Intent intent = new Intent(getActivity(), BBTOrderActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.activity_new,
                    R.anim.activity_new_exit);
        } else {
            BBTLoginActivity.start(getActivity());
        }
    }

    @Override
    public void onCouponClick() {
        if (SettingsStore.getInstance().getAccessToken() != null) {
            Intent intent = new Intent(getActivity(), BBTCouponActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.activity_new,
                    R.anim.activity_new_exit);
        } else {
            BBTLoginActivity.start(getActivity());
        }
    }

    @Override
    public void onMessageClick() {
        if (SettingsStore.getInstance().getAccessToken() != null) {
            Intent intent = new Intent(getActivity(), BBTMessageActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.activity_new,
                    R.anim.activity_new_exit);
        } else {
            BBTLoginActivity.start(getActivity());
        }
    }

    @Override
    public void onLookClick() {
        if (SettingsStore.getInstance().getAccessToken() != null) {
            String userId = SettingsStore.getInstance().getUserId();
            // The stored user id is required here even though the started screen is not given it.
            if (userId != null) {
                Intent intent = new Intent(getActivity(), BBTMyFlagActivity.class);
                startActivity(intent);
            }
        } else {
            BBTLoginActivity.start(getActivity());
        }
    }

    @Override
    public void onItemRecommendClick() {
        if (SettingsStore.getInstance().getAccessToken() != null) {
            String userId = SettingsStore.getInstance().getUserId();
            if (userId != null) {
                Intent intent = new Intent(getActivity(), BBTOtherUserCenterActivity.class);
                intent.putExtra("userid", userId);
                // The item-recommend and item-box handlers open the same profile screen, on tab 0
                // and tab 1 respectively.
                intent.putExtra("tabposition", 0);
                startActivity(intent);
            }
        } else {
            BBTLoginActivity.start(getActivity());
        }
    }

    @Override
    public void onItemBoxClick() {
        if (SettingsStore.getInstance().getAccessToken() != null) {
            String userId = SettingsStore.getInstance().getUserId();
            if (userId != null) {
                Intent intent = new Intent(getActivity(), BBTOtherUserCenterActivity.class);
                intent.putExtra("userid", userId);
                intent.putExtra("tabposition", 1);
                startActivity(intent);
            }
        } else {
            BBTLoginActivity.start(getActivity());
        }
    }

    @Override
    public void onLikeClick() {
        if (SettingsStore.getInstance().getAccessToken() != null) {
            Intent intent = new Intent(getActivity(), BBTLikeActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.activity_new,
                    R.anim.activity_new_exit);
        } else {
            BBTLoginActivity.start(getActivity());
        }
    }

    @Override
    public void onServiceClick() {
        if (SettingsStore.getInstance().getAccessToken() != null) {
            Activity activity = getActivity();
            // Chat starts only when the host is a BaseActivity; it opens with no order attached
            // because both order arguments are null.
            if (activity instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) getActivity();
                CustomerServiceChat.startChatWithOrder(baseActivity, null, null);
            }
        } else {
            BBTLoginActivity.start(getActivity());
        }
    }

    @Override
    public void onCallCenterClick() {

    }

    @Override
    public void onCityDividerClick(String url) {
        VcRouter.routeUrl(url, getActivity());
    }

    @Override
    public void onFollowBrandClick() {
        if (SettingsStore.getInstance().getAccessToken() != null) {
            Intent intent = new Intent(getActivity(), BBTMyFollowBrandActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.activity_new,
                    R.anim.activity_new_exit);
        } else {
            BBTLoginActivity.start(getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any screen this fragment started for a result, such as settings (99) or profile edit
        // (3), triggers a reload when it returns RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            scrollView.autoRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setMessagePointVisibility(int messageCount) {
        // messageView exists only after onCreateView, so calls made before then, or on a fragment
        // without a view, are silently ignored.
        if (messageView != null) {
            messageView.setMessagePointVisibily(messageCount);
        }
    }

    public void setCallCenterMessageCount(int messageCount) {
        // Uses the same guard as setMessagePointVisibility, for the same reason.
        if (messageView != null) {
            messageView.setCallCenterMsg(messageCount);
        }
    }
}
