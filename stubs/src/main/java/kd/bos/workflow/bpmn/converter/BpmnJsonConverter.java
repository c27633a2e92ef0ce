// Stand-in for the host workflow engine's BPMN JSON converter: the model written as JSON and read back.
package kd.bos.workflow.bpmn.converter;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.workflow.bpmn.model.BpmnModel;

/** Reads and writes the model's fields, so the JSON holds exactly what the model objects hold. */
public final class BpmnJsonConverter {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .registerModule(new SimpleModule().addAbstractTypeMapping(ILocaleString.class, LocaleString.class));

    public static String toJson(BpmnModel model) {
        try {
            return MAPPER.writeValueAsString(model);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static BpmnModel fromJson(String json) {
        try {
            return MAPPER.readValue(json, BpmnModel.class);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("not a BPMN model JSON: " + e.getOriginalMessage(), e);
        }
    }
}
