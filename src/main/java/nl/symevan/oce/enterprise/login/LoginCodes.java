package nl.symevan.oce.enterprise.login;

/**
 * Request codes handed to the login SDK. They must stay distinct so results can be told apart.
 */
public final class LoginCodes {

    private LoginCodes(){}

        /**
         *  Request Code to start the Activity
         */
        public static final int LOGIN_REQUEST_CODE = 200;

        /**
         * Logout Request Code
         */
        public static final int LOGOUT_REQUEST_CODE = 201;

        public static final int START_STEP_UP_CODE = 203;

        public static final int LOGIN_CODE = 500;
}
