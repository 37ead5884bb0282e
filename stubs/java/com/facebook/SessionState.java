// Stand-in for the Facebook SDK 3 (sign-in service, not rebuilt).
package com.facebook;

/**
 * Lacks the real SDK's CREATED_TOKEN_LOADED state.
 */
public enum SessionState { CREATED, OPENING, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED }
