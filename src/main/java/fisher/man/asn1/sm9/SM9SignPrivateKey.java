/*
 * Signing private key that reuses SM9EncryptMasterPublicKey unchanged, forwarding both
 * constructors.
 */
package fisher.man.asn1.sm9;

public class SM9SignPrivateKey extends SM9EncryptMasterPublicKey 
{
	public SM9SignPrivateKey(byte[] pubkey) 
	{
		super(pubkey);
	}

	public SM9SignPrivateKey(byte[] pubkey, int start)
	{
		super(pubkey,start);
	}
}
