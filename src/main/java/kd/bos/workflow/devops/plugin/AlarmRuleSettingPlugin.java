/*
 * Drives the alarm-rule settings form: while binding it loads enabled message channels into a
 * multi-select, caches their localized names in the page cache, and copies stored values (times,
 * interval, receiver name, the JSON "config") into display fields. Clicks open modal forms for
 * receivers or for the scene-specific setting, and their close callbacks write the results back
 * into the model. On save, beforeDoOperation rejects a duplicate scene and then turns display
 * fields into stored ones, and afterDoOperation warns about disabled receivers. The cached channel
 * map that initChannelComboxList writes is what beforeDoOperation reads to name channels, so
 * binding must come before saving.
 */
package kd.bos.workflow.devops.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.base.BaseShowParameter;
import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.devopos.ProcessNotExistReasonEnum;
import kd.bos.workflow.devops.util.DevopsUtils;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfUtils;

/**
 * Form plugin that is shared by the workflow alarm-rule form and the "evt_alarmrulesetting" form;
 * the second hides the commonf7 field, gets appnumber "bec" and hides the initiator and wfadmin
 * receiver options.
 */
public class AlarmRuleSettingPlugin extends AbstractFormPlugin
{
    private Log logger = LogFactory.getLog(AlarmRuleSettingPlugin.class);

    private static final String NUMBER = "number";

    // 频道选择
    private static final String CHANNEL = "channel";
    
	// 接收人显示 
	private static final String RECEIVER_SHOW = "receiver_show";
	
	private static final String COMMONF7 = "commonf7";
	private static final String ALARMSCENE = "alarmscene";
	/**
	 * CONFIG holds a JSON string whose "commonf7" object keeps the parameters returned by the
	 * scene's settings form, including a "displayvalue" shown in the commonf7 field.
	 */
	private static final String CONFIG="config";
	private static final String RECEIVERNAME = "receivername";
	/**
	 * RECEIVER_REAL holds either a plain value or a JSON text with "userids", "wfadmin" and
	 * "initiator" keys, as read by showReceiverSetting and afterDoOperation.
	 */
	private static final String RECEIVER_REAL ="receiver_real";
	 // 插件执行超时错误
    private static final String PLUGINTIMEOUTERROR = "plugintimeouterror";
    private static final String DISPLAYVALUE = "displayvalue";
    
	@Override
	public void registerListener(EventObject e) {
		// btnok is registered here, but click only reacts to the commonf7 and receiver_show keys.
		addClickListeners("btnok", COMMONF7, RECEIVER_SHOW);

	}

	/**
	 * Builds the channel combo items and a number-to-name map from enabled msg_channel rows.
	 */
	private void initChannelComboxList() {
		final QFilter enableFilter = new QFilter("enable", "=", true);
		final QFilter[] filters = new QFilter[]{enableFilter};
        // 新建ORM
        final ORM orm = ORM.create();
        // Loads every language value of the name, so the fallback below can fill in a missing
        // current-language text.
        orm.hint().setLoadMultiLang(true);
        final DynamicObjectCollection channelObjects = orm.query("msg_channel",
                "id, number, name, category", filters);
        final List<ComboItem> channels = new ArrayList<ComboItem>(channelObjects.size());
        final Map<String, LocaleString> channelMap = new HashMap<String, LocaleString>(channelObjects.size());
        final String lang = RequestContext.get().getLang().toString();
        for (DynamicObject channelObj : channelObjects) {
            // Skips the channel numbered "sysnotice" (any letter case) and any channel whose
            // category is "newshortMsg".
            if (!StringUtils.equalsIgnoreCase("sysnotice", channelObj.getString("number"))
                    && !StringUtils.equals("newshortMsg", channelObj.getString("category"))) {
                final String number = channelObj.getString("number");

                LocaleString name = WfMultiLangUtils.changeILocaleStringToLocaleString(channelObj.getLocaleString("name"));

                // Fallback when the current language has no text: use the GLang value, else the
                // zh_CN value; for example, with lang en_US and only zh_CN set, the zh_CN text is
                // copied under en_US.
                String langValue = name.get(lang);
                if (langValue == null) {
                    String gLangValue = name.get("GLang");
                    if (gLangValue == null) {
                        name.setItem(lang, name.get("zh_CN"));
                    } else {
                        name.setItem(lang, gLangValue);
                    }
                }


                channelMap.put(number, name);
                channels.add(new ComboItem(name, number));
            }
        }
        // When no channel qualifies, the combo items are left as they are and no cache entry is
        // written, so a later save with a channel value clears channel and channelname.
        if (!channels.isEmpty()) {
            final MulComboEdit channel = getControl(CHANNEL);
            channel.setComboItems(channels);
            // Stores the map as JSON under "channel"; beforeDoOperation reads it back to build
            // channelname, and pageRelease removes it.
            this.getPageCache().put(CHANNEL, SerializationUtils.toJsonString(channelMap));
        }

    }
	
	@Override
	public void beforeBindData(EventObject e) {
	 	// Without this permission the form opens read-only.
	 	if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "a479ec06000000ac", "wf_alarmrule",
                "4715a0df000000ac")) {
            this.getView().setStatus(OperationStatus.VIEW);
        }
        initChannelComboxList();
        setTimesAndInterval();
        setUserValue();
        setCommonF7Value();
        // The setValue calls above mark the model dirty; resetting the flag keeps a freshly opened
        // form clean, which matters because beforeDoOperation abandons send logs only when data
        // changed.
        this.getModel().setDataChanged(false);
		super.beforeBindData(e);
	}
	private void setUserValue () {
		// Copies the stored receiver name into the display field only when it is not blank.
		if ( StringUtils.isNotBlank(this.getModel().getValue(RECEIVERNAME) ) ){
    		this.getModel().setValue(RECEIVER_SHOW, (ILocaleString) this.getModel().getValue(RECEIVERNAME) );
    	}	
	}
	
	private void setCommonF7Value () {
	    String formId = this.getView().getFormShowParameter().getFormId();
	    // On the event form the commonf7 field is hidden and nothing else is set.
	    if ("evt_alarmrulesetting".equals(formId)) { 
	        this.getView().setVisible(Boolean.FALSE, "commonf7");
	    } else {
	        // The plugin-timeout scene makes the commonf7 field required.
	        if (PLUGINTIMEOUTERROR.equals( this.getModel().getValue( ALARMSCENE ))) {
	            final TextEdit commonF7 = this.getControl(COMMONF7);
	            commonF7.setMustInput(true);
            }
            Object configStr = this.getModel().getValue(CONFIG);
            if ( StringUtils.isNotBlank(configStr) ) { 
                JSONObject config = SerializationUtils.fromJsonString((String) configStr, JSONObject.class);
                JSONObject commonF7Json = Optional.ofNullable(config.getJSONObject(COMMONF7)).orElseGet(JSONObject::new);
                Object value = commonF7Json.get(DISPLAYVALUE);
                // displayvalue may arrive as an ILocaleString, as a plain language-to-text Map
                // after JSON parsing, or as a plain value; the first two are reduced to the
                // current-language text.
                if ( value instanceof ILocaleString) {
                    this.getModel().setValue(COMMONF7, ((ILocaleString) value).getLocaleValue());                    
                } else if ( value instanceof Map ) { 
                    LocaleString ls = new LocaleString();
                    ls.putAll((Map) value);
                    this.getModel().setValue(COMMONF7, ls.getLocaleValue());
                } else { 
                    this.getModel().setValue(COMMONF7, value );
                }
            }
            Object alarmscene =  this.getModel().getValue (ALARMSCENE);
            if (StringUtils.isNotBlank(alarmscene)){
                LocaleString commonF7Caption = getCommonF7Caption((String) alarmscene);
                // The caption is replaced only when non-empty, so scenes without a caption keep
                // the designed one.
                if( WfUtils.isNotEmpty(commonF7Caption)){
                    final TextEdit commonF7 = (TextEdit) this.getView().getControl(COMMONF7);
                    commonF7.setCaption(commonF7Caption);            
                }
            }
        }
	}
	
	/**
	 * Fills the display fields from stored integers: times -1 shows "nolimit" and times 5 shows
	 * "5"; a value of 0 leaves the display field untouched.
	 */
	private void setTimesAndInterval() {
        Object times = this.getModel().getValue("times");
        Object interval = this.getModel().getValue("interval");
        if ((Integer)times != 0) {
            this.getModel().setValue("times_show", -1 == ((Integer)times)?"nolimit":String.valueOf(times));
        }

        if ((Integer)interval != 0) {
            this.getModel().setValue("interval_show", String.valueOf(interval));
        }
    }
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
	    // A null pkId means a new record; it is passed to the duplicate-scene check and decides
	    // below whether old send logs are abandoned.
	    Long pkId;
        if (((BaseShowParameter) this.getView().getFormShowParameter()).getPkId() != null) {
            pkId = (Long)((BaseShowParameter) this.getView().getFormShowParameter()).getPkId();
        } else {
            pkId = null;
        }
		if (args.getSource() instanceof Save) {
		    String alarmScene = (String)this.getModel().getValue("alarmscene");
            // If the service reports a rule with the same scene, the save is cancelled before any
            // field is rewritten.
            Boolean exist = DevopsUtils.getWorkflowDevopsService().isExistSameSceneAlarmRule(alarmScene, pkId);
            if(exist){
                this.getView().showTipNotification(ResManager.loadKDString("已存在相同报警场景的规则,请重新设置。", "AlarmRuleSettingPlugin_0",
                        "bos-wf-devops"));
                args.setCancel(true);
                return;
            }
            setAppNumberValue();
            final Object receiverObj = this.getModel().getValue("receiver_show");
            // A collection is turned into names joined per language with "," and masterids each
            // followed by a comma; for masterids 11 and 12, receiver_real becomes "11,12,".
            Optional.ofNullable(receiverObj).ifPresent(collection -> {
                // 创建时获取为DynamicObjectCollection，编辑时为ILocaleString
                if (collection instanceof DynamicObjectCollection) {
                    StringBuilder userIds = new StringBuilder();
                    ILocaleString userName = new LocaleString();
                    ((DynamicObjectCollection) collection).forEach(obj -> {
                        DynamicObject user = obj.getDynamicObject("fbasedataid");
                        userName.putAll(WfMultiLangUtils.jointILocaleString(userName,user.getLocaleString("name"), ","));
                        userIds.append(user.get("masterid")).append(",");
                    });
                    this.getModel().setValue("receivername", userName);
                    this.getModel().setValue("receiver_real", userIds);
                } else {
                    // In the edit case the stored receiver fields are written back unchanged.
                    this.getModel().setValue("receivername", this.getModel().getValue("receivername"));
                    this.getModel().setValue("receiver_real", this.getModel().getValue("receiver_real"));
                }
            });
			// The channel value is a comma-separated list of channel numbers.
			final String channelIds = (String) this.getModel().getValue("channel");
			if (StringUtils.isNotBlank(channelIds)) {
				final String channel = this.getPageCache().get("channel");
				if (StringUtils.isNotBlank(channel)) {
                    // The cached map comes back from JSON, so each name is copied into a fresh
                    // LocaleString before joining.
                    final Map<String, LocaleString> channelInfo = SerializationUtils.fromJsonString(channel, Map.class);
					String[] ids = channelIds.split(",");
					ILocaleString channelName = new LocaleString();
                    StringJoiner realChannels = new StringJoiner(",");
                    for (int i = 0; i < ids.length; i++) {
                        // Empty entries and numbers missing from the cache are dropped; for
                        // ",a,b," with only "a" cached, channel becomes "a" and channelname holds
                        // a's name.
                        Optional.ofNullable(ids[i]).filter(id -> !"".equals(id) && channelInfo.containsKey(id)).ifPresent(id -> {
                           LocaleString itemName=new LocaleString();
                           itemName.putAll(channelInfo.get(id));
                            channelName.putAll(WfMultiLangUtils.jointILocaleString(channelName,itemName, ","));
                            realChannels.add(id);
                        });
                    }
					this.getModel().setValue("channel", realChannels.toString());
					this.getModel().setValue("channelname", channelName);
				} else {
					// With no cached channel map, both the channel and channelname fields are
					// cleared.
					this.getModel().setValue("channel", null);
					this.getModel().setValue("channelname", null);
				}
			}
			String times = (String) this.getModel().getValue("times_show");
			String interval = (String) this.getModel().getValue("interval_show");
			// For the "conflict" scene and the two process-not-exist scenes, times is fixed at 1
			// and interval at 3 whatever the display shows; otherwise "nolimit" becomes -1 and
			// other texts are parsed as integers.
			if ("conflict".equals(alarmScene) || ProcessNotExistReasonEnum.ERROR_ADDRESS.getReason().equals(alarmScene)
					|| ProcessNotExistReasonEnum.NOT_FIND.getReason().equals(alarmScene)) {
				this.getModel().setValue("times", 1);
				this.getModel().setValue("interval", 3);
			} else {
				this.getModel().setValue("times", "nolimit".equals(times) ? -1 : Integer.parseInt(times));
				this.getModel().setValue("interval", Integer.valueOf(interval));
			}
			// 新增不需要再废弃原来的记录
			if(pkId != null && this.getModel().getDataChanged()) {
			    // For an edited rule with changed data, the service abandons the send logs tied to
			    // this rule id.
			    DevopsUtils.getWorkflowDevopsService().abandSendLogEntityByAlarmRuleId(pkId);
			}
		}
		super.beforeDoOperation(args);
	}
	
	@Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		if (args.getSource() instanceof Save) {
			try {
				final Object receiverValue = this.getModel().getValue("receiver_real");
				// The check runs only when receiver_real is JSON text that contains a "userids"
				// entry.
				if (StringUtils.isNotBlank(receiverValue) && ((String) receiverValue).contains("userids")) {
					Map<String, Object> map = (Map<String, Object>) SerializationUtils
							.fromJsonString((String) receiverValue, Map.class);
					String userIds = (String) map.get("userids");
					String[] ids = userIds.split(",");
					if (ids != null && ids.length > 0) {
						List<String> details = doValidate(ids);
						// One disabled user yields just "name（number）", shown in a formatted tip
						// on the parent view; the operation option gets isshowmessage set to
						// "false" before this custom tip is shown.
						if (details != null && details.size() == 1) {
							FormOperate source = (FormOperate) args.getSource();
							source.getOption().setVariableValue("isshowmessage", "false");
							this.getView().getParentView()
									.showTipNotification(
											String.format(ResManager.loadKDString(
													"人员明细“%s”已禁用，保存后启用当前设置可能未生效，请谨慎操作。", "AlarmRuleSettingPlugin_3","bos-wf-devops"),
													details.get(0)));
						} else if (details != null && details.size() > 1) {
							FormOperate source = (FormOperate) args.getSource();
							source.getOption().setVariableValue("isshowmessage", "false");
							// With several disabled users, each message is joined and CRLF is
							// replaced with "</br>" for the batch message view.
							String title = ResManager.loadKDString("存在人员数据被禁用，请谨慎操作。",
									"WorkflowDelegateSettingListPlugin_28", "bos-wf-formplugin");
							StringBuilder tail = new StringBuilder();
							for (String detail : details) {
								tail.append(detail);
							}
							StandardTips.view(this.getView().getParentView()).batchOptionMsg(title,
									tail.toString().replaceAll("\r\n", "</br>"));
						}
					}
				}
			} catch (Exception e) {
				// Any failure, such as a non-numeric id, is only logged, and the completed save
				// stands.
				logger.error("AlarmRuleSettingPlugin doValidate error", e);
			}
		}
	}
	
	/**
	 * Returns one message per receiver that is disabled or forbidden, or only that user's
	 * "name（number）" text when exactly one is found.
	 */
	private List<String> doValidate(String []ids) {
		Set<Long> userIds = new HashSet<>(ids.length);
		for (String id : ids) {
			// Each id must parse as a long, otherwise NumberFormatException reaches the caller's
			// catch.
			userIds.add(Long.parseLong(id));
		}
		QFilter idFilter = new QFilter("id","in" ,userIds);
		QFilter []filters = new QFilter[]{idFilter};
		List<String> details = new ArrayList<>(10);
		String userStr = "";
		DynamicObjectCollection userInfos=QueryServiceHelper.query("bos_user","id,enable,name,number,isforbidden",filters);
		if(userInfos != null && userInfos.size()>0) {
			for(DynamicObject userInfo : userInfos) {
				boolean enable=userInfo.getBoolean("enable");
				boolean forbidden=userInfo.getBoolean("isforbidden");
				// A user counts as disabled when enable is false or isforbidden is true.
				if(!enable ||forbidden ) {
					userStr=userInfo.getString("name")+"（"+userInfo.get("number")+"）";
					details.add(String.format(ResManager.loadKDString("接收人“%s”使用状态已禁用或用户状态已禁用；\r\n", "AlarmRuleSettingPlugin_2","bos-wf-devops"),
                            userStr));
				}
			}
		}
		// userStr then holds the single disabled user's label, because it is only assigned for
		// disabled rows.
		if(details.size()==1) {
			// 只有一个被禁用时仅返回用户名称
			List<String> onlyDetails = new ArrayList<>(1);
			onlyDetails.add(userStr);
			return onlyDetails;
		} else {
			return details;
		}
	}

    /**
     * appnumber is "bec" for the event form and "wf" otherwise.
     */
    protected void setAppNumberValue() {
        String formId = this.getView().getFormShowParameter().getFormId();
        if ("evt_alarmrulesetting".equals(formId)) {
            this.getModel().setValue("appnumber", "bec");
        } else {
            this.getModel().setValue("appnumber", "wf");
        }
    }
	
	@Override
	public void pageRelease(final EventObject e) {
			this.getPageCache().remove(CHANNEL);
		super.pageRelease(e);
	}
	
	@Override
	public void click(final EventObject evt) {
		final Control control = (Control) evt.getSource();
		final String key = control.getKey();
		// Control keys are matched without regard to letter case.
		if (key.equalsIgnoreCase(COMMONF7)) { 
		    this.showCommonF7();
		} else if (key.equalsIgnoreCase(RECEIVER_SHOW)) { 
		    this.showReceiverSetting();	
		}
		super.click(evt);
	}
	
	/**
	 * show the reciever setting form
	 */
	private void showReceiverSetting() {
		final FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("wf_alarmmsgreceiver");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		final Object receiverValue = this.getModel().getValue("receiver_real");
		// JSON receiver data is split into the user, wfadmin and initiator params; any other value
		// is passed whole as "user".
		if (StringUtils.isNotBlank(receiverValue) && ((String) receiverValue).contains("userids")) {
			Map<String, Object> map = (Map<String, Object>) SerializationUtils.fromJsonString((String) receiverValue,
					Map.class);
			showParameter.getCustomParams().put("user", map.get("userids"));
			showParameter.getCustomParams().put("wfadmin", map.get("wfadmin"));
			showParameter.getCustomParams().put("initiator", map.get("initiator"));
		} else {
			showParameter.getCustomParams().put("user", receiverValue);
		}
		Object alarmScene = this.getModel().getValue("alarmscene");
		// The event form hides both the initiator and wfadmin options; otherwise the initiator
		// option is shown only for the three process-problem scenes, and isShowWfadmin is not set.
		if ("evt_alarmrulesetting".equals( this.getView().getFormShowParameter().getFormId() )) {
		    showParameter.getCustomParams().put("isShowInitiator", false);
	        showParameter.getCustomParams().put("isShowWfadmin", false);
		} else {
		    showParameter.getCustomParams().put("isShowInitiator",
		            "conflict".equals(alarmScene) || ProcessNotExistReasonEnum.ERROR_ADDRESS.getReason().equals(alarmScene)
		                   || ProcessNotExistReasonEnum.NOT_FIND.getReason().equals(alarmScene));  
		}  
		
		// The callback id RECEIVER_SHOW routes the returned map to closedCallBack.
		showParameter.setCloseCallBack(new CloseCallBack(this, RECEIVER_SHOW));
		this.getView().showForm(showParameter);
	}
	
	private void showCommonF7() {
	    final FormShowParameter showParameter = new FormShowParameter();
	    // Only the plugin-timeout scene maps to a form id; other scenes give null.
	    showParameter.setFormId(this.getCommonF7ShowEntityNumber((String)this.getModel().getValue(ALARMSCENE)));
	    showParameter.getOpenStyle().setShowType(ShowType.Modal);
        Object configStr = this.getModel().getValue(CONFIG);
        if ( StringUtils.isNotBlank(configStr) ) { 
            JSONObject config = SerializationUtils.fromJsonString((String) configStr, JSONObject.class);
            // The stored commonf7 settings are passed as custom params, so the form opens with the
            // earlier values.
            JSONObject jsonObject = config.getJSONObject(COMMONF7);
            showParameter.getCustomParams().putAll(jsonObject);
        }
        showParameter.setCloseCallBack(new CloseCallBack(this, COMMONF7));
        this.getView().showForm(showParameter);
	}
	
	@Override
	public void closedCallBack(final ClosedCallBackEvent closedCallBackEvent) {
		final String actionId = closedCallBackEvent.getActionId();
		final Object returnData = closedCallBackEvent.getReturnData();
		// A blank return, as from a cancelled dialog, changes nothing.
		if (StringUtils.isBlank(returnData)) {
			return;
		}
		if (COMMONF7.equals(actionId)) {
			Map<String, Object> result = (Map<String, Object>) returnData;
			
	        Object configStr = this.getModel().getValue(CONFIG);
	        JSONObject config;
	        if ( StringUtils.isNotBlank(configStr) ) { 
	           config = SerializationUtils.fromJsonString((String) configStr, JSONObject.class);
	        } else { 
	            config = new JSONObject();
	        }
	        // Returned keys are merged into the existing commonf7 object, so keys the dialog does
	        // not return are kept; the config is then re-serialized and the display refreshed.
	        JSONObject commonF7 = Optional.ofNullable(config.getJSONObject(COMMONF7)).orElseGet(JSONObject::new);
            commonF7.putAll(result);
            config.put(COMMONF7, commonF7);
	        this.getModel().setValue(CONFIG, SerializationUtils.toJsonString(config));
	        this.setCommonF7Value();
		} else if (RECEIVER_SHOW.equalsIgnoreCase(actionId)) {
		    Map<String, Object> result = (Map<String, Object>) returnData;
			this.getModel().setValue(RECEIVERNAME, result.get(RECEIVERNAME));
			this.getModel().setValue(RECEIVER_REAL, result.get(RECEIVER_REAL));
			// The returned receiver name also becomes the display value.
			this.getModel().setValue(RECEIVER_SHOW, result.get(RECEIVERNAME) );
		}
		super.closedCallBack(closedCallBackEvent);
	}

	
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
	    final IDataEntityProperty property = e.getProperty();
        final String name = property.getName();
        final ChangeData[] changeSet = e.getChangeSet();
        // A scene change clears the config and commonf7 value, because those settings belong to
        // the previous scene, and resets the caption and required flag for the new one.
        if (ALARMSCENE.equals(name)) {
            this.getModel().setValue(CONFIG, null);
            this.getModel().setValue(COMMONF7, null);
            final TextEdit commonF7 = (TextEdit) this.getView().getControl(COMMONF7);
            LocaleString caption = getCommonF7Caption((String) changeSet[0].getNewValue());
            commonF7.setCaption(caption);
            if (PLUGINTIMEOUTERROR.equals(changeSet[0].getNewValue())) {
                final TextEdit commonF7Control = getControl(COMMONF7);
                commonF7Control.setMustInput(true);
            } else { 
                final TextEdit commonF7Control = getControl(COMMONF7);
                commonF7Control.setMustInput(false);
            }
        }
        
		super.propertyChanged(e);
	}
	
	/**
	 * 
	 * @param alarmScene
	 * @return the name of the form entity
	 */
	private String getCommonF7ShowEntityNumber(String alarmScene) { 
        // A null scene gives a null form id.
        if (alarmScene == null) {
            return null;
        }
        switch (alarmScene) {
            case PLUGINTIMEOUTERROR:
                 return "wf_plugintimeoutsetting";
            default :
                 return null;
        }
    }
	
	/**
	 * @param alarmScene
	 * @return the caption of the commonF7 caption
	 */
	private LocaleString getCommonF7Caption(String alarmScene) { 
        // 报警场景被清空时使用空标题
        if (alarmScene == null) {
            return new LocaleString();
        }
        switch (alarmScene) {
            case PLUGINTIMEOUTERROR:
                return ResManager.getLocaleString("插件执行超时设置", "AlarmRuleSettingPlugin_1",
                            "bos-wf-devops");
            default :
                return new LocaleString();
        }
    }
}
