/*
 * Holds one blocked phone number for storage and display.
 */
package com.example.grapgame.antivirus.callBlocker;

import java.util.Objects;

/**
 * A number to block; two entries are equal when their numbers are.
 */
public class Blacklist {
    public String phoneNumber;

    public Blacklist() {
    }

    public Blacklist(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public boolean equals(Object other) {
        // instanceof rejects null. Two entries whose numbers are both null are equal.
        return other instanceof Blacklist && Objects.equals(phoneNumber, ((Blacklist) other).phoneNumber);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(phoneNumber);
    }

    @Override
    public String toString() {
        // ArrayAdapter shows this text as the row, so the list in BlockListActivity shows the bare
        // number.
        return phoneNumber;
    }
}
