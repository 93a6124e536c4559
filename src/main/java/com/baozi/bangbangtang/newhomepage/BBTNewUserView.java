/*
 * Shows one user's avatar, nickname, age, gender, verification markers and first badge, and
 * reports taps to a listener. initView inflates the row and wires both the avatar area and the
 * whole row to onUserClick, and the menu icon to onMenuClick. Each callback is skipped while no
 * listener is set. onUserClick passes the user stored by the last setData call, so it is null
 * until setData has received a non-null user.
 */
package com.baozi.bangbangtang.newhomepage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.basic.Badge;
import com.baozi.bangbangtang.model.basic.User;
import com.baozi.bangbangtang.util.ImageHelper;

public class BBTNewUserView extends LinearLayout{

    private ImageView picView;
    private ImageView tangzhuView;
    private TextView nameView;
    private TextView genderView;
    private TextView ageView;
    private ImageView badgeView;
    private ImageView menuView;
    private ImageView superMamaView;

    private RelativeLayout picLayout;
    private RelativeLayout layout;

    /**
     * Last non-null user given to setData; null before that, and passed unchanged to onUserClick.
     */
    private User user;
    private Context context;

    private UserViewListener listener;

    public BBTNewUserView(Context context) {
        super(context);
        initView(context);
    }

    public BBTNewUserView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BBTNewUserView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        this.context = context;
        // Inflating with this as the root attaches the layout's children to this view, which lets
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_new_user, this);

        picLayout = (RelativeLayout)findViewById(R.id.bbt_new_user_pic_layout);
        // The avatar area and the whole row report the same user click; the debounced listener
        // filters rapid repeat taps.
        picLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                 if (listener != null){
                     listener.onUserClick(user);
                 }
            }
        });

        layout = (RelativeLayout)findViewById(R.id.bbt_new_user_layout);
        layout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null){
                    listener.onUserClick(user);
                }
            }
        });

        picView = (ImageView)findViewById(R.id.bbt_new_user_pic_view);
        tangzhuView = (ImageView)findViewById(R.id.bbt_new_user_pic_tangzhu_view);
        nameView = (TextView)findViewById(R.id.bbt_new_user_name_view);
        genderView = (TextView)findViewById(R.id.bbt_new_user_gender_view);
        ageView = (TextView)findViewById(R.id.bbt_new_user_age_view);
        badgeView = (ImageView)findViewById(R.id.bbt_new_user_badge_view);
        superMamaView = (ImageView)findViewById(R.id.bbt_new_user_super_mama_view);
        menuView = (ImageView)findViewById(R.id.bbt_new_user_menu_view);

        menuView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null){
                    listener.onMenuClick();
                }
            }
        });
    }

    /**
     * A null user leaves the stored user and every widget as they were.
     */
    public void setData(User u){
       if (u != null){
           this.user = u;
           ImageHelper.displayImage(u.faceUrl, picView);
           nameView.setText(u.nick);
           ageView.setText(u.age);

           // Only "boy" and "girl" set the gender text; any other value, or an empty one, leaves
           // the text that was already in the view.
           if (!TextUtils.isEmpty(u.gender)){
               if (u.gender.equals("boy")){
                   genderView.setText("Boy");
               }else if(u.gender.equals("girl")){
                   genderView.setText("Girl");
               }
           }

           // verify is searched for letters: "B" shows tangzhuView and "R" shows superMamaView.
           // For example "BR" shows both, while "R" shows only superMamaView. tangzhuView hides as
           // INVISIBLE and keeps its space, but superMamaView hides as GONE and frees it.
           if (!TextUtils.isEmpty(u.verify)){
               if (u.verify.contains("B")){
                   tangzhuView.setVisibility(View.VISIBLE);
               }else {
                   tangzhuView.setVisibility(View.INVISIBLE);
               }

               if (u.verify.contains("R")){
                   superMamaView.setVisibility(View.VISIBLE);
               }else {
                   superMamaView.setVisibility(View.GONE);
               }
           }else {
               tangzhuView.setVisibility(View.INVISIBLE);
               superMamaView.setVisibility(View.GONE);
           }

           // Only the first badge is shown. If that entry is null, badgeView stays visible with
           // whatever image it held before.
           if (u.badgeList != null && u.badgeList.size() > 0){
               badgeView.setVisibility(View.VISIBLE);
               Badge badge = u.badgeList.get(0);
               if (badge != null){
                   ImageHelper.displayImage(badge.iconUrl, badgeView);
               }
           }else {
               badgeView.setVisibility(View.GONE);
           }
       }
    }

    public void setListener(UserViewListener l){
        this.listener = l;
    }

    /**
     * Implemented by the owner of this view to receive the avatar, row and menu taps.
     */
    public interface UserViewListener{
        void onMenuClick();
        void onUserClick(User u);
    }
}
