/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart, served only by JitPack), with
 * only the members the app calls. The chart's description; the app only switches it off, and with no text set nothing is drawn.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
