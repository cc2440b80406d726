/*
 * Stores the eight LSInput properties in plain fields, filled by the constructor and replaceable
 * through the setters; each getter returns the value last stored, with no conversion or checking.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.dom;

import java.io.InputStream;
import java.io.Reader;

import org.w3c.dom.ls.LSInput;

/**
 * A plain holder of the properties of an {@link LSInput}, as returned by a resource resolver.
 */
public class LSInputImpl implements LSInput {

	/**
	 * LSInput orders these sources by priority: a parser reads characterStream first, then
	 * byteStream, stringData, systemId and publicId, so a non-null earlier source takes precedence
	 * over the later ones.
	 */
	private Reader characterStream;
	private InputStream byteStream;
	private String stringData;
	private String systemId;
	private String publicId;
	private String baseURI;
	/**
	 * The encoding applies only to byte input; it is ignored when a character stream or string
	 * data is read.
	 */
	private String encoding;
	private boolean certifiedText;

	/**
	 * Creates an input with all properties, given in the order of {@link LSInput}.
	 */
	public LSInputImpl(Reader characterStream, InputStream byteStream, String stringData,
			String systemId, String publicId, String baseURI, String encoding,
			boolean certifiedText) {
		// Arguments are stored as given, without checks or copies, so null values stay null and
		// the streams remain shared with the caller.
		this.characterStream = characterStream;
		this.byteStream = byteStream;
		this.stringData = stringData;
		this.systemId = systemId;
		this.publicId = publicId;
		this.baseURI = baseURI;
		this.encoding = encoding;
		this.certifiedText = certifiedText;
	}

	@Override
	public Reader getCharacterStream() {
		return characterStream;
	}

	@Override
	public void setCharacterStream(Reader characterStream) {
		this.characterStream = characterStream;
	}

	@Override
	public InputStream getByteStream() {
		return byteStream;
	}

	@Override
	public void setByteStream(InputStream byteStream) {
		this.byteStream = byteStream;
	}

	@Override
	public String getStringData() {
		return stringData;
	}

	@Override
	public void setStringData(String stringData) {
		this.stringData = stringData;
	}

	@Override
	public String getSystemId() {
		return systemId;
	}

	@Override
	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	@Override
	public String getPublicId() {
		return publicId;
	}

	@Override
	public void setPublicId(String publicId) {
		this.publicId = publicId;
	}

	@Override
	public String getBaseURI() {
		return baseURI;
	}

	@Override
	public void setBaseURI(String baseURI) {
		this.baseURI = baseURI;
	}

	@Override
	public String getEncoding() {
		return encoding;
	}

	@Override
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * True tells the parser to treat the input as certified text when parsing.
	 */
	@Override
	public boolean getCertifiedText() {
		return certifiedText;
	}

	@Override
	public void setCertifiedText(boolean certifiedText) {
		this.certifiedText = certifiedText;
	}

}
