/*
 * Builds OkHttp clients whose TLS trust comes from certificate files, not the platform default. A
 * single static key store is filled once from the system CA directory and the app's own cacerts
 * directory, and every client built afterwards uses it for both key and trust managers. Each
 * client gets its own in-memory cookie jar keyed by host. Calling resetTrustStore makes the next
 * construction reload the certificates from disk.
 */
package app.session;

import com.sg.norsalor.common.DistributionApplication;

import app.dispatch.HttpClient;
import app.logging.NetworkLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.internal.tls.OkHostnameVerifier;

public class HttpClientFactory {
    /**
     * Shared by all instances and rebuilt only while null, so certificates added on disk take
     * effect only after resetTrustStore and a new construction.
     */
    private static KeyStore trustStore = null;
    // The app's private storage, which other apps cannot write: a file there becomes a trusted CA.
    public static final String certDirectory = DistributionApplication.getInstance().getFilesDir() +
            File.separator + "cacerts" + File.separator;
    /**
     * Read in this order, and certificate aliases are numbered continuously across both locations.
     */
    private static final String[] certPaths = new String[]{
            "/etc/security/cacerts/",
            certDirectory
    };

    public HttpClientFactory() {
        if (trustStore == null) {
            trustStore = createTrustStore();
        }
    }

    /**
     * loadCertificates loads the keystore with *all* certificates found in the certificate paths.
     * Errors are printed or logged.
     *
     * @param ks      The key store to add the certificates to.
     * @param certNum The number of the certificate for key store entries. Initial value 0.
     */
    private KeyStore loadCertificates(KeyStore ks, int certNum) {

        // Returns null if no X.509 factory exists, which leaves trustStore null and makes the next
        // constructor try again.
        boolean logErrorToConsole = (NetworkLogger.enabled);
        CertificateFactory cf;
        try {
            cf = CertificateFactory.getInstance("X.509");
        } catch (CertificateException e) {
            if (logErrorToConsole) {
                NetworkLogger.getInstance().logError(e.getMessage());
            }
            return null;
        }

        for (String certPath : certPaths) {
            File certFile;
            File[] files;


            certFile = new File(certPath);
            // In case a certificates directory does not exist, create it and
            // stop parsing.
            if (!certFile.exists()) {
                // The app directory is last, so when it is missing the loop ends after the system
                // certificates have been loaded, and the new directory is ready for later files.
                certFile.mkdir();
                return ks;
            }
            // If it's a directory, process all files in it
            if (certFile.isDirectory()) {
                files = certFile.listFiles();
                // Else only process the one file.
            } else if (certFile.isFile()) {
                files = new File[1];
                files[0] = certFile;
            } else {
                if (logErrorToConsole) {
                    NetworkLogger.getInstance().logError(certPath + " is neither file nor directory?");
                }
                files = null;
            }

            if (files == null) {
                // listFiles can return null, for example on a read error, so an empty array keeps
                // the loop below uniform.
                files = new File[]{};
            }
            // Process all files read.
            for (File cert : files) {
                if (cert.isFile()) {
                    InputStream caInput = null;
                    try {
                        caInput = new BufferedInputStream(new FileInputStream(cert));
                        Certificate c = cf.generateCertificate(caInput);
                        // Aliases are the counter's values, for example "0", "1", "2" for three
                        // readable files, so entries never overwrite each other; a file that fails
                        // to parse consumes no number.
                        ks.setCertificateEntry(Integer.toString(certNum++), c);
                    } catch (CertificateException e) {
                        if (logErrorToConsole) {
                            NetworkLogger.getInstance().logError("WARNING! Unable to load " + certPath + " into keystore");
                        }
                    } catch (FileNotFoundException | KeyStoreException e) {
                        e.printStackTrace();
                    } finally {
                        // Close the stream now that certificate has been read.
                        if (caInput != null) {
                            try {
                                caInput.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            }
        }
        return ks;
    }

    /**
     * Only clears the reference; clients built earlier keep the managers they were created with.
     */
    public static void resetTrustStore() {
        trustStore = null;
    }

    private OkHttpClient buildClient(CookieJar cookieJar) {
        SSLSocketFactory sf;
        X509TrustManager trustManager;
        try {
            SslManagers sm = createSslManagers();

            // The context is pinned to TLS 1.2 and uses the managers from the shared store, with
            // the default secure random source.
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(sm.keyManagers, sm.trustManagers, null);
            sf = sslContext.getSocketFactory();
            // OkHttp needs the X509TrustManager alongside the socket factory; the first manager
            // from the default factory is used.
            trustManager = (X509TrustManager) sm.trustManagers[0];
        } catch (GeneralSecurityException e) {
            // Security setup failures become unchecked, so createClient never returns a client
            // without TLS configured.
            throw new RuntimeException(e);
        }

        return new OkHttpClient.Builder()
                .cookieJar(cookieJar)
                .connectTimeout(HttpClient.DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(HttpClient.timeout, TimeUnit.SECONDS)
                .sslSocketFactory(sf, trustManager)
                .hostnameVerifier(OkHostnameVerifier.INSTANCE)
                .retryOnConnectionFailure(true)
                .build();
    }

    private KeyStore createTrustStore() {
        KeyStore trustStore = null;
        try {
            trustStore = newEmptyKeyStore();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return loadCertificates(trustStore, 0);
    }

    private KeyStore newEmptyKeyStore()
            throws KeyStoreException, NoSuchAlgorithmException, CertificateException {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading from a null stream initializes an empty store of the default type, ready for
            // certificate entries.
            InputStream in = null; // By convention, 'null' creates an empty key store.
            keyStore.load(in, null);
            return keyStore;
        } catch (IOException e) {
            // No stream is read, so an IOException is not expected here.
            throw new AssertionError(e);
        }
    }

    private SslManagers createSslManagers() throws KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException {
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(
                KeyManagerFactory.getDefaultAlgorithm());
        // The same store serves as key material, with a null password, and as the set of trusted
        // certificates.
        keyManagerFactory.init(trustStore, null);
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(trustStore);
        return new SslManagers(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers());
    }

    /**
     * Each call creates a separate cookie store, so cookies are never shared between clients.
     */
    public OkHttpClient createClient() {

        return buildClient(new CookieJar() {
            private final HashMap<String, List<Cookie>> cookies = new HashMap<String, List<Cookie>>();

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> cookies = this.cookies.get(url.host());
                // Hosts with no stored cookies get a new empty list, never null.
                return cookies == null ? new ArrayList<Cookie>() : cookies;
            }

            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                // A null list (ServerApi.logout) forgets the cookies, as before.
                if (cookies == null) {
                    this.cookies.clear();
                    return;
                }
                // New cookies replace stored ones with the same name, domain and path, and
                // unrelated ones are kept. For example, with stored a and b and incoming b and c,
                // the result is a, then the new b, then c.
                List<Cookie> stored = this.cookies.get(url.host());
                List<Cookie> merged = new ArrayList<Cookie>();
                if (stored != null) {
                    for (Cookie old : stored) {
                        boolean replaced = false;
                        for (Cookie c : cookies) {
                            if (c.name().equals(old.name()) && c.domain().equals(old.domain())
                                    && c.path().equals(old.path())) {
                                replaced = true;
                            }
                        }
                        if (!replaced) {
                            merged.add(old);
                        }
                    }
                }
                merged.addAll(cookies);
                this.cookies.put(url.host(), merged);
            }
        });
    }

    /**
     * Pairs the manager arrays built from the shared store for SSLContext.init.
     */
    private class SslManagers {
        final KeyManager[] keyManagers;
        final TrustManager[] trustManagers;

        SslManagers(KeyManager[] keyManagers, TrustManager[] trustManagers) {
            this.keyManagers = keyManagers;
            this.trustManagers = trustManagers;
        }
    }
}
