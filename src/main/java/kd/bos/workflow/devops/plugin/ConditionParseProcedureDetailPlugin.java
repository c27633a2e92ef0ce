/*
 * Shows the detail of one condition-parse log in a rich text box. A "logMsg" custom parameter is
 * shown as is; otherwise the log is looked up by the "id" parameter through the workflow history
 * service.
 */
package kd.bos.workflow.devops.plugin;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.workflow.engine.impl.log.entity.ConditionParseLogEntity;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

public class ConditionParseProcedureDetailPlugin extends AbstractFormPlugin {

    private static final String BTNOK = "btnok";

    @Override
	public void registerListener(final EventObject e) {
		addClickListeners(BTNOK);
	}

	@Override
	public void afterCreateNewData(final EventObject e) {
		super.afterCreateNewData(e);
		final Object logMsg = getView().getFormShowParameter().getCustomParam("logMsg");
		String message = "";
		// When neither a message nor a matching log entity exists, the editor is set to an empty
		// string.
		if (logMsg != null) {
			message = logMsg.toString();
		} else {
			final Long id = getView().getFormShowParameter().getCustomParam("id");
			final WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
			final ConditionParseLogEntity logEntity = wfService.getHistoryService().findConditionParseListById(id);
			if (logEntity != null) {
				message = logEntity.getLogMsgDetail();
			}
		}
		final RichTextEditor edit = (RichTextEditor) getView().getControl("logmsg");
		edit.setText(message);
	}

	@Override
	public void click(final EventObject evt) {
		final Control ctrl = (Control) evt.getSource();
		// The OK button only closes the view.
		if (BTNOK.equals(ctrl.getKey())) {
			getView().close();
		}
	}
}
