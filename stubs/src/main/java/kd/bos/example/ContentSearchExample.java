// Example that plays the host for the content search: it searches its own workflow definitions by keyword.
package kd.bos.example;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.lang.Lang;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.devops.plugin.ContentSearchListPlugin;

/**
 * Run with {@code mvn -B -q compile exec:java} (keyword 财务), or add {@code -Dexec.args=KEYWORD}. Two of the three
 * definitions below contain 财务 (one in a node, one in a link); none contains 采购.
 */
public class ContentSearchExample {

    public static void main(String[] args) {
        String keyword = args.length > 0 ? args[0] : "财务";

        // The store and the signed-in user.
        DataStore.reset();
        RequestContext.get().setUserId("1001");
        RequestContext.get().setUserName("zhangsan");
        RequestContext.get().setOrgId(100000L);
        RequestContext.get().setLang(Lang.zh_CN);

        // Three enabled workflow definitions with their stored diagrams.
        addDefinition(1L, "Proc_Expense", node("UserTask", "财务审批") + "," + link("同意"));
        addDefinition(2L, "Proc_Purchase", node("UserTask", "部门审批") + "," + link("转财务复核"));
        addDefinition(3L, "Proc_Leave", node("UserTask", "主管审批") + "," + link("同意"));

        // The user opens the content-search list.
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId("wf_content_search");
        ListView list = new ListView(parameter);
        ContentSearchListPlugin plugin = new ContentSearchListPlugin();
        plugin.setView(list);
        list.open();

        // Chooses the type, types the keyword, clicks search and confirms: the task runs and writes its hits.
        list.getControlFilters().setFilter("resource_type", "wf_processdefinition");
        list.getControlFilters().setFastFilter("keyword", keyword);
        plugin.filterContainerSearchClick(new FilterContainerSearchClickArgs(list));
        list.getTipNotifications().forEach(tip -> System.out.println("tip: " + tip));
        if (list.getConfirms().isEmpty()) {
            return;
        }
        list.answerConfirm(MessageBoxResult.Yes);

        // The list shows the current user's rows.
        SetFilterEvent filter = new SetFilterEvent(list);
        plugin.setFilter(filter);
        System.out.println("keyword " + keyword + ", list refreshed " + list.getRefreshCount() + " time(s):");
        int hits = 0;
        for (DynamicObject row : QueryServiceHelper.query("wf_content_search",
                "resource_type, resourcename, location, keyword, username, status",
                filter.getQFilters().toArray(new QFilter[0]), "resourcename")) {
            hits++;
            System.out.println(String.join(" | ", row.getString("resource_type"), row.getString("resourcename"),
                    row.getString("location").replace("\r\n", " "), row.getString("keyword"),
                    row.getString("username"), row.getString("status")));
        }
        System.out.println(hits + " hit(s)");
    }

    private static void addDefinition(long id, String key, String shapes) {
        DataStore.execute("insert into t_wf_gebytearray (fid, fcontent) values (?, ?)", id + 100,
                "{\"childShapes\":[" + shapes + "]}");
        DataStore.execute("insert into t_wf_procdef (fid, fkey, ftype, fenable, fresourceid) values (?, ?, ?, ?, ?)",
                id, key, "AuditFlow", "enable", id + 100);
    }

    private static String node(String stencil, String name) {
        return "{\"stencil\":{\"id\":\"" + stencil + "\"},\"properties\":{\"name\":\"" + name + "\"}}";
    }

    private static String link(String name) {
        return node("SequenceFlow", name);
    }
}
