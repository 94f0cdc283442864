/*
 * Each constant copies one generated view id from the app's R class under the same name, so code
 * in this package can reach the ids through ViewIds; both camelCase and underscore spellings
 * appear, such as tvCancel and tv_cancel.
 */
package app.resources;

/**
 * The app's R.id ids for the names used by the shared dialogs and base screens.
 */
public final class ViewIds {
	/**
	 * Each value is read from R when ViewIds is first loaded and then stays fixed for the life of
	 * the process.
	 */
	public static final int etName = cn.sellavia.app.android.R.id.etName;
	public static final int gifIV = cn.sellavia.app.android.R.id.gifIV;
	public static final int tvCancel = cn.sellavia.app.android.R.id.tvCancel;
	public static final int tvComplete = cn.sellavia.app.android.R.id.tvComplete;
	public static final int tvConfirm = cn.sellavia.app.android.R.id.tvConfirm;
	public static final int tvMsg = cn.sellavia.app.android.R.id.tvMsg;
	public static final int tvTitle = cn.sellavia.app.android.R.id.tvTitle;
	/**
	 * tv_cancel, tv_confirm and tv_msg are separate ids from tvCancel, tvConfirm and tvMsg, so a
	 * layout has to use the exact spelling that its lookup asks for.
	 */
	public static final int tv_cancel = cn.sellavia.app.android.R.id.tv_cancel;
	public static final int tv_confirm = cn.sellavia.app.android.R.id.tv_confirm;
	public static final int tv_msg = cn.sellavia.app.android.R.id.tv_msg;
	public static final int wheelViewDay = cn.sellavia.app.android.R.id.wheelViewDay;
	public static final int wheelViewMonth = cn.sellavia.app.android.R.id.wheelViewMonth;
	public static final int wheelViewYear = cn.sellavia.app.android.R.id.wheelViewYear;
	public static final int wheelViewCity = cn.sellavia.app.android.R.id.wheelViewCity;
	public static final int wheelViewDistrict = cn.sellavia.app.android.R.id.wheelViewDistrict;
	public static final int wheelViewProvince = cn.sellavia.app.android.R.id.wheelViewProvince;

	/**
	 * The private constructor stops instances from being made; only the static fields are meant to
	 * be used.
	 */
	private ViewIds() {
	}
}
