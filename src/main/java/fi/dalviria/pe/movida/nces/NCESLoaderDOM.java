package fi.dalviria.pe.movida.nces;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class NCESLoaderDOM 
{

	// the XML parser to be used for parsing the xml files.
	private XMLParser xmlParser = new XMLParser();

	public NCESLoaderDOM() 
	{

	}

	// loads and returns the complete project specified by the fileName
	public NCES load(String fileName, String dir) 
	{
		xmlParser.setDir(dir);
		
		System.out.println("Loading");
		// The null check comes after setDir, so the directory is set even when nothing is loaded.
		if (fileName == null)
			return null;

		// Step 1: create a DocumentBuilderFactory and parse an XML file
		DocumentBuilder db = null;
		Document doc = null;
		Object builder = null;
		Object document = null;
		Object parser = null;
		DocumentBuilderFactory dbf;

		try
		{
			// Create the builder and parse the file
			dbf = DocumentBuilderFactory.newInstance();
		} catch (Exception e) 
		{
			System.out.println("Exception obtaining DBF instance: "
					+ e.getMessage());
			return null;
		}
		try
		{
			// keep external entities out of the parsed document
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e)
		{
			// features not supported by this implementation
		}
		try 
		{    
  			db = dbf.newDocumentBuilder();

		} catch (Exception e)
		{
			System.out.println("Exception creating DB: " + e.getMessage());
			return null;
		}
		try 
		{
			// The file is resolved as dir concatenated with fileName, so dir needs its trailing
			// separator.
			doc = db.parse(new File(dir + fileName));
		} catch (Exception e)
		{
			System.out.println("Exception creating document: " + e.getMessage());
			return null;
		}

		// Step 2: parse the DOM tree with an instance of a xmlParser-class
		NCES n = xmlParser.parse(doc);
		// Interconnections are parsed only for a composite NCES that has at least one module.
		if ( n != null && (n.getNCESModules() != null && n.getNCESModules().size() > 0) )
			n = xmlParser.parseAllInterconnections(doc, n);
		return n;
	}
}
