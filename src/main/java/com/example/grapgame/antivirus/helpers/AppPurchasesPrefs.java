package com.example.grapgame.antivirus.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the bought product id and its item details; both are empty strings until a purchase is
 * stored, and every screen skips its ads once either is set.
 */
public class AppPurchasesPrefs {
    private static final String PREFS_NAME = "APP_PURCHASES_PREFS";
    private static final String PRODUCT_ID_KEY = "PRODUCT_ID_KEY";
    private static final String ITEM_DETAIL_KEY = "ITEM_DETAIL_KEY";
    private final SharedPreferences prefs;

    public AppPurchasesPrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getProductId() {
        return prefs.getString(PRODUCT_ID_KEY, "");
    }

    public void setProductId(String productId) {
        prefs.edit().putString(PRODUCT_ID_KEY, productId).apply();
    }

    public String getItemDetail() {
        return prefs.getString(ITEM_DETAIL_KEY, "");
    }

    public void setItemDetails(String itemDetails) {
        prefs.edit().putString(ITEM_DETAIL_KEY, itemDetails).apply();
    }
}
