/*
 * Fills a status card with the health of the message queue, ZooKeeper and Redis, each shown as
 * localized level text in a colored label. refreshData reads one middleware status object and
 * passes each raw level through getTestResult. It then maps the result to text and font color with
 * toHealthLevelText and toHealthLevelColor. The ZooKeeper area is checked only when ZooKeeper
 * support is on, and is hidden otherwise.
 */
package kd.bos.workflow.devops.plugin.widgets.wf;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Label;
import kd.bos.schedule.api.SchCheckResult;
import kd.bos.schedule.server.next.ServerObservableUtils;
import kd.bos.schedule.zk.ZkConfig;
import kd.bos.workflow.devops.plugin.widgets.AbstractDevopsWidgetsPlugin;

/**
 * 中间件状态卡片
 */
public class MiddlewareCradPlugin extends AbstractDevopsWidgetsPlugin {

    /**
     * Font colors per level: red for -1, yellow for the slow levels 2 and 3, and blue for normal
     * and any unrecognized level.
     */
    private static final String COLOR_BLUE = "#1890FF";
    private static final String COLOR_RED = "#F57582";
    private static final String COLOR_YELLOW = "#FFA940";

    @Override
    protected void refreshData() {
        // This card makes no use of the dimension picker, so it is hidden on every refresh.
        getView().setVisible(Boolean.FALSE, "combofield");
        JSONObject jsonObject = ServerObservableUtils.getMiddlewareStatus();

        int mqResult = getTestResult(jsonObject.getInteger("mq"));
        Label mqLabel = this.getControl("exceptionalprocess");
        mqLabel.setText(toHealthLevelText(mqResult));
        // The fc entry in the control metadata sets the label's font color.
        Map<String, Object> paramMap = new HashMap<>(2);
        paramMap.put("fc", toHealthLevelColor(mqResult));
        this.getView().updateControlMetadata("exceptionalprocess", paramMap);
        // 如果支持 ZK 时显示 ZK 卡片区
        if (ZkConfig.isSupportZk()) {
            SchCheckResult zkResult = ServerObservableUtils.checkZkConnected();
            // The check code is mapped onto the same level scale as the status object: code 0
            // becomes level 1 (normal), and any other or missing code becomes -1.
            int zkLevel = zkResult.getCode() != null && zkResult.getCode() == 0 ? 1 : -1;
            int zkRes = getTestResult(zkLevel);
            Label zkLabel = this.getControl("processinstance");
            zkLabel.setText(toHealthLevelText(zkRes));
            Map<String, Object> zkParamMap = new HashMap<>(1);
            zkParamMap.put("fc", toHealthLevelColor(zkRes));
            this.getView().updateControlMetadata("processinstance", zkParamMap);
        } else {
            // Without ZooKeeper support, the whole ZooKeeper panel is hidden instead of showing an
            // uninitialized level.
            getView().setVisible(Boolean.FALSE, "flexpanelap21");
        }
        int redisResult = getTestResult(jsonObject.getInteger("redis"));
        Label redisLabel = this.getControl("processdefinition");
        redisLabel.setText(toHealthLevelText(redisResult));
        Map<String, Object> redisParamMap = new HashMap<>(1);
        redisParamMap.put("fc", toHealthLevelColor(redisResult));
        this.getView().updateControlMetadata("processdefinition", redisParamMap);
    }

    /**
     * Level 0, or any other unlisted value, falls to blue even though its text reads
     * uninitialized.
     */
    private String toHealthLevelColor(int level) {
        String color;
        if (level == -1) {
            color = COLOR_RED;
        } else if (level == 2
                || level == 3) {
            color = COLOR_YELLOW;
        } else {
            color = COLOR_BLUE;
        }
        return color;
    }

    /**
     * A non-blank value in the test field replaces the real level for every component, so any
     * display state can be forced. For example, a test value of 2 shows all three labels as slow
     * in yellow. The value must parse as an integer, or parseInt throws NumberFormatException.
     */
    private int getTestResult(int realValue) {
        Object testValue = getModel().getValue("test");
        if (StringUtils.isNotBlank(testValue)) {
            return Integer.parseInt((String) testValue);
        }
        return realValue;
    }

    /**
     * Any level outside -1, 1, 2 and 3, including 0, reads as uninitialized.
     */
    private String toHealthLevelText(int level) {
        String text;
        if (level == -1) {
            text = ResManager.loadKDString("异常", "MiddlewareCrad_0", "bos-wf-devops");
        } else if (level == 1) {
            text = ResManager.loadKDString("正常", "MiddlewareCrad_1", "bos-wf-devops");
        } else if (level == 2) {
            text = ResManager.loadKDString("慢", "MiddlewareCrad_2", "bos-wf-devops");
        } else if (level == 3) {
            text = ResManager.loadKDString("超慢", "MiddlewareCrad_3", "bos-wf-devops");
        } else {
            text = ResManager.loadKDString("未初始化", "MiddlewareCrad_4", "bos-wf-devops");
        }
        return text;
    }
}
