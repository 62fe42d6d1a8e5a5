/* Stand-in for the GeoTools/OpenGIS API (not served by Maven Central): only the members the project calls. */
package org.geotools.data.shapefile;

import com.vividsolutions.jts.geom.GeometryFactory;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.geotools.data.shapefile.dbf.DbaseFileReader;
import org.geotools.data.shapefile.files.ShpFiles;
import org.geotools.data.shapefile.shp.ShapefileReader;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.data.simple.SimpleFeatureSource;
import org.geotools.feature.simple.SimpleFeatureImpl;
import org.geotools.referencing.CRS;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * A shapefile as a feature source: geometry from .shp (attribute "the_geom", old-JTS geometry), attributes from
 * .dbf decoded with the charset set here (ISO-8859-1 unless set), coordinate system from .prj when it parses.
 */
public class ShapefileDataStore {
    private final ShpFiles shpFiles;
    private Charset charset = StandardCharsets.ISO_8859_1;

    public ShapefileDataStore(URL url) throws IOException {
        try {
            this.shpFiles = new ShpFiles(new File(url.toURI()));
        } catch (URISyntaxException | IllegalArgumentException e) {
            throw new IOException("不是本地shp文件：" + url, e);
        }
    }

    public void setCharset(Charset charset) {
        this.charset = charset;
    }

    public SimpleFeatureSource getFeatureSource() throws IOException {
        // Each use of the returned source reads the .shp and .dbf files again and builds every
        // feature in memory before the first one is handed out, whereas GeoTools reads features
        // lazily as its iterator advances.
        return this::readAll;
    }

    /** Each read takes its files whole, so nothing stays open. */
    public void dispose() {
    }

    private SimpleFeatureCollection readAll() throws IOException {
        ShapefileReader shp = new ShapefileReader(shpFiles, false, false, new GeometryFactory());
        File dbfFile = shpFiles.get("dbf");
        DbaseFileReader dbf = dbfFile == null ? null : new DbaseFileReader(dbfFile, charset);
        List<String> names = new ArrayList<>(List.of("the_geom"));
        List<Class<?>> bindings = new ArrayList<>(List.of(shp.getGeometryBinding()));
        for (int i = 0; dbf != null && i < dbf.getNumFields(); i++) {
            names.add(dbf.getFieldName(i));
            bindings.add(dbf.getFieldClass(i));
        }
        CoordinateReferenceSystem crs = readPrj();
        List<SimpleFeature> features = new ArrayList<>();
        while (shp.hasNext()) {
            List<Object> values = new ArrayList<>();
            values.add(shp.nextRecord().shape());
            if (dbf != null) {
                values.addAll(dbf.hasNext() ? Arrays.asList(dbf.readEntry()) : Arrays.asList(new Object[dbf.getNumFields()]));
            }
            features.add(new SimpleFeatureImpl(names, bindings, values, crs));
        }
        return new SimpleFeatureCollection() {
            @Override
            public int size() {
                return features.size();
            }

            @Override
            public SimpleFeatureIterator features() {
                return new SimpleFeatureIterator() {
                    private int i;

                    @Override
                    public boolean hasNext() {
                        return i < features.size();
                    }

                    @Override
                    public SimpleFeature next() {
                        return features.get(i++);
                    }
                };
            }
        };
    }

    private CoordinateReferenceSystem readPrj() throws IOException {
        File prj = shpFiles.get("prj");
        if (prj == null) {
            return null;
        }
        try {
            return CRS.parseWKT(new String(Files.readAllBytes(prj.toPath()), StandardCharsets.ISO_8859_1));
        } catch (FactoryException e) {
            return null;
        }
    }
}
