/*
 * A boolean releaseRet plus addScore and its accompanying message addScoreMsg.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;

public class GetReleaseItemBoxData implements Serializable {
    public boolean releaseRet;

    public int addScore;	//本次预计增加的贝安值

    public String addScoreMsg;
}
