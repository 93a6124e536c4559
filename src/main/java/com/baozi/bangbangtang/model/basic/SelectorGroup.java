/*
 * Serializable group of Selector options. Along with the list it holds name, type and layout
 * strings, an integer maxNum and a partitioned flag, all public.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;
import java.util.List;

public class SelectorGroup implements Serializable {
    public String groupName;

    public String groupType;

    public String layoutId;

    public String layoutName;

    public String layoutType;

    public String relyOnType;

    public int maxNum;

    public boolean partitioned;

    public List<Selector> selectorList;
}
