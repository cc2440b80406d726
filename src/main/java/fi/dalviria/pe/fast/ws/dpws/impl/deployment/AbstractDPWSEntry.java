/*
 * Base holder for the scope and type lists that each deployment entry carries, backed by two
 * mutable lists.
 */
package fi.dalviria.pe.fast.ws.dpws.impl.deployment;

import fi.dalviria.pe.fast.ws.dpws.deployment.DPWSEntry;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

public class AbstractDPWSEntry implements DPWSEntry 
{
	/**
	 * The constructor copies the caller's lists into these, and a null argument leaves a list
	 * empty. Later changes to the caller's lists therefore do not show here. The getters return
	 * these live lists, so callers can change them directly.
	 */
	private List<String> scopes = new ArrayList<String>();
	private List<QName> types = new ArrayList<QName>();
	
	public AbstractDPWSEntry(List<String> scopes, List<QName> types)
	{
		if (scopes != null)
			this.scopes.addAll(scopes);
		if (types != null)
			this.types.addAll(types);
	}
	
	@Override
	public List<String> getScopes() 
	{
		return scopes;
	}

	@Override
	public List<QName> getTypes() 
	{
		return types;
	}

	@Override
	public void addType(QName type)
	{
		types.add(type);
	}
	
	@Override
	public void addScope(String scope) 
	{
		scopes.add(scope);
	}

}
