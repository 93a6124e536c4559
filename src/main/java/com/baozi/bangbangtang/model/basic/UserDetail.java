/*
 * Extends User with faceUrlOrigin, a signature, a share link, follower and following counts and a
 * score.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;

public class UserDetail extends User implements Serializable {
    public String faceUrlOrigin;

    public String signature;

    public String shareUrl;

    public int followerNum;

    public int followingNum;

    public int score;
}
