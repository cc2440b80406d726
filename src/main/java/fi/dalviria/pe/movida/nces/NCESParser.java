/*
 * Parses one module file in two SAX passes over the same reader. The first pass, with FileParser,
 * only decides whether the file holds an atomic component. The second pass reads the file again:
 * with ModuleParser for an atomic file, with CompositeModuleParser for a composite whose modules
 * are not yet parsed, or with ModulesConnectionsParser once they are. The done flag is set after
 * the composite pass, so a second parse() call on the same object moves on to connections using
 * the NCES just built. Parse errors are printed, and parsing continues with whatever the handler
 * gathered.
 */
package fi.dalviria.pe.movida.nces;

import java.io.IOException;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class NCESParser {
	private String filePath;
	private String directoryPath;
	private String fileName;
	private NCES nces;
	private boolean isAtomicComponent = false;
	/**
	 * False until the composite pass finishes or a caller sets it; when true, a composite file is
	 * parsed for its connections instead of its modules.
	 */
	private boolean ncesModulesInCompositeModuleParsing_DONE;

	/**
	 * Leaves directoryPath and fileName null, so the module parsers get a null name.
	 */
	public NCESParser(String fullPath) {
		filePath = fullPath;
	}

	public NCESParser(String fullPath, String dir) {
		filePath = fullPath;
		directoryPath = dir;
		// Strips the directory prefix and a four-character extension: "/lib/" and "/lib/Mixer.fbt"
		// give "Mixer".
		fileName = fullPath.substring(dir.length(), fullPath.length() - 4);
	}
	
	public NCESParser(String fullPath, String dir, NCES nces) {
		filePath = fullPath;
		directoryPath = dir;
		fileName = fullPath.substring(dir.length(), fullPath.length() - 4);
		this.nces = nces;
	}

	public void parse() {	
		XMLReader xmlReader = null;
		try {
			xmlReader = XMLReaderFactory.createXMLReader();
			try {
				// keep external entities out of the parsed files
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// features not supported by this reader
			}
		} catch (SAXException e) {
			System.out.println(e.getMessage());
		} 
		
		FileParser fileParser = new FileParser();
		xmlReader.setContentHandler(fileParser);
		try {
			xmlReader.parse(filePath);
		} catch (SAXException e) {
			System.out.println("SAXException when parsing " + filePath + ": " + e.toString());
		} catch (IOException e) {
			System.out.println("IOException when parsing " + filePath + ": " + e.toString());
		}
		
		// Recorded before branching, so isAtomicComp reports the first pass's result after parse
		// returns.
		setAtomicComponent(fileParser.isAtomicComponent());	
		
		if (isAtomicComponent) {
			ModuleParser modulParser = new ModuleParser(fileName);
			xmlReader.setContentHandler(modulParser);
			try {
				xmlReader.parse(filePath);
			} catch (SAXException e) {
				System.out.println("SAXException caught when parsing atomic component: " + e.toString());
			} catch (IOException e) {
				System.out.println("IOException caught when parsing atomic component: " + e.toString());
			}
			nces = modulParser.getNCES();
		} else if (!isAtomicComponent & !ncesModulesInCompositeModuleParsing_DONE) {
			ncesModulesInCompositeModuleParsing_DONE = false;
			CompositeModuleParser  compositeModulParser = new CompositeModuleParser(fileName);
			xmlReader.setContentHandler(compositeModulParser);
			try {
				xmlReader.parse(filePath);
			} catch (SAXException e) {
				System.out.println("SAXException caught when parsing composite module: " + e.toString());
			} catch (IOException e) {
				System.out.println("IOException caught when parsing composite module: " + e.toString());
			} catch (Exception e) {
				System.out.println("Exception caught when parsing composite module: " + e.toString());
			}
			nces = compositeModulParser.getNCES();
			setNCESModulesInCompositeModuleParsing_DONE(true);
		} else if (!isAtomicComponent & ncesModulesInCompositeModuleParsing_DONE) {
			// This handler changes the NCES given to the constructor, or the one left by an
			// earlier composite pass, in place.
			ModulesConnectionsParser modulesConnectionsParser = new ModulesConnectionsParser(nces);
			xmlReader.setContentHandler(modulesConnectionsParser);
			try {
				xmlReader.parse(filePath);
			} catch (SAXException e) {
				System.out.println("SAXException caught when parsing modules connections: " + e.toString());
			} catch (IOException e) {
				System.out.println("IOException caught when parsing modules connections: " + e.toString());
			}
			nces = modulesConnectionsParser.getNCES();
		}
	}

	public boolean isAtomicComp() {
		return isAtomicComponent;
	}

	public void setAtomicComponent(boolean isAtomicComponent) {
		this.isAtomicComponent = isAtomicComponent;
	}

	public NCES getNCES() {
		return nces;
	}
	
	public void setNCESModulesInCompositeModuleParsing_DONE(boolean b) {
		ncesModulesInCompositeModuleParsing_DONE = b;
	}
	
	public boolean getNCESModulesInCompositeModuleParsing_DONE() {
		return ncesModulesInCompositeModuleParsing_DONE;
	}
}
