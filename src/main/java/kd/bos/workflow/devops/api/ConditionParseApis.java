/*
 * Resolves what a user typed into the business key that the history service keys condition-parse
 * logs by, then asks that service for the logs. It is a stateless singleton reached through
 * getInstance. It looks up HistoryService from the workflow ServiceFactory on every call instead
 * of holding on to it.
 */
package kd.bos.workflow.devops.api;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.engine.HistoryService;
import kd.bos.workflow.engine.impl.log.entity.ConditionParseLogEntity;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * Looks up the condition-parse logs of a bill, given its bill number or its business key.
 */
public class ConditionParseApis {

    private static final ConditionParseApis INSTANCE = new ConditionParseApis();

    private static final String BILLNO = "billno";

    private static final String NUMBER = "number";

    public static ConditionParseApis getInstance() {
        return INSTANCE;
    }

    public HistoryService historyService() {
        return ServiceFactory.getService(WorkflowService.class)
                .getService(HistoryService.class);
    }

    /**
     * The logs of the bill, oldest first. A value that is the number of a bill of the entity is read as
     * that bill's id; any other value as the business key itself.
     */
    public List<ConditionParseLogEntity> findConditionParseList(String entityNumber, String billNoOrBusinessKey) {
        // The input must not be null because it is trimmed first; the trimmed text is the fallback
        // key.
        String businessKey = billNoOrBusinessKey.trim();
        // An empty object of the entity is created only to read its type's properties. Entities
        // with no billno property, matched without regard to case, skip the bill lookup.
        boolean hasBillNo = BusinessDataServiceHelper.newDynamicObject(entityNumber).getDataEntityType()
                .getProperties().stream().anyMatch(property -> BILLNO.equalsIgnoreCase(property.getName()));
        if (hasBillNo) {
            DynamicObject bill = QueryServiceHelper.queryOne(entityNumber, "id",
                    new QFilter[] {new QFilter(BILLNO, "=", businessKey)});
            // Example: "  BX001 " is trimmed to "BX001" and matches a bill with id 42, so the logs
            // are looked up by "42". With no match, "BX001" is used as it stands.
            if (bill != null) {
                businessKey = String.valueOf(bill.getPkValue());
            }
        }
        List<ConditionParseLogEntity> logs = historyService().findConditionParseListBy(entityNumber, businessKey);
        // A null from the service becomes an empty list, so callers never get null.
        return logs == null ? new ArrayList<>(0) : logs;
    }

    /**
     * For base data, whose number field holds the entered value: the id of that record to search
     * with, or blank when no record has that number.
     */
    public String findBaseNumber(String entityNumber, String value) {
        // The value must not be null, and it is trimmed before being matched against the number
        // field.
        DynamicObject base = QueryServiceHelper.queryOne(entityNumber, "id",
                new QFilter[] {new QFilter(NUMBER, "=", value.trim())});
        return base == null ? "" : String.valueOf(base.getPkValue());
    }
}
