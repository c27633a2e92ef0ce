// Stand-in for the host platform's data-entity package serializer (here a package is plain JSON content).
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Reads a package: a JSON object whose arrays hold the package's entity rows. The binder builds the
 * package's model from it.
 */
public class DcxmlSerializer {

    /** Builds a package model from the package's JSON. */
    public interface Binder {
        Object bind(JSONObject content);
    }

    private final Binder binder;

    public DcxmlSerializer(Binder binder) {
        this.binder = binder;
    }

    /** The rows of the package's collections are always read without their "id". */
    public void setColloctionIgnorePKValue(boolean colloctionIgnorePKValue) {
    }

    /** The package model of the content; the stand-in always builds a new one (dataEntity is not filled). */
    public Object deserializeFromString(String content, Object dataEntity) {
        JSONObject json = JSON.parseObject(content);
        for (Object value : json.values()) {
            if (value instanceof JSONArray) {
                for (Object row : (JSONArray) value) {
                    if (row instanceof JSONObject) {
                        ((JSONObject) row).remove("id");
                    }
                }
            }
        }
        return binder.bind(json);
    }

    /** The rows of one collection of the package, as entities of that name; none when it is absent. */
    public static List<DynamicObject> toDynamicObjects(JSONArray rows, String entityName) {
        List<DynamicObject> result = new ArrayList<>();
        if (rows != null) {
            for (Object row : rows) {
                result.add(DynamicObject.of(entityName, (JSONObject) row));
            }
        }
        return result;
    }
}
