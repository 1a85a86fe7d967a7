package com.sylefen.saas_reconfiguration.modules.login.eventbus;

/**
 * Posted after a sign-in so the login screens still open close themselves.
 */
public class ClearLoginTaskEvent {
}
