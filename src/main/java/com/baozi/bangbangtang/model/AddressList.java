/*
 * Serializable holder for a list of Address entries in a public field.
 */
package com.baozi.bangbangtang.model;

import com.baozi.bangbangtang.model.basic.Address;

import java.io.Serializable;
import java.util.List;

public class AddressList implements Serializable {
    public List<Address> addressList;
}
