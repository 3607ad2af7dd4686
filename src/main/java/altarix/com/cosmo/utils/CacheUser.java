/*
 * Keeps the logged-in user in a static field, backed by a JSON string stored in preferences under
 * one key. getUserInfo reloads from preferences whenever the cached user has no token and falls
 * back to an empty User. setUserInfo changes only the in-memory copy, while saveUserInfo writes
 * preferences, storing an empty string for null. isLogin reports whether a non-empty token is
 * present.
 */
package altarix.com.cosmo.utils;

import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;

import altarix.com.cosmo.model.User;

public class CacheUser {
    private static User mUserInfo;
    // Get the Cached Login Info
    public static User getUserInfo() {
        if(mUserInfo == null || mUserInfo.getToken() == null || mUserInfo.getToken().isEmpty()){
            try {
                mUserInfo = LoganSquare.parse(PrefUtils.getInstance().getString("CACHE_USER_INFO"), User.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // If parsing failed or produced nothing, a blank User is cached and returned, so callers
        // never receive null.
        if (mUserInfo == null){
            mUserInfo = new User();
        }
        return mUserInfo;
    }

    public static void setUserInfo(User u){
        mUserInfo = u;
    }

    public static boolean isLogin(){
        boolean isLogin = false;
        try {
            if(getUserInfo() == null || getUserInfo().getToken() == null || getUserInfo().getToken().isEmpty()) {
                isLogin = false;
            } else {
                isLogin = true;
            }
        } catch (Exception e){

        }

        return isLogin;
    }

    public static void saveUserInfo(User userInfo){
        try {
            if(userInfo != null)
            PrefUtils.getInstance().putString("CACHE_USER_INFO", LoganSquare.serialize(userInfo));
            else
                PrefUtils.getInstance().putString("CACHE_USER_INFO", "");
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
