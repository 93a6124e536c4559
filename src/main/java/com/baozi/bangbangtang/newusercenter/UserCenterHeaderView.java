/*
 * Header for a user center page. It is built from one inflated layout that shows the avatar, name,
 * three identity icons, gender, age, follow and fan counts, score and a row of medal icons. Every
 * constructor inflates the layout into this view and binds the click targets, which pass taps on
 * to the UserCenterListener. setUserData fills the texts and icon images from a UserDetail.
 * setUserBadgeData rebuilds the medal row on each call. Every handler except the one on the
 * super-mama icon calls the listener without a null check, so setListener must be called before
 * the user can tap.
 */
package com.baozi.bangbangtang.newusercenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.AnimTagView;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.basic.Badge;
import com.baozi.bangbangtang.model.basic.UserDetail;
import com.baozi.bangbangtang.util.BBTUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UserCenterHeaderView extends LinearLayout {

	/**
	 * Kept so setUserBadgeData can create medal ImageViews after construction.
	 */
	private Context context;

	private ImageView avatarView; // 用户头像
	private ImageView tangzhuBadge; // tangzhu标签
	private RelativeLayout userLayout;
	private TextView nameView; // 姓名
	private ImageView vipIcon; // V标
	private ImageView buyerIcon; // 代购标
	private ImageView superMamaIcon; // 超级辣妈标

	private TextView genderView; // 性别
	private TextView ageView; // 年龄
	private TextView followingView; // 关注数
	private TextView fansView; // 粉丝数

	private LinearLayout welfareLayout;
	private TextView scoreView; // 积分
	private TextView scoreTailView; // 积分末尾
	/**
	 * Its ImageView and AnimTagView children are replaced on every setUserBadgeData call. Children
	 * of other types stay in place.
	 */
	private LinearLayout badgeLayout; // 勋章展示层（动态）
	private TextView badgeMoreView; // 查看全部勋章

	private UserCenterListener listener;

	public UserCenterHeaderView(Context context) {
		super(context);
		initView(context);
	}

	public UserCenterHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public UserCenterHeaderView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * The layout is inflated with this view as its root, so findViewById below finds its children
	 * directly. All three constructors run this.
	 */
	private void initView(Context context) {
		this.context = context;

		LayoutInflater.from(context).inflate(
				R.layout.view_new_usercenter_header, this);

		avatarView = (ImageView) findViewById(R.id.bbt_new_usercenter_image);
		avatarView.setOnClickListener(new DebouncedClickListener() {

			@Override
			public void onDebouncedClick(View v) {
				// DebouncedClickListener routes taps here. The listener must already be set,
				// because it is not null-checked.
				listener.onAvatarClick();
			}
		});

		userLayout = (RelativeLayout) findViewById(R.id.bbt_new_usercenter_user_layout);
		userLayout.setOnClickListener(new DebouncedClickListener() {

			@Override
			public void onDebouncedClick(View v) {
				listener.onUserInfoClick();
			}
		});

		tangzhuBadge = (ImageView) findViewById(R.id.bbt_new_usercenter_imageview_tangzhu);

		nameView = (TextView) findViewById(R.id.bbt_new_usercenter_name);

		genderView = (TextView) findViewById(R.id.bbt_new_usercenter_gender);

		ageView = (TextView) findViewById(R.id.bbt_new_usercenter_age);

		followingView = (TextView) findViewById(R.id.bbt_new_usercenter_follow);

		fansView = (TextView) findViewById(R.id.bbt_new_usercenter_fans);

		badgeMoreView = (TextView) findViewById(R.id.bbt_badge_message);
		badgeMoreView.setOnClickListener(new DebouncedClickListener() {

			@Override
			public void onDebouncedClick(View v) {
				listener.onBadgeListClick();
			}
		});

		welfareLayout = (LinearLayout) findViewById(R.id.bbt_new_usercenter_fuli);
		welfareLayout.setOnClickListener(new DebouncedClickListener() {

			@Override
			public void onDebouncedClick(View v) {
				listener.onWelfareClick();
			}
		});

		scoreView = (TextView) findViewById(R.id.bbt_new_usercenter_score);

		scoreTailView = (TextView) findViewById(R.id.bbt_new_usercenter_score_tail);

		badgeLayout = (LinearLayout) findViewById(R.id.bbt_new_usercenter_badge_layout);

		// vip
		vipIcon = (ImageView) findViewById(R.id.bbt_new_usercenter_vip);
		vipIcon.setOnClickListener(new DebouncedClickListener() {

			@Override
			public void onDebouncedClick(View v) {
				listener.onVipClick();
			}
		});

		// 买手
		buyerIcon = (ImageView) findViewById(R.id.bbt_new_usercenter_buyer);
		buyerIcon.setOnClickListener(new DebouncedClickListener() {

			@Override
			public void onDebouncedClick(View v) {
				listener.onBuyerClick();
			}
		});

		superMamaIcon = (ImageView) findViewById(R.id.bbt_new_usercenter_vip_super_mama);
		superMamaIcon.setOnClickListener(new DebouncedClickListener() {

			@Override
			public void onDebouncedClick(View v) {
				// The only header handler that ignores taps when no listener is set.
				if (listener != null) {
					listener.onSuperMamaClick();
				}
			}
		});
	}

	public void setListener(UserCenterListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置用户数据
	 * 
	 * @param userDetail
	 */
	public void setUserData(UserDetail userDetail) {
		// A null userDetail leaves every view unchanged.
		if (userDetail != null) {
			// 用户头像
			if (null != userDetail.faceUrlOrigin
					&& userDetail.faceUrlOrigin.length() > 0) {
				ImageLoader.getInstance().displayImage(
						userDetail.faceUrlOrigin, avatarView,
						BBTUtil.getMemoryAndDiskOptions());
			}
			// 判断用户身份是否有V标
			if (userDetail.verify != null) {
				// Each marker in verify picks one icon image: "B" also shows the tangzhu badge,
				// "M" picks the buyer icon and "R" picks the super-mama icon. A missing marker
				// picks the matching empty image. For example, verify "BR" shows the badge,
				// badge_vip, badge_buyer_null and ic_super_mama_select.
				if (userDetail.verify.contains("B")) {
					tangzhuBadge.setVisibility(View.VISIBLE);
					// 用户有V标时 内楼V替换掉
					vipIcon.setImageResource(R.drawable.badge_vip);
				} else {
					tangzhuBadge.setVisibility(View.INVISIBLE);
					vipIcon.setImageResource(R.drawable.badge_vip_null);
				}

				if (userDetail.verify.contains("M")) {
					buyerIcon.setImageResource(R.drawable.badge_buyer);
				} else {
					buyerIcon.setImageResource(R.drawable.badge_buyer_null);
				}

				if (userDetail.verify.contains("R")) {
					superMamaIcon
							.setImageResource(R.drawable.ic_super_mama_select);
				} else {
					superMamaIcon.setImageResource(R.drawable.ic_super_mama);
				}
			} else {
				// With a null verify, only the tangzhu badge is hidden, and the three icons keep
				// their current images.
				tangzhuBadge.setVisibility(View.INVISIBLE);
			}

			// 用户昵称
			if (userDetail.nick != null) {
				nameView.setText(userDetail.nick);
			}

			// 性别
			if (userDetail.gender != null) {
				// The comparison is case sensitive, and any non-null gender other than "boy" shows
				// "Girl".
				if (userDetail.gender.equals("boy")) {
					genderView.setText("Boy");
				} else {
					genderView.setText("Girl");
				}
			}

			// 显示年龄
			if (userDetail.age != null) {
				// age is shown as the string it arrives as. A null age keeps the previous text.
				ageView.setText(userDetail.age);
			}

			// 关注数
			followingView.setText(String.valueOf(userDetail.followingNum));

			// 粉丝数
			fansView.setText(String.valueOf(userDetail.followerNum));

			// 用户积分
			scoreView.setText(String.valueOf(userDetail.score) + "积分");

		}
	}

	/**
	 * 设置用户勋章信息
	 * 
	 * @param badges
	 */
	public void setUserBadgeData(List<Badge> badges) {
		// 清除之前的勋章
		ArrayList<View> toRemoveViews = new ArrayList<View>();
		// Matching children are collected first and removed after the scan. Removing them inside
		// this index loop would shift later children down and skip some.
		for (int i = 0; i < badgeLayout.getChildCount(); i++) {
			View v = badgeLayout.getChildAt(i);
			if (v instanceof ImageView) {
				toRemoveViews.add(v);
			} else if (v instanceof AnimTagView) {
				toRemoveViews.add(v);
			}
		}

		for (View v : toRemoveViews) {
			badgeLayout.removeView(v);
		}

		// Each badge becomes an 18dp square icon with a 10dp right margin, added in list order. A
		// badge without an icon URL still gets an empty slot that can be tapped.
		if (badges != null && badges.size() > 0) {
			for (Badge badge : badges) {
				ImageView imageView = new ImageView(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.width = BBTUtil.dpToPx(18.0F);
				params.height = BBTUtil.dpToPx(18.0F);
				params.rightMargin = BBTUtil.dpToPx(10.0F);
				imageView.setLayoutParams(params);
				if (badge.iconUrl != null && badge.iconUrl.length() > 0) {
					ImageLoader.getInstance().displayImage(badge.iconUrl,
							imageView, BBTUtil.getMemoryAndDiskOptions());
				}
				final String uri = badge.uri;
				imageView.setOnClickListener(new DebouncedClickListener() {
					@Override
					public void onDebouncedClick(View v) {
						// Sends the tapped badge's uri, which is captured per icon. The listener
						// must be set.
						listener.onBadgeClick(uri);
					}
				});
				badgeLayout.addView(imageView);
			}
			badgeMoreView.setText("查看全部勋章");
		} else {
			// For a null or empty list, a single 66 by 16 dp placeholder image goes in instead,
			// and the text below changes to a prompt.
			ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.width = BBTUtil.dpToPx(66.0F);
			params.height = BBTUtil.dpToPx(16.0F);
			imageView.setLayoutParams(params);
			imageView.setImageResource(R.drawable.badge_null);
			badgeLayout.addView(imageView);
			badgeMoreView.setText("一个勋章都没有，来勋章馆逛逛吧");
		}

	}

	/**
	 * Callbacks for taps on the header. Only onSuperMamaClick tolerates being unset, so an
	 * implementation should be set with setListener before the header is shown.
	 */
	public interface UserCenterListener {
		public void onAvatarClick(); // 用户头像点击回调监听
		public void onUserInfoClick(); // 用户信息点击回调监听

		public void onVipClick(); // Vip点击回调监听
		public void onBuyerClick(); // 买手点击回调监听
		public void onSuperMamaClick(); // 超级辣妈回调监听

		public void onWelfareClick(); // 进入福利中心回调监听

		public void onBadgeListClick(); // 进入查看全部勋章回调监听

		public void onBadgeClick(String uri); // 点击勋章回调监听
	}
}
