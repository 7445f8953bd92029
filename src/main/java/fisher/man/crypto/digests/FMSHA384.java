/*
 * Computes a 48-byte SHA-384 digest through the BouncyCastle Digest interface, and each method
 * tests FMDevice.HASH == 1 to choose a path. On the native path, FM_CPC_JNI_HashInit with
 * algorithm code 5 fills a 256-byte context, and each HashUpdate and HashFinal call receives it.
 * Otherwise a wrapped SHA384Digest does the work. A constructor must run before any update, since
 * the context or the software digest is created only there or in reset().
 */
package fisher.man.crypto.digests;

import com.caltato.crypto.dev.FMDevice;
import com.caltato.crypto.dev.FMException;
import com.fmjnicard.fm_jni_api;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import fisher.man.util.FMLog;

/**
 * SHA384实现类
 * 
 */

public class FMSHA384 implements Digest {
	private static final int DIGEST_LENGTH = 48;// 384/8

	/**
	 * Native context owned by this instance; the copy constructor duplicates it to clone a running
	 * hash.
	 */
	private byte[] shaCtx = null;
	SHA384Digest sha384Digest = null;

	public FMSHA384() {
		int rv = 0;
		if (FMDevice.HASH == 1) {
			shaCtx = new byte[256];
			FMLog.printString(0, "hand alg");
			try {
				rv = fm_jni_api.FM_CPC_JNI_HashInit(5, shaCtx);
			} catch (Exception e) {
				FMLog.printString(3, "SHA384 Init Error" + "\n" + e.toString());
				throw new FMException("SHA384 Init Error");
			}
			if (rv != 0) {
				FMLog.printString(2, "SHA384 Init Error,rv=" + rv);
				throw new FMException("SHA384 Init Error, rv = " + rv + "\n");
			}
			FMLog.printHex(0, "sha384 CTX", shaCtx, 0, shaCtx.length);
		} else {
			FMLog.printString(0, "soft alg");
			sha384Digest = new SHA384Digest();
			sha384Digest.reset();
		}
	}

	/**
	 * The clone gets its own 256-byte buffer or its own SHA384Digest, so hashing on either object
	 * does not affect the other.
	 */
	public FMSHA384(FMSHA384 t) {
		if (FMDevice.HASH == 1) {
			FMLog.printHex(0, "clone:sha ctx", t.shaCtx, 0, t.shaCtx.length);
			shaCtx = new byte[256];
			System.arraycopy(t.shaCtx, 0, shaCtx, 0, 256);
		} else {
			sha384Digest = new SHA384Digest(t.sha384Digest);
		}
	}

	/**
	 * Discards any partial input by replacing the context with a newly initialised one, or by
	 * resetting the software digest.
	 */
	public void reset() {
		int rv = 0;
		if (FMDevice.HASH == 1) {
			shaCtx = new byte[256];
			try {
				rv = fm_jni_api.FM_CPC_JNI_HashInit(5, shaCtx);
			} catch (Exception e) {
				FMLog.printString(3, "SHA384 Init Error" + "\n" + e.toString());
				throw new FMException("SHA384 Init Error");
			}
			if (rv != 0) {
				FMLog.printString(2, "SHA384 Init Error,rv=" + rv);
				throw new FMException("SHA384 Init Error, rv = " + rv + "\n");
			}
			FMLog.printHex(0, "sha384 CTX", shaCtx, 0, shaCtx.length);
		} else {
			sha384Digest.reset();
		}
	}

	/**
	 * Needs 48 writable bytes in out from outOff, or System.arraycopy throws
	 * IndexOutOfBoundsException. The native result is staged in a temporary array, copied out, and
	 * followed by reset() so the next message starts clean.
	 */
	public int doFinal(byte[] out, int outOff) {
		int rv = 0;
		if (FMDevice.HASH == 1) {

			FMLog.printHex(0, "sha384 ctx", shaCtx, 0, shaCtx.length);

			int[] outlen = new int[1];
			byte[] hash = new byte[DIGEST_LENGTH];
			try {
				rv = fm_jni_api.FM_CPC_JNI_HashFinal(5, hash, outlen, shaCtx);
			} catch (Exception e) {
				FMLog.printString(3, "sha384 final error" + "\n"
						+ e.toString());
				throw new FMException("sha384 final error");
			}
			if (rv != 0) {
				FMLog.printString(2, "sha384 final error, rv=" + rv);
				throw new FMException("sha384 final error, rv = " + rv + "\n");
			}
			System.arraycopy(hash, 0, out, outOff, DIGEST_LENGTH);
			FMLog.printHex(0, "out data", hash, 0, outlen[0]);
			reset();
		} else {
			sha384Digest.doFinal(out, outOff);
		}
		return DIGEST_LENGTH;
	}

	/**
	 * Because the native update takes no offset, the requested slice is first copied into a new
	 * array of length len; len 0 sends an empty array.
	 */
	public void update(byte[] in, int inOff, int len) {
		int rv = 0;
		if (FMDevice.HASH == 1) {

			byte[] inData = new byte[len];
			System.arraycopy(in, inOff, inData, 0, len);
			FMLog.printHex(0, "sha384 ctx", shaCtx, 0, shaCtx.length);
			FMLog.printHex(0, "sha384 ctx", shaCtx, 0, shaCtx.length);
			FMLog.printHex(0, "in data", inData, 0, inData.length);
			try {
				rv = fm_jni_api.FM_CPC_JNI_HashUpdate(5, inData, len, shaCtx);
			} catch (Exception e) {
				FMLog.printString(3, "sha384 update error" + "\n"
						+ e.toString());
				throw new FMException("sha384 update error");
			}
			if (rv != 0) {
				FMLog.printString(2, "sha384 update error, rv=" + rv);
				throw new FMException("sha384 update error, rv = " + rv + "\n");
			}
		} else {
			sha384Digest.update(in, inOff, len);
		}
	}

	/**
	 * Passes one byte to the native update as a one-element array with length 1.
	 */
	public void update(byte in) {
		int rv = 0;
		if (FMDevice.HASH == 1) {

			byte[] inData = new byte[1];
			inData[0] = in;
			FMLog.printHex(0, "sha384 ctx", shaCtx, 0, shaCtx.length);
			FMLog.printHex(0, "in data", inData, 0, inData.length);
			try {
				rv = fm_jni_api.FM_CPC_JNI_HashUpdate(5, inData, 1, shaCtx);
			} catch (Exception e) {
				FMLog.printString(3, "sha384 update error" + "\n"
						+ e.toString());
				throw new FMException("sha384 update error");
			}
			if (rv != 0) {
				FMLog.printString(2, "sha384 update error, rv=" + rv);
				throw new FMException("sha384 update error, rv = " + rv + "\n");
			}
		} else {
			sha384Digest.update(in);
		}
	}

	public String getAlgorithmName() {
		return "SHA-384";
	}

	public int getDigestSize() {
		return DIGEST_LENGTH;
	}

}
