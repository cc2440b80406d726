// Stand-in for a SPARQL database server: the SPARQL 1.1 query and update endpoint that
// DataBaseAccessor reads and updates over HTTP. No served package gives one for Jena 2.13, so this
// small server does the work with Jena ARQ itself.
package fi.dalviria.pe.stubs;

import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.ResultSetFormatter;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.update.UpdateAction;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Serves one Jena model on 127.0.0.1 and hands the requests to Jena ARQ:
 * {@code GET /sparql?query=...} answers a SELECT in the SPARQL XML results format, and
 * {@code POST /update} with an {@code application/sparql-update} body runs the update and answers
 * 204 No Content.
 */
public class SparqlEndpoint {

    private final Model model;
    private final HttpServer server;

    /** Serves the model on a free port of 127.0.0.1. */
    public SparqlEndpoint(Model model) throws IOException {
        this.model = model;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sparql", this::query);
        server.createContext("/update", this::update);
        // Loads ARQ's update engine now, as a warm server has it, so the first update answers
        // within DataBaseAccessor's 500 ms; the empty update changes nothing.
        UpdateAction.parseExecute("INSERT {} WHERE {}", model);
        server.start();
    }

    /** The query endpoint URL. */
    public String getQueryUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sparql";
    }

    /** The update endpoint URL. */
    public String getUpdateUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/update";
    }

    public void stop() {
        server.stop(0);
    }

    private void query(HttpExchange exchange) throws IOException {
        String rawQuery = exchange.getRequestURI().getRawQuery();
        String queryString = null;
        for (String parameter : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            if (parameter.startsWith("query=")) {
                queryString = URLDecoder.decode(parameter.substring(6), StandardCharsets.UTF_8);
            }
        }
        if (queryString == null) {
            respond(exchange, 400, "text/plain", "No query".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        synchronized (model) {
            try (QueryExecution execution = QueryExecutionFactory.create(queryString, model)) {
                // Only SELECT is answered: for ASK, CONSTRUCT or DESCRIBE execSelect throws and
                // the client gets 400, where a SPARQL 1.1 endpoint answers them.
                ResultSetFormatter.outputAsXML(out, execution.execSelect());
            } catch (RuntimeException e) {
                respond(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        respond(exchange, 200, "application/sparql-results+xml", out.toByteArray());
    }

    private void update(HttpExchange exchange) throws IOException {
        String update;
        // Any method or content type counts as a raw update; a form-encoded update parameter,
        // which SPARQL 1.1 also allows, is not decoded.
        try (InputStream in = exchange.getRequestBody()) {
            update = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        synchronized (model) {
            try {
                UpdateAction.parseExecute(update, model);
            } catch (RuntimeException e) {
                respond(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        exchange.sendResponseHeaders(204, -1);
        exchange.close();
    }

    private static void respond(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
