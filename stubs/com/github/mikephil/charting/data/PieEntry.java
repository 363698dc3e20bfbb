// Stand-in for MPAndroidChart (com.github.mikephil.charting.data.PieEntry): one slice's value
// (its label and icon are taken but not drawn).
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

public class PieEntry {
    private final float value;

    public PieEntry(float value, String label, Drawable icon) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
