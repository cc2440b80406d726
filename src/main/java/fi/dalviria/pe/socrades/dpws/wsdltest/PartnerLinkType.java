package fi.dalviria.pe.socrades.dpws.wsdltest;

import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.PortType;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps track of all roles in a partner link type.
 */
public class PartnerLinkType {
	/** Roles specified by this partner link. */
	private Map<String, PortType> roles = new HashMap<String, PortType>();

	/**
	 * Creates a new partner link with 2 roles.
	 * 
	 * @param role1 Name of the first role.
	 * @param portType1 The port type of the first role.
	 * @param role2 Name of the second role.
	 * @param portType2 The port type of the second role.
	 */
	public PartnerLinkType(String role1, PortType portType1, String role2,
			PortType portType2) {
		// When role1 equals role2, the second port type replaces the first, leaving one role.
		roles.put(role1, portType1);
		roles.put(role2, portType2);
	}
	
	/**
	 * Construction with an already completed Map. Just adds all roles from
	 * the supplied map.
	 * 
	 * @param roles Roles of the partner link.
	 */
	public PartnerLinkType(Map<String, PortType> roles) {
		/* Add all roles from the parameter map. */
		this.roles.putAll(roles);
	}

	/**
	 * Returns a named role.
	 */
	public PortType getRole(String roleName) {
		// Returns null for an unknown role name.
		return roles.get(roleName);
	}
}
