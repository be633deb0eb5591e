/* Stand-in for the login SDK's third-party login callback (sign-in services, not served). */
package com.evvenia.gup.sharesdk;

public class MShareSDKCallback {
}
