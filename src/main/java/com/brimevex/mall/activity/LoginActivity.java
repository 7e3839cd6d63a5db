package com.brimevex.mall.activity;

/**
 * The login screen is the route /app_support/login; this class carries the login state events
 * that pages listen to (EventBus).
 */
public final class LoginActivity {

    private LoginActivity() {
    }

    public static final class LoginEvents {

        private LoginEvents() {
        }

        /**
         * Posted when a user has logged in.
         */
        public static class LoginSuccessEvent {
        }

        /**
         * Posted when the user has logged out.
         */
        public static class LogoutEvent {
        }
    }
}
