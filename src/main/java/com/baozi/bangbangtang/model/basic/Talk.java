/*
 * Serializable type with no fields; an instance carries no data.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;

public class Talk implements Serializable {
}
