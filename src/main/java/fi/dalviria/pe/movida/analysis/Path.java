/*
 * Builds a tree of numbered nodes, each linked to one parent and holding its children in a Vector,
 * and exposes it through the Swing TreeNode interface. addAllParents copies a given parent's
 * ancestor numbers and appends that parent's own number, so a node can carry its full chain of
 * ancestors. setCycleMembers then cuts a tail of that chain into a cycle list. getPath walks the
 * parent links up to the root, and the lookup and visible flags are markers set by callers.
 */
package fi.dalviria.pe.movida.analysis;

import java.io.ObjectStreamField;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.TreeNode;

class Path implements TreeNode,Serializable{
	
	long tag;
	Path parent = null;
	Vector children = new Vector();
	int no;
	long parentTag; 
	int index;
	Vector[] possiblePaths;
	int destinationNo, sourceNo;
	private boolean lookup;
	static int noOfPossiblePaths=0;

	/**
	 * Only these four fields take part in Java serialization, so parent, children and the other
	 * fields are not written and come back as null, zero or false.
	 */
	private static final ObjectStreamField[] serialPersistentFields = 
		{
			new ObjectStreamField("no",int.class),
			new ObjectStreamField("tag",long.class),
			new ObjectStreamField("allParents",int[].class),
			new ObjectStreamField("cycleMembers",int[].class)
		};

	int[] allParents;
	int[] cycleMembers;
	
	Path(){
		
	}
	
	Path(int no){
		this.no = no;
	}

	public void setTag(long tag){
		this.tag = tag;
	}

	public long getTag(){
		return tag;
	}

	/**
	 * Builds this node's ancestor list as the old parent's list plus the old parent's own number.
	 * For example, parent list {1,2} and parent no 3 give {1,2,3}, and a parent without a list
	 * gives just {3}.
	 */
	public void addAllParents(Path oldParent){
		if(allParents==null)
			if(oldParent.getAllParents()!=null)
				allParents = new int[oldParent.getAllParents().length+1];
			else
				allParents = new int[1];
		
		if(oldParent.getAllParents()!=null && oldParent.getAllParents().length!=0)
			System.arraycopy(oldParent.getAllParents(),0,allParents,0,oldParent.getAllParents().length);
		allParents[allParents.length-1] = oldParent.getNo();
		
	}

	public int[] getAllParents(){
		return allParents;
	}

	/**
	 * Keeps the ancestors from position index onward, appends this node's number, then drops
	 * allParents. For example, allParents {1,2,3}, no 5 and index 1 give {2,3,5}. Needs allParents
	 * set and index between 0 and its length.
	 */
	public void setCycleMembers(int index){
		cycleMembers = new int[allParents.length-index+1];
		System.arraycopy(allParents,index,cycleMembers,0,allParents.length-index);
		cycleMembers[cycleMembers.length-1] = getNo();
		allParents = null;
	}

	public int[] getCycleMembers(){
		return cycleMembers;
	}
	
	// TreeNode methods
	
	public TreeNode getChildAt(int childIndex){
		if(childIndex < children.size())
			return (TreeNode)children.get(childIndex);
		else
			return null;
	}
	
	public int getChildCount(){
		return children.size();
	}
	
	public TreeNode getParent(){
		return parent;
	}
	
	public int getIndex(TreeNode node){
		return index;
	}
	
	public boolean getAllowsChildren(){
		return false;
	}

	public boolean isLeaf(){
		if(children!=null)
			return false;
		else
			return true;
	}
	
	public Enumeration children(){
		return null;
	}
	
	public void setParent(Path newParent){
		parent = newParent;
		// parentTag is a copy taken now, so it does not follow later setTag calls on the parent.
		if(newParent!=null)
			parentTag = newParent.getTag();
	}
	
	/**
	 * Copies into a fresh Vector, so later changes to the passed Vector do not reach this node.
	 */
	public void setChildren(Vector newChildren){
		children = new Vector();
		children.addAll(newChildren);
	}
	
	public void addChild(Path childPath){
		if(children==null)
			children = new Vector();
		children.add(childPath);
	}
	
	public Vector getChildren(){
		return children;
	}
	
	public int getNo(){
		return no;
	}
	
	public void setIndex(int index){
		this.index = index;
	}

	public void setLookup(boolean lookup){
		this.lookup = lookup;
	}

	public boolean getLookup(){
		return lookup;
	}
	
	// prints the tree structure for debugging

	public void displayInfoInTree(){
		System.out.println("Parent"+no);
		if(!isLeaf()){
			Iterator childIterator = children.iterator();
			Path child;
			while(childIterator.hasNext()){
				child = (Path)childIterator.next();
				System.out.println(no);
				if(parent!=null)
					System.out.println(" with parent "+parent.no);
				System.out.println("Child of "+no+": "+child.no);
			}
			System.out.println("Searching in depth: ");
			childIterator = children.iterator();
			while(childIterator.hasNext()){
				((Path)childIterator.next()).displayInfoInTree();
			}
		}
	}
	
	/**
	 * The order runs from this node up to the root: the first element is this node and the last is
	 * the node with no parent.
	 */
	public Vector getPath(){									// returns this node and all its predecessors
		Path p;
		Vector predecessors = new Vector();
		predecessors.add(this);
		if(parent!=null){
			p = this.parent;
			while(p!=null){
				predecessors.add(p);
				p = (Path)p.getParent();
			}
		}
		return predecessors;
	}

	private boolean visibleInTDCanvas = false;

	public void setVisible(){
		visibleInTDCanvas = true;
	}

	public void resetVisible(){
		visibleInTDCanvas = false;
	}

	public boolean isVisible(){
		return visibleInTDCanvas;	
	}
}
