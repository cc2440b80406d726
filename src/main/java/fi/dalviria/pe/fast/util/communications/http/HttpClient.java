package fi.dalviria.pe.fast.util.communications.http;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Logger;

import fi.dalviria.pe.fast.util.communications.http.HttpConstants.HttpMethod;
import fi.dalviria.pe.fast.util.communications.http.HttpConstants.HttpStatusCode;

/**
 * Simple static HTTP client implementation for sending HTTP requests. Only implements and uses the HTTP POST request method, but it can
 * have any additional headers for the request.
 * 
 * 
 */
public class HttpClient {

	private static final String SP = " ";
	private static final String COLON = ":";
	/**
	 * The request line always uses POST, whatever method an HttpRequest passed to this client
	 * carries; the path is filled into the format placeholder.
	 */
	private static final String REQUEST_LINE = HttpMethod.POST.getMethodIdentifier() + SP + "%s" + SP + "HTTP/1.1";
	/**
	 * HTTP requires CRLF line endings, so this is written explicitly instead of relying on the
	 * platform line separator.
	 */
	private static final String NEW_LINE = "\r\n";
	private static final String HEADER_VALUE_SEPARATOR = COLON + SP;

	private static final Logger LOGGER = Logger.getLogger(HttpClient.class.getPackage().getName());

	/**
	 * The main method to use for sending a HTTP request message. Handles the socket connection and issues the final writing
	 * of the HTTP message using the passed parameters. Blocks until the response is available to be read and has been read.
	 * 
	 * @param requestUri
	 *            The full URI requested. Only its path and query are used in the request line; the connection itself is made to
	 *            {@code host} and {@code port}.
	 * @param contentType
	 *            MIME type of the request content sent to the server.
	 * @param payload
	 *            The actual content to use for the HTTP request body.
	 * @param timeout
	 *            Connect and socket timeout value. Measured in milliseconds.
	 * @param host
	 *            The host to connect to. Will be used directly by a {@link Socket} as the host to connect to.
	 * @param port
	 *            The port to connect to at {@code host}. Will be used directly by a {@link Socket} as the port to connect to. Give
	 *            negative value to omit port from the Host header field.
	 * @param extraHeaders
	 *            Other headers to put in the request, or {@code null}.
	 * @return The HTTP response for the request.
	 * @throws IOException
	 */
	public static HttpResponse sendHttpRequest(String requestUri, String contentType, byte[] payload, int timeout, String host,
			int port, Map<String, String> extraHeaders) throws IOException {

		// No negative values accepted.
		timeout = Math.max(0, timeout);

		// The socket is closed when this block exits, so the whole response must be read before
		// returning.
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port >= 0 ? port : new URL(requestUri).getDefaultPort()), timeout);

			OutputStream outputStream = socket.getOutputStream();
			// Headers go through the writer using the platform default charset, but the body bytes
			// are written straight to the raw stream, so the writer must be flushed before the
			// body is written.
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream));

			// Construct and write the HTTP request headers to the socket.
			writeRequestLine(writer, requestUri);
			writeHeader(HttpConstants.HEADER_CONTENT_TYPE, contentType, writer);

			// Additional headers.
			if (extraHeaders != null) {
				for (Entry<String, String> entry : extraHeaders.entrySet()) {
					writeHeader(entry.getKey(), entry.getValue(), writer);
				}
			}

			// Last touches to the headers.
			String hostString = host;
			// A negative port leaves the Host header without a port, for example "example.org"
			// instead of "example.org:8080".
			if (port >= 0) {
				hostString += COLON + port;
			}
			writeHeader(HttpConstants.HEADER_HOST, hostString, writer);
			// The length is the byte count of the payload, which is what Content-Length requires,
			// not a character count.
			writeHeader(HttpConstants.HEADER_LENGTH, Integer.toString(payload.length), writer);
			writer.write(NEW_LINE); // Empty line after headers.
			writer.flush();

			// Write the HTTP request body to the socket.
			outputStream.write(payload);

			outputStream.flush();

			// Now expecting an HTTP response.
			socket.setSoTimeout(timeout);

			InputStream inputStream = socket.getInputStream();

			return readResponseMessage(inputStream);
		}
	}

	/*
	 * A convenience overload that takes the content type and host from the given headers.
	 */
	public static HttpResponse sendHttpRequest(String requestUri, byte[] payload, int timeout, int port,
			Map<String, String> headers) throws IOException {

		// Copies the headers so that removing Content-Type and Host does not change the caller's
		// map; a null map throws NullPointerException here.
		Map<String, String> extraHeaders = new HashMap<>(headers);

		// Lookup is exact and case sensitive, so a header given as "content-type" stays among the
		// extra headers and the content type becomes null.
		String contentType = extraHeaders.remove(HttpConstants.HEADER_CONTENT_TYPE);
		String host = extraHeaders.remove(HttpConstants.HEADER_HOST);

		return sendHttpRequest(requestUri, contentType, payload, timeout, host, port, extraHeaders);
	}

	public static HttpResponse sendHttpRequest(HttpRequest httpPost, int timeout, int port) throws IOException {

		// The method stored in the request is ignored; the request is always sent as POST.
		return sendHttpRequest(httpPost.getRequestUri(), httpPost.getContent(), timeout, port, httpPost.getHeaders());
	}

	private static void writeHeader(String key, String value, BufferedWriter writer) throws IOException {

		writer.write(key);
		writer.write(HEADER_VALUE_SEPARATOR);
		writer.write(value);
		writer.write(NEW_LINE);
	}

	// Takes the path and query portion of the request, builds the request line (method, path, HTTP version) and
	// writes them to {@code writer}.
	private static void writeRequestLine(BufferedWriter writer, String requestUri) throws IOException {

		URL url = new URL(requestUri);
		String path = url.getFile();
		if (path.isEmpty()) {
			path = "/";
		}

		String requestLine = String.format(REQUEST_LINE, path);
		writer.write(requestLine);
		writer.write(NEW_LINE);
	}

	/**
	 * Returns null when the map is null or neither the exact key nor its lower-case form is
	 * present; other casings such as "CONTENT-LENGTH" are not found.
	 */
	private static String getHttpHeader(String headerKey, Map<String, String> headers) {

		if (headers == null) {

			return null;
		}

		// Try the exact key first, then its lower-case form.
		String value = headers.get(headerKey);
		if (value == null) {

			value = headers.get(headerKey.toLowerCase());
		}

		return value;
	}

	public static HttpRequest readRequestHeaders(BufferedReader reader) throws IOException {

		HttpMethod method = null;
		Map<String, String> headers = new HashMap<>();
		// The start line is null if the stream ended before any line was read, which makes the
		// split below throw NullPointerException.
		String statusLine = readStart(reader, headers); // Read and process request line and headers.

		// Process request line.
		String[] statusLineParts = statusLine.split(SP);

		String methodString = statusLineParts[0];
		// Expects "METHOD URI VERSION"; a start line without a space throws
		// ArrayIndexOutOfBoundsException.
		String requestUri = statusLineParts[1];

		// Get the HTTP request method.
		method = HttpMethod.getByData(methodString);

		// Construct the final request object.
		return new HttpRequest(headers, null, method, requestUri);
	}

	public static HttpResponse readResponseMessage(InputStream inputStream) throws IOException, NumberFormatException {

		HttpStatusCode statusCode = null;
		Map<String, String> headers = new HashMap<>();

		// ISO-8859-1 maps each byte to one character, so the body bytes pass through unchanged.
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "ISO-8859-1"));

		String statusLine = readStart(reader, headers); // Read and process response line and headers.

		// Process response line.
		String[] statusLineParts = statusLine.split(SP);

		// Takes the code from "HTTP/1.1 200 OK"; a non-numeric code throws NumberFormatException.
		String codeString = statusLineParts[1];
		int code = Integer.parseInt(codeString);

		// Codes not listed in HttpStatusCode give a null status code rather than an error.
		statusCode = HttpStatusCode.getByData(code);

		// Process body.
		byte[] content = readMessageContent(headers, reader);

		// Construct the final response object.
		return new HttpResponse(statusCode, headers, content);
	}

	public static byte[] readMessageContent(Map<String, String> headers, BufferedReader reader) throws IOException {

		// The value must be exactly "chunked"; a list such as "gzip, chunked" falls through to
		// Content-Length handling.
		boolean chunked = "chunked".equals(getHttpHeader(HttpConstants.HEADER_ENCODING, headers));

		byte[] content = null;

		if (chunked) {

			content = decodeChunks(reader, headers);
		} else {

			int length = 0;
			String lengthString = getHttpHeader(HttpConstants.HEADER_LENGTH, headers);
			if (lengthString == null) {

				// With neither chunked encoding nor Content-Length the body is returned as null,
				// not as an empty array.
				return null;
			}
			lengthString = lengthString.trim();
			length = Integer.parseInt(lengthString);

			int latestRead = 0;
			int numRead = 0;
			int remaining = length;

			// The body is collected as it arrives, so memory grows with the data actually received.
			StringBuilder body = new StringBuilder();
			// Content-Length counts bytes; the reader must decode ISO-8859-1, one character per
			// byte, for the characters read to count them.
			char[] buffer = new char[1024];

			// Read (possibly a chunk of) the body in.
			while (remaining > 0 && latestRead >= 0) {

				// Never asks for more than what remains, so bytes after the body are left in the
				// reader.
				latestRead = reader.read(buffer, 0, Math.min(buffer.length, remaining));

				if (latestRead >= 0) {

					body.append(buffer, 0, latestRead);
					numRead += latestRead;
					remaining -= latestRead;
				}
			}

			if (remaining > 0) {

				LOGGER.severe("Missing " + remaining + " characters!");
			}

			String messageString = body.toString();
			// Back to the wire bytes; the message's own charset decodes them later.
			content = messageString.getBytes("ISO-8859-1");
		}

		return content;
	}

	// Reads the status/request line and headers.
	private static String readStart(BufferedReader reader, Map<String, String> headers) throws IOException {

		long start = System.currentTimeMillis();
		boolean headersParsed = false;
		String startLine = null;

		String input = null;

		// Stops at the first empty line, which ends the header block, or at end of stream; the
		// body stays unread in the reader.
		while (!headersParsed && (input = reader.readLine()) != null) {

			if (startLine == null) {

				startLine = input;
			} else {

				if (!input.isEmpty()) {

					// Splits on a colon followed by whitespace, so "Host: a:80" gives "a:80", but
					// a header written as "Name:value" with no space is stored whole as a key with
					// a null value.
					String[] parts = input.split(":\\s+");

					String key = parts[0];

					String value = null;
					if (parts.length > 1) {

						value = parts[1];
					}

					// A repeated header name keeps only its last value.
					headers.put(key, value);
				} else {

					headersParsed = true;
				}
			}
		}

		long end = System.currentTimeMillis();

		LOGGER.fine("HTTP request headers processed in " + (end - start) + " milliseconds.");
		return startLine;
	}

	/**
	 * Decodes and returns the chunks of an HTTP chunk transfer-encoded message.
	 * 
	 * @param reader
	 *            A reader to read in the characters.
	 * @return A byte array for the decoded chunks.
	 */
	public static byte[] decodeChunks(BufferedReader reader, Map<String, String> headers) throws IOException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		int chunkSize;
		int chunkIndex = 0;

		// Buffer for reading chunk data; each chunk is read through it piece by piece.
		char[] buffer = new char[1024];
		// A chunk size of 0 ends the loop; trailer headers after the last chunk are not read.
		chunkSize = readChunkSize(reader); // Expect the first chunk size.

		while (chunkSize > 0) {

			// Read the chunk in; a single read may return only part of it.
			StringBuilder chunkBuilder = new StringBuilder();
			int chunkRead = 0;
			while (chunkRead < chunkSize) {

				// Chunk sizes count bytes, as the characters of the ISO-8859-1 reader do.
				int latestRead = reader.read(buffer, 0, Math.min(buffer.length, chunkSize - chunkRead));
				if (latestRead < 0) {

					break;
				}
				chunkBuilder.append(buffer, 0, latestRead);
				chunkRead += latestRead;
			}

			// Create a String out of the chunk. No trailing zeros.
			String chunkData = chunkBuilder.toString();

			// Append to final response.
			baos.write(chunkData.getBytes("ISO-8859-1"));

			// Skip CRLF. It must be after the chunk data but there might be other characters as well,
			// but just skip the sequence.
			reader.skip(NEW_LINE.length());

			LOGGER.fine("Read chunk number " + (chunkIndex + 1) + " (" + chunkSize + " bytes).");

			chunkSize = readChunkSize(reader); // Read the length of the next chunk.

			++chunkIndex;
		}

		return baos.toByteArray();
	}

	private static int readChunkSize(BufferedReader reader) throws IOException {

		String line = null;

		// Skips blank lines before the size line; at end of stream the line is null and
		// decodeChunkSize throws NullPointerException.
		while ((line = reader.readLine()) != null && line.isEmpty()) {}

		return decodeChunkSize(line);
	}

	private static int decodeChunkSize(String line) {

		// Chunk extensions such as "1a;name=x" are not stripped and make the parse throw
		// NumberFormatException.
		String hexString = line.trim();

		// Radix 16.
		int chunkSize = Integer.parseInt(hexString, 16);

		LOGGER.fine("Chunk length: '" + hexString + "'. Converted to the value " + chunkSize + ".");

		return chunkSize;
	}
}
