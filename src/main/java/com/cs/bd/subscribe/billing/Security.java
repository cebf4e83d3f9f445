/*
 * Checks a purchase signature against the store's public key using standard Java crypto. Every
 * problem, whether an empty argument or a decoding or crypto failure, is reported as false instead
 * of an exception.
 */
package com.cs.bd.subscribe.billing;

import android.text.TextUtils;
import android.util.Base64;

import com.cs.bd.subscribe.util.Logger;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 用Google Play的公钥校验购买数据的签名
 */
public class Security {

    /**
     * @return 签名是否由该公钥(Base64的X.509)对signedData以SHA1withRSA签出; 任何错误的输入为false
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Null or empty arguments are rejected before any decoding is attempted.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Logger.w("Purchase verification failed: missing data.");
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            // The signature arrives Base64-encoded like the key; verify returns false when it does
            // not match the data.
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Logger.w("Purchase verification failed: " + e);
            return false;
        }
    }
}
