/*
 * A page of LookDetail entries with isEnd, false unless set.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.LookDetail;

import java.util.List;

public class GetCreatedLookListData {
        public boolean isEnd;
        public List<LookDetail> lookList;
}
