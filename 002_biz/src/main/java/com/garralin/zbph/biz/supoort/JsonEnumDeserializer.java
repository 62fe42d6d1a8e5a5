/*
 * Jackson deserializer declared for BaseEnum values; as written it reads nothing from the parser
 * and returns null for every JSON input it is given.
 */
package com.garralin.zbph.biz.supoort;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.garralin.zbph.biz.constant.base.BaseEnum;

import java.io.IOException;

public class JsonEnumDeserializer extends JsonDeserializer<BaseEnum> {

    @Override
    public BaseEnum deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        return null;
    }
}
