/*
 * Turns a chart axis position into a label by indexing a fixed list of strings.
 */
package com.calradex.utils;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

public class StringAxisValueFormatter implements IAxisValueFormatter {

    private List<String> mStrs;

    public StringAxisValueFormatter(List<String> strs) {
        this.mStrs = strs;
    }
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // The cast truncates toward zero, so 2.7 reads label 2; positions outside the list throw
        // IndexOutOfBoundsException.
        return mStrs.get((int) value);
    }
}
