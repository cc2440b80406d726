/*
 * Contract for an entry that carries a list of scope strings and a list of qualified type names,
 * each with an add method.
 */
package fi.dalviria.pe.fast.ws.dpws.deployment;

import java.util.List;

import javax.xml.namespace.QName;

public interface DPWSEntry 
{
	 public List<String> getScopes();
	 
	 public List<QName> getTypes();
	 
	 public void addType(QName type);
	 
	 public void addScope(String scope);
}
