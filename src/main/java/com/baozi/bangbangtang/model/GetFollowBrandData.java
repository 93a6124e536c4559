/*
 * Two separate Brand lists, myBrandList and browseList, each null until assigned.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Brand;

import java.io.Serializable;
import java.util.List;

public class GetFollowBrandData implements Serializable {
    public List<Brand> myBrandList;

    public List<Brand> browseList;
}
