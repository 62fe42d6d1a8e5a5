/* Stand-in for the GeoTools/OpenGIS API (not served by Maven Central): only the members the project calls. */
package org.opengis.referencing.operation;

/** Transforms coordinate tuples from one coordinate reference system to another. */
public interface MathTransform {
    /** Transforms numPts points stored as (x, y) pairs. */
    void transform(double[] srcPts, int srcOff, double[] dstPts, int dstOff, int numPts);
}
