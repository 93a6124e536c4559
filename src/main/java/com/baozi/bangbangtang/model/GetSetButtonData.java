/*
 * Declares no fields, so an instance carries nothing beyond its type.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;

public class GetSetButtonData implements Serializable {
}
