/* Stand-in for the GeoTools/OpenGIS API (not served by Maven Central): only the members the project calls. */
package org.opengis.feature;

import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.feature.type.GeometryType;

/** The geometry property of a feature. */
public interface GeometryAttribute extends Property {
    @Override
    GeometryType getType();

    GeometryDescriptor getDescriptor();
}
