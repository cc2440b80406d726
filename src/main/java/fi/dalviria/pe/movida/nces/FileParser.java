/*
 * A SAX handler that records whether parsed XML describes an atomic component. An SNS element sets
 * the flag and an FBNetwork element clears it, so the last such element seen decides what
 * isAtomicComponent returns.
 */
package fi.dalviria.pe.movida.nces;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class FileParser extends DefaultHandler
{
  /* This class is needed to distinguish between atomic components and hierarchical ones */

  private boolean isAtomicComponent = false;

  public FileParser()
  {
    super();
  }

  public void startElement(String uri, String localName, String qName, Attributes attributes)
  {
    // Matching ignores case, so "sns" also counts.
    if (qName.equalsIgnoreCase("SNS"))
    {
      setAtomicComponent();
      return;
    }
    if (qName.equalsIgnoreCase("FBNetwork"))
    {
      isAtomicComponent = false;
      return;
    }
  };

  public boolean isAtomicComponent()
  {
    return isAtomicComponent;
  }

  public void setAtomicComponent()
  {
    isAtomicComponent = true;
  }
};
