/*
 * Retries workflow processes in a batch. execute first writes one operation log per request entry,
 * then restartProcess turns each entry into an address-message job, inserts it, and counts
 * successes and failures. When a job's handler configuration carries a non-empty _requestContext_
 * map, the submitter's id and name are written into that map. The inserted jobs reach the message
 * queue only from a close listener, after the command context closes. The returned counts report
 * insert outcomes, not whether the retried processes later succeed.
 */
package kd.bos.workflow.devops.cmd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bec.engine.utils.BatchOptionResult;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.workflow.devops.enums.ReAddressType;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.interceptor.DefaultCommandContextCloseListener;
import kd.bos.workflow.engine.impl.jobexecutor.JobUtil;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;
import kd.bos.workflow.engine.pojo.AddressParam;

/**
 * 流程重试命令
 */
@SuppressWarnings("unchecked")
public class RestartProcessesCmd implements Command<BatchOptionResult<String>>  {

    public static final Log logger = LogFactory.getLog(RestartProcessesCmd.class);
    /**
     * May be null, in which case execute returns an empty result and writes no logs.
     */
    private final List<AddressParam> params;
    private final ReAddressType reAddressType;

    public RestartProcessesCmd(List<AddressParam> params, ReAddressType reAddressType) {
        this.params = params;
        this.reAddressType = reAddressType;
    }

    @Override
    public BatchOptionResult<String> execute(CommandContext commandContext) {
        BatchOptionResult<String> result = new BatchOptionResult<>();
        if (params == null) {
            return result;
        }
        // Logs are written for every entry before any job is made, so entries later rejected for
        // missing variables or operate still get a log; all share the operation name of
        // reAddressType.
        List<AppLogInfo> logs = this.params.stream().map(item -> {
            String opName = reAddressType.opName();
            return buildLogInfo(item.getEntityNumber(), opName, item.getBillno());
        }).collect(Collectors.toList());
        LogServiceHelper.addBatchLog(logs);

        return restartProcess(commandContext);
    }


    private BatchOptionResult<String> restartProcess(CommandContext commandContext){
        int successCount = 0;
        int failCount = 0;
        // Holds only the jobs whose insert succeeded; the close listener below captures this list
        // and sends exactly these.
        List<JobEntity> jobs = new ArrayList<>(params.size());
        for (AddressParam param : params) {
            Map<String, Object> variables = param.getVariables();
            // Entries without variables or with an empty operate count as failures and get no job.
            if (variables == null) {
                logger.debug(param + "variables==null重试失败");
                failCount++;
                continue;
            }
            String operate = param.getOperate();
            if (StringUtils.isEmpty(operate)) {
                logger.debug(param + "operate isEmpty 重试失败");
                failCount++;
                continue;
            }

            JobEntity job = commandContext.getJobManager().createAddressMessageJob(param.getBusinessKey(),
                param.getOperate(),
                param.getEntityNumber(),
                variables);

            String handlerConfig = job.getJobHandlerConfiguration();

            // rm重试补充上下文
            if (WfUtils.isNotEmpty(handlerConfig)) {
                try {
                    Map<String, Object> map = SerializationUtils.fromJsonString(handlerConfig, Map.class);
                    // Only an existing, non-empty request context is amended; userId is written as
                    // a string, and userName only when a name is found for the submitter id.
                    if (map != null && map.get("_requestContext_") != null) {
                        Map requestContext = (Map) map.get("_requestContext_");
                        if (requestContext != null && !requestContext.isEmpty()) {
                            Long submitterId = param.getSubmitterId();
                            //补充用户
                            requestContext.put("userId", param.getSubmitterId() + "");
                            ILocaleString nameMulti = WfUtils.findUserName(submitterId);
                            if (WfUtils.isNotEmpty(nameMulti)) {
                                requestContext.put("userName", nameMulti.getLocaleValue());
                            }

                        }
                        map.put("_requestContext_", requestContext);
                        // 完善他的requestContext
                        job.setJobHandlerConfiguration(SerializationUtils.toJsonString(map));
                    }
                } catch (Exception e) {
                    // A config that does not parse as a map, or any failure while amending it, is
                    // only logged; the job is still inserted with its unchanged configuration.
                    logger.warn(handlerConfig + "格式错误" + e);
                }
            }

            // A failed insert counts as a failure and keeps the job out of the list sent to the
            // queue.
            try {
                commandContext.getJobEntityManager().insert(job);
                jobs.add(job);
                successCount++;
            } catch (Exception e) {
                logger.warn(param + "重试失败", e);
                failCount++;
            }
        }
        // Sending waits until the command context closes, so nothing is published while the
        // context is still open.
        commandContext.addCloseListener(new DefaultCommandContextCloseListener(RestartProcessesCmd.class.getName()){
            @Override
            public void closed(CommandContext commandContext) {
                JobUtil.sendJobToMQ(jobs);
                logger.debug("未进入单据流程重新寻址,不保证成功,失败不做处理");
            }
        });
        // When no call throws, each entry adds exactly one to failCount or successCount, so the
        // two add up to params.size().
        return new BatchOptionResult().setFailCount(failCount).setSuccessCount(successCount);
    }

    private OpLogAppInfo buildLogInfo(String entityNumber, String opName, String keyWord) {
        OpLogAppInfo info = new OpLogAppInfo();
        // The log records the current request's user and organisation, not the submitter of the
        // retried entry.
        info.setUserID(RequestContext.get().getCurrUserId());
        info.setBizAppID("a479ec06000000ac");
        info.setBizObjID(entityNumber);
        info.setOrgID(RequestContext.get().getOrgId());
        info.setOpTime(TimeServiceHelper.now());
        info.setOpName(opName);
        info.setKeyWord(keyWord);
        return info;
    }
}
