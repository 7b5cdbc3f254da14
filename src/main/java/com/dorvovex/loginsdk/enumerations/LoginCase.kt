/*
 * Names the distinct login scenarios as plain constants with no attached data or behaviour.
 */
package com.dorvovex.loginsdk.enumerations

enum class LoginCase {
    DEFAULT,
    DEFAULTBIOMETRIC,
    SETTINGSACTIVATE,
    SETTINGSDEACTIVATE,
    STEPUP,
    STEPUPBIOMETRIC,
    LOGOUT,
    RESETALL,
    GETNEWREFRESHTOKEN,
    GETNEWREFRESHTOKENBIOMETRIC
}
