/* Stand-in for the GeoTools/OpenGIS API (not served by Maven Central): only the members the project calls. */
package org.opengis.feature.type;

/** The type of a property: its name and the Java class of its values. */
public interface PropertyType {
    Name getName();

    Class<?> getBinding();
}
