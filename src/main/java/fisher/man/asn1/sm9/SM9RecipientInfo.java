/*
 * Represents one SM9 recipient entry as a four-element ASN.1 SEQUENCE of version, identifier, key
 * encryption algorithm and encrypted key. One constructor builds an entry from an identifier and
 * an encrypted-key sequence, fixing the version at 1 and the algorithm at the SM9 identifier. The
 * other parses a decoded sequence by position, and toASN1Object writes the fields back in that
 * same order.
 */
package fisher.man.asn1.sm9;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

//RecipientInfo ::= SEQUENCE
//{
//	kmcVersion INTEGER,
//	kmcID SM9Identifier,
//	keyEncryptionAlgorithm	    KeyEncryptionAlgorithmIdentifier,
//	encryptedKey     SM9Cipher
//}
public class SM9RecipientInfo extends ASN1Encodable
{
	private DERInteger version; //版本号 目前为1
	private SM9Identifier issuerIdentifier;
	private AlgorithmIdentifier keyEncryptionAlgorithm; //目前为sm9
	private SM9Cipher encryptedKey; //SM9 encrypted key

	public static final int SM9_RECIPIENTINFO_SIZE=4;

	public SM9RecipientInfo(SM9Identifier sm9Identifier,ASN1Sequence encryptedKey)
	{
		version=new DERInteger(1); //目前只有一个版本1
		this.issuerIdentifier=sm9Identifier;
		//设置密钥加密算法
		this.keyEncryptionAlgorithm=new AlgorithmIdentifier(SM9ObjectIdentifiers.id_sm9);

		this.encryptedKey=new SM9Cipher(encryptedKey);
	}

	public SM9RecipientInfo(ASN1Sequence seq) 
	{
		// Any sequence without exactly four elements is rejected here, before the index-based
		// reads below.
		if(seq.size()!=SM9_RECIPIENTINFO_SIZE)
		{
			throw new IllegalArgumentException("seq size is error");
		}
		// This is a direct cast, so a first element that is not an INTEGER raises
		// ClassCastException instead of IllegalArgumentException.
		this.version=(DERInteger)seq.getObjectAt(0);
		this.issuerIdentifier =SM9Identifier.getInstance(seq.getObjectAt(1));
		this.keyEncryptionAlgorithm=AlgorithmIdentifier.getInstance(seq.getObjectAt(2));
		this.encryptedKey=SM9Cipher.getInstance(seq.getObjectAt(3));
	}

	public DERObject toASN1Object() 
	{
		ASN1EncodableVector v = new ASN1EncodableVector();
		// The add order must match the indices 0 to 3 read by the parsing constructor, or a round
		// trip would misplace fields.
		v.add(version);
		v.add(issuerIdentifier);
		v.add(keyEncryptionAlgorithm);
		v.add(encryptedKey);
		return new DERSequence(v);
	}

	public static SM9RecipientInfo getInstance(Object obj) 
	{
		// A null argument is returned as null, not rejected.
		if (obj == null || obj instanceof SM9RecipientInfo) 
		{
			return (SM9RecipientInfo) obj;
		} else if (obj instanceof ASN1Sequence) 
		{
			return new SM9RecipientInfo((ASN1Sequence) obj);
		} else 
		{
			throw new IllegalArgumentException("Illegal object in SM9RecipientInfo: "+obj.getClass().getName());
		}
	}

	public AlgorithmIdentifier getKeyEncryptionAlgorithm() 
	{
		return keyEncryptionAlgorithm;
	}

	public SM9Cipher getEncryptedKey() 
	{
		return encryptedKey;
	}

}
