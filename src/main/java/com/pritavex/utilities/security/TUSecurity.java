/*
 * Verifies RSA SHA-256 signatures on configuration and response text, keeps replacement co-signing
 * and upload certificates in preferences, and builds a TLS socket factory from a BKS trust store.
 * passesSecurityCheck calls checkSignature, which joins the decoded deployment key, decoded salt
 * and UTF-8 body and passes them to verifySignature. When VERSION_NUMBER contains "_3", a second
 * check treats the last 512 characters of the config as a hex signature over the rest, using the
 * key from getCertificate. getSSLFactory chains getKeyStore and loadKeyStore, then builds a
 * TrustManagerFactory and SSLContext.
 */
package com.pritavex.utilities.security;

import android.content.Context;
import android.util.Base64;

import com.tutela.utilities.R;
import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.TUException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.util.ByteArrayBuffer;

public class TUSecurity {

	private final static String sharedPreferenceGetCertificate = "GetCertificate";

	/**
	 * Base64 text that checkSignature decodes and verifySignature parses as an X.509-encoded RSA
	 * public key; passesSecurityCheck uses it for the first check, over the whole config.
	 */
	protected static String TutelaCertificate = "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEApFT5CClGFiJPF3rPDb9FJatQ8fRw/S6ov/t/X/jr9YMD9gPY2TpRviJ7Z1z99tFYOJSKdUgbCVMIxhbqiV/h/1Z/QfGSmxWnLIwxgODSezH6M9EJ0OhIIUbWcCVf/ejWv4nD6d3QZyI1uRy7AgGAcl7cdk72ri5ibSZ8WqOopM6f2hFFSqcRNI+FdRSGpsfel9GSO9lf9oacMJVl1YuAxaq4xF7p7/0jvITnEVfDcJ9yBQd46RXWAA932D/htYDLqYgM4MweW08HiakZXaqGtMzdtxtlzDnz9beQklpQH64IBkDbOBk9qVmOBcxpEo8hgU0T3dmCVqaSuStr/nS7E4rhs+frszY3f+JZMR0GHy7rkswvahBHEkd/DGj1KmSQPKQoNuoPPPnToMEqhQCDzmQzxEeT0H1+KdD933SYkRGpnUDVs1H99TBcoHORL7R9JtHRWW31sTx3LaZMHNAO55Ya1vHzJE1ARbBj9zxlo3W9jDQuFyIF1yVux4lO8mqWJrzDj53LgnzUbxhiJe7axOOl2qQ0ytl7SacARfF1ZtU5hI0uI/u70akZiQFZab7j43n/Ohtopcktehl5hLEHnGgCb3vIm2uWRHMRSKOLw9HJKmVg3GjAtjlRyjcg3W+OMfiUlMlS7lTYXnLBqRmewXbEezLGiveZjm5WBjajoBkCAwEAAQ==";
	/**
	 * Fallback key that getCertificate returns when the preference holds nothing, used only for
	 * the second "_3" check.
	 */
	protected static String DefaultCoSigningCertificate = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAx3kgOSUf4sLB4Gu23nrwtmfW01oWwrxSkZvPHDt7ZkmBC3z4occ3nL5RQ+05kFpdCN2ErNxG4JXQr3f/4PW87Z4UY7kZxZmYMkJHfiKj8oFAmzaWs4BmLp9OVopPtChgslSWZcnwVtxHrtaEmFkc6dvWANfJj7JGCeo746c8N2PCQLYY4BA9cxSA+SIejHQDxHosHb8hgiIe0HdSsQKBthRZ4f7OcBX4PL/uMYfBM2sz1S8iPMUvZpduKrKli1FJ5U7HQO8wf+M70bN4bFl301RmyM/dJrfvFrLnJ7xH7j8rz/pwmNuTbMucj4OMxNmosGHXtifwF2zD2JgvXsc9NQIDAQAB";

	private static String sharedPreferenceGetNonTutelaUploadCertificate = "GetNonTutelaUploadCertificate";
	/**
	 * Appended to the deployment key before the first check, and its containing "_3" turns on the
	 * second check. The field is public and not final, so reassigning it changes both behaviours.
	 */
	public static String VERSION_NUMBER = "_3";

	/**
	 * Parses pubKeyBytes as an X.509 RSA key and checks totalBytes as a SHA256withRSA signature
	 * over all of bodyBytes. Any of the four checked exceptions is printed and leaves the result
	 * false; unchecked exceptions reach the caller.
	 */
	private static boolean verifySignature(byte[] bodyBytes,
			byte[] pubKeyBytes, byte[] totalBytes) {
		boolean isValid = false;
		try {
			X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(pubKeyBytes);
			KeyFactory kf = KeyFactory.getInstance("RSA");
			PublicKey publicKey = kf.generatePublic(pubKeySpec);
			Signature signChecker = Signature.getInstance("SHA256withRSA");
			signChecker.initVerify(publicKey);
			signChecker.update(bodyBytes, 0, bodyBytes.length);
			isValid = signChecker.verify(totalBytes);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (SignatureException e) {
			e.printStackTrace();
		}
		return isValid;
	}

	/**
	 * Checks if the data is properly signed.
	 * 
	 * @return true if the data is properly signed.
	 * @throws TUException
	 */
	@SuppressWarnings("deprecation")
	public static boolean checkSignature(String deploymentKey,
			String bodyString, String certificate, String salt,
			String signatureHeader) throws TUException {
		boolean isValid = false;
		try {
			// The TUException thrown here is caught by the catch-all below, so a null argument
			// makes the method return false rather than throw.
			if (deploymentKey == null || bodyString == null
					|| certificate == null || salt == null
					|| signatureHeader == null) {
				throw new TUException("Device has failed security check");
			}
			byte[] certificateBytes = Base64.decode(certificate, 0);
			byte[] bodyOfResponseInBytes = bodyString.getBytes("UTF-8");
			byte[] bodyBytes = bodyOfResponseInBytes;
			if (salt != null) {
				// The signed message is the decoded deployment key, then the decoded salt, then
				// the body. For example, 3 key bytes, 4 salt bytes and a 10-byte body give a
				// 17-byte buffer in that order.
				byte[] prefixDK = TUConversions
						.decode(TUConversions.encode(deploymentKey
								.getBytes("UTF-8")));
				byte[] prefixBytes = TUConversions.decode(salt);
				ByteArrayBuffer bab = new ByteArrayBuffer(prefixDK.length
						+ prefixBytes.length + bodyOfResponseInBytes.length);
				bab.append(prefixDK, 0, prefixDK.length);
				bab.append(prefixBytes, 0, prefixBytes.length);
				bab.append(bodyOfResponseInBytes, 0,
						bodyOfResponseInBytes.length);
				bodyBytes = bab.toByteArray();

			}

			// The header is hex text, two characters per byte, so a 512-character signature gives
			// 256 bytes.
			byte[] sigBytes = TUConversions.hexStringToByteArray(signatureHeader);
			isValid = verifySignature(bodyBytes, certificateBytes, sigBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isValid;
	}

	/**
	 * This checks if the configuration is properly signed by tutela. For
	 * version _3 it also checks if it is properly signed by the CoSigning
	 * certificate
	 * 
	 * @param cont
	 *            : context needed to access the preferences
	 * @param deploymentKey
	 *            the deployment key for the SDK.
	 * @param newConfig
	 *            : The new config to check
	 * @param encodedSanitizedSalt
	 *            : this is passed in the header is usually the package name
	 *            encode and some additional salt as needed
	 * @return true on proper signature, false otherwise
	 * @throws TUException
	 */
	public static boolean passesSecurityCheck(Context cont,
			String deploymentKey, String newConfig,
			String encodedSanitizedSalt, String signature) throws TUException {
		boolean isValid = false;
		boolean success = checkSignature(deploymentKey + VERSION_NUMBER,
				newConfig, TutelaCertificate, encodedSanitizedSalt, signature);

		if (success) {
			// version _3 additionally requires a signature by the co-signing
			// certificate, stored in the last 512 characters of the config
			if (VERSION_NUMBER.contains("_3")) {
				String certificate = getCertificate(cont);
				// For a 1,000-character config, json is characters 0 to 487 and the signature is
				// characters 488 to 999. The first check ran over all 1,000 characters, including
				// this trailing signature.
				int jsonLength = newConfig.length() - 512;
				String json = newConfig.substring(0, jsonLength);
				String secondarySignature = newConfig.substring(jsonLength,
						newConfig.length());
				success = checkSignature("", json, certificate, "",
						secondarySignature);
			}
			isValid = success;
		}
		return isValid;
	}

	/**
	 * A missing or empty preference value both fall back to DefaultCoSigningCertificate, so a
	 * non-null key string is always returned.
	 */
	private static String getCertificate(Context cont) {
		String certificate = TUConfiguration.getValueFromPreferenceKey(cont,
				sharedPreferenceGetCertificate);
		if (certificate == null || certificate.equals("")) {
			certificate = TUSecurity.DefaultCoSigningCertificate;
		}
		return certificate;
	}

	/**
	 * A stored value replaces the default co-signing key for later passesSecurityCheck calls until
	 * removeCertificate deletes it.
	 */
	public static void setCertificate(Context cont, String cert) {
		TUConfiguration.setValueFromPreferenceKey(cont,
				sharedPreferenceGetCertificate, cert);
	}

	public static void removeCertificate(Context cont) {
		TUConfiguration.removeValueFromPreferenceKey(cont,
				sharedPreferenceGetCertificate);
	}

	/**
	 * Returns null when the value is absent or empty, so callers never get an empty string.
	 */
	public static String getNonTutelaUploadDataCertificate(Context cont) {
		String certificate = TUConfiguration.getValueFromPreferenceKey(cont,
				sharedPreferenceGetNonTutelaUploadCertificate);
		if (certificate == null || certificate.equals("")) {
			certificate = null;
		}
		return certificate;
	}

	/**
	 * Stores the int as decimal text, which is what getNonTutelaUploadDataCertificate later
	 * returns.
	 */
	public static void setNonTutelaUploadCertificate(Context cont, int cert) {
		TUConfiguration.setValueFromPreferenceKey(cont,
				sharedPreferenceGetNonTutelaUploadCertificate,
				String.valueOf(cert));
	}

	public static void removeNonTutelaUploadCertificate(Context cont) {
		TUConfiguration.removeValueFromPreferenceKey(cont,
				sharedPreferenceGetNonTutelaUploadCertificate);
	}

	/**
	 * Returns an empty, unloaded BKS store, or null if no provider offers BKS. It has to go
	 * through loadKeyStore before use.
	 */
	public static KeyStore getKeyStore() {
		KeyStore keyStore = null;
		try {
			// Create a KeyStore containing our trusted CAs
			keyStore = KeyStore.getInstance("BKS");
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}
		return keyStore;
	}

	/**
	 * With no stream, tutelastore.bks is looked up on the class path first and then as a raw
	 * resource. A failure during that lookup becomes a TUException. A null password is treated as
	 * empty.
	 */
	public static KeyStore loadKeyStore(Context cont, KeyStore key,
			String password, InputStream inputCert)
			throws TUException, NoSuchAlgorithmException, CertificateException,
			IOException {
		InputStream in;
		if (inputCert == null) {
			try {
				URL keystoreURL = TUSecurity.class.getClassLoader()
						.getResource("tutelastore.bks");
				if (keystoreURL != null) {
					in = keystoreURL.openStream();
				} else {
					in = cont.getResources().openRawResource(R.raw.tutelastore);
				}
			} catch (Exception e) {
				throw new TUException(TUException.InvalidCertificateException);
			}
		} else {
			in = inputCert;
		}
		char[] pass;
		if (password != null) {
			pass = password.toCharArray();
		} else {
			pass = "".toCharArray();
		}
		// Load errors such as a wrong password or bad format propagate before the close below. On
		// success, the stream is closed even when the caller supplied it.
		key.load(in, pass);

		in.close();
		return key;

	}

	public static SSLSocketFactory getSSLFactory(Context thisContext,
			InputStream in) throws NoSuchAlgorithmException, KeyStoreException,
			KeyManagementException, CertificateException, TUException,
			IOException, Exception {
		// Uses an empty password, and a null stream selects the bundled store.
		KeyStore key = loadKeyStore(thisContext, getKeyStore(), "", in);
		// Create a TrustManager that trusts the CAs in our KeyStore
		String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);

		tmf.init(key);

		// Create an SSLContext that uses our TrustManager
		SSLContext ctx = SSLContext.getInstance("TLS");

		// With null key managers no client certificate is presented, and a null random source
		// leaves the platform default. Servers are trusted only if they chain to a CA in the
		// loaded store.
		ctx.init(null, tmf.getTrustManagers(), null);
		SSLSocketFactory ssf = ctx.getSocketFactory();
		return ssf;
	}

}
