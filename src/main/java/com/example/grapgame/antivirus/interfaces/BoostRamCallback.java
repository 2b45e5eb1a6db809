package com.example.grapgame.antivirus.interfaces;

/**
 * Progress of a RAM boost or junk clean; both calls come on the UI thread.
 */
public interface BoostRamCallback {
    void onProgressUpdate(int percent);

    void onComplete();
}
