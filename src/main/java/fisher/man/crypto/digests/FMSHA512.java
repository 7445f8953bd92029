/*
 * Computes SHA-512 digests through the BouncyCastle Digest interface, either on the native card
 * library or in software. FMDevice.HASH decides the mode: when it is 1, a 256-byte context from
 * fm_jni_api is passed to every init, update and final call; otherwise each call goes to a
 * BouncyCastle SHA512Digest. Native failures, whether thrown or returned as a nonzero code, are
 * logged and rethrown as FMException.
 */
package fisher.man.crypto.digests;

import com.caltato.crypto.dev.FMDevice;
import com.caltato.crypto.dev.FMException;
import com.fmjnicard.fm_jni_api;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import fisher.man.util.FMLog;

public class FMSHA512 implements Digest{
	private static final int DIGEST_LENGTH = 64;
	/**
	 * Native context buffer, set only in hardware mode; each JNI call receives it, so it carries
	 * the running hash between calls.
	 */
	private byte[] shaCtx = null;
	SHA512Digest sha512Digest = null;
	
	public FMSHA512() {
		// Every method tests FMDevice.HASH again on each call, and only one of shaCtx or
		// sha512Digest is ever set. HASH must therefore keep the value it had at construction.
		if(FMDevice.HASH == 1){	
			int rv = 0;
			shaCtx = new byte[256];
			FMLog.printString(0, "hand alg");
			try {
				rv = fm_jni_api.FM_CPC_JNI_HashInit(6, shaCtx);
			} catch (Exception e) {
				FMLog.printString(3, "SHA512 Init Error\n" + e.toString());
				throw new FMException("SHA512 Init Error");
			}
			// A nonzero return code counts as a failure just as a thrown exception does.
			if (rv != 0) {
				FMLog.printString(2, "SHA512 Init Error,rv=" + rv);
				throw new FMException("SHA512 Init Error, rv = " + rv + '\n');
			}
			FMLog.printHex(0, "sha512 CTX", shaCtx, 0, shaCtx.length);
		}else{
			FMLog.printString(0, "soft alg");
			sha512Digest = new SHA512Digest();
			sha512Digest.reset();
		}
    }
	
	/**
	 * Copy constructor: copies all 256 context bytes so the clone and t can go on hashing
	 * separately from the same state.
	 */
	public FMSHA512(FMSHA512 t) {
		if(FMDevice.HASH == 1){	
			FMLog.printHex(0, "clone:sha ctx", t.shaCtx, 0, t.shaCtx.length);
			shaCtx = new byte[256];
			System.arraycopy(t.shaCtx, 0, shaCtx, 0, 256);
		}else{
			// Software mode: SHA512Digest's copy constructor duplicates the running state.
			sha512Digest = new SHA512Digest(t.sha512Digest);
		}
    }
	
	@Override
	public void reset() {
		if(FMDevice.HASH == 1){	
			int rv = 0;
			// Builds a new buffer instead of reusing the old one. A clone that copied the earlier
			// bytes keeps its own array and is not affected.
			shaCtx = new byte[256];
			try {
				rv = fm_jni_api.FM_CPC_JNI_HashInit(6, shaCtx);
			} catch (Exception e) {
				FMLog.printString(3, "SHA512 Init Error\n" + e.toString());
				throw new FMException("SHA512 Init Error");
			}
			if (rv != 0) {
				FMLog.printString(2, "SHA512 Init Error,rv=" + rv);
				throw new FMException("SHA512 Init Error, rv = " + rv + '\n');
			}
			FMLog.printHex(0, "sha512 CTX", shaCtx, 0, shaCtx.length);
		}else{
			sha512Digest.reset();
		}
	}

	@Override
	public int doFinal(byte[] out, int outOff) {
		int rv = 0;
		if(FMDevice.HASH == 1){	
			FMLog.printHex(0, "sha512 ctx", shaCtx, 0, shaCtx.length);
			int[] outlen = new int[1];
			byte[] hash = new byte[DIGEST_LENGTH];
			try {
				rv = fm_jni_api.FM_CPC_JNI_HashFinal(6, hash, outlen, shaCtx);
			} catch (Exception e) {
				FMLog.printString(3, "sha512 final error\n" + e.toString());
				throw new FMException("sha512 final error");
			}
			if (rv != 0) {
				FMLog.printString(2, "sha512 final error, rv=" + rv);
				throw new FMException("sha512 final error, rv = " + rv + '\n');
			}
			// The caller's array needs DIGEST_LENGTH (64) free bytes from outOff. outlen from the
			// native call is used only for logging.
			System.arraycopy(hash, 0, out, outOff, DIGEST_LENGTH);
			FMLog.printHex(0, "out data", hash, 0, outlen[0]);
			// Reinitialises the native context so the object can hash a new message. In software
			// mode, BouncyCastle's doFinal resets itself.
			reset();
		}else{
			sha512Digest.doFinal(out, outOff);
		}
		// Returns 64 in both modes.
		return DIGEST_LENGTH;
	}

	@Override
	public void update(byte[] in, int inOff, int len) {
		int rv = 0;
		if(FMDevice.HASH == 1){			
			// The native update reads its array from index 0, so the slice in[inOff..inOff+len) is
			// first copied into its own array.
			byte[] inData = new byte[len];
			System.arraycopy(in, inOff, inData, 0, len);
			FMLog.printHex(0, "sha512 ctx", shaCtx, 0, shaCtx.length);
			FMLog.printHex(0, "in data", inData, 0, inData.length);
			try {
				rv = fm_jni_api.FM_CPC_JNI_HashUpdate(6, inData, len, shaCtx);
			} catch (Exception e) {
				FMLog.printString(3, "sha512 update error\n" + e.toString());
				throw new FMException("sha512 update error");
			}
			if (rv != 0) {
				FMLog.printString(2, "sha512 update error, rv=" + rv);
				throw new FMException("sha512 update error, rv = " + rv + '\n');
			}
		}else{
			sha512Digest.update(in, inOff, len);
		}
	}

	@Override
	public void update(byte in) {
		int rv = 0;
		if(FMDevice.HASH == 1){	
			byte[] inData = new byte[1];
			inData[0] = in;
			FMLog.printHex(0, "sha512 ctx", shaCtx, 0, shaCtx.length);
			FMLog.printHex(0, "in data", inData, 0, inData.length);
			try {
				rv = fm_jni_api.FM_CPC_JNI_HashUpdate(6, inData, 1, shaCtx);
			} catch (Exception e) {
				FMLog.printString(3, "sha512 update error\n" + e.toString());
				throw new FMException("sha512 update error");
			}
			if (rv != 0) {
				FMLog.printString(2, "sha512 update error, rv=" + rv);
				throw new FMException("sha512 update error, rv = " + rv + '\n');
			}
		}else{
			sha512Digest.update(in);
		}
	}

	@Override
	public String getAlgorithmName() {
		return "SHA-512";
	}

	@Override
	public int getDigestSize() {
		return DIGEST_LENGTH;
	}

}
