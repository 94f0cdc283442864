package app.resources;

/**
 * The app's R.drawable ids for the names used by the shared dialogs and base screens.
 */
public final class DrawableIds {
	public static final int dr_ic_back = cn.sellavia.app.android.R.drawable.dr_ic_back;

	private DrawableIds() {
	}
}
