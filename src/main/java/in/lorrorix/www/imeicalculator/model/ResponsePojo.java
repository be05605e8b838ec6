/*
 * Gson fills message from the service's JSON reply.
 */
package in.lorrorix.www.imeicalculator.model;

/**
 * The mail service's answer.
 */
public class ResponsePojo {

    private String message;

    public String getMessage() {
        return message;
    }
}
