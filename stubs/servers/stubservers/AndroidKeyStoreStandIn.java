// Stand-in for the device's Android key store (the "AndroidKeyStore" JCA provider backed by the
// keystore daemon and secure hardware), which Robolectric doesn't provide. A software key store
// that keeps its keys in memory for the run: the KeyStore "AndroidKeyStore" (aliases, keys, entries
// handed out without a password as on a device) and KeyGenerator AES initialised with a
// KeyGenParameterSpec, keeping the new key under the spec's alias (the library's Android 6+ path,
// the one that runs on SDK 35). install() registers it for the run.
package stubservers;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreStandIn extends Provider {
    public static final String NAME = "AndroidKeyStore";

    /** alias -> KeyStore.SecretKeyEntry */
    private static final Map<String, KeyStore.Entry> entries = new ConcurrentHashMap<>();

    public AndroidKeyStoreStandIn() {
        super(NAME, "1.0", "software stand-in for the Android key store");
        putService(new Service(this, "KeyStore", NAME, Store.class.getName(), null, null));
        putService(new Service(this, "KeyGenerator", "AES", AesGenerator.class.getName(), null, null));
    }

    /** Registers the provider once per run. */
    public static synchronized void install() {
        if (Security.getProvider(NAME) == null) Security.addProvider(new AndroidKeyStoreStandIn());
    }

    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) {
            KeyStore.Entry e = entries.get(alias);
            return e instanceof KeyStore.SecretKeyEntry s ? s.getSecretKey() : null;
        }
        @Override public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) { return entries.get(alias); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        /**
         * Throws here, unlike the Android key store, which reports when the entry was made.
         */
        @Override public Date engineGetCreationDate(String alias) { throw new UnsupportedOperationException(); }
        /**
         * Importing a key throws here, whereas the Android key store accepts a secret key set with
         * KeyProtection parameters.
         */
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException("keys are made by the key store's generators");
        }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("keys are made by the key store's generators");
        }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("no certificate entries");
        }
        @Override public void engineDeleteEntry(String alias) { entries.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(entries.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return entries.containsKey(alias); }
        @Override public int engineSize() { return entries.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return entries.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { throw new UnsupportedOperationException(); }
        /**
         * Any stream and password are accepted and ignored here, whereas the Android key store
         * rejects a non-null stream or password.
         */
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }

    public static final class AesGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;
        private SecureRandom random = new SecureRandom();

        @Override protected void engineInit(SecureRandom r) { throw new IllegalStateException("needs a KeyGenParameterSpec"); }
        @Override protected void engineInit(int keySize, SecureRandom r) { throw new IllegalStateException("needs a KeyGenParameterSpec"); }
        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom r) {
            // Any other parameter type fails here with ClassCastException rather than
            // InvalidAlgorithmParameterException, and the spec's purposes, modes, paddings and
            // user-authentication settings are ignored.
            spec = (KeyGenParameterSpec) params;
            if (r != null) random = r;
        }
        @Override protected SecretKey engineGenerateKey() {
            byte[] bytes = new byte[(spec.getKeySize() > 0 ? spec.getKeySize() : 128) / 8];
            random.nextBytes(bytes);
            // The key is plain key material whose getEncoded gives its bytes, unlike an Android
            // key store key, whose getEncoded gives null.
            SecretKey key = new SecretKeySpec(bytes, "AES");
            entries.put(spec.getKeystoreAlias(), new KeyStore.SecretKeyEntry(key));
            return key;
        }
    }
}
