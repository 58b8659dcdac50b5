/*
 * Symmetric string encryption with a key fixed per instance. encrypt turns UTF-8 text into
 * uppercase hex of the ciphertext, and decrypt reverses it. Both build a fresh Cipher through
 * cipher, so calls share no cipher state.
 */
package lordatix.filexpert.baidu.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 发给服务器的设备号用DES加密(ECB, PKCS5填充)，密钥取key的UTF-8字节的前8个；密文写成十六进制
 */
public class DES {
	private static final char[] hexChar = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C',
			'D', 'E', 'F' };

	private String mKey;

	public DES(String key) {
		mKey = key;
	}

	/** 加密失败(如text为null)时返回null **/
	public String encrypt(String text) {
		try {
			byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(out.length * 2);
			for (byte b : out) {
				// Masking with 0xf removes sign extension: byte -1 gives 15 and 15, which prints
				// as FF. Because of PKCS5 padding, 5 bytes of text become 8 bytes, or 16 hex
				// digits.
				sb.append(hexChar[(b >> 4) & 0xf]).append(hexChar[b & 0xf]);
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/** 解密encrypt的结果；不是用同一密钥加密的返回null **/
	public String decrypt(String hex) {
		try {
			byte[] in = new byte[hex.length() / 2];
			for (int i = 0; i < in.length; i++) {
				in[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
			}
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	private Cipher cipher(int mode) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec needs at least 8 key bytes. A shorter key throws here, so encrypt and decrypt
		// return null.
		c.init(mode, factory.generateSecret(new DESKeySpec(mKey.getBytes("UTF-8"))));
		return c;
	}
}
