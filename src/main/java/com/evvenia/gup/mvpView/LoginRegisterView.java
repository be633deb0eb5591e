/*
 * View callback for a completed registration, receiving the response and passport.
 */
package com.evvenia.gup.mvpView;

import org.json.JSONObject;

public interface LoginRegisterView extends GiantBaseView {
    void onRegisterSuccess(JSONObject responseObject , String passport);
}
