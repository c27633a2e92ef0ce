/*
 * Static helpers for the devops module; the private constructor keeps the class from being
 * instantiated. getWorkflowDevopsService lazily builds one shared service from the engine
 * configuration. The other methods parse separated id lists, hand an alarm to the message centre
 * and format resource texts for each language. Apart from the cached service, the calls share no
 * state.
 */
package kd.bos.workflow.devops.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.devops.service.WFDevopsService;
import kd.bos.workflow.devops.service.impl.WFDevopsServiceImpl;
import kd.bos.workflow.engine.impl.context.Context;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * Helpers of the devops module: its service, alarm messages and texts.
 */
public class DevopsUtils {

    /**
     * volatile makes the fully built service visible to other threads once one thread assigns it,
     * which the unlocked first check relies on.
     */
    private static volatile WFDevopsService workflowDevopsService;

    private DevopsUtils() {
    }

    /**
     * The one devops service, built on the engine configuration.
     */
    public static WFDevopsService getWorkflowDevopsService() {
        if (workflowDevopsService == null) {
            synchronized (DevopsUtils.class) {
                // Checked again under the lock so that two threads that both saw null build only
                // one service; its configuration comes from the context of the thread that builds
                // it.
                if (workflowDevopsService == null) {
                    workflowDevopsService = new WFDevopsServiceImpl(Context.getProcessEngineConfiguration());
                }
            }
        }
        return workflowDevopsService;
    }

    /**
     * "1,2,,3" split by "," gives [1, 2, 3]; blank items are skipped.
     */
    public static List<Long> formatArrStrToSLongList(String text, String separator) {
        List<Long> list = new ArrayList<>();
        if (StringUtils.isNotBlank(text)) {
            // The separator goes to String.split as a regular expression, so a separator such as |
            // or . must be escaped.
            for (String item : text.split(separator)) {
                if (StringUtils.isNotBlank(item)) {
                    // Items are trimmed before parsing, e.g. ' 7 ' gives 7; a non-numeric item
                    // such as x makes Long.parseLong throw NumberFormatException.
                    list.add(Long.parseLong(item.trim()));
                }
            }
        }
        return list;
    }

    /**
     * Hands the alarm to the message centre over the channels (a comma list) and returns its message id.
     */
    public static Long sendAlarmMessage(ILocaleString title, ILocaleString content, String channel, List<Long> userIds,
            ILocaleString tag) {
        MessageInfo info = new MessageInfo();
        info.setMessageTitle(title);
        info.setMessageContent(content);
        info.setNotifyType(channel);
        info.setUserIds(userIds);
        info.setTag(tag);
        return MessageCenterServiceHelper.sendMessage(info);
    }

    /**
     * The resource text in each language, formatted with the args.
     */
    public static LocaleString getLocaleString(String text, String key, String bundle, Object... args) {
        LocaleString result = new LocaleString();
        // The text of each language is formatted separately with the same args, e.g. a text with
        // %s and args ["A"] gets A in every language; a null text in one language stays null.
        ResManager.getLocaleString(text, key, bundle).forEach((lang, value) -> result.setItem(lang,
                value == null ? null : String.format(value, args)));
        return result;
    }
}
