// Stand-in for Google Play services (not served): the OAuth scopes in use.
package com.google.android.gms.common;

public final class Scopes {
    public static final String PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
    public static final String PLUS_ME = "https://www.googleapis.com/auth/plus.me";
    public static final String GAMES = "https://www.googleapis.com/auth/games";
}
