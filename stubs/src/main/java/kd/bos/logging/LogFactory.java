// Stand-in for the host platform's log factory: every log writes to standard error.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        String name = type.getSimpleName();
        return new Log() {
            // Debug messages are always dropped in this stub, whatever level is set; the
            // platform's log writes them when debug logging is enabled.
            @Override
            public void debug(String message, Object... args) {
            }

            @Override
            public void info(String message, Object... args) {
                write("INFO", message, args);
            }

            @Override
            public void warn(Object message) {
                write("WARN", String.valueOf(message));
            }

            @Override
            public void warn(String message, Object... args) {
                write("WARN", message, args);
            }

            @Override
            public void error(Object message) {
                write("ERROR", String.valueOf(message));
            }

            @Override
            public void error(String message, Object... args) {
                write("ERROR", message, args);
            }

            private void write(String level, String message, Object... args) {
                StringBuilder text = new StringBuilder(level).append(' ').append(name).append(": ");
                int from = 0;
                for (Object arg : args) {
                    int at = message.indexOf("{}", from);
                    if (at < 0) {
                        message = message + " " + arg;
                        continue;
                    }
                    message = message.substring(0, at) + arg + message.substring(at + 2);
                    from = at + String.valueOf(arg).length();
                }
                System.err.println(text.append(message));
            }
        };
    }
}
