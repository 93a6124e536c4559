/*
 * Adds fromObject, a second ReleaseObject, to the inherited Flag fields.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;

public class FlagDetail extends Flag  implements Serializable {
    public ReleaseObject fromObject;

}
