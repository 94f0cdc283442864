package app.resources.config;

public final class PrefsConfig {

    /**
     * The same file as AppConstants.PREFS_NAME, which PreferenceStore uses.
     */
    public static final String PREFS_NAME = AppConstants.PREFS_NAME;

    private PrefsConfig() {
    }
}
