package com.baozi.bangbangtang.thirdparty.qclCopy;

/**
 * Told when BlurBehind has blurred the screen, so the next screen can be started.
 */
public interface OnBlurCompleteListener {
    void onBlurComplete();
}
