package cn.sellavia.app.android.ui.common;

/**
 * Static side of the SMS check-code requests. The countdown and the request itself live in the
 * presenters, which stop them with their views, so no check-code state is held here between
 * screens and release has nothing left to free.
 */
public final class CheckCodeApi {

    private CheckCodeApi() {
    }

    public static void release() {
    }
}
