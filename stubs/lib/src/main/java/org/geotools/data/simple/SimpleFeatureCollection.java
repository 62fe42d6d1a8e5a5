/* Stand-in for the GeoTools/OpenGIS API (not served by Maven Central): only the members the project calls. */
package org.geotools.data.simple;

public interface SimpleFeatureCollection {
    int size();

    SimpleFeatureIterator features();
}
