/*
 * Holds one ear side, frequency, threshold and uncomfortable level.
 */
package cn.sellavia.app.android.entity;

public class VOAudiometryResultItem {
    public String leftRight;
    public int frequency;
    public int auditoryThreshold;
    public int uncomfortableLevel;
}
