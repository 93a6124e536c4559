/*
 * A header bar for web pages that inflates view_web_user_info into this LinearLayout. It holds a
 * back button, a user info view and three right-side controls: r0 is a Button, while r1 and r2 are
 * images. Each constructor runs initViews so the children exist before any setter is called. The
 * setters only forward listeners, user data and visibility to those children, and the visibility
 * setters expect View.VISIBLE, INVISIBLE or GONE.
 */
package com.baozi.bangbangtang.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.view.BBTUserInfoView;
import com.baozi.bangbangtang.model.basic.User;

public class BBTWebUserView extends LinearLayout{

   private Context context;
   private BBTUserInfoView userInfoView;
   private ImageView r1Button;
   private Button r0Button;
   private ImageView r2Button;
   private ImageButton backButton;

   public BBTWebUserView(Context context) {
      super(context);
      initViews(context);
   }

   public BBTWebUserView(Context context, AttributeSet attrs) {
      super(context, attrs);
      initViews(context);
   }

   public BBTWebUserView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      initViews(context);
   }

   private void initViews(Context context){
      this.context = context;
      LayoutInflater.from(context).inflate(R.layout.view_web_user_info, this);
      backButton = (ImageButton) findViewById(R.id.bbt_web_user_title_back);
      userInfoView = (BBTUserInfoView) findViewById(R.id.bbt_web_user_view_userinfo);
      r0Button = (Button) findViewById(R.id.bbt_web_user_r0btn);
      r1Button = (ImageView) findViewById(R.id.bbt_web_user_r1btn);
      r2Button = (ImageView) findViewById(R.id.bbt_web_user_r2btn);
   }

   public void setBackBtnListener(OnClickListener listener){
      backButton.setOnClickListener(listener);
   }

   /**
    * The badge is hidden on every call, after the user data is applied.
    */
   public void setUserData(User user){
      userInfoView.setData(user);
      userInfoView.setBadgeVisibility(GONE);
   }

   /**
    * Forwards the listener to the user info view's own click hook.
    */
   public void setUserInfoListener(BBTUserInfoView.UserClickListener listener){
      userInfoView.setOnClickUserInfoListener(listener);
   }

   public void setR1Listerner(OnClickListener listener){
      r1Button.setOnClickListener(listener);
   }

   public void setR1BtnVisibily(int visibily){
      r1Button.setVisibility(visibily);
   }

   public void setR2Listerner(OnClickListener listener){
      r2Button.setOnClickListener(listener);
   }

   public void setR2BtnVisibily(int visibily){
      r2Button.setVisibility(visibily);
   }
   /**
    * r0 is a text Button, while r1 and r2 are image views, so r0 suits a labelled action.
    */
   public void setR0Listener(OnClickListener listener){
      r0Button.setOnClickListener(listener);
   }

   public void setR0BtnVisibily(int visibily){
      r0Button.setVisibility(visibily);
   }
}
