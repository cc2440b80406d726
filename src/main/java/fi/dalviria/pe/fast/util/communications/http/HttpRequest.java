package fi.dalviria.pe.fast.util.communications.http;

import java.util.Map;

import fi.dalviria.pe.fast.util.communications.http.HttpConstants.HttpMethod;

/**
 * Basic representation for a HTTP request.
 * 
 */
public class HttpRequest extends DefaultHttpMessage {

    /**
     * Never null after construction, since the constructor rejects a null method; setMethod does
     * not check.
     */
    private HttpMethod method;
    private String requestUri;

    /**
     * 
     * @param headers The headers of the request as a map.
     * @param content The content of the HTTP request.
     * @param method The request method sent with the request in its request line.
     * @param requestUri The URI of the request.
     * @throws NullPointerException If {@code method} is {@code null}.
     */
    public HttpRequest(Map<String, String> headers, byte[] content, HttpMethod method, String requestUri) throws NullPointerException {

        // The superclass is given the headers and content before the method check, so a null
        // method fails only after that call.
        super(headers, content);

        if (method == null) {

            throw new NullPointerException();
        }

        // The URI is stored as given, with no parsing or validation.
        setMethod(method);
        setRequestUri(requestUri);
    }

    /**
     * @return Value of method.
     */
    public HttpMethod getMethod() {

        return method;
    }

    /**
     * @param method New value of method.
     */
    public void setMethod(HttpMethod method) {

        this.method = method;
    }

    /**
     * @return Value of requestUri.
     */
    public String getRequestUri() {

        return requestUri;
    }

    /**
     * @param requestUri New value of requestUri.
     */
    public void setRequestUri(String requestUri) {

        this.requestUri = requestUri;
    }

}
