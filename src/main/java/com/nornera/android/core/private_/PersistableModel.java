/*
 * Base for models saved in one shared private preferences file. save writes parseToJSON's output
 * under getUniqueName, with a sibling "#version" key; restore reads it back through parseFromJSON,
 * and clear removes both keys. Models with cryptography enabled go through crypt, which uses
 * AES/CBC with a fresh random IV per save and a 128-bit key generated on first use and stored in
 * that same file. Subclasses define the JSON and may react to a version change in onUpgrade or
 * onDowngrade, which run before parsing.
 */
package com.nornera.android.core.private_;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.nornera.android.core.log.DevLogger;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * A model stored as JSON under its unique name, with the version that wrote it. With cryptography
 * enabled the JSON is stored AES-encrypted, under a key the SDK creates on first use.
 */
public abstract class PersistableModel implements Serializable {

    /**
     * All models share this one file; their entries differ by unique name, and the key entry lives
     * here too.
     */
    private static final String PREFERENCES = "com.nornera.android.core.PersistableModel";
    /**
     * Default unique names are class names, which cannot contain '#', so this key never collides
     * with a model's entry.
     */
    private static final String KEY_SECRET = "#secret";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Written with each save and compared on restore to choose between onUpgrade and onDowngrade.
     */
    private final int version;
    private final boolean cryptographyEnabled;

    protected PersistableModel(int version, boolean cryptographyEnabled) {
        this.version = version;
        this.cryptographyEnabled = cryptographyEnabled;
    }

    public abstract JSONObject parseToJSON() throws SerializationException;

    public abstract void parseFromJSON(JSONObject json) throws SerializationException;

    /**
     * Defaults to the fully qualified class name, so all instances of one class share a single
     * entry unless a subclass overrides this.
     */
    public String getUniqueName() {
        return getClass().getName();
    }

    public boolean save(Context context) {
        // Any failure, from serialization to encryption, is logged and returned as false, and then
        // nothing is written.
        try {
            String json = parseToJSON().toString();
            // Both keys go into one editor, so the version and the data are committed together.
            return preferences(context).edit()
                    .putInt(getUniqueName() + "#version", version)
                    .putString(getUniqueName(), cryptographyEnabled ? crypt(context, Cipher.ENCRYPT_MODE, json) : json)
                    .commit();
        } catch (Exception e) {
            DevLogger.w("Could not save " + getUniqueName(), e);
            return false;
        }
    }

    /**
     * Reads the stored model into this object; false when nothing is stored or it can't be read.
     * Data of another version goes through onUpgrade or onDowngrade first.
     */
    public boolean restore(Context context) {
        String stored = preferences(context).getString(getUniqueName(), null);
        if (stored == null) {
            return false;
        }
        try {
            String json = cryptographyEnabled ? crypt(context, Cipher.DECRYPT_MODE, stored) : stored;
            // A missing version key counts as the current version, so neither hook runs.
            int storedVersion = preferences(context).getInt(getUniqueName() + "#version", version);
            // For example, stored 1 and current 2 calls onUpgrade(1, json), while stored 3 and
            // current 2 calls onDowngrade(3, json); parsing follows in both cases.
            if (storedVersion < version) {
                onUpgrade(storedVersion, json);
            } else if (storedVersion > version) {
                onDowngrade(storedVersion, json);
            }
            parseFromJSON(new JSONObject(json));
            return true;
        } catch (Exception e) {
            DevLogger.w("Could not restore " + getUniqueName(), e);
            return false;
        }
    }

    public boolean clear(Context context) {
        // The key entry is not removed, so other encrypted models stay readable.
        return preferences(context).edit()
                .remove(getUniqueName())
                .remove(getUniqueName() + "#version")
                .commit();
    }

    /**
     * Checks presence only; a saved entry may still fail to restore.
     */
    public boolean isSaved(Context context) {
        return preferences(context).contains(getUniqueName());
    }

    protected void onUpgrade(int storedVersion, String json) {
    }

    protected void onDowngrade(int storedVersion, String json) {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * AES/CBC; the stored text is the Base64 of the random IV followed by the cipher text.
     */
    private static String crypt(Context context, int mode, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        if (mode == Cipher.ENCRYPT_MODE) {
            // 16 bytes is the AES block size, which is the IV length CBC needs.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            cipher.init(mode, secret(context), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(UTF_8));
            // Layout: the IV fills bytes 0 to 15 and the cipher text follows. For example, 20
            // bytes of JSON pad to 32, giving 48 bytes before Base64.
            byte[] stored = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, stored, 0, iv.length);
            System.arraycopy(encrypted, 0, stored, iv.length, encrypted.length);
            return Base64.encodeToString(stored, Base64.NO_WRAP);
        }
        // Decryption takes the IV back from the first 16 bytes and deciphers the rest; stored data
        // shorter than 16 bytes throws here, and restore then returns false.
        byte[] stored = Base64.decode(text, Base64.NO_WRAP);
        cipher.init(mode, secret(context), new IvParameterSpec(stored, 0, 16));
        return new String(cipher.doFinal(stored, 16, stored.length - 16), UTF_8);
    }

    /**
     * Synchronized so that two first uses cannot generate and store different keys, which would
     * leave one save encrypted under a key that is no longer stored.
     */
    private static synchronized SecretKeySpec secret(Context context) {
        String secret = preferences(context).getString(KEY_SECRET, null);
        if (secret == null) {
            // 16 random bytes make an AES-128 key, kept as Base64 text.
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            secret = Base64.encodeToString(key, Base64.NO_WRAP);
            // commit writes synchronously, so the key is on disk before the first encryption uses
            // it.
            preferences(context).edit().putString(KEY_SECRET, secret).commit();
        }
        return new SecretKeySpec(Base64.decode(secret, Base64.NO_WRAP), "AES");
    }

}
