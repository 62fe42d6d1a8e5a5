/*
 * Turns a JSON string holding WKT text into a JTS Geometry. Empty text yields null, unparsable
 * text raises a RuntimeException quoting the input, and every parsed geometry is stamped with SRID
 * 4490.
 */
package com.garralin.zbph.biz.supoort;

import cn.hutool.core.util.StrUtil;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;

/**
 * 反序列化 wkt 格式 属性
 */
public class JsonGeometryDeserialize extends JsonDeserializer<Geometry> {

    @Override
    public Geometry deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        // getText() returns the current token's text, so the WKT must arrive as a single JSON
        // string value.
        String text = p.getText();
        if (StrUtil.isEmpty(text)) {
            return null;
        }
        // A fresh WKTReader is built per call, so no reader state is shared between threads.
        WKTReader reader = new WKTReader();
        Geometry read = null;
        try {
            read = reader.read(text);
        } catch (ParseException e) {
            throw new RuntimeException("Not a WKT string:" + text);
        }
        //设置 srid 为 4490
        read.setSRID(4490);
        return read;
    }
}
