/*
 * Statement boundary that ends a traversal at any statement whose object is a named resource or
 * literal, so only blank-node objects are followed. One instance is created lazily and reused.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util;

import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StatementBoundaryBase;

public class NamedObjectBoundary extends StatementBoundaryBase {

    private static NamedObjectBoundary sharedInstance;

    @Override
    public boolean stopAt(Statement s) {
        return !s.getObject().isAnon();
    }

    public static NamedObjectBoundary getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new NamedObjectBoundary();
        }
        return sharedInstance;
    }
}
