/*
 * Signing master private key that adds no behaviour of its own: each constructor (number, byte
 * array, or array with start offset) forwards straight to SM9MasterPrivateKey.
 */
package fisher.man.asn1.sm9;

import java.math.BigInteger;

//master private key
public class SM9SignMasterPrivateKey extends SM9MasterPrivateKey
{

	public SM9SignMasterPrivateKey(BigInteger privateKey) 
	{
		super(privateKey);
	}

	public SM9SignMasterPrivateKey(byte[] privatekey) 
	{
		super(privatekey);
	}

	public SM9SignMasterPrivateKey(byte[] privateKey, int start) 
	{
		super(privateKey,start);
	}

}
