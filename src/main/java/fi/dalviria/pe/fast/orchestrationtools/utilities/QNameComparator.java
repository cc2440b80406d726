/*
 * Orders QNames by namespace URI, then by local part, never comparing the prefix, and offers one
 * lazily created shared instance.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities;

import java.util.Comparator;

import javax.xml.namespace.QName;

/**
 * Utility class for comparing QNames often used as XML identifiers.
 * 
 *
 */
public class QNameComparator implements Comparator<QName> {

	private static QNameComparator sharedInstance;

	@Override
	public int compare(QName o1, QName o2) {
		// With namespace a and local part z against namespace b and local part a, the first sorts
		// earlier because namespaces decide first.
		int result = o1.getNamespaceURI().compareTo(o2.getNamespaceURI());
		if (result != 0) return result;
		result = o1.getLocalPart().compareTo(o2.getLocalPart());
		return result;
	}

	public static synchronized QNameComparator getSharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new QNameComparator();
		}
		return sharedInstance;
	}

}
