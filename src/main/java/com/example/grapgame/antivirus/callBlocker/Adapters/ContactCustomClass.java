/*
 * Immutable pair of a contact's display name and phone number, one per row of the contact list.
 */
package com.example.grapgame.antivirus.callBlocker.Adapters;

public class ContactCustomClass {
    private final String name;
    private final String phNo;

    public ContactCustomClass(String name, String phNo) {
        this.name = name;
        this.phNo = phNo;
    }

    public String getName() {
        return name;
    }

    public String getPhNo() {
        return phNo;
    }
}
