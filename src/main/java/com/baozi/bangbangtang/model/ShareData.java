/*
 * Carries what one share action needs in public fields: link, title, text, an image as a URL, as
 * bytes or as an in-memory Bitmap, and optional product, look, mini-program, ratio and QR details.
 * The class is Serializable, so a whole ShareData can be passed between components. Only six
 * fields have getter and setter pairs; the rest are read and written directly.
 */
package com.baozi.bangbangtang.model;

import android.graphics.Bitmap;

import com.baozi.bangbangtang.model.basic.LookDetail;
import com.baozi.bangbangtang.model.basic.SellItemDetail;

import java.io.Serializable;

public class ShareData implements Serializable {
    public String image_url;
    public String wap_url;
    public String share_title;
    public String share_text;
    public byte[] image_bitmap;
    /**
     * Marked transient, so Java serialization of a ShareData leaves this Bitmap out and it comes
     * back as null; the byte[] image_bitmap field is the image form that does get written.
     */
    public transient Bitmap image_bitmaps;
    public String share_user_face;
    public String miniprogrampath;
    public String miniprogramid;
    public String itemBrand;
    public String itemName;
    public String itemPrice;

    public String itemDiscount;

    public String itemOriginPrice;
    public float w2hRatio;
    public String QRUrl;

    public ShareData() {
    }

    /**
     * Sets only these six fields; the item, price, mini-program, detail and QR fields stay null,
     * and w2hRatio stays 0.
     */
    public ShareData(String image_url, String wap_url, String share_title, String share_text, byte[] image_bitmap, String share_user_face) {
        this.image_url = image_url;
        this.wap_url = wap_url;
        this.share_title = share_title;
        this.share_text = share_text;
        this.image_bitmap = image_bitmap;
        this.share_user_face = share_user_face;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getWap_url() {
        return wap_url;
    }

    public void setWap_url(String wap_url) {
        this.wap_url = wap_url;
    }

    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public String getShare_text() {
        return share_text;
    }

    public void setShare_text(String share_text) {
        this.share_text = share_text;
    }

    public void setImage_bitmap(byte[] image_bitmap) {
        this.image_bitmap = image_bitmap;
    }

    public byte[] getImage_bitmap() {
        return image_bitmap;
    }

    public void setShare_user_face(String share_user_face) {
        this.share_user_face = share_user_face;
    }

    public String getShare_user_face() {
        return share_user_face;
    }

    @Override
    public String toString() {
        // Includes just four fields, so the image bytes and every other field never appear in this
        // text.
        return "ShareData [image_url=" + image_url + ", wap_url=" + wap_url + ", share_title=" + share_title + ", share_text=" + share_text + "]";
    }

    public SellItemDetail share_item_detail;
    public LookDetail share_look_detail;
    public String share_onsuccess;
}
