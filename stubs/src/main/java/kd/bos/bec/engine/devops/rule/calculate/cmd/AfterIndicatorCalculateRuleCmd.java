// Stand-in for the host business-event engine's indicator rule calculation (records the day it ran for).
package kd.bos.bec.engine.devops.rule.calculate.cmd;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DataStore;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;

public class AfterIndicatorCalculateRuleCmd implements Command<Void> {

    private static final List<String> RUN_DAYS = new ArrayList<>();

    static {
        DataStore.onReset(() -> {
            synchronized (RUN_DAYS) {
                RUN_DAYS.clear();
            }
        });
    }

    private final String day;

    /** @param day yyyyMMdd */
    public AfterIndicatorCalculateRuleCmd(String day) {
        this.day = day;
    }

    @Override
    public Void execute(CommandContext commandContext) {
        synchronized (RUN_DAYS) {
            RUN_DAYS.add(day);
        }
        return null;
    }

    /** The days (yyyyMMdd) the rule has run for, in order. */
    public static List<String> getRunDays() {
        synchronized (RUN_DAYS) {
            return new ArrayList<>(RUN_DAYS);
        }
    }
}
