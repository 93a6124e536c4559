/*
 * Serializable user summary: id, nick, face url, age, gender, verify string, an int relation code
 * and a badge list.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;
import java.util.List;

public class User implements Serializable {
    public String userId;

    public String nick;

    public String faceUrl;

    public String age;

    public String gender;

    public String verify;

    public int relation;

    public List<Badge> badgeList;
}
