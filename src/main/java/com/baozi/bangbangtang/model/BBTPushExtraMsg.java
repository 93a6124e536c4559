/*
 * Serializable one-field holder for a uri string, null until assigned.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;

public class BBTPushExtraMsg implements Serializable {
    public String uri;
}
