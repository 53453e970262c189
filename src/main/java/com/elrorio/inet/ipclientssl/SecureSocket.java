package com.elrorio.inet.ipclientssl;

import com.elrorio.util.Exceptions;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Layers TLS over a connected socket, in client mode, when the socket is asked for.
 * <p>
 * Certificates come as three arguments: a key store file (PKCS12 or JKS), its password and the
 * key password; or PEM files: a certificate, its PKCS#8 private key and a CA certificate.
 * The server settings give the certificates trusted, the client settings the identity shown.
 */
public class SecureSocket {

    private final Socket plain;
    private final SSLContext sslContext;
    private String[] serverCertificates;
    private String[] clientCertificates;
    private SSLSocket secure;

    public SecureSocket(Socket plain, SSLContext sslContext) {
        this.plain = plain;
        this.sslContext = sslContext;
    }

    public void setServerCertificates(String first, String second, String third) {
        serverCertificates = new String[] {first, second, third};
    }

    public void setClientCertificates(String first, String second, String third) {
        clientCertificates = new String[] {first, second, third};
    }

    /** The TLS socket, after its handshake. */
    public synchronized Socket getSocket() throws IOException {
        if (secure == null) {
            try {
                SSLSocket s = (SSLSocket) context().getSocketFactory().createSocket(plain,
                        plain.getInetAddress().getHostName(), plain.getPort(), true);
                s.setUseClientMode(true);
                s.startHandshake();
                secure = s;
            } catch (GeneralSecurityException e) {
                throw Exceptions.wrap(e);
            }
        }
        return secure;
    }

    private SSLContext context() throws GeneralSecurityException, IOException {
        if (sslContext != null) {
            return sslContext;
        }
        if (serverCertificates == null && clientCertificates == null) {
            return SSLContext.getDefault();
        }
        TrustManagerFactory trust = null;
        if (serverCertificates != null) {
            trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(load(serverCertificates));
        }
        KeyManagerFactory keys = null;
        if (clientCertificates != null) {
            keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(load(clientCertificates), keyPassword(clientCertificates));
        }
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys != null ? keys.getKeyManagers() : null, trust != null ? trust.getTrustManagers() : null, null);
        return context;
    }

    private static char[] keyPassword(String[] args) {
        if (isKeyStore(args)) {
            String password = args[2] != null ? args[2] : args[1];
            return password != null ? password.toCharArray() : new char[0];
        }
        return new char[0];
    }

    private static boolean isKeyStore(String[] args) {
        try {
            keyStore(args);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static KeyStore keyStore(String[] args) throws GeneralSecurityException, IOException {
        GeneralSecurityException failure = null;
        for (String type : new String[] {"PKCS12", "JKS"}) {
            KeyStore store = KeyStore.getInstance(type);
            try (InputStream in = new FileInputStream(args[0])) {
                store.load(in, args[1] != null ? args[1].toCharArray() : null);
                return store;
            } catch (IOException e) {
                failure = new GeneralSecurityException(e.toString(), e);
            }
        }
        throw failure;
    }

    /** The key store file, else a store made of the PEM certificate, private key and CA certificate. */
    private static KeyStore load(String[] args) throws GeneralSecurityException, IOException {
        if (isKeyStore(args)) {
            return keyStore(args);
        }
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        store.load(null, null);
        List<Certificate> chain = new ArrayList<Certificate>();
        chain.addAll(certificates(args[0]));
        if (args[2] != null) {
            chain.addAll(certificates(args[2]));
        }
        for (int i = 0; i < chain.size(); i++) {
            store.setCertificateEntry("certificate" + i, chain.get(i));
        }
        if (args[1] != null && !chain.isEmpty()) {
            store.setKeyEntry("key", privateKey(args[1]), new char[0], chain.toArray(new Certificate[chain.size()]));
        }
        return store;
    }

    private static List<Certificate> certificates(String file) throws GeneralSecurityException, IOException {
        try (InputStream in = new FileInputStream(file)) {
            return new ArrayList<Certificate>(CertificateFactory.getInstance("X.509").generateCertificates(in));
        }
    }

    private static PrivateKey privateKey(String file) throws GeneralSecurityException, IOException {
        String pem = new String(Files.readAllBytes(Paths.get(file)), "US-ASCII");
        int begin = pem.indexOf("-----BEGIN PRIVATE KEY-----");
        int end = pem.indexOf("-----END PRIVATE KEY-----");
        if (begin < 0 || end < begin) {
            throw new GeneralSecurityException(file + " holds no PKCS#8 private key");
        }
        byte[] der = Base64.getMimeDecoder().decode(pem.substring(begin + 27, end));
        GeneralSecurityException failure = null;
        for (String algorithm : new String[] {"RSA", "EC", "DSA"}) {
            try {
                return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(der));
            } catch (GeneralSecurityException e) {
                failure = e;
            }
        }
        throw failure;
    }
}
