/*
 * Loads a content-search record for its bill form. When the ES data provider is enabled, the
 * record is read from log storage by primary key, with every property except opname and opdesc,
 * and set as the form's data entity. Toolbar item clicks are also registered.
 */
package kd.bos.workflow.devops.plugin;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.form.plugin.logbill.ESDataProvider;
import kd.bos.logorm.LogORM;
import kd.bos.orm.query.QFilter;

public class ContentSearchPlugin extends AbstractBillPlugIn {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners("toolbarap");
    }

    @Override
    public void loadData(LoadDataEventArgs e) {
        // When ES is disabled, the event is left untouched.
        if (!ESDataProvider.enableES) {
            return;
        }
        LogORM logORM = LogORM.create();
        QFilter filter = QFilter.of("id=?", e.getPkId());
        StringBuilder selectFields = new StringBuilder();
        for (IDataEntityProperty property : this.getModel().getDataEntityType().getProperties()) {
            //排除opname、opdesc字段
            if (StringUtils.equals("opname", property.getName()) || StringUtils.equals("opdesc", property.getName())) {
                continue;
            }
            selectFields.append(property.getName()).append(",");
        }
        // Drops the trailing comma left by the loop.
        selectFields.deleteCharAt(selectFields.length() - 1);
        DynamicObjectCollection result = logORM.query(this.getModel().getDataEntityType().getName(), selectFields.toString(), new QFilter[]{filter}, 1, 0);
        // If no row matches, no data entity is set.
        if (result.size() > 0) {
            e.setDataEntity(result.get(0));
        }
    }
}
