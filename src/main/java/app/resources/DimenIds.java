package app.resources;

/**
 * The app's R.dimen ids for the names used by the shared dialogs and base screens.
 */
public final class DimenIds {
	public static final int dp_25 = cn.sellavia.app.android.R.dimen.dp_25;

	private DimenIds() {
	}
}
