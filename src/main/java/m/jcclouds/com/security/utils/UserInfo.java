package m.jcclouds.com.security.utils;

import java.util.HashMap;

/**
 * The logged-in user, kept in memory only, so a new process starts logged out.
 */
public class UserInfo {
    public static String username;
    public static String token;

    public static boolean bLogined() {
        return token != null;
    }

    public static void logout() {
        username = null;
        token = null;
    }

    /**
     * Takes token and username from the login reply's data map.
     */
    public static void login(HashMap data) {
        token = (String) data.get("token");
        username = (String) data.get("username");
    }
}
