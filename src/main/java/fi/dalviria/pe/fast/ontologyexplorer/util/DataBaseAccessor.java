package fi.dalviria.pe.fast.ontologyexplorer.util;

import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.sparql.modify.request.UpdateWriter;
import com.hp.hpl.jena.update.UpdateException;
import com.hp.hpl.jena.update.UpdateRequest;

import fi.dalviria.pe.fast.util.communications.http.HttpClient;
import fi.dalviria.pe.fast.util.communications.http.HttpConstants;
import fi.dalviria.pe.fast.util.communications.http.HttpRequest;
import fi.dalviria.pe.fast.util.communications.http.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.jena.atlas.io.IndentedWriter;

/**
 * A low-level utility for accessing the underlying data base.
 * 
 */
public class DataBaseAccessor {

	private static final int REQUEST_TIME_OUT = 500;

	/**
	 * Runs a simple query
	 * 
	 * @param selectQuery
	 *            a query for selecting
	 * @param dbAddress
	 *            the database endpoint.
	 * @return the result set for the query.
	 */
	public static ResultSet executeSelect(String selectQuery, String dbAddress) {
		QueryExecution execution = QueryExecutionFactory.sparqlService(dbAddress, selectQuery);
		return execution.execSelect();
	}

	/**
	 * Executes SPARQL 1.1 update
	 * 
	 * @param request
	 *            the update request
	 * @param serviceUrl
	 *            the database update endpoint.
	 */
	public static void execute(UpdateRequest request, String serviceUrl) {

		// The update is serialized to SPARQL text in memory first so it can be sent as the raw
		// POST body.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		IndentedWriter writer = new IndentedWriter(baos);
		UpdateWriter.output(request, writer);
		// Flushing is needed before reading the buffer, otherwise text still held by the writer
		// would be lost from the body.
		writer.flush();
		byte[] bytes = baos.toByteArray();

		// Craft the Http request by hand
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/sparql-update");
		headers.put("Content-Encoding", "UTF-8");

		try {
			URL url;
			int port;
			{
				URI uri = URI.create(serviceUrl);
				url = uri.toURL();
				// getPort returns -1 when the URL names no explicit port; that value is passed on
				// to the client unchanged.
				port = url.getPort();
			}

			String host = url.getHost();
			headers.put("Host", host);

			HttpRequest httpPost = new HttpRequest(headers, bytes, HttpConstants.HttpMethod.POST, serviceUrl);
			HttpResponse response = HttpClient.sendHttpRequest(httpPost, REQUEST_TIME_OUT, port);
			HttpConstants.HttpStatusCode responseCode = response.getStatusCode();

			// Both 200 and 204 count as success; every other status becomes an UpdateException
			// carrying its code and reason phrase.
			switch (responseCode) {
			case OK:
			case NO_CONTENT:
				break;
			default:
				throw new UpdateException(responseCode.getCode() + ": " + responseCode.getReasonPhrase());
			}

		} catch (IOException e) {
			throw new UpdateException(e);
		}
	}
}
