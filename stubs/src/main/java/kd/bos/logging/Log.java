// Stand-in for the host platform's log: "{}" marks take the args in turn.
package kd.bos.logging;

public interface Log {

    void debug(String message, Object... args);

    void info(String message, Object... args);

    void warn(Object message);

    void warn(String message, Object... args);

    void error(Object message);

    void error(String message, Object... args);
}
