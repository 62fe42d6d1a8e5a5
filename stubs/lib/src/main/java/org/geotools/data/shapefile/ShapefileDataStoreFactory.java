/* Stand-in for the GeoTools/OpenGIS API (not served by Maven Central): only the members the project calls. */
package org.geotools.data.shapefile;

import java.io.IOException;
import java.net.URL;

/** Opens a shapefile given the URL of its .shp file. */
public class ShapefileDataStoreFactory {
    public ShapefileDataStore createDataStore(URL url) throws IOException {
        return new ShapefileDataStore(url);
    }
}
