// Stand-in for the host operation log record of an application.
package kd.bos.log.api;

public class OpLogAppInfo extends AppLogInfo {
}
