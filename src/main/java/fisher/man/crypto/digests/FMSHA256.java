/*
 * Produces a 32-byte SHA-256 digest through the BouncyCastle Digest interface, and each method
 * tests FMDevice.HASH == 1 to choose a path. The native path keeps the running hash in a 256-byte
 * context that FM_CPC_JNI_HashInit fills with algorithm code 4. That context then travels through
 * every HashUpdate and HashFinal call. The software path forwards each call to a wrapped
 * SHA256Digest. Native errors from thrown exceptions or nonzero return codes are logged and
 * rethrown as the unchecked FMException.
 */
package fisher.man.crypto.digests;

import com.caltato.crypto.dev.FMDevice;
import com.caltato.crypto.dev.FMException;
import com.fmjnicard.fm_jni_api;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import fisher.man.util.FMLog;

/**
 * SHA256实现类
 * 
 */

public class FMSHA256 implements Digest {

	private static final int DIGEST_LENGTH = 32; // 256/8

	/**
	 * Holds the native hash state between calls; null when the software path was chosen at
	 * construction.
	 */
	private byte[] shaCtx = null;
	SHA256Digest sha256Digest = null;

	public FMSHA256() {
		int rv = 0;
		if (FMDevice.HASH == 1) {
			shaCtx = new byte[256];
			FMLog.printString(0, "hand alg");
			try {
				rv = fm_jni_api.FM_CPC_JNI_HashInit(4, shaCtx);
			} catch (Exception e) {
				FMLog.printString(3, "SHA256 init Error" + "\n" + e.toString());
				// rv is still 0 here because the native call threw before returning, so this
				// message always reports rv = 0.
				throw new FMException("SHA256 init Error" + ", rv = " + rv
						+ "\n");
			}
			if (rv != 0) {
				FMLog.printString(2, "SHA256 Init Error,rv=" + rv);
				throw new FMException("SHA256 Init Error, rv = " + rv + "\n");
			}
			FMLog.printHex(0, "sha256 CTX", shaCtx, 0, shaCtx.length);
		} else {
			FMLog.printString(0, "soft alg");
			sha256Digest = new SHA256Digest();
			sha256Digest.reset();
		}
	}

	/**
	 * Copies t's state: all 256 context bytes into a new buffer, or a SHA256Digest copy, so
	 * updating one object leaves the other unchanged.
	 */
	public FMSHA256(FMSHA256 t) {
		if (FMDevice.HASH == 1) {
			FMLog.printHex(0, "clone:sha ctx", t.shaCtx, 0, t.shaCtx.length);
			shaCtx = new byte[256];
			System.arraycopy(t.shaCtx, 0, shaCtx, 0, 256);
		} else {
			sha256Digest = new SHA256Digest(t.sha256Digest);
		}
	}

	/**
	 * Allocates a new context and reinitialises it with algorithm code 4; a failure here throws
	 * FMException and leaves this digest unusable until a later reset succeeds.
	 */
	public void reset() {
		int rv = 0;
		if (FMDevice.HASH == 1) {
			shaCtx = new byte[256];
			try {
				rv = fm_jni_api.FM_CPC_JNI_HashInit(4, shaCtx);
			} catch (Exception e) {
				FMLog.printString(3, "SHA256 Init Error" + "\n" + e.toString());
				throw new FMException("SHA256 Init Error" + ", rv = " + rv
						+ "\n");
			}
			if (rv != 0) {
				FMLog.printString(2, "SHA256 Init Error,rv=" + rv);
				throw new FMException("SHA256 Init Error, rv = " + rv + "\n");
			}
			FMLog.printHex(0, "sha256 CTX", shaCtx, 0, shaCtx.length);
		} else {
			sha256Digest.reset();
		}
	}

	/**
	 * Writes 32 bytes to out at outOff, so out needs at least outOff + 32 bytes. Both paths return
	 * 32, and the native branch calls reset() so the object is ready for reuse.
	 */
	public int doFinal(byte[] out, int outOff) {
		int rv = 0;
		if (FMDevice.HASH == 1) {

			FMLog.printHex(0, "sha256 ctx", shaCtx, 0, shaCtx.length);

			int[] outlen = new int[1];
			byte[] hash = new byte[DIGEST_LENGTH];
			try {
				rv = fm_jni_api.FM_CPC_JNI_HashFinal(4, hash, outlen, shaCtx);
			} catch (Exception e) {
				FMLog.printString(3, "sha256 final error" + "\n"
						+ e.toString());
				throw new FMException("sha256 final error");
			}
			if (rv != 0) {
				FMLog.printString(2, "sha256 final error, rv=" + rv);
				throw new FMException("sha256 final error, rv = " + rv + "\n");
			}
			System.arraycopy(hash, 0, out, outOff, DIGEST_LENGTH);
			FMLog.printHex(0, "out data", hash, 0, outlen[0]);
			reset();
		} else {
			sha256Digest.doFinal(out, outOff);
		}
		return DIGEST_LENGTH;
	}

	/**
	 * Copies in[inOff] through in[inOff+len-1] into a new array, because the native call receives
	 * only an array and a length; a negative len throws NegativeArraySizeException.
	 */
	public void update(byte[] in, int inOff, int len) {
		int rv = 0;
		if (FMDevice.HASH == 1) {

			byte[] inData = new byte[len];
			System.arraycopy(in, inOff, inData, 0, len);
			FMLog.printHex(0, "sha256 ctx", shaCtx, 0, shaCtx.length);
			FMLog.printHex(0, "in data", inData, 0, inData.length);
			try {
				rv = fm_jni_api.FM_CPC_JNI_HashUpdate(4, inData, len, shaCtx);
			} catch (Exception e) {
				FMLog.printString(3, "sha256 update error" + "\n"
						+ e.toString());
				throw new FMException("sha256 update error");
			}
			if (rv != 0) {
				FMLog.printString(2, "sha256 update error, rv=" + rv);
				throw new FMException("sha256 update error, rv = " + rv + "\n");
			}
		} else {
			sha256Digest.update(in, inOff, len);
		}
	}

	public void update(byte in) {
		int rv = 0;
		if (FMDevice.HASH == 1) {

			byte[] inData = new byte[1];
			inData[0] = in;
			FMLog.printHex(0, "sha256 ctx", shaCtx, 0, shaCtx.length);
			FMLog.printHex(0, "in data", inData, 0, inData.length);
			try {
				rv = fm_jni_api.FM_CPC_JNI_HashUpdate(4, inData, 1, shaCtx);
			} catch (Exception e) {
				FMLog.printString(3, "sha256 update error" + "\n"
						+ e.toString());
				// As with the constructor, rv is 0 when the native call threw, so the reported rv
				// is 0.
				throw new FMException("sha256 update error" + ", rv = " + rv
						+ "\n");
			}
			if (rv != 0) {
				FMLog.printString(2, "sha256 update error, rv=" + rv);
				throw new FMException("sha256 update error, rv = " + rv + "\n");
			}
		} else {
			sha256Digest.update(in);
		}
	}

	public String getAlgorithmName() {
		return "SHA-256";
	}

	public int getDigestSize() {
		return DIGEST_LENGTH;
	}

}
