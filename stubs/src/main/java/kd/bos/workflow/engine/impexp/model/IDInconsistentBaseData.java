// Stand-in for the host workflow engine's migration analysis: the base data found here by their number under another id (their local id given).
package kd.bos.workflow.engine.impexp.model;

import java.util.ArrayList;
import java.util.List;

public class IDInconsistentBaseData {

    private final List<AbnormalBaseData> baseDatas = new ArrayList<>();

    public void add(AbnormalBaseData baseData) {
        baseDatas.add(baseData);
    }

    public List<AbnormalBaseData> getBaseDatas() {
        return baseDatas;
    }
}
