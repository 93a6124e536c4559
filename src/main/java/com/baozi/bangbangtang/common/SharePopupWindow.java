/*
 * Shows a full-screen, focusable share panel over a translucent black background and routes taps
 * on its platform rows to ShareHelper. The constructor inflates the layout, wires the cancel icon
 * and the blank area to dismiss, and attaches one shared listener to the five platform rows. That
 * listener uses the activity, share mode and share data saved by the constructor, calls
 * ShareHelper for the weixin and wxcircle rows, and then dismisses the popup.
 */
package com.baozi.bangbangtang.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.ShareData;
import com.baozi.bangbangtang.util.ShareHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class SharePopupWindow extends PopupWindow
{
    /**
     * Activity, mode and data are kept only to be handed to ShareHelper when a row is tapped.
     */
    private Activity activity;
    private ShareData shareData;
    private int shareMode;
    /**
     * Card view from the inflated layout; it is touched only on a wxcircle tap when shareMode is
     * 0.
     */
    private BBTCardView cardView;

    public SharePopupWindow(Activity activity,int mode,ShareData data)
    {
        this.activity = activity;
        this.shareData = data;
        this.shareMode = mode;

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // Inflated with a null root, so the layout's root parameters are not applied; the popup's
        // own width and height set below decide its size.
        View view = inflater.inflate(R.layout.view_sharewindows,null);

        RelativeLayout qqRl = (RelativeLayout) view.findViewById(R.id.qq);
        RelativeLayout qzoneRl = (RelativeLayout) view.findViewById(R.id.qzone);
        RelativeLayout sinaRl = (RelativeLayout) view.findViewById(R.id.sina);
        RelativeLayout weixinRl = (RelativeLayout) view.findViewById(R.id.weixin);
        RelativeLayout wxcircleRl = (RelativeLayout) view.findViewById(R.id.wxcircle);

        ImageView cancelImage = (ImageView)view.findViewById(R.id.share_cancel) ;
        RelativeLayout shareBlank = (RelativeLayout) view.findViewById(R.id.share_blank);

        cardView = (BBTCardView)view.findViewById(R.id.bbt_card_view);

        cancelImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        shareBlank.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        // shareClickListener is an instance field initializer, which Java runs before this
        // constructor body, so it is already non-null here.
        qqRl.setOnClickListener(shareClickListener);
        qzoneRl.setOnClickListener(shareClickListener);
        sinaRl.setOnClickListener(shareClickListener);
        weixinRl.setOnClickListener(shareClickListener);
        wxcircleRl.setOnClickListener(shareClickListener);

        setContentView(view);

        // MATCH_PARENT in both directions makes the popup cover the whole window, so taps outside
        // the platform rows land on views of this popup such as share_blank.
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);

        setFocusable(true);

        setAnimationStyle(R.style.umeng_socialize_shareboard_animation);
        // ARGB color with a high alpha byte and black RGB, giving a translucent dark backdrop
        // behind the panel.
        ColorDrawable resetDrawable = new ColorDrawable(0xB0000000);
        setBackgroundDrawable(resetDrawable);
    }

    private View.OnClickListener shareClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Only weixin and wxcircle have cases; taps on the qq, qzone and sina rows go to
            // default and reach the dismiss below without sharing.
            switch (v.getId())
            {
                case R.id.weixin:
                    ShareHelper.getInstance().shareByType(activity,shareMode,shareData, SHARE_MEDIA.WEIXIN);
                    break;
                case R.id.wxcircle:
                    // For shareMode 0 only, the card view is made visible and its drawing cache
                    // built before ShareHelper is called for the circle share.
                    if(shareMode == 0)
                    {
                        cardView.setVisibility(View.VISIBLE);
                        cardView.setDrawingCacheEnabled(true);
                        cardView.buildDrawingCache();
                        cardView.getDrawingCache();
                    }
                    ShareHelper.getInstance().shareByType(activity,shareMode,shareData,SHARE_MEDIA.WEIXIN_CIRCLE);
                    break;
                default:
                    break;
            }

            // Runs after every tap this listener receives, whichever row it was.
            SharePopupWindow.this.dismiss();
        }
    };

    private Bitmap downsample(Bitmap source)
    {
        // 先压缩质量到500k以下
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int oriLen = baos.toByteArray().length;
        if ( oriLen / 1024 > 500 ) {
            baos.reset();//重置baos即清空baos
            source.compress(Bitmap.CompressFormat.JPEG, 50, baos);//以50%质量压缩，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream is = new ByteArrayInputStream(baos.toByteArray());


        BitmapFactory.Options options = new BitmapFactory.Options();
        // 这里设置为了true 那么接下来调用decode的时候，返回的是一个null
        options.inJustDecodeBounds = true;
        // options的outXxx参数是bitmap的相关信息，比如宽度高度等
        BitmapFactory.decodeStream(is, null, options);
        options.inJustDecodeBounds = false;
        int w = options.outWidth;
        int h = options.outHeight;

        float ww = 480;// 这里设置宽度为480f
        float hh = 800;// 设置高度为800f
        int be = 1;

        if (w > h && w > ww) {
            be = (int) (options.outWidth / ww);
        } else if (w < h && h > hh) {
            be = (int) (options.outHeight / hh);
        }
        if (be <= 0) {
            be = 1;
        }
        options.inSampleSize = be;


        // 重新读取压缩后的数据
        is = new ByteArrayInputStream(baos.toByteArray());

        // 获得按采样率缩小后的bitmap
        source = BitmapFactory.decodeStream(is, null, options);
        source = compressUnderLimit(source);
        return source;
    }

    private Bitmap compressUnderLimit(Bitmap orig)
    {
        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        orig.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.toByteArray().length / 1024 > 50) {// 循环判断如果压缩后图片是否大于50kb,大于继续压缩
            // 重置baos即清空baos
            baos.reset();
            // 这里压缩quality%，把压缩后的数据存放到baos中
            // quality - Hint to the compressor, 0-100. 0 meansed compress for small size,
            // 100 meansed compress for max quality.
            orig.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;// 每次都减少10
        }

        InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);
    }
}
