package com.wh.us.utils;

import android.content.Context;

import com.awi.cbscore.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class WHCertificatePinningHelper {
    /**
     * Sets an SSL Socket Factory that will only trust the certificates listed in certificate_array
     * @param urlConnection already opened and Https connection
     * @return The same urlConnection object but with pinning
     * @throws IllegalStateException when pinning cannot be set up, so the connection is not used
     */
    public static HttpsURLConnection setSocketFactoryOnConnection(HttpsURLConnection urlConnection, Context context) {
        // Each entry names an asset file holding one X.509 certificate.
        String[] myCertAsset = context.getResources().getStringArray(R.array.certificate_array);
        InputStream myCertIs = null;
        try {
            // Load CAs from the asset files named in certificate_array
            CertificateFactory cf = null;

            KeyStore caKs = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty key store, so only the certificates added below
            // are trusted.
            caKs.load(null, null);
            int certIndex = 0;
            for (String myCert : myCertAsset) {
                myCertIs = new BufferedInputStream(context.getAssets().open(myCert));
                cf = CertificateFactory.getInstance("X.509");
                Certificate ca = cf.generateCertificate(myCertIs);
                myCertIs.close();
                // Aliases ca0, ca1, ... keep the entries distinct; reusing an alias would replace
                // the earlier certificate.
                caKs.setCertificateEntry("ca" + certIndex++, ca);
            }

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            // The trust managers built here accept only chains that lead to the certificates in
            // caKs.
            tmf.init(caKs);

            // Create an SSLContext that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);

            // Set the Socket Factory on the connection
            urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("Certificate pinning could not be set up", e);
        } finally {
            if (myCertIs != null) {
                try {
                    myCertIs.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return urlConnection;
    }
}
