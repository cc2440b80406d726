/*
 * Supplies XPath instances to the pooling base class. Each new instance is built from a single
 * XPathFactory, which is created lazily on first use and shared by the whole class. resetObject
 * returns an instance to its original configuration through XPath.reset.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.xpath;

import fi.dalviria.pe.fast.orchestrationtools.utilities.AbstractNoncheckingObjectPool;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

/**
 * An object pool for XPath instances.
 * <p>
 * This is not a checking object pool.
 *
 *
 */
public class XPathPool extends AbstractNoncheckingObjectPool<XPath> {

    private static XPathFactory xpathFactory;

    @Override
    protected synchronized XPath createNewObject() {

        return getXpathFactory().newXPath();
    }

    @Override
    protected void resetObject(XPath object) {

        object.reset();
    }

    private static XPathFactory getXpathFactory() {

        // The class lock guards the lazy creation, so concurrent first calls build only one
        // factory.
        synchronized (XPathPool.class) {

            if (xpathFactory == null)
                xpathFactory = XPathFactory.newInstance();
        }

        return xpathFactory;
    }
}
