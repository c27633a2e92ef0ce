/*
 * Backs a dialog where alarm message receivers are chosen: specific users from a multi-select user
 * picker, plus the initiator and workflow data admin group flags. afterCreateNewData fills the
 * fields from the opener's custom parameters, and the picker lists only users that are not
 * forbidden. On the OK button the selection is checked against the configured circulate limit and
 * packed into an AlarmReceiver serialized as JSON. That JSON and a localized display text are
 * returned to the parent before the dialog closes.
 */
package kd.bos.workflow.devops.plugin.alarmrulesetting;

import com.tongtech.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.devops.pojo.AlarmReceiver;
import kd.bos.workflow.devops.util.DevopsUtils;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfUtils;

public class AlarmMessageReceiverSettingPlugin extends AbstractFormPlugin {

    private static final String USER = "user";

    private static final String WFADMIN = "wfadmin";
    private static final String BTNOK = "btnok";
    private static final String INITIATOR = "initiator";
    private static final String USERIDS = "userIds";
    private static final String USERNAME = "userNames";

    @Override
    public void afterCreateNewData(EventObject e) {
        // Custom params expected here: user as a comma-separated id string, initiator and wfadmin
        // as booleans, and optional isShowInitiator/isShowWfadmin flags; with no params the form
        // keeps its defaults and both checkboxes stay visible.
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (WfUtils.isNotEmptyForMap(customParams)) {
            this.setUserValue(customParams.get(USER));
            this.getModel().setValue(INITIATOR, customParams.get(INITIATOR));
            this.getModel().setValue(WFADMIN, customParams.get(WFADMIN));

            // The two visibility flags default differently: initiator is hidden unless
            // isShowInitiator is explicitly true, while wfadmin stays visible unless isShowWfadmin
            // is explicitly false.
            if (customParams.get("isShowInitiator") == null || !(boolean) customParams.get("isShowInitiator")) {
                this.getView().setVisible(false, INITIATOR);
            }
            if (customParams.get("isShowWfadmin") != null && !(boolean) customParams.get("isShowWfadmin")) {
                this.getView().setVisible(false, WFADMIN);
            }
        }

        super.afterCreateNewData(e);
    }

    @Override
    public void registerListener( EventObject e ) {
        this.addClickListeners( BTNOK );
        MulBasedataEdit bosUserF7 = this.getControl(USER);
        // Each time the user picker opens, its list is filtered to isforbidden = false and the
        // custom param externalUserType 'all' is passed to the list.
        bosUserF7.addBeforeF7SelectListener(( BeforeF7SelectEvent beforeF7SelectEvent ) -> {
            ListShowParameter parameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            ListFilterParameter listFilterParameter = new ListFilterParameter();
            QFilter qFilter =new QFilter("isforbidden","=",Boolean.FALSE);
            listFilterParameter.setFilter(qFilter);
            parameter.setListFilterParameter(listFilterParameter);
            parameter.setCustomParam("externalUserType", "all");
        });
        super.registerListener( e );
    }

    @Override
    public void click( EventObject evt ) {
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        if (BTNOK.equals(key)) {
            Map<String, Object> map = new HashMap<>(2);
            Map<String, Object> userMap= this.getUserInfoFromF7();
            AlarmReceiver alarmReceiver = new AlarmReceiver();
            // userMap is empty only when the picker value is null; then no user ids are set and
            // only the two flags are sent back.
            if(!userMap.isEmpty()) {
                String userIds = userMap.get(USERIDS).toString();
                alarmReceiver.setUserIds(userIds);
                // The id string ends with a comma, e.g. '101,102,'; String.split drops the
                // trailing empty item, so the list holds 2 ids for the limit check.
                List<String> userIdList = Arrays.<String>asList(userIds.split(","));
                if (WfUtils.isNotEmptyForCollection(userIdList)) {
                    int personLimit=WfConfigurationUtil.getConfigCirculateLimit();
                    // When over the limit the tip is shown and the method returns before close(),
                    // so the dialog stays open for the user to trim the selection.
                    if (userIdList.size() > personLimit) {
                        this.getView().showTipNotification(String.format(ResManager.loadKDString("当前指定“接收人”过多，最多可设置%s人。如需调整人数上限可联系管理员处理。",
                                "AlarmMessageReceiverSettingPlugin_2", "bos-wf-devops"), personLimit));
                        return ;
                    }
                }
            }

            alarmReceiver.setWfadmin((Boolean) this.getModel().getValue(WFADMIN));
            alarmReceiver.setInitiator((Boolean) this.getModel().getValue(INITIATOR));

            // receiver_real carries the JSON form of the receiver, receivername the joined text
            // shown to users.
            map.put("receiver_real",SerializationUtils.toJsonString(alarmReceiver));
            map.put("receivername", this.getDisplayValue(userMap.get(USERNAME)));
            this.getView().returnDataToParent(map);
        }
        // Reached for any clicked control handled here, so the dialog also closes after a
        // successful OK.
        this.getView().close();
        super.click( evt );
    }

    /**
     * Builds userNames as a comma-joined locale string and userIds as a StringBuilder of primary
     * keys, each followed by a comma; the map stays empty when the picker value is null.
     */
    private Map<String, Object> getUserInfoFromF7() {
        Map<String, Object> map = new HashMap<>(2);

        Object value = this.getModel().getValue(USER);
        Optional.ofNullable(value).ifPresent((collection) -> {
            StringBuilder userIds = new StringBuilder();
            ILocaleString userName = new LocaleString();
            ((DynamicObjectCollection)collection).forEach((obj) -> {
                // fbasedataid holds the referenced user row of each multi-basedata entry, whose
                // name and primary key are collected.
                DynamicObject user = obj.getDynamicObject("fbasedataid");
                userName.putAll(WfMultiLangUtils.jointILocaleString(userName, user.getLocaleString("name"),","));
                userIds.append(user.getPkValue()).append(",");
            });
            map.put(USERNAME, userName);
            map.put(USERIDS, userIds);
        });
        return map;
    }

    /**
     * Joins, in fixed order, the initiator label, the data admin group label and the picked user
     * names, comma separated, then cuts the result with subString(0, 500); a userName that is not
     * an ILocaleString, such as null when nothing was picked, adds nothing.
     */
    private ILocaleString getDisplayValue(Object userName) {
        LocaleString display = new LocaleString();
        if ((Boolean) this.getModel().getValue(INITIATOR)) {
            display.putAll(WfMultiLangUtils.jointILocaleString(display,
                    ResManager.getLocaleString("提单人", "AlarmMessageReceiverSettingPlugin_1",
                            "bos-wf-devops"),","));
        }

        if ((Boolean) this.getModel().getValue(WFADMIN)) {
            display.putAll(WfMultiLangUtils.jointILocaleString(display,
                    ResManager.getLocaleString("流程数据管理分组用户", "AlarmMessageReceiverSettingPlugin_0",
                            "bos-wf-devops"),","));
        }
        if (userName instanceof ILocaleString) {
            display.putAll(WfMultiLangUtils.jointILocaleString(display,(ILocaleString) userName, ","));
        }
        return WfMultiLangUtils.subString(display, 0, 500);
    }

    /**
     * A blank or null id string sets an empty array, leaving the picker with no users; otherwise
     * DevopsUtils converts the comma-separated string into the Long ids that are set.
     */
    private void setUserValue(Object receiverIds) {
        List<Long> ids = new ArrayList<>();
        if (StringUtils.isNotBlank(receiverIds)) {
            ids = DevopsUtils.formatArrStrToSLongList((String) receiverIds, ",");
        }
        this.getModel().setValue(USER, ids.toArray());
    }

}
