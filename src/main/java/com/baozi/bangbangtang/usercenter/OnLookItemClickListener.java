package com.baozi.bangbangtang.usercenter;

/**
 * Told when a look row of BBTLookListAdapter is tapped.
 */
public interface OnLookItemClickListener {
    void onLookItemClicked(BBTUserCenterLookItemView v);
}
