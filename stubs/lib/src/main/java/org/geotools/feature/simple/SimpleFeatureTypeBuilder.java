/* Stand-in for the GeoTools/OpenGIS API (not served by Maven Central): only the members the project calls. */
package org.geotools.feature.simple;

import java.util.LinkedHashMap;
import java.util.Map;

/** Collects the attributes (name and value class) of a feature type, in the order they are added. */
public class SimpleFeatureTypeBuilder {
    private final Map<String, Class<?>> attributes = new LinkedHashMap<>();

    public void add(String name, Class<?> binding) {
        attributes.put(name, binding);
    }
}
