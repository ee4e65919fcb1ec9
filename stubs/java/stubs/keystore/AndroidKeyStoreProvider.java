package stubs.keystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN for the device's Android Keystore (the "AndroidKeyStore" JCA provider of a phone).
 *
 * <p>A JCA provider named {@code AndroidKeyStore} offering the two services the app uses:
 * {@code KeyStore.getInstance("AndroidKeyStore")} (load(null), containsAlias, aliases, getEntry /
 * getKey, deleteEntry) and {@code KeyGenerator.getInstance("AES", "AndroidKeyStore")} initialised
 * with {@code android.security.keystore.KeyGenParameterSpec}: the key is generated with the JDK's
 * SecureRandom at the spec's size and stored under the spec's keystore alias. Keys live in memory,
 * in the installed provider instance. They are plain {@link SecretKeySpec}s, so the JDK's (or
 * Conscrypt's) {@code Cipher "AES/GCM/NoPadding"} uses them directly.
 *
 * <p>The host (test or start harness) calls {@link #install()} before the app touches the
 * keystore. Each call installs a fresh, empty keystore, as on a device whose app data was cleared.
 */
public final class AndroidKeyStoreProvider extends Provider {

    public static final String NAME = "AndroidKeyStore";

    private final Map<String, SecretKey> keys = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, Date> created = Collections.synchronizedMap(new LinkedHashMap<>());

    private AndroidKeyStoreProvider() {
        super(NAME, "1.0", "In-memory stand-in for the Android Keystore");
        final AndroidKeyStoreProvider self = this;
        putService(new Service(this, "KeyStore", NAME, Spi.class.getName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return new Spi(self);
            }
        });
        putService(new Service(this, "KeyGenerator", "AES", AesGenerator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return new AesGenerator(self);
            }
        });
    }

    /**
     * Installs a fresh, empty "AndroidKeyStore" provider (replacing any earlier one) at the end of
     * the provider list, so ciphers still come from the JDK. Returns it.
     */
    public static synchronized AndroidKeyStoreProvider install() {
        Security.removeProvider(NAME);
        AndroidKeyStoreProvider provider = new AndroidKeyStoreProvider();
        Security.addProvider(provider);
        return provider;
    }

    /** KeyStore "AndroidKeyStore": a view of the provider's in-memory keys. */
    public static final class Spi extends KeyStoreSpi {
        private final AndroidKeyStoreProvider store;

        Spi(AndroidKeyStoreProvider store) {
            this.store = store;
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            if (stream != null) {
                throw new IllegalArgumentException("AndroidKeyStore is loaded with load(null)");
            }
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("AndroidKeyStore cannot be stored to a stream");
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return store.keys.get(alias);
        }

        /** As on Android, entries need no protection parameter: getEntry(alias, null). */
        @Override
        public java.security.KeyStore.Entry engineGetEntry(String alias,
                java.security.KeyStore.ProtectionParameter protParam) {
            SecretKey key = store.keys.get(alias);
            return key == null ? null : new java.security.KeyStore.SecretKeyEntry(key);
        }

        @Override
        public boolean engineEntryInstanceOf(String alias,
                Class<? extends java.security.KeyStore.Entry> entryClass) {
            return store.keys.containsKey(alias)
                    && entryClass == java.security.KeyStore.SecretKeyEntry.class;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Date date = store.created.get(alias);
            return date == null ? null : new Date(date.getTime());
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            if (!(key instanceof SecretKey)) {
                throw new UnsupportedOperationException("only secret keys are kept");
            }
            store.put(alias, (SecretKey) key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("encoded keys cannot be imported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("certificate entries are not kept");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            store.keys.remove(alias);
            store.created.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            synchronized (store.keys) {
                return Collections.enumeration(new java.util.ArrayList<>(store.keys.keySet()));
            }
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return store.keys.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return store.keys.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return store.keys.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }
    }

    /** KeyGenerator "AES": init(KeyGenParameterSpec), generateKey() stores under the spec's alias. */
    public static final class AesGenerator extends KeyGeneratorSpi {
        private final AndroidKeyStoreProvider store;
        private String alias;
        private int keySizeBits;
        private SecureRandom random;

        AesGenerator(AndroidKeyStoreProvider store) {
            this.store = store;
        }

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("AndroidKeyStore AES keys need a KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new IllegalStateException("AndroidKeyStore AES keys need a KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            // Read by name: the spec class comes from android-all, possibly through another
            // class loader than this provider's (one Robolectric sandbox per SDK).
            if (params == null
                    || !params.getClass().getName().equals("android.security.keystore.KeyGenParameterSpec")) {
                throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required, got " + params);
            }
            try {
                Method getAlias = params.getClass().getMethod("getKeystoreAlias");
                Method getKeySize = params.getClass().getMethod("getKeySize");
                String a = (String) getAlias.invoke(params);
                int size = (Integer) getKeySize.invoke(params);
                if (size == -1) {
                    size = 128; // the platform's default AES key size
                }
                if (a == null || a.isEmpty()) {
                    throw new InvalidAlgorithmParameterException("empty keystore alias");
                }
                if (size != 128 && size != 192 && size != 256) {
                    throw new InvalidAlgorithmParameterException("unsupported AES key size " + size);
                }
                this.alias = a;
                this.keySizeBits = size;
                this.random = random != null ? random : new SecureRandom();
            } catch (ReflectiveOperationException e) {
                throw new InvalidAlgorithmParameterException(e);
            }
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (alias == null) {
                throw new IllegalStateException("KeyGenerator not initialised");
            }
            byte[] material = new byte[keySizeBits / 8];
            random.nextBytes(material);
            SecretKey key = new SecretKeySpec(material, "AES");
            java.util.Arrays.fill(material, (byte) 0);
            store.put(alias, key);
            return key;
        }
    }

    private void put(String alias, SecretKey key) {
        keys.put(alias, key);
        created.put(alias, new Date());
    }
}
