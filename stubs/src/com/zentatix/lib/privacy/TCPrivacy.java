// Stand-in for the ZentaTix privacy SDK (com.zentatix.lib.privacy.TCPrivacy, not served): keeps the
// user's consent on the device (SharedPreferences "MySharedPreferencesTC", one "1"/"0" string per
// "PRIVACY_CAT_<purpose>" and "PRIVACY_VEN_<vendor>" key), writes the IAB consent string (TCF v1, in the
// default SharedPreferences under "IABConsent_ConsentString") when IAB is enabled, and calls back the
// registered TCPrivacyCallbacks. Only the members CMPManager calls.
package com.zentatix.lib.privacy;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TCPrivacy {
    private static final String PREFS = "MySharedPreferencesTC";
    private static final String KEY_PRIVACY_ID = "PRIVACY_ID";
    private static final String KEY_SAVED_AT = "PRIVACY_SAVED_AT";
    /** A consent is asked again after 13 months. */
    private static final long VALIDITY_MS = 395L * 24 * 60 * 60 * 1000;
    private static TCPrivacy instance;

    public boolean enableIAB;
    public int vendorListVersion;

    private final List<TCPrivacyCallbacks> callbacks = new ArrayList<>();
    private Context context;
    private int siteId;
    private int privacyId;
    private String userId;

    public static synchronized TCPrivacy getInstance() {
        if (instance == null) instance = new TCPrivacy();
        return instance;
    }

    public void registerCallback(TCPrivacyCallbacks callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public void setUserID(String userId) {
        this.userId = userId;
    }

    /** Starts the SDK: an outdated stored consent is dropped (consentOutdated), a valid one is handed out (consentUpdated). */
    public void setSiteIDPrivacyIDAppContext(int siteId, int privacyId, Context context) {
        this.siteId = siteId;
        this.privacyId = privacyId;
        this.context = context.getApplicationContext();
        SharedPreferences prefs = prefs();
        Map<String, String> stored = storedConsent(prefs);
        if (stored.isEmpty()) return;
        boolean outdated = prefs.getInt(KEY_PRIVACY_ID, -1) != privacyId
                || System.currentTimeMillis() - prefs.getLong(KEY_SAVED_AT, 0) > VALIDITY_MS;
        if (outdated) {
            prefs.edit().clear().apply();
            PreferenceManager.getDefaultSharedPreferences(this.context).edit().remove("IABConsent_ConsentString").apply();
            for (TCPrivacyCallbacks c : new ArrayList<>(callbacks)) c.consentOutdated();
        } else {
            for (TCPrivacyCallbacks c : new ArrayList<>(callbacks)) c.consentUpdated(stored);
        }
    }

    /** Stores the consent (throws NullPointerException before setSiteIDPrivacyIDAppContext) and calls back. */
    public void saveConsent(Map<String, String> consent) {
        SharedPreferences prefs = prefs();
        Map<String, String> previous = storedConsent(prefs);
        SharedPreferences.Editor editor = prefs.edit().clear();
        for (Map.Entry<String, String> e : consent.entrySet()) editor.putString(e.getKey(), e.getValue());
        editor.putInt(KEY_PRIVACY_ID, privacyId).putLong(KEY_SAVED_AT, System.currentTimeMillis()).apply();
        if (enableIAB) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("IABConsent_ConsentString", iabConsentString(consent)).apply();
        }
        boolean changed = false;
        for (Map.Entry<String, String> e : previous.entrySet()) {
            if (e.getKey().startsWith("PRIVACY_CAT_") && consent.containsKey(e.getKey())
                    && !e.getValue().equals(consent.get(e.getKey()))) changed = true;
        }
        Map<String, String> saved = new HashMap<>(consent);
        for (TCPrivacyCallbacks c : new ArrayList<>(callbacks)) {
            c.consentUpdated(saved);
            if (changed) c.consentCategoryChanged();
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Map<String, String> storedConsent(SharedPreferences prefs) {
        Map<String, String> stored = new HashMap<>();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            if (e.getKey().startsWith("PRIVACY_CAT_") || e.getKey().startsWith("PRIVACY_VEN_")) {
                stored.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return stored;
    }

    /** IAB TCF v1 consent string: purposes 1-24 from PRIVACY_CAT_<n>, vendors from PRIVACY_VEN_<n> (bit field). */
    private String iabConsentString(Map<String, String> consent) {
        int maxVendor = 0;
        for (String key : consent.keySet()) {
            if (key.startsWith("PRIVACY_VEN_")) maxVendor = Math.max(maxVendor, Integer.parseInt(key.substring(12)));
        }
        StringBuilder bits = new StringBuilder();
        // TCF v1 stores time as deciseconds since the epoch, hence the division by 100; created
        // and last-updated both get the time of this save.
        long now = System.currentTimeMillis() / 100;
        String lang = Locale.getDefault().getLanguage().toUpperCase(Locale.ROOT) + "EN";
        append(bits, 1, 6);
        append(bits, now, 36);
        append(bits, now, 36);
        append(bits, 0, 12);                       // CMP id: none registered
        append(bits, 1, 12);                       // CMP version
        append(bits, 0, 6);                        // consent screen
        append(bits, lang.charAt(0) - 'A', 6);
        append(bits, lang.charAt(1) - 'A', 6);
        append(bits, vendorListVersion, 12);
        for (int p = 1; p <= 24; p++) bits.append("1".equals(consent.get("PRIVACY_CAT_" + p)) ? '1' : '0');
        append(bits, maxVendor, 16);
        bits.append('0');                          // bit field encoding
        for (int v = 1; v <= maxVendor; v++) bits.append("1".equals(consent.get("PRIVACY_VEN_" + v)) ? '1' : '0');
        while (bits.length() % 8 != 0) bits.append('0');
        byte[] bytes = new byte[bits.length() / 8];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(bits.substring(i * 8, i * 8 + 8), 2);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static void append(StringBuilder bits, long value, int width) {
        for (int i = width - 1; i >= 0; i--) bits.append(((value >> i) & 1) == 1 ? '1' : '0');
    }
}
