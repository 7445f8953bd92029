/*
 * Computes a 20-byte SHA-1 digest behind the BouncyCastle Digest interface, and each method tests
 * FMDevice.HASH == 1 to pick a path. On the native path a 256-byte context buffer is filled by
 * FM_CPC_JNI_HashInit with algorithm code 3, then handed to every HashUpdate and HashFinal call.
 * Otherwise each method forwards to a wrapped SHA1Digest. Only the field for the path taken at
 * construction is set, so FMDevice.HASH must keep that value for the life of the instance.
 */
package fisher.man.crypto.digests;

import com.caltato.crypto.dev.FMDevice;
import com.caltato.crypto.dev.FMException;
import com.fmjnicard.fm_jni_api;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import fisher.man.util.FMLog;

/**
 * SHA1实现类
 * 
 */
public class FMSHA1 implements Digest {

	private static final int DIGEST_LENGTH = 20;// 160/8

	/**
	 * Native hash context and the only per-instance state on the device path, so copying it in the
	 * copy constructor duplicates the running hash.
	 */
	private byte[] shaCtx = null;
	SHA1Digest sha1Digest = null;

	public FMSHA1() {
		int rv = 0;
		if (FMDevice.HASH == 1) {
			shaCtx = new byte[256];
			FMLog.printString(0, "hard alg");
			try {
				// If this call throws, rv is still 0, so the FMException message reports rv = 0
				// rather than a device code; FMException needs no throws clause here, so it is
				// unchecked.
				rv = fm_jni_api.FM_CPC_JNI_HashInit(3, shaCtx);
			} catch (Exception e) {
				FMLog.printString(3, "SHA1 Init Error" + "\n" + e.toString());
				throw new FMException("SHA1 Init Error, rv = " + rv + "\n");
			}
			if (rv != 0) {
				FMLog.printString(2, "SHA1 Init Error,rv=" + rv);
				throw new FMException("SHA1 Init Error, rv = " + rv + "\n");
			}
			FMLog.printHex(0, "sha1 CTX", shaCtx, 0, shaCtx.length);
		} else {
			FMLog.printString(0, "soft alg");
			sha1Digest = new SHA1Digest();
			sha1Digest.reset();
		}
	}

	/**
	 * Copies all 256 context bytes into a fresh buffer so the clone and t then advance
	 * independently, as SHA1Digest's copy constructor does on the software path.
	 */
	public FMSHA1(FMSHA1 t) {
		if (FMDevice.HASH == 1) {
			FMLog.printHex(0, "clone:sha ctx", t.shaCtx, 0, t.shaCtx.length);
			shaCtx = new byte[256];
			System.arraycopy(t.shaCtx, 0, shaCtx, 0, 256);
		} else {
			sha1Digest = new SHA1Digest(t.sha1Digest);
		}
	}

	public void reset() {
		int rv = 0;
		if (FMDevice.HASH == 1) {
			shaCtx = new byte[256];
			try {
				rv = fm_jni_api.FM_CPC_JNI_HashInit(3, shaCtx);
			} catch (Exception e) {
				FMLog.printString(3, "SHA1 Init Error" + "\n" + e.toString());
				throw new FMException("SHA1 Init Error");
			}
			if (rv != 0) {
				FMLog.printString(2, "SHA1 Init Error,rv=" + rv);
				throw new FMException("SHA1 Init Error, rv = " + rv + "\n");
			}
			FMLog.printHex(0, "sha1 CTX", shaCtx, 0, shaCtx.length);
		} else {
			sha1Digest.reset();
		}
	}

	/**
	 * Writes exactly 20 bytes starting at out[outOff]; with fewer free bytes System.arraycopy
	 * throws IndexOutOfBoundsException. outlen[0] is set by the native call and used only for
	 * logging.
	 */
	public int doFinal(byte[] out, int outOff) {
		int rv = 0;
		if (FMDevice.HASH == 1) {
			FMLog.printHex(0, "sha1 ctx", shaCtx, 0, shaCtx.length);
			int[] outlen = new int[1];
			byte[] hash = new byte[DIGEST_LENGTH];

			try {
				rv = fm_jni_api.FM_CPC_JNI_HashFinal(3, hash, outlen, shaCtx);
			} catch (Exception e) {
				FMLog.printString(3, "sha1 final error" + "\n" + e.toString());
				throw new FMException("sha1 final error");
			}
			if (rv != 0) {
				FMLog.printString(2, "sha1 final error, rv=" + rv);
				throw new FMException("sha1 final error, rv = " + rv + "\n");
			}
			System.arraycopy(hash, 0, out, outOff, DIGEST_LENGTH);
			FMLog.printHex(0, "out data", hash, 0, outlen[0]);
			// Reinitialises the context so the same object can start a new hash, matching
			// SHA1Digest.doFinal, which also resets.
			reset();
		}else {
			sha1Digest.doFinal(out, outOff);
		}
		return DIGEST_LENGTH;
	}

	/**
	 * The native call takes no offset, so in[inOff] to in[inOff+len-1] is copied into its own
	 * array first; len 0 passes an empty array, and a negative len throws
	 * NegativeArraySizeException.
	 */
	public void update(byte[] in, int inOff, int len) {
		int rv = 0;
		if (FMDevice.HASH == 1) {
			FMLog.printString(0, "inOff:" + inOff);
			FMLog.printString(0, "len:" + len);
			byte[] inData = new byte[len];
			System.arraycopy(in, inOff, inData, 0, len);
			FMLog.printHex(0, "sha1 ctx", shaCtx, 0, shaCtx.length);
			FMLog.printHex(0, "in data", inData, 0, inData.length);
			try {
				rv = fm_jni_api.FM_CPC_JNI_HashUpdate(3, inData, len, shaCtx);
			} catch (Exception e) {
				FMLog.printString(3, "sha1 update error" + "\n" + e.toString());
				throw new FMException("sha1 update error");
			}
			if (rv != 0) {
				FMLog.printString(2, "sha1 update error, rv=" + rv);
				throw new FMException("sha1 update error, rv = " + rv + "\n");
			}
		} else {
			sha1Digest.update(in, inOff, len);
		}
	}

	/**
	 * The native update is called with an array and a length, so the single byte is wrapped in a
	 * one-element array.
	 */
	public void update(byte in) {
		int rv = 0;
		if (FMDevice.HASH == 1) {
			byte[] inData = new byte[1];
			inData[0] = in;
			FMLog.printHex(0, "sha1 ctx", shaCtx, 0, shaCtx.length);
			FMLog.printHex(0, "in data", inData, 0, inData.length);
			try {
				rv = fm_jni_api.FM_CPC_JNI_HashUpdate(3, inData, 1, shaCtx);
			} catch (Exception e) {
				FMLog.printString(3, "sha1 update error" + "\n" + e.toString());
				throw new FMException("sha1 update error");
			}
			if (rv != 0) {
				FMLog.printString(2, "sha1 update error, rv=" + rv);
				throw new FMException("sha1 update error, rv = " + rv + "\n");
			}
		} else {
			sha1Digest.update(in);
		}
	}

	public String getAlgorithmName() {
		return "SHA-1";
	}

	public int getDigestSize() {
		return DIGEST_LENGTH;
	}

}
