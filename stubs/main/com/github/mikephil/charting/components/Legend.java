/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart, served only by JitPack), with
 * only the members the app calls. The legend under the chart: one colour square and label per data set.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
