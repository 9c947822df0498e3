// Stand-in for the Justalk cloud SDK's com.justalk.cloud.lemon.MtcUser (native call client): forms an
// account URI from an id type and an id, null for an empty id.
package com.justalk.cloud.lemon;

public class MtcUser {
    public static String Mtc_UserFormUri(int type, String id) {
        if (id == null || id.length() == 0) {
            return null;
        }
        return type + ":" + id;
    }
}
