/*
 * Serializable size option with an id, a name and KV table rows.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;
import java.util.List;

public class Size implements Serializable {
    public String sizeId;

    public String sizeName;

    public List<KV> sizeTable;
}
