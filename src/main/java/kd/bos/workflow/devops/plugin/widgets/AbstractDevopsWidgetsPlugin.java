/*
 * Gives the dashboard card plugins one refresh hook, called after data binding and again whenever
 * the combofield value changes; subclasses supply only refreshData.
 */
package kd.bos.workflow.devops.plugin.widgets;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * The base of the devops dashboard cards: a card refreshes its data when it is bound and when its
 * selector (combofield) changes.
 */
public abstract class AbstractDevopsWidgetsPlugin extends AbstractFormPlugin {

    private static final String COMBOFIELD = "combofield";

    /**
     * Created per instance from getClass(), so log lines carry the concrete card's class name.
     */
    protected final Log logger = LogFactory.getLog(getClass());

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        refreshData();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // Changes to any other field do not trigger a refresh.
        if (COMBOFIELD.equals(e.getProperty().getName())) {
            refreshData();
        }
    }

    protected abstract void refreshData();
}
