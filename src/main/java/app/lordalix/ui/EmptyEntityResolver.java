/*
 * Resolves every external entity to an empty character stream, so a parser using this resolver
 * reads no outside content.
 */
package app.lordalix.ui;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/* Évite toute résolution DTD/réseau. */
public final class EmptyEntityResolver implements EntityResolver {
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}
}
