/* Stand-in for the GeoTools/OpenGIS API (not served by Maven Central): only the members the project calls. */
package org.opengis.feature;

import org.opengis.feature.type.Name;
import org.opengis.feature.type.PropertyType;

/** One named value of a feature. */
public interface Property {
    Name getName();

    Object getValue();

    PropertyType getType();
}
