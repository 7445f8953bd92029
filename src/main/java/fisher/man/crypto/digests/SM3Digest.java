/*
 * Bouncy Castle ExtendedDigest facade that forwards every call to a SoftSM3Digest and reports a
 * 32-byte digest and a 64-byte block length. The copy constructor builds its delegate from the
 * other instance's delegate.
 */
package fisher.man.crypto.digests;

import org.bouncycastle.crypto.ExtendedDigest;

public class SM3Digest implements ExtendedDigest
{
	private static final int BYTE_LENGTH = 64;
	private static final int DIGEST_LENGTH = 32;
	byte[] sm3Ctx;
	SoftSM3Digest sm3dg=null;
	
	public SM3Digest()
	{
		this.sm3dg=new SoftSM3Digest();
        sm3dg.reset();
	}

	public SM3Digest(SM3Digest t)
	{
        this.sm3dg=new SoftSM3Digest(t.sm3dg);
	}
	
	@Override
	public void update(byte in)
	{
	     sm3dg.update(in);
	}

	@Override
	public void update(byte[] in, int inOff, int len)
	{
	     sm3dg.update(in,inOff,len);
	}

	@Override
	public void reset()
	{
		sm3dg.reset();
	
	}

	@Override
	public int doFinal(byte[] out, int outOff)
	{
         sm3dg.doFinal(out,outOff);
		 // Resetting after output lets the next update start a new message, as the Digest contract
		 // expects.
		 this.reset();
		return DIGEST_LENGTH;
	}
	    
	@Override
	public int getDigestSize()
	{
		return DIGEST_LENGTH;
	}

	@Override
	public String getAlgorithmName()
	{
		return "SM3";
	}
	
	@Override
	public int getByteLength()
	{
		return BYTE_LENGTH;
	}

 }
