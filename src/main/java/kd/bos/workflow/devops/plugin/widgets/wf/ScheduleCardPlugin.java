/*
 * Shows the task scheduler's health on a card as an image, a tooltip and a state label, and opens
 * a detail board from a button. refreshData calls checkState, which runs the master, executor and
 * middleware checks in that order. It stops at the first failure with an error state and message.
 * Only when all three pass does it read the scheduleStatae indicator: the dimension value becomes
 * the state, and the job production and consumption counts become the tooltip. The state string
 * then selects both the image path and the label text, and unknown states are shown as normal.
 */
package kd.bos.workflow.devops.plugin.widgets.wf;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.schedule.api.ExecutorServerInfo;
import kd.bos.schedule.api.SchCheckResult;
import kd.bos.schedule.next.ClientObservableUtils;
import kd.bos.schedule.server.next.ServerObservableUtils;
import kd.bos.schedule.zk.ZkConfig;
import kd.bos.url.UrlService;
import kd.bos.workflow.devopos.info.IndicatorInfo;
import kd.bos.workflow.devops.plugin.widgets.AbstractDevopsWidgetsPlugin;
import kd.bos.workflow.devops.util.DevopsUtils;

/**
 * 任务调度状态卡片
 */
public class ScheduleCardPlugin extends AbstractDevopsWidgetsPlugin {

    private static final String BTNDETAIL = "btndetail";

    /**
     * State values are compared against the indicator's dimension value; any other value is
     * treated as normal.
     */
    private static final String STATE_BUSY = "busy";
    private static final String STATE_BLOCK = "block";
    private static final String STATE_ERROR = "error";

    /**
     * Image paths, one per state, appended to the domain context URL.
     */
    private static final String IMAGE_NORMAL = "/images/pc/emotion/lcfwy_cg_168_96.png";
    private static final String IMAGE_BUSY = "/images/pc/emotion/lcfwy_fm_168_96.png";
    private static final String IMAGE_BLOCK = "/images/pc/emotion/lcfwy_hm_168_96.png";
    private static final String IMAGE_ERROR = "/images/pc/emotion/lcfwy_yc_168_96.png";

    /**
     * Keys of the map returned by checkState and jobConsumeState.
     */
    private static final String STATE = "state";
    private static final String ERRORINFO = "errorinfo";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration, click would receive no events from the detail button.
        this.addClickListeners(BTNDETAIL);
    }

    @Override
    protected void refreshData() {

        Map<String, String> result = checkState();

        String state = result.get(STATE);
        String desc = result.get(ERRORINFO);

        Image image = this.getControl("imageap");
        image.setUrl(getImageUrl(state));
        image.setTips(desc);

        Label stateValue = this.getControl("labelap1");
        stateValue.setText(getStateName(state));

        // Pushes the changed image URL and tooltip to the client.
        this.getView().updateView("imageap");
    }


    private String getStateName(String state) {
        switch (state) {
            case STATE_BLOCK:
                return ResManager.loadKDString("运行缓慢", "ScheduleCardPlugin_0", "bos-wf-devops");
            case STATE_BUSY:
                return ResManager.loadKDString("运行繁忙", "ScheduleCardPlugin_1", "bos-wf-devops");
            case STATE_ERROR:
                return ResManager.loadKDString("运行异常", "ScheduleCardPlugin_2", "bos-wf-devops");
            default:
                return ResManager.loadKDString("运行正常", "ScheduleCardPlugin_3", "bos-wf-devops");
        }
    }

    private String getImageUrl(String state) {
        String url = UrlService.getDomainContextUrl();
        switch (state) {
            case STATE_BLOCK:
                url += IMAGE_BLOCK;
                break;
            case STATE_BUSY:
                url += IMAGE_BUSY;
                break;
            case STATE_ERROR:
                url += IMAGE_ERROR;
                break;
            default:
                url += IMAGE_NORMAL;
                break;
        }
        return url;
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The event source is cast to Control, and only the detail button key is handled here.
        Control ctl = (Control) evt.getSource();
        String key = ctl.getKey();
        if (BTNDETAIL.equals(key)) {
            showScheduleAndAsyncMessageBoard();
        }
    }

    private void showScheduleAndAsyncMessageBoard() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wf_schandasyncmsgsignbord");
        // Opens the scheduling and async message board in a new tab of the main page, inside the
        // _submaintab_ container.
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.getOpenStyle().setTargetKey("_submaintab_");
        getView().showForm(parameter);
    }

    /**
     * The order decides which message is shown when several parts fail; for example, a master
     * failure hides any executor or middleware problem.
     */
    private Map<String, String> checkState() {

        Map<String, String> result = new HashMap<>();
        //检查主节点状态
        if (!checkMaster()) {
            result.put(STATE, STATE_ERROR);
            result.put(ERRORINFO, ResManager.loadKDString("主节点异常", "ScheduleCardPlugin_4", "bos-wf-devops"));
            return result;
        }

        //检查执行机状态
        if (!checkExecuteState()) {
            result.put(STATE, STATE_ERROR);
            result.put(ERRORINFO, ResManager.loadKDString("执行机异常", "ScheduleCardPlugin_5", "bos-wf-devops"));
            return result;
        }

        //检查中间件状态
        if (!checkMiddleWare()) {
            result.put(STATE, STATE_ERROR);
            result.put(ERRORINFO, ResManager.loadKDString("中间件异常", "ScheduleCardPlugin_6", "bos-wf-devops"));
            return result;
        }

        return jobConsumeState();

    }

    private Map<String, String> jobConsumeState() {

        Map<String, String> result = new HashMap<>(2);

        // The indicator is fetched with no dimension filter, and only its first entry is read, so
        // the list must hold at least one item.
        List<IndicatorInfo> indicatorInfos = DevopsUtils.getWorkflowDevopsService().fetchIndicatorInfo("scheduleStatae", null);
        IndicatorInfo indicatorInfo = indicatorInfos.get(0);
        String state = indicatorInfo.getDimValue();
        String dimName = indicatorInfo.getDimDisplayValue().toString();
        // The %1$s and %2$s slots receive the produced and consumed job counts of the last 30
        // minutes, each followed by a line break. The dimension display name is appended after the
        // consumed count.
        String describe = ResManager.loadKDString("近30分钟生成job：%1$s近30分钟消费job：%2$s",
                "ScheduleCardPlugin_7", "bos-wf-devops",
                indicatorInfo.getSpecialProperty("product") + " \n",
                indicatorInfo.getSpecialProperty("consume") + " \n" + dimName);

        result.put(STATE, state);
        result.put(ERRORINFO, describe);

        return result;

    }

    /**
     * A missing mq or redis entry counts as failure, as does level -1. The slow levels 2 and 3
     * pass here, so only outright failures turn the card to error. ZooKeeper must report code 0
     * only when ZooKeeper support is on.
     */
    private boolean checkMiddleWare() {
        JSONObject jsonObject = ServerObservableUtils.getMiddlewareStatus();
        if (jsonObject.getInteger("mq") != null) {
            int mqResult = jsonObject.getInteger("mq");
            if (mqResult == -1) {
                return false;
            }

            if (jsonObject.getInteger("redis") != null) {
                int redisResult = jsonObject.getInteger("redis");
                if (redisResult == -1) {
                    return false;
                }
                if (ZkConfig.isSupportZk()) {
                    SchCheckResult zkResult = ServerObservableUtils.checkZkConnected();
                    if (zkResult.getCode() == null || zkResult.getCode() != 0) {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * An executor counts as started when its start time is positive. The check fails only if none
     * started and at least one did not. For example, 0 started and 3 not started fails, 1 started
     * and 5 not started passes, and an empty list passes.
     */
    private boolean checkExecuteState() {
        List<ExecutorServerInfo> executors = ClientObservableUtils.queryExecutorServerStatus();

        int success = 0, fail = 0;
        for (ExecutorServerInfo executor : executors) {
            if (executor.getStartTime() > 0) {
                success++;
            } else {
                fail++;
            }
        }

        if (success == 0 && fail > 0) {
            return false;
        }
        return true;
    }

    /**
     * The master counts as healthy only when its isStarted entry is not the string false and the
     * schedule service also reports started.
     */
    private boolean checkMaster() {
        Map<String, Object> serverInfo = ServerObservableUtils.getMasterServerInfo();
        if (!"false".equals(serverInfo.get("isStarted").toString()) && ServerObservableUtils.isScheduleServiceStarted()) {
            return true;
        }
        return false;
    }
}
