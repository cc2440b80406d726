package fi.dalviria.pe.fast.util.communications.http;

/**
 * Class for basic HTTP constants that are not meant to be modified.
 * 
 * 
 */
public class HttpConstants {
    
    /**
     * Protocol name as used in URL schemes, without "://".
     */
    public static final String HTTP_PROTOCOL = "http";

	public static final String HEADER_CONNECTION = "Connection";
	public static final String HEADER_LENGTH = "Content-Length";
	public static final String HEADER_ENCODING = "Transfer-Encoding";
	public static final String HEADER_HOST = "Host";
	public static final String HEADER_SERVER = "Server";
	public static final String HEADER_EXPECT = "Expect";
	public static final String HEADER_ALLOW = "Allow";
	public static final String HEADER_CONTENT_TYPE = "Content-Type";
	public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";
	public static final String HEADER_SOAP_ACTION = "SOAPAction";

	public static final String CONTENT_TYPE_PARAMETER_PREFIX = ";";
	public static final String ENCODING_CHUNKED = "chunked";
	public static final String CLOSE = "close";

	public static final String EXPECTATION_CONTINUE = "100-continue";

	/**
	 * HTTP standard request methods has their string representation denoted at the
	 * {@code identifier} member. This enum might not represent all the methods that exist in
	 * standards but the relevant ones to this implementation.
	 * 
	 * 
	 */
	public enum HttpMethod {
		/**
		 * getByData matches these identifiers ignoring case, so "post" maps to POST.
		 */
		OPTIONS("OPTIONS"), GET("GET"), HEAD("HEAD"), POST("POST"), PUT("PUT"), DELETE("DELETE"), TRACE("TRACE"), CONNECT("CONNECT");

		private String identifier;

		HttpMethod(String identifier) {

			this.identifier = identifier;
		}

		public String getMethodIdentifier() {

			return identifier;
		}

		/**
		 * Use the request method identifier string to get the enumerated value for that method for
		 * consistency in handling the data.
		 * 
		 * @param methodString The HTTP request method identifier string that is sent in the request line.
		 * @return The matching enumerated request method.
		 */
		public static HttpMethod getByData(String methodString) {

			for (HttpMethod method : HttpMethod.values()) {

				if (method.getMethodIdentifier().equalsIgnoreCase(methodString)) {

					return method;
				}
			}

			return null;
		}
	}

	/**
	 * HTTP 1.1 standard values for response status codes. Only those which are relevant for this
	 * implementation are represented here.
	 * 
	 * 
	 */
	public enum HttpStatusCode {
		/**
		 * Codes outside this list give null from getByData, so callers must handle a null status.
		 */
		CONTINUE(100, "Continue"), OK(200, "OK"), ACCEPTED(202, "Accepted"), BAD_REQUEST(400,
				"Bad Request"), NOT_FOUND(404, "Not Found"), NO_CONTENT(204,
						"No Content"), METHOD_NOT_ALLOWED(405, "Method Not Allowed"), GONE(410, "Gone"), INTERNAL_SERVER_ERROR(500,
								"Internal Server Error");

		private int code;
		private String reason;

		private HttpStatusCode(int code, String reason) {

			this.code = code;
			this.reason = reason;
		}

		/**
		 * @return Value of code.
		 */
		public synchronized int getCode() {

			return code;
		}

		/**
		 * @return Value of reasonPhrase.
		 */
		public synchronized String getReasonPhrase() {

			return reason;
		}

		/**
		 * Use the HTTP response status code integer value to get the corresponding enumarated value for
		 * system processing.
		 * 
		 * @param data The integer value of the response status code sent in the status line of the response.
		 * 
		 * @return The matching enumerated response status code.
		 */
		public static HttpStatusCode getByData(int data) {

			// Linear search over the few listed codes; returns the first one with an equal code.
			for (HttpStatusCode value : HttpStatusCode.values()) {

				if (value.getCode() == data) {

					return value;
				}
			}

			return null;
		}

		/**
		 * Whether this status code represents a successfully resulted request.
		 * 
		 * @return boolean {@code true} if and only if this status code represents a successful state and
		 *         thus the request might also have been successful.
		 */
		public boolean isSuccessful() {

			// Integer division gives 1 for codes 200 to 399, so 200, 202 and 204 are successful
			// while 100, 400 and above are not.
			return code / 200 == 1;
		}
	}
}
