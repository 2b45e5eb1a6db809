package com.example.grapgame.antivirus.callBlocker;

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
        return other instanceof Blacklist && String.valueOf(phoneNumber).equals(String.valueOf(((Blacklist) other).phoneNumber));
    }

    @Override
    public int hashCode() {
        return String.valueOf(phoneNumber).hashCode();
    }

    @Override
    public String toString() {
        return phoneNumber;
    }
}
