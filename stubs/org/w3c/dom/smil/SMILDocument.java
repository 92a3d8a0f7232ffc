// Stand-in for the SMIL DOM interface org.w3c.dom.smil.SMILDocument (not in the platform, not served by any registry).
package org.w3c.dom.smil;

import org.w3c.dom.Document;

public interface SMILDocument extends Document {
}
