/* Stand-in for China Telecom's one-key login SDK callback (a sign-in service, not served): a JSON answer. */
package cn.com.chinatelecom.account.api;

public interface ResultListener {
    void onResult(String result);
}
