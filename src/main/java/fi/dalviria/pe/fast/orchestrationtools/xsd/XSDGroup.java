package fi.dalviria.pe.fast.orchestrationtools.xsd;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Base class if &lt;element&gt; can be a child of the element.
 * 
 * Note: this might suit groups element but not attributes.
 *
 */
public abstract class XSDGroup extends XSDGroupMember {
	/**
	 * Never null; callers add members through the returned live collection.
	 */
	private Collection<XSDGroupMember> members = new ArrayList<XSDGroupMember>(); 
	
	public Collection<XSDGroupMember> getMembers(){
		return members;
	}

	/**
	 * @see fi.dalviria.pe.fast.orchestrationtools.xsd.XSDObject#accept(fi.dalviria.pe.fast.orchestrationtools.xsd.XSDElementVisitor)
	 */
	@Override
	public void accept(XSDElementVisitor visitor) {
		// Members are visited in the collection's iteration order; subclasses add their own
		// callbacks around this.
		for(XSDGroupMember member: members){
			member.accept(visitor);
		}
	}

}
