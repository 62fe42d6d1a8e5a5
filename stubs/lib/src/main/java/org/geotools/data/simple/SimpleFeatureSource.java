/* Stand-in for the GeoTools/OpenGIS API (not served by Maven Central): only the members the project calls. */
package org.geotools.data.simple;

import java.io.IOException;

public interface SimpleFeatureSource {
    SimpleFeatureCollection getFeatures() throws IOException;
}
