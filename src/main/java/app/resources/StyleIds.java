package app.resources;

/**
 * The app's R.style ids for the names used by the shared dialogs and base screens.
 */
public final class StyleIds {
	public static final int dialog = cn.sellavia.app.android.R.style.dialog;

	private StyleIds() {
	}
}
