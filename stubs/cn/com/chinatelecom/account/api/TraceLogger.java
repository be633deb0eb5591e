/* Stand-in for China Telecom's one-key login SDK log hook (a sign-in service, not served). */
package cn.com.chinatelecom.account.api;

public interface TraceLogger {
}
