/*
 * Stores a 128-byte SM9 signing master public key and encodes it as a BIT STRING whose content is
 * 0x04 followed by those 128 bytes.
 */
package fisher.man.asn1.sm9;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERObject;

public class SM9SignMasterPublicKey extends ASN1Encodable
{
	private byte[] pubkey;

	//SM9Sign master pubkey
	public SM9SignMasterPublicKey(byte[] pubkey) 
	{
		//pubkey=[x],[y] [x]=[bigEndian(x1)]||[bigEndian(x2)]
		if(pubkey.length!=128)
		{
			// Any length other than 128 is refused; this throws NumberFormatException, not
			// IllegalArgumentException.
			throw new NumberFormatException("pubkey size is error");
		}
		this.pubkey=new byte[128];
		System.arraycopy(pubkey, 0, this.pubkey, 0, pubkey.length);
	}

	public DERObject toASN1Object() 
	{
		// For example, 128 key bytes produce 129 bytes of BIT STRING content.
		byte[] data=new byte[pubkey.length+1];
		data[0]=0x04; //uncompressed publickey 
		System.arraycopy(pubkey, 0, data, 1, pubkey.length);
		return new DERBitString(data);
	}

	public byte[] getData()
	{
		// Returns the internal array itself, so changes made by a caller alter this key.
		return pubkey;
	}

}
