package com.example.grapgame.antivirus.models;

/**
 * One scan progress report: a percentage from 0 to 100 and a message of the form "title\ndetail".
 */
public class ProgressUpdateModel {
    private final float percentage;
    private final String message;

    public ProgressUpdateModel(float percentage, String message) {
        this.percentage = percentage;
        this.message = message;
    }

    public float getPercentage() {
        return percentage;
    }

    public String getMessage() {
        return message;
    }
}
