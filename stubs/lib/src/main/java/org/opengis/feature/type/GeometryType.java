/* Stand-in for the GeoTools/OpenGIS API (not served by Maven Central): only the members the project calls. */
package org.opengis.feature.type;

/** The type of a geometry property. */
public interface GeometryType extends PropertyType {
}
