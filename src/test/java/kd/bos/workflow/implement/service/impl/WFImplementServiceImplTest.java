/*
 * Tests WFImplementServiceImpl's model operations against the DataStore. These include saving and
 * validating BPMN models, copying from a stored process or a template, and changing key, name and
 * description. They also cover editing participant roles, start and branch conditions and node
 * names, and importing migrated models and schemes. The helpers build one fixed model: key, name,
 * documentation, business id key_biz, org 100 and bill er_bill/BILL1. That model has a three-row
 * start rule, a start node, userTask1 with person and role participants, and flow1 from start to
 * the task carrying the same rule. Results are read back from the stored graph_json resource or
 * the t_wf_model row, so they show what was saved, not just what was returned.
 */
package kd.bos.workflow.implement.service.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DataStore;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowNode;
import kd.bos.workflow.bpmn.model.Process;
import kd.bos.workflow.bpmn.model.SequenceFlow;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.engine.impexp.model.AbnormalBaseDataDetail;
import kd.bos.workflow.engine.impl.context.Context;
import kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ParticipantModelEntityImpl;
import kd.bos.workflow.engine.impl.scheme.enumeration.ImportType;
import kd.bos.workflow.engine.impl.scheme.model.ImportSchemeParameter;
import kd.bos.workflow.implement.service.bean.BpmnModelDto;
import kd.bos.workflow.implement.service.bean.ConditionInfo;
import kd.bos.workflow.implement.service.bean.ModelCopyParam;
import kd.bos.workflow.implement.service.bean.ModelModifyParam;
import kd.bos.workflow.implement.service.bean.NodeNameModifyParam;
import kd.bos.workflow.implement.service.bean.OperationResult;
import kd.bos.workflow.implement.service.bean.RoleInfo;
import kd.bos.workflow.implement.service.bean.SequenceConditionInfo;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.validation.ValidationError;

class WFImplementServiceImplTest {

    /**
     * The service runs on the default process engine configuration taken from Context.
     */
    private final WFImplementServiceImpl svc = new WFImplementServiceImpl(Context.getDefaultProcessEngineConfiguration());

    @BeforeEach
    void setUp() {
        DataStore.reset();
        RequestContext.get().setUserId("1001");
        RequestContext.get().setUserName("tester");
    }

    /**
     * The middle row has no persistent state. The expression leaves it out ("amount > 100 or org
     * in []"), yet it still takes row index 1, which rowIdCountsRowsWithoutState relies on.
     */
    private static ConditionalRuleEntity rule() {
        ConditionalRuleEntity rule = new ConditionalRuleEntity();
        rule.getEntryentity().add(row("amount", ">", "100"));
        rule.getEntryentity().add(new ConditionalEntity());
        rule.getEntryentity().add(row("org", "in", "[]"));
        return rule;
    }

    /**
     * Each row's logic joins it to the next row in the built expression, as the "or" in "amount >
     * 100 or org in []" shows.
     */
    private static ConditionalEntity row(String param, String op, String value) {
        Map<String, Object> state = new HashMap<>();
        state.put("paramnumber", param);
        state.put("logic", "or");
        state.put("operation", op);
        state.put("value", value);
        return new ConditionalEntity(state);
    }

    private static BpmnModel model(String key) {
        Process p = new Process();
        p.setId(key);
        p.setName(new LocaleString("报销"));
        p.setProcessDocumentation(new LocaleString("说明"));
        p.setBusinessId(key + "_biz");
        p.setOrgUnitId(100L);
        p.setEntraBill("er_bill");
        p.setEntraBillId("BILL1");
        p.setStartupcondrule(rule());
        // Participant row 0 is a person and row 1 a role; updateParticipantRole's row index refers
        // to these positions.
        UserTask task = new UserTask("userTask1", "审批");
        task.getParticipant().getParticipant().add(new ParticipantModelEntityImpl("person"));
        task.getParticipant().getParticipant().add(new ParticipantModelEntityImpl("role"));
        SequenceFlow flow = new SequenceFlow("flow1", "start", "userTask1");
        flow.setConditionalRule(rule());
        p.addFlowElement(new FlowNode("start", "开始"));
        p.addFlowElement(task);
        p.addFlowElement(flow);
        return new BpmnModel(p);
    }

    private long save(String key) {
        // Saves under category 7 and returns the new model id that the OperationResult carries.
        return svc.saveModel(new BpmnModelDto(model(key), 7L)).getData();
    }

    private static BpmnModel stored(long modelId) {
        // Reads the model back through the repository's graph_json resource, so the checks see
        // what was persisted.
        return DesignerModelUtil.getBpmnModel(ServiceFactory.getService(WorkflowService.class).getRepositoryService()
                .getResourceByModelIdAndType(modelId, "graph_json").getData());
    }

    private static Map<String, Object> modelRow(long modelId) {
        return DataStore.select("select * from t_wf_model where fid=?", modelId).get(0);
    }

    private static ModelCopyParam copyParam(long id, String type) {
        ModelCopyParam cp = new ModelCopyParam();
        cp.setModelId(id);
        cp.setCopySourceType(type);
        return cp;
    }

    private static Process mainOf(OperationResult<BpmnModelDto> r) {
        return r.getData().getBpmnModel().getMainProcess();
    }

    private static String startExpr(long id) {
        return stored(id).getMainProcess().getStartupcondrule().getExpression();
    }

    private static List<Map<String, String>> material(String number) {
        return Collections.singletonList(Collections.singletonMap("number", number));
    }

    /**
     * The bill value is put into the JSON unquoted, so callers pass "\"BILL1\"" for a string or
     * "null" for a missing bill id; the id 5 inside is expected not to become the stored fid.
     */
    private static String deployContent(String key, String bill) {
        return "{\"models\":[{\"id\":5,\"key\":\"" + key + "\",\"name\":\"m\",\"type\":\"AuditFlow\","
                + "\"entrabill\":\"er_bill\",\"entrabillid_id\":" + bill + "}]}";
    }

    /**
     * The DONOTHING entry carries empty JSON; only the IMPORT entry defines a process, key sch,
     * with the bill quoted as a string.
     */
    private static List<ImportSchemeParameter> scheme(String bill) {
        return Arrays.asList(new ImportSchemeParameter(ImportType.DONOTHING, "{}"), new ImportSchemeParameter(
                ImportType.IMPORT, "{\"processDefinitions\":[{\"key\":\"sch\",\"name\":\"s\",\"type\":\"AuditFlow\","
                        + "\"entrabill\":\"er_bill\",\"entrabillid_id\":\"" + bill + "\"}]}"));
    }

    @Test
    void copyModelFromProcess() {
        // With no key or business id given, the copy adds "_copied" to both. Name, documentation,
        // org and all three flow elements carry over, and the category comes from the parameter
        // (9).
        long id = save("expense");
        ModelCopyParam cp = copyParam(id, "Process");
        cp.setCategoryId(9L);
        OperationResult<BpmnModelDto> r = svc.copyModel(cp);
        assertEquals("复制成功。", r.getMessage());
        Process p = mainOf(r);
        assertEquals("expense_copied", p.getId());
        assertEquals("expense_biz_copied", p.getBusinessId());
        assertEquals("报销", p.getProcessName().getLocaleValue());
        assertEquals("说明", p.getProcessDocumentation().getLocaleValue());
        assertEquals(100L, p.getOrgUnitId());
        assertEquals(9L, r.getData().getCategoryId());
        assertEquals(3, p.getFlowElements().size());
    }

    @Test
    void copyGivenValuesAndTemplateDefaults() {
        // Values set on the parameter replace the source's key, business id, name and org, and the
        // subprocess flag follows the parameter.
        ModelCopyParam cp = copyParam(save("expense"), "Process");
        cp.setKey("travel");
        cp.setBusinessId("travel_biz");
        cp.setModelName(new LocaleString("差旅"));
        cp.setOrgUnitId(200L);
        cp.setIsSubprocess(true);
        Process p = mainOf(svc.copyModel(cp));
        assertEquals("travel|travel_biz|差旅|200|true", p.getId() + "|" + p.getBusinessId() + "|"
                + p.getProcessName().getLocaleValue() + "|" + p.getOrgUnitId() + "|" + p.isSubProcess());

        // Resource row 55 holds the model JSON and template 66 points to it by fresourceid; a
        // template copy adds "_templateCopied" to key and business id and leaves the subprocess
        // flag false unless it is set.
        DataStore.execute("insert into t_wf_gebytearray (fid, fcontent) values (55, ?)",
                kd.bos.workflow.bpmn.converter.BpmnJsonConverter.toJson(model("tpl")));
        DataStore.execute("insert into t_wf_proctemplate (fid, fnumber, fresourceid) values (66, 'tpl', 55)");
        p = mainOf(svc.copyModel(copyParam(66L, "Template")));
        assertEquals("tpl_templateCopied", p.getId());
        assertEquals("tpl_biz_templateCopied", p.getBusinessId());
        assertEquals("报销", p.getProcessName().getLocaleValue());
        assertFalse(p.isSubProcess());
        ModelCopyParam tp = copyParam(66L, "Template");
        tp.setIsSubprocess(true);
        assertTrue(mainOf(svc.copyModel(tp)).isSubProcess());

        // A template whose org is null still copies, and the copy keeps the null org.
        BpmnModel noOrg = model("tpl2");
        noOrg.getMainProcess().setOrgUnitId(null);
        DataStore.execute("insert into t_wf_gebytearray (fid, fcontent) values (56, ?)",
                kd.bos.workflow.bpmn.converter.BpmnJsonConverter.toJson(noOrg));
        DataStore.execute("insert into t_wf_proctemplate (fid, fnumber, fresourceid) values (67, 'tpl2', 56)");
        OperationResult<BpmnModelDto> r = svc.copyModel(copyParam(67L, "Template"));
        assertEquals("复制成功。", r.getMessage());
        assertNull(mainOf(r).getOrgUnitId());
    }

    @Test
    void copyKeyRules() {
        ModelCopyParam cp = copyParam(save("expense"), "Process");
        // The expected rejections are a key starting with a digit, a 51-character key (over the 50
        // limit), the reserved word "approveTask" and an existing key "expense". The same
        // parameter is reused and only its key changes each round.
        String[][] cases = {{"1abc", "必须以字母开头"}, {"a" + "b".repeat(50), "长度不能超过50个字符"},
                {"approveTask", "流程关键字"}, {"expense", "编码“expense”已存在"}};
        for (String[] c : cases) {
            cp.setKey(c[0]);
            OperationResult<BpmnModelDto> r = svc.copyModel(cp);
            assertFalse(r.isSuccess(), c[0]);
            assertTrue(r.getMessage().contains(c[1]), r.getMessage());
        }
        // With key "approvetask", the failure is expected to concern the business id "a-b".
        cp.setKey("approvetask");
        cp.setBusinessId("a-b");
        assertTrue(svc.copyModel(cp).getMessage().contains("业务编码"));
        // An unknown source type gives the plain "copy failed" message, and a missing model id 404
        // fails as well.
        cp.setCopySourceType("Other");
        assertEquals("复制失败。", svc.copyModel(cp).getMessage());
        assertFalse(svc.copyModel(copyParam(404L, "Process")).isSuccess());
    }

    @Test
    void modifyModel() {
        long id = save("expense");
        ModelModifyParam mp = new ModelModifyParam();
        mp.setModelId(id);
        mp.setKey("expense2");
        mp.setModelName(new LocaleString("改名"));
        // A key and name change is written both to the t_wf_model row (fname as locale JSON) and
        // to the stored graph, and the business id stays expense_biz.
        assertEquals(id, svc.modifyModel(mp).getData());
        assertEquals("expense2", modelRow(id).get("fkey"));
        assertEquals("{\"zh_CN\":\"改名\"}", modelRow(id).get("fname"));
        Process p = stored(id).getMainProcess();
        assertEquals("expense2|改名|expense_biz", p.getId() + "|" + p.getProcessName().getLocaleValue() + "|"
                + p.getBusinessId());
        // the model's own key is not a duplicate when it stays
        mp.setDescription(new LocaleString("新说明"));
        assertTrue(svc.modifyModel(mp).isSuccess());
        assertEquals("新说明", stored(id).getMainProcess().getProcessDocumentation().getLocaleValue());
        // Modifying a model id that does not exist fails.
        mp.setModelId(404L);
        assertFalse(svc.modifyModel(mp).isSuccess());
    }

    @Test
    void saveAndValidateModel() {
        // This entity row maps bill BILL1 to application app1, which the save copies into
        // fapplicationid.
        DataStore.execute("insert into t_bos_entityobject (fid, fnumber, fbizappid) values ('BILL1', 'er_bill', 'app1')");
        long id = save("expense");
        Map<String, Object> row = modelRow(id);
        // The creator comes from the request user 1001; type AuditFlow and fprimarysubprocess
        // "main" are set by the save.
        assertEquals(1001L, row.get("fcreatorid"));
        assertEquals("expense|7|AuditFlow|BILL1|app1|main", row.get("fkey") + "|" + row.get("fcategory") + "|"
                + row.get("ftype") + "|" + row.get("fentrabillid") + "|" + row.get("fapplicationid") + "|"
                + row.get("fprimarysubprocess"));
        // Saving a DTO that carries an existing model id updates that row in place, changing
        // category to 8 and the name, so t_wf_model still holds one row.
        BpmnModelDto dto = new BpmnModelDto(model("expense"), 8L).setName(new LocaleString("新名称"));
        dto.setModelId(id);
        assertEquals(id, svc.saveModel(dto).getData());
        assertEquals(8L, modelRow(id).get("fcategory"));
        assertEquals("新名称", stored(id).getMainProcess().getProcessName().getLocaleValue());
        assertEquals(1, DataStore.select("select fid from t_wf_model").size());

        BpmnModel bad = model("expense");
        // flow2 points at "end", a node the model lacks. Validation still reports success and
        // returns the one error, on flow2, as its data, while the model without it returns none.
        bad.getMainProcess().addFlowElement(new SequenceFlow("flow2", "userTask1", "end"));
        OperationResult<List<ValidationError>> r = svc.validateModel(new BpmnModelDto(bad));
        assertTrue(r.isSuccess());
        assertEquals(1, r.getData().size());
        assertEquals("flow2", r.getData().get(0).getElementId());
        assertTrue(svc.validateModel(new BpmnModelDto(model("expense"))).getData().isEmpty());
    }

    @Test
    void updateParticipantRole() {
        long id = save("expense");
        // Role 77's zh_CN name becomes the participant's value after the update.
        DataStore.execute("insert into t_wf_role (fid, fnumber, fname) values (77, 'r1', '{\"zh_CN\":\"财务\"}')");
        RoleInfo ri = new RoleInfo();
        ri.setModelId(id);
        ri.setNodeId("userTask1");
        // Row index 1 is the role participant; row 0 is a person and is rejected as "not role
        // type", and the start node is rejected as "not a user task node".
        ri.setRowIndex(1);
        ri.setNewRoleId(77L);
        assertEquals("工作流角色修改成功，新角色id:77。", svc.updateParticipantRole(ri).getMessage());
        ParticipantModelEntityImpl pm = ((UserTask) stored(id).getMainProcess().getFlowElement("userTask1"))
                .getParticipant().getParticipant().get(1);
        assertEquals(77L, pm.getRoleId());
        assertEquals("财务", pm.getValue());
        ri.setRowIndex(0);
        assertTrue(svc.updateParticipantRole(ri).getMessage().contains("不是role类型"));
        ri.setNodeId("start");
        assertTrue(svc.updateParticipantRole(ri).getMessage().contains("不是用户任务节点"));
    }

    @Test
    void updateConditions() {
        BpmnModel model = model("expense");
        SequenceFlow flow2 = new SequenceFlow("flow2", "start", "userTask1");
        flow2.setConditionalRule(rule());
        model.getMainProcess().addFlowElement(flow2);
        long id = svc.saveModel(new BpmnModelDto(model, 7L)).getData();
        // ConditionInfo(0, "500", null, ">=") changes row 0's value and operator, giving "amount
        // >= 500 or org in []"; getStartCondition still returns all three rows, including the
        // stateless one.
        OperationResult<Long> r = svc.updateStartUpConditions(id,
                Collections.singletonList(new ConditionInfo(0, "500", null, ">=")));
        assertEquals("启动条件修改成功！", r.getMessage());
        assertEquals("amount >= 500 or org in []", startExpr(id));
        List<ConditionalEntity> rows = svc.getStartCondition(id).getData();
        assertEquals(3, rows.size());
        assertEquals("500", ((Map<?, ?>) rows.get(0).getPersistentState()).get("value"));

        // flow1 row 0 takes material X with "=". flow2 row 2 takes material Y with a null
        // operator, which keeps the old "in". A material list shows in the expression in its map
        // form, [{number=X}].
        r = svc.updateSequenceConditions(id, Arrays.asList(new SequenceConditionInfo("flow1", 0, null, material("X"),
                "="), new SequenceConditionInfo("flow2", 2, null, material("Y"), null)));
        assertEquals("分支条件修改成功！", r.getMessage());
        SequenceFlow flow = (SequenceFlow) stored(id).getMainProcess().getFlowElement("flow1");
        assertEquals("amount = [{number=X}] or org in []", flow.getConditionalRule().getExpression());
        flow = (SequenceFlow) stored(id).getMainProcess().getFlowElement("flow2");
        assertEquals("amount > 100 or org in [{number=Y}]", flow.getConditionalRule().getExpression());
    }

    @Test
    void rowIdCountsRowsWithoutState() {
        long id = save("expense");
        // Index 2 reaches the third row even though row 1 has no state, and row 1 stays without
        // state afterwards.
        assertTrue(svc.updateStartUpConditions(id, Collections.singletonList(new ConditionInfo(2, material("X"))))
                .isSuccess());
        assertEquals("amount > 100 or org in [{number=X}]", startExpr(id));
        assertNull(svc.getStartCondition(id).getData().get(1).getPersistentState());
    }

    @Test
    void conditionEditValidation() {
        long id = save("expense");
        // A null entry, a value and a material given together, a null value, and row 3 of a
        // three-row rule are each rejected with their own message.
        Object[][] start = {{null, "存在null"}, {new ConditionInfo(0, "1", material("X"), null), "不能同时修改"},
                {new ConditionInfo(0, (String) null), "目标值不存在"}, {new ConditionInfo(3, "1"), "(3行)无效"}};
        for (Object[] c : start) {
            assertTrue(svc.updateStartUpConditions(id, Collections.singletonList((ConditionInfo) c[0])).getMessage()
                    .contains((String) c[1]));
        }
        // Row -1 and row 3 are out of range, "nope" is not in the model, and "start" is a node
        // rather than a flow.
        String[][] seq = {{"flow1", "-1", "请检查传入的修改参数"}, {"flow1", "3", "请检查传入的修改参数"},
                {"nope", "0", "连接线不存在"}, {"start", "0", "不是连接线"}};
        for (String[] c : seq) {
            assertTrue(svc.updateSequenceConditions(id, Collections.singletonList(new SequenceConditionInfo(
                    c[0], Integer.parseInt(c[1]), "1", null, null))).getMessage().contains(c[2]));
        }
        assertTrue(svc.updateSequenceConditions(id, Collections.singletonList(null)).getMessage().contains("存在null"));
        // A freshly saved model has no start expression, and it is still null here, so none of the
        // rejected edits were written; an empty list also fails.
        assertNull(startExpr(id));
        assertFalse(svc.updateStartUpConditions(id, new ArrayList<>()).isSuccess());
    }

    @Test
    void readNodesAndRename() {
        long id = save("expense");
        List<String> ids = new ArrayList<>();
        svc.getAllFlowElements(id).getData().forEach(e -> ids.add(e.getId()));
        // Elements come back in the order they were added to the process.
        assertEquals(Arrays.asList("start", "userTask1", "flow1"), ids);
        assertTrue(svc.modifyNodeName(new NodeNameModifyParam(id, "userTask1", "复核")).isSuccess());
        assertEquals("复核", stored(id).getMainProcess().getFlowElement("userTask1").getName());
        // Renaming an unknown node fails with a message naming the node id.
        assertTrue(svc.modifyNodeName(new NodeNameModifyParam(id, "nope", "x")).getMessage().contains("nope"));
        assertFalse(svc.getAllFlowElements(404L).isSuccess());
    }

    @Test
    void deployModelMigrated() {
        assertTrue(svc.deployModelMigrated(deployContent("mig", "\"BILL1\"")).isSuccess());
        List<Map<String, Object>> rows = DataStore.select("select fid, fentrabillid from t_wf_model where fkey='mig'");
        assertEquals("BILL1", rows.get(0).get("fentrabillid"));
        // Deploying stores the model under a new fid rather than the id 5 from the content, and
        // keeps the bill id.
        assertNotEquals(5L, rows.get(0).get("fid"));
        // a later deploy of the same key replaces the stored model
        assertTrue(svc.deployModelMigrated(deployContent("mig", "\"BILL1\"")).isSuccess());
        // The rows match the first deploy, so the replacement keeps the same fid and bill.
        assertEquals(rows, DataStore.select("select fid, fentrabillid from t_wf_model where fkey='mig'"));
    }

    @Test
    void deploySchemeMigrated() {
        assertTrue(svc.deploySchemeMigrated(scheme("BILL1")).isSuccess());
        assertTrue(svc.deploySchemeMigrated(scheme("BILL1")).isSuccess());
        // Deploying the same scheme twice leaves one enabled definition, and the DONOTHING entry
        // adds none.
        List<Map<String, Object>> rows = DataStore.select("select fkey, fenable, fentrabillid from t_wf_procdef");
        assertEquals("[{fkey=sch, fenable=enable, fentrabillid=BILL1}]", rows.toString());
    }

    @Test
    void migrationChecks() {
        // An empty content and a null bill id are each rejected before anything is stored.
        assertEquals("导入内容为空。", svc.deployModelMigrated("").getMessage());
        assertEquals("单据id为空。", svc.deployModelMigrated(deployContent("mig", "null")).getMessage());
        svc.deployModelMigrated(deployContent("mig", "\"BILL1\""));
        // Reusing key mig with bill BILL2 conflicts with the model stored under BILL1.
        assertEquals("存在相同编码的流程但是单据id不同。", svc.deployModelMigrated(deployContent("mig", "\"BILL2\"")).getMessage());
        // The content names base data wf_role 99/zz, which is not in the DataStore, so the check
        // fails with error type 2 and mig2 is not saved.
        OperationResult<List<AbnormalBaseDataDetail>> r = svc.deployModelMigrated(deployContent("mig2", "\"BILL1\"")
                .replace("]}", "],\"baseDatas\":[{\"entityNumber\":\"wf_role\",\"id\":\"99\",\"number\":\"zz\"}]}"));
        assertEquals("流程迁移数据校验出现异常。", r.getMessage());
        assertEquals(2, r.getData().get(0).getErrorType());
        assertTrue(DataStore.select("select fid from t_wf_model where fkey='mig2'").isEmpty());

        svc.deploySchemeMigrated(scheme("BILL1"));
        // Schemes keep the same key-and-bill rule, and an empty parameter list is rejected as
        // empty input.
        assertEquals("存在相同编码的流程但是单据id不同。", svc.deploySchemeMigrated(scheme("BILL2")).getMessage());
        assertEquals("入参为空。", svc.deploySchemeMigrated(new ArrayList<>()).getMessage());
    }
}
