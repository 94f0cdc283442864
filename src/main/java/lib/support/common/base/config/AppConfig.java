package lib.support.common.base.config;

public final class AppConfig {

    /**
     * When true the home tab uses its developer layout.
     */
    public static final boolean DEV_MODE = false;

    private AppConfig() {
    }
}
