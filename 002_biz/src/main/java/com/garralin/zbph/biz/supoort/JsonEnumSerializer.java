/*
 * Writes any BaseEnum as the string returned by its toValue(), so enums appear in JSON as their
 * stored value rather than their constant name.
 */
package com.garralin.zbph.biz.supoort;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.garralin.zbph.biz.constant.base.BaseEnum;

import java.io.IOException;

public class JsonEnumSerializer extends JsonSerializer<BaseEnum> {

    @Override
    public void serialize(BaseEnum value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
        String object = value.toValue();
        // Handing the string to the provider lets Jackson write it as an ordinary JSON string.
        provider.defaultSerializeValue(object, jgen);
    }
}
