/*
 * Extends Tag with brand id, icon, description, short name, location with its icon and the boolean
 * isBrowse; BrandDetail builds on it.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;

public class Brand extends Tag implements Serializable {
    public String brandId;
    public String iconUrl;
    public String describe;
    public String shortBrand;
    public String location;
    public String locationIconUrl;
    public boolean isBrowse;
}
