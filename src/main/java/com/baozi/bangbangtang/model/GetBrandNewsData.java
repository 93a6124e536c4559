/*
 * A page of BrandNews entries with isEnd, which is false by default.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;
import java.util.List;

public class GetBrandNewsData implements Serializable{
    public List<BrandNews> brandNewsList;
    public boolean isEnd;
}
