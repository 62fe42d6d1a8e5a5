/* Stand-in for the GeoTools/OpenGIS API (not served by Maven Central): only the members the project calls. */
package org.opengis.referencing.crs;

/** A coordinate reference system; toString() gives its WKT. */
public interface CoordinateReferenceSystem {
}
