package com.example.grapgame.antivirus.telephony;

/**
 * The part of the phone's hidden telephony service that CallBarring casts to when it ends a call.
 */
public interface ITelephony {
    boolean endCall();
}
