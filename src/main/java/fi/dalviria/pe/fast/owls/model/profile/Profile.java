package fi.dalviria.pe.fast.owls.model.profile;

import fi.dalviria.pe.fast.owls.model.OWLVisitor;
import fi.dalviria.pe.fast.owls.model.impl.OWLSIndividual;

/**
 * Service profile presented by a service; visiting it visits only itself.
 */
public class Profile<O> extends OWLSIndividual<O> {

	public Profile(String uri, O lowerLevelObject) {
		super(uri, lowerLevelObject);
	}

	@Override
	public void accept(OWLVisitor<O> visitor) {
		// This is a leaf: accept never descends past the profile.
		visitor.visit(this);
	}

}
