package com.dorsara.assistlib.router;

import com.dorsara.assistlib.container.RootFragment;

/**
 * The type of the login page that the router shows instead of a login-only route while the user
 * is logged out (the route named "login" in the route table).
 */
public class BaseLoginFragment extends RootFragment {
}
