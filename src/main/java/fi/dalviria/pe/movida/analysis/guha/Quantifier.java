package fi.dalviria.pe.movida.analysis.guha;

import fi.dalviria.pe.movida.XMLRepresentation;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A quantifier definition appears in a data mining task configuration and
 * defines how a 4ft is interpreted
 * 
 * 
 */
public class Quantifier implements XMLRepresentation, Comparable<Quantifier> {
	private String myName;

	private String myDescription;

	private BooleanFormula formula;

	private Vector<Parameter> parameters = new Vector<Parameter>();

	public Quantifier() {
		// leave blank
	}

	public Quantifier(Quantifier other) {
		// parse from definitions string
		this.formula = BooleanFormula
				.parse(other.getDefinition(), this);
		this.setName(other.getName());
		this.setDescription(other.getDescription());
		// copy parameter values
		for (Parameter thisParm : other.getParameters()) {
			// parameters without a counterpart keep their default value 0
			for (Parameter thatParm : parameters) {
				if (thatParm.getName().equals(thisParm.getName()))
					thatParm.setValue(thisParm.getValue());
			}
		}
	}

	/**
	 * Does the given 4ft satisfy the quantifier?
	 * 
	 * @param fft
	 *            the four fold table to check.
	 * 
	 * @return <code>true</code> if the 4ft satisfies this quantifier.
	 */
	public boolean evaluate(FourFoldTable fft) {
		return formula.evaluate(fft);
	}

	/**
	 * Parses a Quantifier or its subtree from an XML Node. The target Node
	 * should be a Quantifier.
	 * 
	 * @param node
	 *            the Node to parse.
	 * 
	 * @return the parsed Quantifier or <code>null</code> if the given Node did
	 *         not correspond to a Quantifier.
	 */
	public static Quantifier parse(Node node) {
		Quantifier quantifier = new Quantifier();
		String description = "";
		NamedNodeMap atts = node.getAttributes();
		Node namedItem;

		String name = "";
		String definition = "";
		BooleanFormula formula;

		// check name
		if ((namedItem = atts.getNamedItem("name")) != null) {
			name = namedItem.getNodeValue();
		} else {
			return null;
		}

		// check definition
		if ((namedItem = atts.getNamedItem("definition")) != null) {
			definition = namedItem.getNodeValue();
			formula = BooleanFormula
					.parse(definition, quantifier);
			// A definition that does not parse also makes the whole quantifier null.
			if (formula == null) {
				return null;
			}
		} else {
			return null;
		}

		if (node.getChildNodes().getLength() < 1) {
			return null;
		}

		NodeList deschildren = ((Element) node)
				.getElementsByTagName("Description");

		// exactly one description is required
		if (deschildren.getLength() != 1) {
			return null;
		}

		Element element = (Element) deschildren.item(0);

		description = element.getTextContent().trim();
		System.out.println(element.getTextContent());

		quantifier.setName(name);
		quantifier.formula = formula;
		quantifier.setDescription(description);

		return quantifier;
	}

	public static Quantifier parse(String definition) {
		Quantifier quantifier = new Quantifier();

		// check definition
		BooleanFormula formula = BooleanFormula
				.parse(definition, quantifier);
		if (formula == null) {
			return null;
		}

		quantifier.formula = formula;

		return quantifier;
	}

	/**
	 * Obtain the XML representation of this quantifier.
	 * 
	 * @return the XML representation of this quantifier.
	 */
	@Override
	public String getXMLRepresentation() {
		String xml = "";
		String def = getDefinition();

		// make it XML compatible
		def = escapeXml(def);

		xml = "\t<Quantifier name=\"" + escapeXml(myName) + "\" definition=\"" + def
				+ "\" >\n";

		xml += "\t\t<Description>\n\t\t\t" + escapeXml(myDescription)
				+ "\n\t\t</Description>";

		xml += "\n\t</Quantifier>";

		return xml;
	}

	private static String escapeXml(String s) {
		if (s == null) {
			return s;
		}
		return s.replace("&", "&amp;").replace("\"", "&quot;")
				.replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	public int compareTo(Quantifier other) {
		// Quantifiers with equal names are ordered by the sum of their parameter values, so
		// a=1,b=2 and a=2,b=1 compare as equal.
		int result = getName().compareTo(other.getName());
		if (result == 0) {
			// same name, compare parameters also
			Float thisValSum = 0f;
			for (Parameter p : parameters) {
				thisValSum += p.getValue();
			}
			Float thatValSum = 0f;
			for (Parameter p : other.parameters) {
				thatValSum += p.getValue();
			}
			result = thisValSum.compareTo(thatValSum);
		}

		return result;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = (!(o == null || !(o instanceof Quantifier)));

		if (result) {
			Quantifier other = (Quantifier) o;
			// Equality needs the same name, the same parameter count and equal values position by
			// position; parameter names are not compared.
			result = (getName().equals(other.getName()) && parameters.size() == other.parameters.size());

			int i = 0;
			while (i < parameters.size() && result) {
				Parameter ours = parameters.get(i);
				Parameter theirs = other.getParameters().get(i);
				result = ours.getValue() == theirs.getValue();
				i++;
			}
		}

		return result;
	}

	@Override
	public String toString() {
		String result = getName();

		for (Parameter p : parameters) {
			result += (" " + p.getName() + "=" + p.getValue());
		}

		return result;
	}

	public String getName() {
		return myName;
	}

	public void setName(String myName) {
		this.myName = myName;
	}

	/**
	 * Returns the live vector, so callers' changes affect this quantifier.
	 */
	public Vector<Parameter> getParameters() {
		return parameters;
	}

	public HashMap<String, Float> getParameterValues() {
		HashMap<String, Float> params = new HashMap<String, Float>();

		for (Parameter param : parameters) {
			params.put(param.getName(), param.getValue());
		}

		return params;
	}

	public void addParameter(Parameter p) {
		this.parameters.add(p);
	}

	/**
	 * Unknown names are reported and skipped, never added.
	 */
	public void setParameterValues(HashMap<String, Float> parameterValues) {
		for (Map.Entry<String, Float> entry : parameterValues.entrySet()) {
			setParameterValue(entry.getKey(), entry.getValue());
		}
	}

	public void setParameterValue(String name, float value) {
		Parameter parameter = getParameter(name);
		if (parameter == null) {
			System.out.println("No parameter with name '" + name + "'");
			return;
		}

		parameter.setValue(value);
	}

	/**
	 * Use this tool method to get a parameter with the given name.
	 * 
	 * @param name
	 *            the name of the parameter.
	 * @return the parameter, or <code>null</code> if there is none.
	 */
	public Parameter getParameter(String name) {
		Parameter foundParam = null;
		for (Parameter param : parameters) {
			// Returns the first match, so when a name was registered more than once only its first
			// occurrence is found.
			if (param.toString().equals(name)) {
				foundParam = param;
				break;
			}
		}

		return foundParam;
	}

	public String getDescription() {
		return myDescription;
	}

	public String getDefinition() {
		// Throws if no formula has been set, as with the no-argument constructor.
		return formula.toString();
	}

	public void setDescription(String myDescription) {
		this.myDescription = myDescription;
	}

	public static void main(String[] args) {
		String testInput = "b=0 AND (a <= 1 OR a >= b) AND c=0 OR d > 100";

		Quantifier q = parse(testInput);

		if (q != null) {
			q.setName("Test quantifier");
			System.out.println("Parsed quantifier: '" + q
					+ "' with definition '" + q.getDefinition() + "'.");
		} else {
			System.out.println("Not a valid quantifier: " + testInput);
		}

	}
}
