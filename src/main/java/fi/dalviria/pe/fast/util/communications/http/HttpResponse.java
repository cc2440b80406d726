package fi.dalviria.pe.fast.util.communications.http;

import java.util.Map;

import fi.dalviria.pe.fast.util.communications.http.HttpConstants.HttpStatusCode;

/**
 * Basic representation for an HTTP response.
 * 
 */
public class HttpResponse extends DefaultHttpMessage {

    /**
     * May be null when the received code is not one of the listed HttpStatusCode values.
     */
    private HttpStatusCode statusCode;

    /**
     * @param statusCode The HTTP status code sent in the response line.
     * @param headers The headers of the response as a map.
     * @param responseContent The actual content of the HTTP response.
     */
    public HttpResponse(HttpStatusCode statusCode, Map<String, String> headers, byte[] responseContent) {

        // Content may be null when the response had neither chunked encoding nor Content-Length.
        super(headers, responseContent);

        this.statusCode = statusCode;
    }

    /**
     * @return Value of statusCode.
     */
    public HttpStatusCode getStatusCode() {

        return statusCode;
    }

    /**
     * @param statusCode New value of statusCode.
     */
    public void setStatusCode(HttpStatusCode statusCode) {

        this.statusCode = statusCode;
    }

}
