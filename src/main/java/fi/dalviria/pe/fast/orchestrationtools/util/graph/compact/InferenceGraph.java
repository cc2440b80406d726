/*
 * Compact graph with no node payload and Integer link payloads.
 */
package fi.dalviria.pe.fast.orchestrationtools.util.graph.compact;

public class InferenceGraph extends DefaultCompactGraph<Void, Integer> {
}
