/*
 * Jackson deserializer for String fields. A JSON string is returned directly. Any other value is
 * read as a tree: null becomes null, other scalars become their text (123 gives "123"), and
 * objects or arrays become compact JSON text, e.g. {"a":1} gives "{\"a\":1}".
 */
package com.garralin.zbph.biz.support;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

/**
 * 将 JSON 对象或数组原样转为字符串赋给 String 字段；字符串、数字等标量取其文本。
 */
public class JsonObjectToStringDeserializer extends JsonDeserializer<String> {

    @Override
    public String deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        if (p.currentToken() == JsonToken.VALUE_STRING) {
            return p.getText();
        }
        JsonNode node = p.getCodec().readTree(p);
        if (node == null || node.isNull()) {
            return null;
        }
        return node.isValueNode() ? node.asText() : node.toString();
    }
}
