package auth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the COA visitor-login tokens (one JWT per brand, from 'visitor-opr/visitor-login') and
 * hands them out by the brand/seller id a COA order carries.
 */
public class AuthTokenProvider {

    private static final String PREFS_NAME = "COA_AUTH_TOKENS";

    private final SharedPreferences prefs;

    public AuthTokenProvider(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the token the visitor login stored for this seller's brand, or null when that brand
     * has not been logged in.
     */
    public String getAuthToken(Long sellerId) {
        if (sellerId == null) return null;
        return prefs.getString(String.valueOf(sellerId), null);
    }

    public void saveAuthToken(Long brandId, String token) {
        if (brandId == null) return;
        prefs.edit().putString(String.valueOf(brandId), token).apply();
    }
}
