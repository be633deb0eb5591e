/* Stand-in for China Telecom's one-key login SDK request settings (a sign-in service, not served). */
package cn.com.chinatelecom.account.api;

public class CtSetting {
}
