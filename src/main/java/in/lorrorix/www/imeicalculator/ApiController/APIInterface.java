/*
 * Declares the one mail-service call: a POST to sendEmail, resolved against APIClient's base
 * address and decoded by Gson into a ResponsePojo.
 */
package in.lorrorix.www.imeicalculator.ApiController;

import in.lorrorix.www.imeicalculator.model.RequestBody;
import in.lorrorix.www.imeicalculator.model.ResponsePojo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface APIInterface {

    /**
     * Posts the email address and the saved IMEIs as JSON to the mail service.
     */
    @POST("sendEmail")
    Call<ResponsePojo> sendEmail(@Body RequestBody body);
}
