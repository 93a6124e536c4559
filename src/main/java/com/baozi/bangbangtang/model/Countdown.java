/*
 * Countdown settings held as plain values: three int times, three suggestion texts and five colour
 * strings.
 */
package com.baozi.bangbangtang.model;

import java.io.Serializable;

public class Countdown implements Serializable {
    public int startTime;

    public String startSuggestion;

    public String waitSuggestion;

    public int endTime;

    public String endSuggestion;

    public String backColor;

    public String dayHourColor;

    public String suggestionColor;

    public String numColor;

    public String lineColor;

    /**
     * Stored as an int like startTime and endTime, so the three can be compared directly.
     */
    public int nowTime;

}
