/*
 * Pairs one Item with a Look list; it is not Serializable.
 */
package com.baozi.bangbangtang.model.basic;

import java.util.List;

public class HotItem {

    public List<Look> lookList;

    public Item item;
}
