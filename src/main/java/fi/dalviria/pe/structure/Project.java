package fi.dalviria.pe.structure;

import fi.dalviria.pe.movida.util.Taskable;
import fi.dalviria.pe.structure.network.Connection;
import fi.dalviria.pe.structure.network.Network;
import fi.dalviria.pe.structure.network.Node;
import fi.dalviria.pe.structure.network.Property;
import fi.dalviria.pe.structure.network.PropertyContainer;
import fi.dalviria.pe.structure.xml.XMLRepresentation;

import java.util.Date;
import java.util.Vector;

/**
 *
 * A Project holds a network and the properties assigned to its nodes.
 *  
 */
public class Project implements PropertyContainer, XMLRepresentation, Taskable {
	private static final String XML_VERSION = "1.0";
	
	private Network network;
	private Vector<Property> properties = new Vector<Property> ();
	private boolean running = false;
	
	//Taskable related variables:
	private int status = 0;
	private int maxStatus = -1;
	private String taskName = "Project";
	private long waitTime = 0;
	
	private String lastXML = null;
	
	/**
	 * Creates an empty Project
	 */
	public Project(){
		this.network = new Network();
	}
	
	/**
	 * Returns a copy of this project. Allocates new space for copy.
	 * @return exact copy of this project without modifying this project
	 */
	public Project copy(){
		Project copy = new Project();
		
		//Copy network:
		Network networkCopy = this.network.copyStructure();
		networkCopy.setName(this.network.getName());
		
		//Copy properties:
		Vector<Property> propertiesCopy = new Vector<Property>(this.properties.size());
		
		for (Property property : this.properties) {
			Property propertyCopy = new Property(property.getNumber(), property.getName());
			propertiesCopy.add(propertyCopy);
			
			//Set the copied property to copied nodes of the current property
			for (Node node : property.getNodes()) {
				// The copied network is looked up by node number, so the copy relies on
				// copyStructure keeping each node's number.
				networkCopy.getNode(node.getNumber()).addProperty(propertyCopy);
			}
		}
		
		//Set copies to copy object:
		copy.properties = propertiesCopy;
		// The copy's own network from its constructor is replaced here, so the copy shares no
		// network or property object with this project.
		copy.network = networkCopy;
		
		return copy;
	}
	
	/**
	 * Returns the network associated to this Project.
	 * @return the network of this project
	 */
	public Network getNetwork(){
		return this.network;
	}
	
	/**
	 * Sets the network connected to this Project.
	 * @param network Network to be connected to this project 
	 */
	public void setNetwork(Network network){
		this.network = network;
	}
	
	@Override
	public Vector<Property> getProperties(){
		return this.properties;
	}

	@Override
	public boolean removeProperty(Property property) {
		// The property is taken off the nodes even if it was not in the list, so stray references
		// on nodes are cleared anyway.
		boolean successful = this.properties.remove(property);
		
		//Remove the property from each node where it is set:
		if(this.network != null){
			Vector<Node> nodes = this.network.getNodes();
			for (Node node : nodes) {
				node.removeProperty(property);	
			}
		}
		
		//Reset property id numbers:
		for(int i = 0; i < this.properties.size();i++){
			Property p = this.properties.get(i);
			p.setNumber(i+1);
		}
		return successful;
	}

	@Override
	public boolean containsProperty(Property property) {
		return this.properties.contains(property);
	}

	@Override
	public boolean addProperty(Property property) {
		// Duplicates are judged by Property.equals; a second add of an equal property returns
		// false and leaves the list unchanged.
		boolean addOperation = !(this.properties.contains(property));
		if(addOperation){
			this.properties.add(property);
		}
		return addOperation;
	}
	
	/**
	 * Returns XML representation of this Project.
	 * @see fi.dalviria.pe.structure.xml.XMLRepresentation
	 * @return XML representaion of the state of the current Project
	 */
	public String toXML(){
		//resetting some variables since this method can be run in its own thread
		this.lastXML = null;
		// Status fields are reset first because toXML may run in its own thread while another
		// thread polls progress or calls stopTask.
		this.status = 0;
		this.maxStatus = -1;
		this.running = true;
		
		//Get the nodes and connections of the network
		final Vector<Node> nodes = this.network.getNodes(false);
		final Vector<Connection> connections = this.network.getConnections(false);
		StringBuffer xml = new StringBuffer();
		
		//Start the xml representation
		final String versionInfo = "fileVersion=\"" + Project.XML_VERSION + "\"";
		xml.append("<Project " + versionInfo + " date=\"" + new Date() + "\">" + "\n");
		
		//The max status is nodes + connections + properties
		this.maxStatus = nodes.size() + connections.size() + this.properties.size();
		
		xml.append("<Network name=\"" + escapeAttribute(this.network.getName()) + "\"" + ">" + "\n");
		xml.append("\t<Nodes>" + "\n");
		
		//Represent nodes
		for (Node node : nodes) {
			xml.append(node.toXML() + "\n");
			this.status++;
			// A stop request ends the export at once with null, and lastXML stays null because it
			// was cleared at the start.
			if(!this.running){return null;}
		}
		
		xml.append("\t</Nodes>" + "\n");
		xml.append("\t<Connections>" + "\n");
		
		//Represent connections
		for (Connection connection : connections) {
			xml.append("\t\t" + connection.toXML() + "\n");
			this.status++;
			if(!this.running){return null;}
		}
		
		xml.append("\t</Connections>" + "\n");
		xml.append("</Network>" + "\n");
		xml.append("<Properties>" + "\n");
		
		//Represent properties
		for (Property property : this.properties) {
			xml.append(property.toXML() + "\n");
			this.status++;
			if(!this.running){return null;}
		}
		
		xml.append("</Properties>" + "\n");
		xml.append("</Project>");
		
		//Update the last xml representation of this project
		this.running = false;
		this.lastXML = xml.toString();
		return this.lastXML;
	}
	
	private static String escapeAttribute(String text){
		if(text == null){return null;}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	/**
	 * Returns the Property instance with the specified name.
	 * @param name of the property instance
	 * @return the first Property instance with the given name or null if not found
	 */
	public Property getPropertyWithName(String name){
		for (Property property : this.properties) {
			// Names are compared case-sensitively and the first match wins when names repeat.
			if(property.getName().equals(name)){
				return property;
			}
		}
		return null;
	}
	
	/**
	 * Returns the number of properties contained in this Project
	 * @return number of properties currently linked to this Project
	 */
	public int numberOfProperties(){
		return this.properties.size();
	}
	
	@Override
	public String getTaskName() {
		return this.taskName;
	}

	@Override
	public void stopTask() {
		this.running = false;
	}

	@Override
	public boolean isStopped() {
		return !this.running;
	}

	@Override
	public int getMaxStatus() {	
		return this.maxStatus;
	}

	@Override
	public int getCurrentStatus() {
		return this.status;
	}

	@Override
	public void pauseFor(long waitTime) {
		// The wait time is stored only; no step of toXML reads it.
		this.waitTime = waitTime;
	}
	
	/**
	 * Returns the last XML representation generated with toXML method. If
	 * the toXML method was run in a separate thread and still running, this method returns null.
	 * @return last xml representation or null
	 */
	public String getLastXML(){
		return this.lastXML;
	}
}
