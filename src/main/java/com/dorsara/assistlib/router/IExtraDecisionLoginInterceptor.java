package com.dorsara.assistlib.router;

/**
 * Decides whether the user counts as logged in for the routes that need it.
 */
public interface IExtraDecisionLoginInterceptor {
    boolean loginDecision();
}
