/* Stand-in for the GeoTools/OpenGIS API (not served by Maven Central): only the members the project calls. */
package org.opengis.feature.type;

/** The name of a feature property or type. */
public interface Name {
    String getLocalPart();
}
