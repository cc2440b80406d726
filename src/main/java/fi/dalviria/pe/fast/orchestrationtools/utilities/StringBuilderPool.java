/*
 * Pools StringBuilders; release empties each one by setting its length to zero before it can be
 * reserved again.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities;

public class StringBuilderPool extends AbstractObjectPool<StringBuilder> {

	@Override
	protected StringBuilder createObject() {
		return new StringBuilder();
	}

	@Override
	protected void resetObject(StringBuilder object) {
		object.setLength(0);		
	}

}
