/* Stand-in for the GeoTools/OpenGIS API (not served by Maven Central): only the members the project calls. */
package org.geotools.data.shapefile.files;

import java.io.File;

/** The files of one shapefile (.shp, .shx, .dbf, .prj, .cpg …), found beside the given file whatever the case of their extension. */
public class ShpFiles {
    private final File dir;
    private final String base;

    public ShpFiles(File file) {
        File abs = file.getAbsoluteFile();
        String name = abs.getName();
        int dot = name.lastIndexOf('.');
        this.dir = abs.getParentFile();
        this.base = dot < 0 ? name : name.substring(0, dot);
    }

    /** The file with this extension (e.g. "shp"), or null when there is none. */
    public File get(String extension) {
        File exact = new File(dir, base + "." + extension);
        if (exact.isFile()) {
            return exact;
        }
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.getName().equalsIgnoreCase(base + "." + extension)) {
                    return f;
                }
            }
        }
        return null;
    }

    public String getTypeName() {
        return base;
    }
}
