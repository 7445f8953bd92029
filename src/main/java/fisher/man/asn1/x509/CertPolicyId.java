/*
 * Object identifier subtype used for certificate policy IDs, built from a dotted-decimal string.
 */
package fisher.man.asn1.x509;

import org.bouncycastle.asn1.DERObjectIdentifier;

public class CertPolicyId extends DERObjectIdentifier
{
	public CertPolicyId(String id)
	{
		super(id);
	}
}
