/*
 * Records one plugin execution and may raise a timeout alarm for it. execute saves a detail row,
 * then per-process statistics and a summary derived from that detail, all in a new transaction.
 * Only when that commits does it read pluginno, processno, duration, procdefid and the optional
 * jobid from the indicator's properties. isNeedSendAlarmMsg weighs the run against the enabled
 * plugin-timeout rule from getAlarmSettingInfo and the stored statistics for the plugin and
 * process, and sendAlarmMsg builds a localized message and runs SendAlarmMessageCmd. Errors in the
 * save are rolled back and logged; errors in the alarm path are only logged.
 */
package kd.bos.workflow.devops.cmd;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.devopos.info.IndicatorInfo;
import kd.bos.workflow.devops.entity.PluginExeDetailEntity;
import kd.bos.workflow.devops.entity.PluginExeDetailEntityManager;
import kd.bos.workflow.devops.entity.PluginExeSummaryEntityManager;
import kd.bos.workflow.devops.entity.PluginProcInfoEntity;
import kd.bos.workflow.devops.entity.PluginProcInfoEntityManager;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;

public class SavePluginDataCmd implements Command<Void> {

    private static final Log logger = LogFactory.getLog(SavePluginDataCmd.class);
    private final IndicatorInfo indicatorInfo;

    public SavePluginDataCmd(IndicatorInfo info){
        this.indicatorInfo = info;
    }

    @Override
    public Void execute(CommandContext commandContext) {
        Map<String, Object> allProperty = indicatorInfo.getSpecialProperty();

        // TX.requiresNew opens its own transaction, so these saves commit or roll back apart from
        // any transaction around the caller; the detail entity returned first is passed to the
        // other two saves.
        TXHandle tx = TX.requiresNew();
        boolean noErrorFlag = true;
        try {
            PluginExeDetailEntity pluginExeDetailEntity =
                    commandContext.getEntityManager(PluginExeDetailEntityManager.class)
                            .savePluginExeDetail(allProperty);
            commandContext.getEntityManager(PluginProcInfoEntityManager.class)
                    .savePluginExeProcessInfo(pluginExeDetailEntity,allProperty);
            commandContext.getEntityManager(PluginExeSummaryEntityManager.class)
                    .savePluginExeSummary(pluginExeDetailEntity);
            tx.commit();
        } catch (Exception e) {
            noErrorFlag = false;
            tx.markRollback();
            logger.error(WfUtils.getExceptionStacktrace(e));
        } finally {
            // close runs on both paths; after markRollback it discards the partial writes.
            tx.close();
        }


        // A failed save never leads to an alarm, since this check runs only after a successful
        // commit.
        if(noErrorFlag) {
            // 发送告警消息
            try {
                String pluginNo = (String) allProperty.get("pluginno");
                String processNo = (String) allProperty.get("processno");
                // duration and procdefid must be present and numeric: a null becomes the text
                // "null", parseLong throws, and the catch below logs a warning without sending.
                // jobid may be absent and then stays null.
                Long duration = Long.parseLong(String.valueOf(allProperty.get("duration")));
                Long procdefId = Long.parseLong(String.valueOf(allProperty.get("procdefid")));
                Long jobId = null;
                if(allProperty.get("jobid") != null) {
                    jobId = Long.parseLong(String.valueOf(allProperty.get("jobid")));
                }
                logger.debug("send alarm msg procdefId:{}",procdefId);
                if(isNeedSendAlarmMsg(
                        commandContext,
                        pluginNo,
                        processNo,
                        duration)) {
                    sendAlarmMsg(commandContext,pluginNo,processNo,procdefId,jobId);
                }
            }catch(Exception e){
                logger.warn("send alarm msg occurred exception:{}",WfUtils.getExceptionStacktrace(e));
            }
        }

        return null;
    }


    /**
     * Decides from the stored statistics row for this plugin and process when one exists, and from
     * the current run otherwise; in the second case any execfrequency other than 1 gives false.
     */
    private static Boolean isNeedSendAlarmMsg(
            CommandContext commandContext,
            String pluginNo,
            String processNo,
            Long duration
    ){
        // Without a rule every threshold stays 0, and both branches below then return false.
        boolean needSend = false;

        Integer execfrequency = 0;
        Integer startValue = 0;
        Integer endValue = 0;
        Integer moreThanValue = 0;

        Map<String, Object> alarmSettingMap = getAlarmSettingInfo();
        // A non-empty map must hold moreThanValue, or else both startValue and endValue; if one is
        // missing parseInt throws, execute's alarm catch logs it, and no alarm is sent.
        if(alarmSettingMap.size() > 0) {
            execfrequency = alarmSettingMap.get("execfrequency") == null ?
                    0 : Integer.parseInt(String.valueOf(alarmSettingMap.get("execfrequency")));

            if(alarmSettingMap.get("moreThanValue") != null){
                moreThanValue = Integer.parseInt(String.valueOf(alarmSettingMap.get("moreThanValue")));
            }else{
                startValue = Integer.parseInt(String.valueOf(alarmSettingMap.get("startValue")));
                endValue = Integer.parseInt(String.valueOf(alarmSettingMap.get("endValue")));
            }
        }

        QFilter qFilterPluginNo = new QFilter("pluginno", "=", pluginNo);
        QFilter qFilterProcessNo = new QFilter("processno", "=", processNo);

        PluginProcInfoEntityManager pluginProcInfoEntityManager = commandContext.
                getEntityManager(PluginProcInfoEntityManager.class);

        List<PluginProcInfoEntity> pluginProcInfoEntityList = pluginProcInfoEntityManager.findByQueryFilters(
                new QFilter[]{qFilterPluginNo, qFilterProcessNo},
                pluginProcInfoEntityManager.getSelectFields(),
                "");
        //当前流程下插件执行信息不存在,按本次执行时长判断
        if(pluginProcInfoEntityList == null || pluginProcInfoEntityList.size() <= 0) {
            // The threshold is multiplied by 60 * 1000 before comparing, so with moreThanValue 30
            // a duration of 1,800,000 or more sends; a range is checked by its start alone.
            needSend = WfUtils.isNotEmpty(duration) &&
                    (moreThanValue != 0 && duration >= (moreThanValue * 60 * 1000L)
                            || startValue != 0 && duration >= (startValue * 60 * 1000L))
                    && execfrequency == 1;
        }else {
            // Only the first matching statistics row is read. Fewer runs than the rule's
            // execfrequency send no alarm; otherwise its average duration is compared. For a range
            // only the lower bound is compared, while the upper bound merely has to be non-zero.
            Long exeTimes = pluginProcInfoEntityList.get(0).getExecutedtimes();
            Long avaDuration = pluginProcInfoEntityList.get(0).getAverageduration();
            if(exeTimes < execfrequency){
                return false;
            }

            if(moreThanValue != 0){
                // With moreThanValue 30, an average of 2,000,000 sends because it is at least
                // 1,800,000, while 1,700,000 does not.
                if(avaDuration >= (moreThanValue*60*1000L)){
                    needSend = true;
                }
            }else{
                if(startValue != 0 && endValue != 0){
                    if(avaDuration >= (startValue*60*1000L)) {
                        needSend = true;
                    }
                }
            }
        }
        return needSend;
    }

    /**
     * Reads the first enabled rule for the plugin timeout scene. An empty map means there is no
     * rule or the rule has no commonf7 block. The display text for the current language (else
     * another language's) encodes the threshold: "5~10" gives startValue 5 and endValue 10, and
     * ">30" gives moreThanValue 30. Text with neither symbol adds no threshold. Non-numeric parts
     * throw NumberFormatException to the caller.
     */
    private static Map<String, Object> getAlarmSettingInfo(){
        Map<String, Object> ret = new HashMap<>(2);
        Object[] param = new Object[]{"plugintimeouterror", "1"};
        try (DataSet ds = DB.queryDataSet("wf.devops.plugin.getSetting", DBRoute.workflow,
                " select  fid,fnumber,fname,fconfig from t_wf_alarmrule  where falarmscene=?  and fenable=? ",
                param);) {
            Iterator<Row> iter = ds.iterator();
            // When several enabled rules exist only the first row returned is read.
            if (iter.hasNext()) {
                String jsonStr = iter.next().getString("fconfig");
                JSONObject config = SerializationUtils.fromJsonString(jsonStr, JSONObject.class);
                if (config != null) {
                    JSONObject commonf7Json = config.getJSONObject("commonf7");
                    if (commonf7Json != null) {
                        ret.put("execfrequency", commonf7Json.get("execfrequency"));
                        ret.put("exectime", commonf7Json.get("exectime"));
                        JSONObject displayJson = commonf7Json.getJSONObject("displayvalue");

                        String realValue = "";
                        if(displayJson != null){
                            // Without a text for the current language another language's text is used.
                            LocaleString displayValue = new LocaleString();
                            displayValue.putAll((Map) displayJson);
                            realValue = displayValue.isEmpty() ? "" : displayValue.getLocaleValue();
                        }

                        // ~ is tested before >, so a text holding both symbols is read as a range;
                        // only the parts before the first and second ~ are parsed, and surrounding
                        // spaces are not trimmed.
                        if(realValue.contains("~")){
                            Integer startValue = Integer.parseInt(realValue.split("~")[0]);
                            Integer endValue = Integer.parseInt(realValue.split("~")[1]);
                            ret.put("startValue", startValue);
                            ret.put("endValue", endValue);
                        }else if(realValue.contains(">")){
                            // Every > is removed before parsing, so >30 yields 30.
                            ret.put("moreThanValue", Integer.parseInt(realValue.replace(">","")));
                        }
                    }
                }
            }
        }
        return ret;
    }


    private static void sendAlarmMsg(
            CommandContext commandContext,
            String pluginNo,
            String processNo,
            Long procdefId,
            Long jobId
    ) {
        ILocaleString title = ResManager.getLocaleString("插件执行超时，请及时处理。", "PluginUtils_4", "bos-wf-devops");
        ILocaleString content_p1 = ResManager.getLocaleString("流程编码为："
                , "PluginUtils_5", "bos-wf-devops");
        ILocaleString content_p2 = ResManager.getLocaleString("插件编码为："
                , "PluginUtils_6", "bos-wf-devops");
        ILocaleString content_p3 = ResManager.getLocaleString("执行超时。"
                , "PluginUtils_7", "bos-wf-devops");

        ILocaleString pluginNoL = WfMultiLangUtils.getMultiLangValue(pluginNo);
        ILocaleString processNoL = WfMultiLangUtils.getMultiLangValue(processNo);
        // The content reads as the process line, then the plugin line, then the timeout sentence,
        // joined by line breaks; each code is first wrapped as a multi-language value.
        ILocaleString content1 = WfMultiLangUtils.jointILocaleString(content_p1, processNoL, "");
        ILocaleString content2 = WfMultiLangUtils.jointILocaleString(content_p2, pluginNoL, "");
        ILocaleString content3 = WfMultiLangUtils.jointILocaleString(content1,content2,"\n");
        ILocaleString content = WfMultiLangUtils.jointILocaleString(content3,content_p3,"\n");

        // processDefinitionId is always passed; executionId is added only when jobId is set and
        // the wf_job row has a non-null executionid.
        Map<String, Object> params = new HashMap<>(2);
        params.put("processDefinitionId", procdefId);
        try {
            if (jobId != null) {
                DynamicObject jobInfo = QueryServiceHelper.queryOne("wf_job", "executionid",
                        new QFilter[]{new QFilter("id", "=", jobId)});
                if (jobInfo != null && jobInfo.get("executionid") != null) {
                    params.put("executionId", Long.parseLong(jobInfo.get("executionid").toString()));
                }
            }
        } catch (Exception e) {
            // A failed lookup is only logged, and the message is still sent with the process
            // definition id alone.
            logger.warn("sendAlarmMsg_warn, exception message = {}", e.getMessage(), e);
        }
        logger.debug(String.format("插件超时，发送告警消息：%s-%s", pluginNo, content.getLocaleValue()));

        // Runs within the caller's command context; an exception here propagates to execute's
        // alarm catch and is logged there.
        new SendAlarmMessageCmd(
                "plugintimeouterror",
                pluginNo,
                title,
                content,
                params).execute(commandContext);
    }



}
