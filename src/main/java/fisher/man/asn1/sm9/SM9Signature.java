/*
 * Holds an SM9 signature as a two-element SEQUENCE of H and S. From raw bytes, the first 32 bytes
 * become H, and S is built from the same array with start index 32. When parsing, S is built from
 * the BIT STRING content bytes with start index 1. toASN1Object writes H then S.
 */
package fisher.man.asn1.sm9;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

//Signature ::= SEQUENCE {
//H			OCTET STRING,
//S			BIT STRING
//}

public class SM9Signature extends ASN1Encodable
{
	private DEROctetString H;
	private SM9SignPrivateKey S;

	public SM9Signature(byte[] sign)
	{
		// H is always 32 bytes; input shorter than 32 makes arraycopy throw
		// IndexOutOfBoundsException.
		byte[] data=new byte[32];
		System.arraycopy(sign, 0, data, 0, 32);
		this.H=new DEROctetString(data);
		this.S=new SM9SignPrivateKey(sign, 32);
	}

	public SM9Signature(ASN1Sequence seq)
	{
		if (seq.size() != 2)
		{
			throw new IllegalArgumentException("Bad sequence size: " + seq.size());
		}
		// The cast assumes getInstance returns a DEROctetString.
		this.H=(DEROctetString)DEROctetString.getInstance(seq.getObjectAt(0));

		DERBitString tmp=DERBitString.getInstance(seq.getObjectAt(1));

		// Start index 1, unlike 32 in the raw-bytes constructor, because the offset here applies
		// to the BIT STRING content.
		this.S=new SM9SignPrivateKey(tmp.getBytes(),1);

	}

	public static SM9Signature getInstance(Object obj) 
	{
		// A null argument is returned as null.
		if (obj == null || obj instanceof SM9Signature)
		{
			return (SM9Signature) obj;
		} else if (obj instanceof ASN1Sequence)
		{
			return new SM9Signature((ASN1Sequence)obj);
		} else 
		{
			throw new IllegalArgumentException("Illegal object in SM9Signature: "+obj.getClass().getName());
		}
	}

	public DERObject toASN1Object() 
	{
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(this.H);
		v.add(this.S);
		return new DERSequence(v);
	}

	public DEROctetString getH() 
	{
		return H;
	}

	public SM9SignPrivateKey getS() 
	{
		return S;
	}
}
