/*
 * Immutable holder for one call log entry. type and duration are stored but have no getter, so
 * only name, date, number and dirCode can be read.
 */
package com.example.grapgame.antivirus.callBlocker.Adapters;

import java.util.Date;

/**
 * One call log entry; dirCode is the call type (1 incoming, 2 outgoing, 3 missed).
 */
public class CallLogCustomClass {
    private final String name;
    private final String type;
    private final String duration;
    private final Date date;
    private final String number;
    private final int dirCode;

    public CallLogCustomClass(String name, String type, String duration, Date date, String number, int dirCode) {
        this.name = name;
        this.type = type;
        this.duration = duration;
        this.date = date;
        this.number = number;
        this.dirCode = dirCode;
    }

    public String getName() {
        return name;
    }

    public Date getDate() {
        return date;
    }

    public String getNumber() {
        return number;
    }

    public int getDirCode() {
        return dirCode;
    }
}
