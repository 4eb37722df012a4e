package app.wallpaper;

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

public class LicenseVerifier {
	/**
	 * Parses the given Base64-encoded public key into an instance of {@link PublicKey}.
	 *
	 * @param encodedPublicKey The Base64-encoded public key.
	 * @return A {@link PublicKey} object, generated from the supplied Base64-encoded key string.
	 * @throws IOException If the key cannot not be used to generate a {@link PublicKey} object.
	 */
	public static PublicKey parsePublicKey(String encodedPublicKey) throws IOException {
	  try {
	    // Malformed Base64 throws IllegalArgumentException, which is not caught or turned into
	    // IOException. The bytes must be an X.509 SubjectPublicKeyInfo encoding.
	    byte[] decodedPublicKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
	    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
	    return keyFactory.generatePublic(new X509EncodedKeySpec(decodedPublicKey));
	  } catch (NoSuchAlgorithmException e) {
	    // "RSA" is guaranteed to be available.
	    throw new RuntimeException(e);
	  } catch (InvalidKeySpecException e) {
	    // Only key-spec failures become IOException.
	    String msg = "Invalid key specification: " + e;
	    throw new IOException(msg);
	  }
	}
	
	/**
	 * Verifies that the signature matches the computed signature on the data. Returns
	 * true if the data is correctly signed.
	 *
	 * @param publicKey PublicKey that will verify the key
	 * @param signedData signed data
	 * @param signature Base64-encoded signature
	 * @return true if the data and signature match
	 */
	public static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
	  byte[] signatureBytes;
	  try {
	    signatureBytes = Base64.decode(signature, Base64.DEFAULT);
	  } catch (IllegalArgumentException e) {
	    // Base64 decoding failed.
	    return false;
	  }
	  try {
	    // The signer must have used SHA1withRSA; a signature made any other way fails to verify.
	    Signature sig = Signature.getInstance("SHA1withRSA");
	    sig.initVerify(publicKey);
	    // getBytes() uses the platform default charset, so the signer must have encoded the data
	    // the same way.
	    sig.update(signedData.getBytes());
	    if (!sig.verify(signatureBytes)) {
	      // If the signature does not match the data.
	      return false;
	    }
	    // If the signature is verified.
	    return true;
	  } catch (NoSuchAlgorithmException e) {
		  // "SHA1withRSA" is guaranteed to be available.
		  throw new RuntimeException(e);
	  } catch (InvalidKeyException e) {
		  // Invalid key: treated as not verified.
	  } catch (SignatureException e) {
		  // Malformed signature: treated as not verified.
	  }
	  
	  // Reached only when the key or signature throws during verification.
	  return false;
	}
	
	/**
	 * Verifies that the data was signed with the given signature.
	 *
	 * @param publicKey Base64-encoded public key
	 * @param signedData the signed string
	 * @param signature the signature for the data, signed with the private key
	 * @return true if the data and signature match
	 */
	public static boolean verifySignedData(String publicKey, String signedData, String signature) throws IOException {
	  // Check our pre-conditions.
	  if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(publicKey)
	      || TextUtils.isEmpty(signature)) {
	    // Cannot verify: something is null or empty.
	    return false;
	  }

	  // Empty or null inputs return false above, but a key that fails to parse raises IOException
	  // instead of returning false.
	  return verifySignature(parsePublicKey(publicKey), signedData, signature);
	}
}
