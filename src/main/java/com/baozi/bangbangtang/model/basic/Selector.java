/*
 * Serializable option with id, name and type strings and a disable flag.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;

public class Selector implements Serializable {
    public String selectorId;

    public String selectorName;

    public String selectorType;

    public String relatedType;

    public boolean disable;
}
