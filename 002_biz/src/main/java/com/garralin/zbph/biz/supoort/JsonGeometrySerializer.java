/*
 * Writes a JTS Geometry as its WKT text in a JSON string. The SRID is not part of the WKT written
 * here; the deserializer in this package sets it back to 4490 on read.
 */
package com.garralin.zbph.biz.supoort;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

import org.locationtech.jts.geom.Geometry;

/**
 * 序列化 jts 的 Geometry 类型： 变成 WKTString
 *
 */
public class JsonGeometrySerializer extends JsonSerializer<Geometry> {

    @Override
    public void serialize(Geometry value, JsonGenerator jgen, SerializerProvider provider)
            throws IOException, JsonProcessingException {
        String object = value.toText();
        provider.defaultSerializeValue(object, jgen);
    }
}
