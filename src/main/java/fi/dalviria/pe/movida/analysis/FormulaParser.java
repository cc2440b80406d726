package fi.dalviria.pe.movida.analysis;

import fi.dalviria.pe.movida.util.Pair;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the phi and psi formulae of a GUHA formula file (".fff"), the XML written by
 * Hypotheses: &lt;GuhaFormulae&gt; with &lt;Phi&gt; and &lt;Psi&gt; lists of
 * {@link Formula#toXML()} elements and the &lt;PlaceNames&gt; of the model they were made for.
 */
public class FormulaParser {

	private static final Pattern PLACE = Pattern.compile("m\\(p(\\d+)\\)");

	/** Place number - place name mapping of the current model */
	private TreeMap<Integer, String> placeNames;

	public FormulaParser(TreeMap<Integer, String> placeNames) {
		this.placeNames = placeNames;
	}

	/**
	 * Loads the formulae. A place whose name the file records and the current model has under
	 * another number is renumbered to the current number.
	 * @param file - The formula file
	 * @return the phi formulae first and the psi formulae second, or null if the file cannot be
	 * read, holds an invalid formula or refers to a place the current model does not have
	 */
	public Pair<Vector<Formula>> loadFormulas(File file) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// These settings switch off external entities, external DTDs and XInclude, so the
			// parser does not read other files or URLs named in the document. A feature the parser
			// does not support throws, and the load returns null.
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			Document doc = factory.newDocumentBuilder().parse(file);
			Element root = doc.getDocumentElement();
			if (!"GuhaFormulae".equals(root.getTagName())) {
				return null;
			}

			// the place numbers of the current model by name
			TreeMap<String, Integer> currentNumbers = new TreeMap<String, Integer>();
			// If two places share a name, the higher number wins, since the map is walked in
			// ascending order.
			for (Map.Entry<Integer, String> entry : placeNames.entrySet()) {
				currentNumbers.put(entry.getValue(), entry.getKey());
			}
			// the place names the file was saved with
			TreeMap<Integer, String> fileNames = new TreeMap<Integer, String>();
			// Place elements are searched in the whole document, not only under PlaceNames. A
			// missing or non-numeric number attribute throws, and the load returns null.
			NodeList places = root.getElementsByTagName("Place");
			for (int i = 0; i < places.getLength(); i++) {
				Element place = (Element) places.item(i);
				fileNames.put(Integer.valueOf(place.getAttribute("number")), place.getAttribute("name"));
			}

			Vector<Formula> phi = readFormulas(root, "Phi", fileNames, currentNumbers);
			Vector<Formula> psi = readFormulas(root, "Psi", fileNames, currentNumbers);
			// One failed list discards both, so no partial result is returned.
			if (phi == null || psi == null) {
				return null;
			}
			return new Pair<Vector<Formula>>(phi, psi);
		} catch (Exception e) {
			System.out.println("Error while reading formulas from " + file + ": " + e);
			return null;
		}
	}

	private Vector<Formula> readFormulas(Element root, String listName, TreeMap<Integer, String> fileNames,
			TreeMap<String, Integer> currentNumbers) {
		Vector<Formula> formulas = new Vector<Formula>();
		// Only the first list of that name is read; a missing list gives an empty vector.
		NodeList lists = root.getElementsByTagName(listName);
		if (lists.getLength() == 0) {
			return formulas;
		}
		NodeList children = lists.item(0).getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			// Whitespace text and other elements between the formulae are skipped.
			if (node.getNodeType() != Node.ELEMENT_NODE || !"Formula".equals(node.getNodeName())) {
				continue;
			}
			Element element = (Element) node;
			// Renumbering runs on the text before parsing, so the operands carry the current place
			// numbers.
			Formula formula = Formula.parse(renumber(element.getTextContent(), fileNames, currentNumbers));
			if (formula == null) {
				return null;
			}
			formula.setDescription(element.getAttribute("description"));
			try {
				formula.setPlaceNames(placeNames);
			} catch (IllegalArgumentException e) {
				System.out.println("Formula " + formula + " refers to a place not in the model.");
				return null;
			}
			formulas.add(formula);
		}
		return formulas;
	}

	/**
	 * Writes every place m(pN) of the formula text with the current number of the place the file
	 * names N, where the file names it and the current model has that name.
	 */
	private static String renumber(String text, TreeMap<Integer, String> fileNames, TreeMap<String, Integer> currentNumbers) {
		Matcher m = PLACE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			Integer number = Integer.valueOf(m.group(1));
			String name = fileNames.get(number);
			// A number the file does not name, or a name the current model lacks, is kept as is;
			// setPlaceNames then rejects it if the model has no such number. For example, if the
			// file names 3 "Start" and the model has "Start" as 5, "m(p3)=1" becomes "m(p5)=1".
			if (name != null && currentNumbers.containsKey(name)) {
				number = currentNumbers.get(name);
			}
			// The replacement holds only digits and literal text, so it has no $ or backslash that
			// appendReplacement would read as a group reference.
			m.appendReplacement(sb, "m(p" + number + ")");
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
