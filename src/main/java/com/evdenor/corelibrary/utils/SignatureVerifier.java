package com.evdenor.corelibrary.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class SignatureVerifier {
    /**
     * Decodes Base64 encoded X.509 RSA public key.
     * @param encodedPublicKey Encoded public key.
     * @return Returns public key object.
     * @throws IOException If the key specification is invalid.
     */
    private static PublicKey decodePublicKey(String encodedPublicKey) throws IOException {
        try {
            // Malformed Base64 makes decode throw IllegalArgumentException, which is not converted
            // to IOException here.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            X509EncodedKeySpec x509 = new X509EncodedKeySpec(decodedKey);

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(x509);
        } catch (NoSuchAlgorithmException e) {
            // A missing RSA algorithm is rethrown unchecked rather than reported as a bad key.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            // The cause is folded into the message text, not chained.
            throw new IOException("Invalid key specification: " + e);
        }
    }

    /**
     * Verifies signature using public key.
     * @param encodedPublicKey Base64 encoded public key.
     * @param signedData Signed data.
     * @param signature Signature for the signed data.
     * @return Returns true if signature is valid. Otherwise returns false.
     * @throws IOException If the key specification is invalid.
     */
    public static boolean verifySignature(String encodedPublicKey, String signedData, String signature) throws IOException {
        boolean result = false;
        // A null or empty argument yields false without decoding the key.
        if (!TextUtils.isEmpty(signedData) && !TextUtils.isEmpty(encodedPublicKey) && !TextUtils.isEmpty(signature)) {
            PublicKey key = decodePublicKey(encodedPublicKey);
            result = verifyWithKey(key, signedData, signature);
        }

        return result;
    }

    /**
     * Verifies signature using public key.
     * @param key Public key for given signature.
     * @param signedData Signed data.
     * @param signature Base64 encoded signature for the signed data.
     * @return Returns true if signature is valid. Otherwise returns false.
     */
    private static boolean verifyWithKey(PublicKey key, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // A malformed signature string counts as an invalid signature, not an error.
            return false;
        }
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // getBytes() uses the platform default charset, UTF-8 on Android, so these must be the
            // same bytes that were signed.
            sig.update(signedData.getBytes());
            if (!sig.verify(signatureBytes)) {
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            // Key and signature format errors also return false rather than throwing.
            return false;
        } catch (SignatureException e) {
            return false;
        }
    }
}
