/*
 * Unit tests for three small helpers; tests that change the default locale rely on restoreLocale
 * putting the saved one back after each test.
 */
package com.calradex.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;

public class UtilsTest {
    private final Locale mSaved = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(mSaved);
    }

    @Test
    public void axisLabelIsTheStringAtTheValuesIndex() {
        // 1.6 selects "Feb" at index 1, so the fraction is dropped rather than rounded.
        assertEquals("Feb", new StringAxisValueFormatter(Arrays.asList("Jan", "Feb", "Mar")).getFormattedValue(1.6f, null));
    }

    @Test
    public void converterFloatGivesTwoDecimals() {
        // Fixes the locale so the decimal separator is a point.
        Locale.setDefault(Locale.US);
        assertEquals("3.14", NumberUtils.converterFloat(3.14159f));
    }

    @Test
    public void localeIsZhForChineseAndEnForOthers() {
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        assertEquals("zh", LocaleUtil.getLocale());
        Locale.setDefault(Locale.GERMANY);
        assertEquals("en", LocaleUtil.getLocale());
    }
}
