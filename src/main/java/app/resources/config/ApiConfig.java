package app.resources.config;

public final class ApiConfig {

    /**
     * Retrofit base URL, from the system property app.api.baseUrl; it must end with "/".
     */
    public static final String BASE_URL = System.getProperty("app.api.baseUrl", "https://api.vendor.example/");

    private ApiConfig() {
    }
}
