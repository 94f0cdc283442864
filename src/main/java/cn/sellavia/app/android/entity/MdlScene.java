/*
 * Holds one selectable scene: name, description, image resource id, selection flag and an int
 * value. The four-argument constructor starts it unselected.
 */
package cn.sellavia.app.android.entity;

public class MdlScene {
    public String name;
    public String desc;
    public int picResId;
    public boolean selected;
    public int val;

    public MdlScene(String name, String desc, int picResId, boolean selected, int val) {
        this.name = name;
        this.desc = desc;
        this.picResId = picResId;
        this.selected = selected;
        this.val = val;
    }

    public MdlScene(String name, String desc, int picResId, int val) {
        this(name, desc, picResId, false, val);
    }
}
