package oce.auth.plugin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.microsoft.appcenter.crashes.Crashes;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Information about authentication status is returned from this class
 */
public final class AuthResponse {
    /**
     * Kept as the enum's numeric value so Gson writes 0, 1 or 2 as status instead of the enum
     * name.
     */
    private final int status;
    private final Token token;
    private final Long representsOwnerScn;
    private final String customerSegment;

    AuthResponse(
            final TokenStateEnum status,
            final Token token,
            final Long representsOwnerScn,
            final String customerSegment) {
        // status must not be null; reading its value throws NullPointerException.
        this.status = status.ordinalValue;
        this.token = token;
        this.representsOwnerScn = representsOwnerScn;
        this.customerSegment = customerSegment;
    }

    /**
     * Returns the hex-encoded SHA-256 hash of the given string, or an empty string on failure.
     */
    public static String sha256(String scn) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // A null scn throws here and is caught below, so the result is "".
            byte[] hash = digest.digest(scn.getBytes("UTF-8"));
            StringBuffer hexString = new StringBuffer();

            for (int i = 0; i < hash.length; i++) {
                // Masking with 0xff gives 0..255 instead of a negative int; a single digit gets a
                // leading '0' (0x0a -> "0a"), so the hash is always 64 characters.
                String hex = Integer.toHexString(0xff & hash[i]);
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }

            return hexString.toString();
        } catch (Exception ex) {
            // Every failure, including null input, is reported to Crashes instead of thrown.
            Crashes.trackError(new RuntimeException(ex));
            return "";
        }
    }

    /**
     * Contains the new access and id tokens
     */
    public final Token getToken() {
        return this.token;
    }

    /**
     * Status of the token
     * When the user is logged in, it returns 0
     * When the user is logged out, it returns 1
     * When the token is expired, it returns 2
     */
    public final int getStatus() {
        return this.status;
    }

    /**
     * SCN of the user
     */
    public final long getRepresentsOwnerScn() {
        // Unboxing throws NullPointerException when the SCN is null.
        return this.representsOwnerScn;
    }

    /**
     * Hashed SCN number. Can be used for marketing purposes
     */
    public final String getMarketingID() throws NoSuchAlgorithmException {
        if (this.representsOwnerScn != null) {
            // Hashes the decimal text of the SCN.
            return sha256(Long.toString(this.representsOwnerScn));
        }
        else {
            // A null SCN is reported, not thrown; callers get "" and must check for it.
            Crashes.trackError(new NullSCNPointerException());
            return "";
        }
    }

    /**
     * Customer segment of the user.
     */
    public final String getCustomerSegment() {
        return this.customerSegment;
    }

    final String toJsonString() {
        final GsonBuilder gsonBuilder = new GsonBuilder();
        // Null token fields, SCN and segment are written as JSON nulls instead of being left out.
        gsonBuilder.serializeNulls();
        final Gson gson = gsonBuilder.create();
        return gson.toJson(this);
    }
}
