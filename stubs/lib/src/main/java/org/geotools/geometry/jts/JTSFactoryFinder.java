/* Stand-in for the GeoTools/OpenGIS API (not served by Maven Central): only the members the project calls. */
package org.geotools.geometry.jts;

import com.vividsolutions.jts.geom.GeometryFactory;

/** Hands out the default (floating precision, SRID 0) old-JTS geometry factory. */
public final class JTSFactoryFinder {
    private static final GeometryFactory FACTORY = new GeometryFactory();

    private JTSFactoryFinder() {
    }

    public static GeometryFactory getGeometryFactory() {
        return FACTORY;
    }
}
