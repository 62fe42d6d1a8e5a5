/* Stand-in for the GeoTools/OpenGIS API (not served by Maven Central): only the members the project calls. */
package org.opengis.feature.type;

import org.opengis.referencing.crs.CoordinateReferenceSystem;

/** Describes a geometry property: its coordinate reference system (null when the data has none). */
public interface GeometryDescriptor {
    CoordinateReferenceSystem getCoordinateReferenceSystem();
}
