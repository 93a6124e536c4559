/*
 * Declares callbacks for placeholder and error drawables and for a resource delivered with an
 * animation, plus a getter and setter for a b_2 request.
 */
package com.bumptech.glide.request.b;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.b_2;

public interface m<R> extends com.bumptech.glide.d.h {
  int a = Integer.MIN_VALUE;

  void a(Drawable placeholder);

  void a(k cb);

  void a(b_2 request);

  b_2 j_();

  void a(Exception e, Drawable errorDrawable);

  void a(R resource, com.bumptech.glide.request.a.c<? super R> glideAnimation);

  void b(Drawable placeholder);
}
