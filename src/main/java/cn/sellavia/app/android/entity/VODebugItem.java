/*
 * A named toggle entry that starts enabled and unselected.
 */
package cn.sellavia.app.android.entity;

public class VODebugItem {
    public String name;
    public boolean enabled = true;
    public boolean selected;

    @Override
    public String toString() {
        // Prints selected and name only, so a change to enabled does not show in the output.
        return "VODebugItem{" +
                "selected=" + selected +
                ", name='" + name + '\'' +
                '}';
    }

    public VODebugItem()
    {
    }

    public VODebugItem(String name) {
        this.name = name;
    }
}
