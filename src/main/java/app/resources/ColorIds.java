package app.resources;

/**
 * The app's R.color ids for the names used by the shared dialogs and base screens.
 */
public final class ColorIds {
	public static final int black = cn.sellavia.app.android.R.color.black;
	public static final int transparent = cn.sellavia.app.android.R.color.transparent;
	public static final int del_color = cn.sellavia.app.android.R.color.del_color;

	private ColorIds() {
	}
}
