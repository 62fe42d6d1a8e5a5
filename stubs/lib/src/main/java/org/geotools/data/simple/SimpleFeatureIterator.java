/* Stand-in for the GeoTools/OpenGIS API (not served by Maven Central): only the members the project calls. */
package org.geotools.data.simple;

import org.opengis.feature.simple.SimpleFeature;

public interface SimpleFeatureIterator {
    boolean hasNext();

    SimpleFeature next();

    /** The features are read whole, so nothing stays open. */
    default void close() {
    }
}
