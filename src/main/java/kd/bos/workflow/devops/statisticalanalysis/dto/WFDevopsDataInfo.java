/*
 * Immutable pair of a message type and its payload, made Serializable so it can travel in a
 * message; the payload is typed Object, so its receiver must know which class to cast it to for
 * each type.
 */
package kd.bos.workflow.devops.statisticalanalysis.dto;

import java.io.Serializable;

/**
 * The body of a devops MQ message: its type and the data of that type.
 */
public class WFDevopsDataInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String type;

    private final Object data;

    public WFDevopsDataInfo(String type, Object data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
