package com.bumptech.glide.request.b;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.b_2;

/**
 * Every lifecycle and load callback is a no-op, so subclasses override only what they need. The
 * request set through a(b_2) is returned by j_().
 */
public abstract class b<Z> implements m<Z> {

  private b_2 request;
 
  @Override
  public void h() {
    // Default implementation do nothing.
  }

  @Override
  public void i() {
    // Default implementation do nothing.
  }
  
  @Override
  public void g() {
    // Default implementation do nothing.
  }

  @Override
  public void b(Drawable placeholder) {
    // Default implementation do nothing.
  }

  @Override
  public void a(Drawable placeholder) {
    // Default implementation do nothing.
  }
  
  @Override
  public void a(Exception e, Drawable errorDrawable) {
    // Default implementation do nothing.
  }

  @Override
  public void a(b_2 request) {
    // Stored only so j_() can return it. It stays null until this is called.
    this.request = request;
  }

  @Override
  public b_2 j_() {
    return request;
  }
}
