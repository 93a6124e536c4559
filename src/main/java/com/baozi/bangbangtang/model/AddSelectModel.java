/*
 * Carries two string arrays, cityList and districtList, with no logic.
 */
package com.baozi.bangbangtang.model;

public class AddSelectModel {
    public String[] cityList;
    public String[] districtList;
}
