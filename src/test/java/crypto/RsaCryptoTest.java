package crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sg.norsalor.common.encryption.CryptoException;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

import org.junit.Test;

/** The login encrypts "sessionId**password" with the server's RSA key, given as hex modulus and exponent. */
public class RsaCryptoTest {

    @Test
    public void encryptedPasswordDecryptsWithTheServersPrivateKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        RSAPublicKey key = (RSAPublicKey) pair.getPublic();

        String hex = RsaCrypto.encryptText("session-7**secret", key.getModulus().toString(16),
                key.getPublicExponent().toString(16));

        assertEquals(256, hex.length());
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        byte[] encrypted = new byte[hex.length() / 2];
        for (int i = 0; i < encrypted.length; i++) {
            encrypted[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        byte[] clear = cipher.doFinal(encrypted);
        assertEquals("session-7**secret", new String(clear, StandardCharsets.UTF_8));
    }

    @Test
    public void aKeyThatCanNotBeBuiltFailsTheEncryption() {
        assertThrows(CryptoException.class, () -> RsaCrypto.encryptText("x", "00", "00"));
    }
}
