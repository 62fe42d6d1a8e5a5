/* Stand-in for the GeoTools/OpenGIS API (not served by Maven Central): only the members the project calls. */
package org.geotools.referencing.crs;

import org.locationtech.proj4j.CRSFactory;

/** A longitude/latitude system in degrees (x = longitude, y = latitude). */
public class DefaultGeographicCRS extends AbstractCRS {
    public static final DefaultGeographicCRS WGS84 = new DefaultGeographicCRS(
            "GEOGCS[\"WGS84\",DATUM[\"WGS84\",SPHEROID[\"WGS84\",6378137.0,298.257223563]],"
                    + "PRIMEM[\"Greenwich\",0.0],UNIT[\"degree\",0.017453292519943295]]",
            new CRSFactory().createFromParameters("WGS84", "+proj=longlat +datum=WGS84 +no_defs"));

    public DefaultGeographicCRS(String wkt, org.locationtech.proj4j.CoordinateReferenceSystem proj4j) {
        super(wkt, proj4j);
    }
}
