/*
 * Signs a message with a freshly generated RSA key and checks how LicenseVerifier.verifySignedData
 * answers. It should accept the exact data, reject altered or empty data and a signature that is
 * not Base64, and throw IOException for a key string it cannot read.
 */
package app.wallpaper;

import static org.junit.Assert.*;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenseVerifierTest {
	@Test
	public void verifiesSignedData() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update("signed data".getBytes());
		// The signature and the X.509-encoded public key are passed as Base64 text, the form the
		// verifier takes.
		String signature = Base64.getEncoder().encodeToString(signer.sign());
		String key = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());

		assertTrue(LicenseVerifier.verifySignedData(key, "signed data", signature));
		assertFalse(LicenseVerifier.verifySignedData(key, "signed datA", signature));
		// Undecodable signature text is expected to give false, not an exception.
		assertFalse(LicenseVerifier.verifySignedData(key, "signed data", "not*base64!"));
		assertFalse(LicenseVerifier.verifySignedData(key, "", signature));
		assertThrows(IOException.class, () -> LicenseVerifier.verifySignedData("AAAA", "signed data", signature));
	}
}
