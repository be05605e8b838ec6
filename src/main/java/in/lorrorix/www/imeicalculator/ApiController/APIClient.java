/*
 * Builds the single Retrofit that talks to the mail service, using Gson for JSON and posting
 * callbacks to the main looper. It is cached in a static field and rebuilt only when the
 * configured base address changes.
 */
package in.lorrorix.www.imeicalculator.ApiController;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClient {

    // The mail service's address: the system property imei.api.url, else the service on this
    // machine.
    public static final String BASE_URL_PROPERTY = "imei.api.url";
    private static final String DEFAULT_BASE_URL = "http://localhost:8080/";

    private static Retrofit retrofit;

    /**
     * Returns the Retrofit for the mail service. Its callbacks run on the main thread, so they may
     * touch views.
     */
    public static Retrofit getClient() {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        // Comparing the address on every call lets each test point the client at a new
        // MockWebServer port; otherwise the cached instance is reused unchanged.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
