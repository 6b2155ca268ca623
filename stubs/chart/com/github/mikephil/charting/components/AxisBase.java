// Stand-in for the chart library's axis base class, which no registry reached here serves.
package com.github.mikephil.charting.components;

public abstract class AxisBase {
}
