/*
 * A final holder of one static reset entry point, which ignores its SetupView argument.
 */
package cn.sellavia.app.android.ui.customer.view;

public final class SetupViewHelper {
    // 空实现
    public static void reset(SetupView view) {
    }
}
