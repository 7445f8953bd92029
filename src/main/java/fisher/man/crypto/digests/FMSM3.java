/*
 * Computes SM3 digests through the BouncyCastle Digest interface, either on the native card
 * library or with SoftSM3Digest when FMDevice.HASH is not 1. An optional public key and ID can be
 * stored with SetKeyAndID. They take effect only at the next reset, which passes them to the
 * native SM3 init or, in software, feeds their coordinates and ID to addId before hashing. doFinal
 * always calls reset afterwards, so the same key and ID prefix applies again to the next message.
 */
package fisher.man.crypto.digests;

import com.caltato.crypto.dev.FMDevice;
import com.caltato.crypto.dev.FMException;
import com.fmjnicard.fm_jni_api;

import org.bouncycastle.crypto.Digest;
import fisher.man.util.FMLog;

public class FMSM3 implements Digest {
	/**
	 * Number of bytes of pID to use; starts at 0 with no ID set.
	 */
	int uiIDLen = 0;
	int DIGEST_LENGTH = 32;
	private byte[] pID = null;
	private byte[] pPublicKey = null;
	/**
	 * Set only in software mode; sm3Ctx is set only in hardware mode.
	 */
	SoftSM3Digest sm3dg = null;
	/**
	 * 512-byte native context passed to every SM3 JNI call.
	 */
	byte[] sm3Ctx;

	public FMSM3() {
		int rv = 0;
		if (FMDevice.HASH == 1) {
			FMLog.printString(0, "hand alg");
			sm3Ctx = new byte[512];
			try {
				// At construction the key and ID are still null, so the first message is hashed
				// without them.
				rv = fm_jni_api.FM_CPC_JNI_SM3Init(pPublicKey, pID, uiIDLen, sm3Ctx);
			} catch (Exception e) {
				FMLog.printString(3, "SM3 Init Error\n" + e.toString());
				throw new FMException("SM3 Init Error");
			}
			if (rv != 0) {
				FMLog.printString(2, "SM3 Init Error,rv=" + rv);
				throw new FMException("SM3 Init Error, rv = " + rv + '\n');
			}
			FMLog.printHex(0, "SM3 CTX", sm3Ctx, 0, sm3Ctx.length);
		} else {
			FMLog.printString(0, "soft alg");
			sm3dg = new SoftSM3Digest();
			sm3dg.reset();
		}
	}
	
	public FMSM3(FMSM3 t) {
		// Copies the key and ID arrays by reference, so both objects share them.
		pPublicKey = t.pPublicKey;
		pID = t.pID;
		uiIDLen = t.uiIDLen;
		if (FMDevice.HASH == 1) {
			FMLog.printHex(0, "clone:sm3 ctx", t.sm3Ctx, 0, t.sm3Ctx.length);
			sm3Ctx = new byte[512];
			// Copies the whole 512-byte context so the clone continues independently from the same
			// state.
			System.arraycopy(t.sm3Ctx, 0, sm3Ctx, 0, 512);
		}else{
			sm3dg = new SoftSM3Digest(t.sm3dg);
		}
	}

	/**
	 * Only stores the values; call reset afterwards to apply them to the hash.
	 */
	public void SetKeyAndID(byte[] publickey, byte[] pid, int idLen) {
		pPublicKey = publickey;
		pID = pid;
		uiIDLen = idLen;
		if (null != publickey) {
			FMLog.printHex(0, "publickey", publickey, 0, publickey.length);
		}
		if (null != pid) {
			FMLog.printHex(0, "pid", pid, 0, pid.length);
		}
	}

	@Override
	public void reset() {
		int rv = 0;
		if (FMDevice.HASH == 1) {
			sm3Ctx = new byte[512];
			try {
				rv = fm_jni_api.FM_CPC_JNI_SM3Init(pPublicKey, pID, uiIDLen, sm3Ctx);
			} catch (Exception e) {
				FMLog.printString(3, "SM3 Init Error\n" + e.toString());
				throw new FMException("SM3 Init Error");
			}
			if (rv != 0) {
				FMLog.printString(2, "SM3 Init Error,rv=" + rv);
				throw new FMException("SM3 Init Error, rv = " + rv + '\n');
			}
			FMLog.printHex(0, "SM3 CTX", sm3Ctx, 0, sm3Ctx.length);
		} else {
			// Software mode uses the key and ID only when both are non-null; otherwise it does a
			// plain reset.
			if(null != pID && null != pPublicKey){
				byte[] x = new byte[32];
				byte[] y = new byte[32];
				// The key must be at least 68 bytes. Its first 4 bytes are skipped, x is taken
				// from bytes 4-35 and y from bytes 36-67.
				System.arraycopy(pPublicKey, 4, x, 0, 32);
				System.arraycopy(pPublicKey, 36, y, 0, 32);
				// Copies the first uiIDLen bytes of pID, so pID must hold at least that many.
				byte[] id = new byte[uiIDLen];
				System.arraycopy(pID, 0, id, 0, uiIDLen);
				sm3dg.addId(x, y, id);
			}else{
				sm3dg.reset();
			}
			
		}
	}

	@Override
	public String getAlgorithmName() {
		return "SM3";
	}

	@Override
	public int doFinal(byte[] out, int outOff) {
		int rv = 0;
		if (FMDevice.HASH == 1) {
			FMLog.printHex(0, "sm3 ctx", sm3Ctx, 0, sm3Ctx.length);
			FMLog.printString(0, "out data len:" + out.length + ", outOff:" + outOff);	
			int[] outlen = new int[1];
			// Starts at 32, the length of the hash buffer, before the native call.
			outlen[0] = 32;
			byte[] hash = new byte[DIGEST_LENGTH];
			try {
				rv = fm_jni_api.FM_CPC_JNI_SM3Final(hash, outlen, sm3Ctx);
			} catch (Exception e) {
				FMLog.printString(3, "SM3 final Error\n" + e.toString());
				throw new FMException("SM3 final Error");
			}
			if (rv != 0) {
				FMLog.printString(2, "sm3 final error, rv=" + rv);
				throw new FMException("SM3 final Error, rv = " + rv + '\n');
			}
			// The caller's array needs 32 free bytes from outOff.
			System.arraycopy(hash, 0, out, outOff, DIGEST_LENGTH);
			FMLog.printHex(0, "out data", hash, 0, outlen[0]);
			reset();
		} else {
			sm3dg.doFinal(out, outOff);
			// Software mode also resets after finishing, which reapplies the key and ID prefix
			// when both are set.
			reset();
		}
		
		return DIGEST_LENGTH;
	}

	@Override
	public void update(byte[] in, int inOff, int len) {
		int rv = 0;
		if (FMDevice.HASH == 1) {
			// The native update reads from index 0, so the requested slice is first copied into
			// its own array.
			byte[] inData = new byte[len];
			System.arraycopy(in, inOff, inData, 0, len);
			FMLog.printHex(0, "sm3 ctx", sm3Ctx, 0, sm3Ctx.length);
			FMLog.printHex(0, "in data", inData, 0, inData.length);
			try {
				rv = fm_jni_api.FM_CPC_JNI_SM3Update(inData, len, sm3Ctx);
			} catch (Exception e) {
				FMLog.printString(3, "SM3 update Error\n" + e.toString());
				throw new FMException("SM3 update Error");
			}
			if (rv != 0) {
				FMLog.printString(2, "sm3 update error, rv=" + rv);
				throw new FMException("SM3 update Error, rv = " + rv + '\n');
			}
		} else {
			sm3dg.update(in, inOff, len);
		}
	}

	@Override
	public void update(byte in) {
		int rv = 0;
		if (FMDevice.HASH == 1) {
			byte[] inData = new byte[1];
			inData[0] = in;
			FMLog.printHex(0, "sm3 ctx", sm3Ctx, 0, sm3Ctx.length);
			FMLog.printHex(0, "in data", inData, 0, inData.length);
			try {
				rv = fm_jni_api.FM_CPC_JNI_SM3Update(inData, 1, sm3Ctx);
			} catch (Exception e) {
				FMLog.printString(3, "SM3 update Error\n" + e.toString());
				throw new FMException("SM3 update Error");
			}
			if (rv != 0) {
				FMLog.printString(2, "sm3 update error, rv=" + rv);
				throw new FMException("SM3 update Error, rv = " + rv + '\n');
			}
		} else {
			sm3dg.update(in);
		}
	}

	@Override
	public int getDigestSize() {
		return DIGEST_LENGTH;
	}
}
