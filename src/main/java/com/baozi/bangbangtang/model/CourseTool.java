/*
 * Three strings, num, brand and tool; num is stored as text, not as a number.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;

public class CourseTool  implements Serializable{

    public String num;

    public String brand;

    public String tool;

}
