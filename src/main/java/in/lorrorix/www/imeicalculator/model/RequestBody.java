/*
 * The class has setters only: Gson reads the private fields directly when it serializes the
 * request.
 */
package in.lorrorix.www.imeicalculator.model;

import java.util.List;

/**
 * The body that APIInterface.sendEmail posts, serialized by Gson as email, imei and os.
 */
public class RequestBody {

    private String email;
    /**
     * Gson writes this list as a JSON array, and the test expects its entries in the order they
     * were saved.
     */
    private List<String> imei;
    private String os;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setImei(List<String> imei) {
        this.imei = imei;
    }

    public void setOs(String os) {
        this.os = os;
    }
}
