/*
 * Node data for a result graph that groups string triple statements under labels; the TreeMap
 * keeps the labels in sorted key order.
 */
package fi.dalviria.pe.fast.planning.planner.impl;

import fi.dalviria.pe.fast.planning.planner.util.Statement;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ResultNodeData implements NodeData
{

    private Map<String, List<Statement<String, String, String>>> statements = new TreeMap<String, List<Statement<String, String, String>>>();

    public Map<String, List<Statement<String, String, String>>> getStatements()
    {
        return statements;
    }

}
