// Stand-in for the host workflow engine's migration analysis: the base data found here by their id with another number.
package kd.bos.workflow.engine.impexp.model;

import java.util.ArrayList;
import java.util.List;

public class NumberInconsistentBaseData {

    private final List<AbnormalBaseData> baseDatas = new ArrayList<>();

    public void add(AbnormalBaseData baseData) {
        baseDatas.add(baseData);
    }

    public List<AbnormalBaseData> getBaseDatas() {
        return baseDatas;
    }
}
