/* Stand-in for the GeoTools/OpenGIS API (not served by Maven Central): only the members the project calls. */
package org.geotools.referencing.crs;

import org.opengis.referencing.crs.CoordinateReferenceSystem;

/** Common ground of the stand-in CRS classes: the WKT they came from and the proj4j system doing the maths. */
public abstract class AbstractCRS implements CoordinateReferenceSystem {
    private final String wkt;
    private final org.locationtech.proj4j.CoordinateReferenceSystem proj4j;

    protected AbstractCRS(String wkt, org.locationtech.proj4j.CoordinateReferenceSystem proj4j) {
        this.wkt = wkt;
        this.proj4j = proj4j;
    }

    public org.locationtech.proj4j.CoordinateReferenceSystem getProj4j() {
        return proj4j;
    }

    @Override
    public String toString() {
        return wkt;
    }
}
