/* Stand-in for the GeoTools/OpenGIS API (not served by Maven Central): only the members the project calls. */
package org.geotools.data.shapefile.dbf;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the attribute table of a shapefile (dBase III/IV .dbf): C as String (in the given charset, trimmed),
 * N as Integer/Long (no decimals) or Double, F as Double, D as java.util.Date, L as Boolean, others as String;
 * blank values are null. The whole file is read at once.
 */
public class DbaseFileReader {
    private final ByteBuffer buf;
    private final Charset charset;
    private final List<String> names = new ArrayList<>();
    private final List<Character> types = new ArrayList<>();
    private final List<Integer> lengths = new ArrayList<>();
    private final List<Integer> decimals = new ArrayList<>();
    private final int numRecords;
    private final int recordLength;
    private int next;
    private int pos;

    /**
     * The whole .dbf file is loaded into memory here, whereas the GeoTools reader pulls records
     * from a byte channel through a buffer as they are read.
     */
    public DbaseFileReader(File dbf, Charset charset) throws IOException {
        this.buf = ByteBuffer.wrap(Files.readAllBytes(dbf.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        this.charset = charset;
        this.numRecords = buf.getInt(4);
        int headerLength = buf.getShort(8) & 0xFFFF;
        this.recordLength = buf.getShort(10) & 0xFFFF;
        for (int off = 32; off + 32 <= headerLength && buf.get(off) != 0x0D; off += 32) {
            int len = 0;
            while (len < 11 && buf.get(off + len) != 0) {
                len++;
            }
            names.add(new String(buf.array(), off, len, charset).trim());
            types.add((char) buf.get(off + 11));
            lengths.add(buf.get(off + 16) & 0xFF);
            decimals.add(buf.get(off + 17) & 0xFF);
        }
        this.pos = headerLength;
    }

    public int getNumFields() {
        return names.size();
    }

    public String getFieldName(int i) {
        return names.get(i);
    }

    public char getFieldType(int i) {
        return types.get(i);
    }

    public int getFieldLength(int i) {
        return lengths.get(i);
    }

    public int getFieldDecimalCount(int i) {
        return decimals.get(i);
    }

    public Class<?> getFieldClass(int i) {
        switch (Character.toUpperCase(types.get(i))) {
            case 'N':
                if (decimals.get(i) == 0) {
                    return lengths.get(i) < 10 ? Integer.class : Long.class;
                }
                return Double.class;
            case 'F':
                return Double.class;
            case 'D':
                return java.util.Date.class;
            case 'L':
                return Boolean.class;
            default:
                return String.class;
        }
    }

    public boolean hasNext() {
        return next < numRecords && pos + recordLength <= buf.limit();
    }

    /** The file is read whole when opened, so nothing stays open. */
    public void close() {
    }

    public Object[] readEntry() throws IOException {
        Object[] row = new Object[names.size()];
        int off = pos + 1;
        for (int i = 0; i < row.length; i++) {
            String raw = new String(buf.array(), off, lengths.get(i), charset).trim();
            off += lengths.get(i);
            row[i] = value(i, raw);
        }
        pos += recordLength;
        next++;
        return row;
    }

    private Object value(int i, String raw) throws IOException {
        Class<?> c = getFieldClass(i);
        if (c == String.class) {
            return raw;
        }
        if (raw.isEmpty() || raw.startsWith("*") || raw.equals("?")) {
            return null;
        }
        try {
            if (c == Integer.class) {
                return new BigDecimal(raw).intValue();
            }
            if (c == Long.class) {
                return new BigDecimal(raw).longValue();
            }
            if (c == Double.class) {
                return Double.parseDouble(raw);
            }
            if (c == Boolean.class) {
                return "YyTt".indexOf(raw.charAt(0)) >= 0;
            }
            return raw.matches("0+") ? null : new SimpleDateFormat("yyyyMMdd").parse(raw);
        } catch (NumberFormatException | ParseException e) {
            throw new IOException("dbf字段" + names.get(i) + "的值无法识别：" + raw, e);
        }
    }
}
