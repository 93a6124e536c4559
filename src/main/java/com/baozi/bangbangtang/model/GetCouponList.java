/*
 * Coupon page holding a boundary id, a list of Coupon objects and a disabled-coupon flag.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Coupon;

import java.util.List;

public class GetCouponList {
        public String couponMsgBoundaryId;
        public List<Coupon> couponList;
        public boolean existDisableCoupon;
        /**
         * Boxed Boolean, so an unset value is null, and unboxing null throws NullPointerException.
         */
        public Boolean isEnd;
}
