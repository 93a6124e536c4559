/*
 * Wraps a list of ItemBox objects and has no end flag.
 */
package com.baozi.bangbangtang.model;

import java.util.List;

public class GetItemBoxList {
    public List<ItemBox> itemBoxList;
}
