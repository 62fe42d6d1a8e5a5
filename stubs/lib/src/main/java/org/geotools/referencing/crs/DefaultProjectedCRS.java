/* Stand-in for the GeoTools/OpenGIS API (not served by Maven Central): only the members the project calls. */
package org.geotools.referencing.crs;

import org.opengis.referencing.crs.ProjectedCRS;

/** A map projection system (plane coordinates). */
public class DefaultProjectedCRS extends AbstractCRS implements ProjectedCRS {
    public DefaultProjectedCRS(String wkt, org.locationtech.proj4j.CoordinateReferenceSystem proj4j) {
        super(wkt, proj4j);
    }
}
