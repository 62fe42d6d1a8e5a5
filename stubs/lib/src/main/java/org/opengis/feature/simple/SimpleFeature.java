/* Stand-in for the GeoTools/OpenGIS API (not served by Maven Central): only the members the project calls. */
package org.opengis.feature.simple;

import java.util.Collection;
import java.util.List;

import org.opengis.feature.GeometryAttribute;
import org.opengis.feature.Property;

/** A feature with a flat list of attributes, the geometry first. */
public interface SimpleFeature {
    /** The properties, in attribute order. */
    Collection<Property> getValue();

    Collection<Property> getProperties();

    List<Object> getAttributes();

    Object getDefaultGeometry();

    GeometryAttribute getDefaultGeometryProperty();
}
