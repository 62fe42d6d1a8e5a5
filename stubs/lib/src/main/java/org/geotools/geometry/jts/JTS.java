/* Stand-in for the GeoTools/OpenGIS API (not served by Maven Central): only the members the project calls. */
package org.geotools.geometry.jts;

import org.opengis.referencing.operation.MathTransform;

/** Geometry helpers: transforms a geometry's coordinates with a MathTransform into a new geometry. */
public final class JTS {
    private JTS() {
    }

    /** Old-JTS geometries (as GeometryUtil and SRWKTTemplate pass them). */
    public static com.vividsolutions.jts.geom.Geometry transform(com.vividsolutions.jts.geom.Geometry geometry,
                                                                 MathTransform transform) {
        com.vividsolutions.jts.geom.Geometry copy = (com.vividsolutions.jts.geom.Geometry) geometry.clone();
        copy.apply(new com.vividsolutions.jts.geom.CoordinateSequenceFilter() {
            @Override
            public void filter(com.vividsolutions.jts.geom.CoordinateSequence seq, int i) {
                double[] xy = {seq.getX(i), seq.getY(i)};
                transform.transform(xy, 0, xy, 0, 1);
                seq.setOrdinate(i, 0, xy[0]);
                seq.setOrdinate(i, 1, xy[1]);
            }

            @Override
            public boolean isDone() {
                return false;
            }

            @Override
            public boolean isGeometryChanged() {
                return true;
            }
        });
        return copy;
    }
}
