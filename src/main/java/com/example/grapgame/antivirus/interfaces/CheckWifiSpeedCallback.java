package com.example.grapgame.antivirus.interfaces;

import java.math.BigDecimal;

/**
 * Speed test reports, in bits per second; they may come from any thread.
 */
public interface CheckWifiSpeedCallback {
    void onProgressUpdate(float percent, BigDecimal transfer);

    void onTestComplete(BigDecimal speed);

    void onError(String errorMessage);
}
