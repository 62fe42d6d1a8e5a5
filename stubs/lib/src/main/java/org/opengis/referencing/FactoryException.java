/* Stand-in for the GeoTools/OpenGIS API (not served by Maven Central): only the members the project calls. */
package org.opengis.referencing;

/** Thrown when a coordinate reference system or a transform cannot be built. */
public class FactoryException extends Exception {
    public FactoryException(String message) {
        super(message);
    }

    public FactoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
