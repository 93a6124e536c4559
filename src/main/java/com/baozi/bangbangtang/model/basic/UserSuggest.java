/*
 * Serializable size suggestion: type, user info, height, weight, foot size and type, bought size,
 * an int size conclusion and detail text.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;

public class UserSuggest implements Serializable {
    public String type;

    public User userInfo;

    public String height;

    public String weight;

    public String footSize;

    public String footType;

    public String buySize;

    public int sizeConclusion;

    public String suggestDetail;
}
