/*
 * Produces RSA key pairs for the JCA from one of three sources: a pair exported from a numbered
 * device slot, a pair generated on the card, or a pair generated in software by the standard RSA
 * KeyPairGenerator and, when a slot is given, imported into that slot. Either initialize method
 * resets and then sets the key size, public exponent, slot number and mode, taking the last two
 * from the SecureRandom's algorithm name. generateKeyPair reads that state, fills fixed-layout
 * public and private byte buffers, and slices them into the fields of the returned key objects.
 */
package com.caltato.crypto.keygen;

import com.caltato.crypto.dev.FMDevice;
import com.caltato.crypto.dev.FMException;
import com.caltato.crypto.util.RSAConvert;
import com.fmjnicard.fm_jni_api;

import fisher.man.util.FMLog;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;

public final class RSAKeyPairGenerator extends KeyPairGeneratorSpi
{
    /**
     * The public exponent 65537, which initialize(int, SecureRandom) always restores to
     * publicExponent.
     */
    private static final BigInteger F4 = BigInteger.valueOf(0x10001L);
    private int keysize;
    /**
     * Device slot number parsed from the SecureRandom name; 0 means none and is mapped to the
     * 0x1FFFFFF sentinel in generateKeyPair.
     */
    private int keynum=0;
    private BigInteger publicExponent = F4;
    /**
     * Mode from the SecureRandom name: 2 for a RandomRSAPubKey prefix, 1 for RandomRSA, 0
     * otherwise; generateKeyPair tests only for 2, which selects export of the slot's existing
     * pair.
     */
    private int flag=0;
    private boolean initialized = false;
    public RSAKeyPairGenerator()
    {
    }

    /**
     * Without a prior initialize call it falls back to 2048 bits with a new SecureRandom.
     */
    public KeyPair generateKeyPair()
    {
        if(!initialized)
            initialize(); 
        // the card makes its key pairs with the exponent F4 alone
        boolean rsaHard = FMDevice.getRsaHard(this.keysize) && F4.equals(publicExponent);
        // Buffer fields are sized from maxBits, not keysize, so a shorter key fills only the
        // leading part of each field.
        int maxBits = FMDevice.maxBits;
        BigInteger exponent = publicExponent;
        int rv = 0;
        FMLog.printString(0, "===================================>");

        // For a 2048-bit key, n and d get 256 bytes and the five half-width values 128 bytes each.
        byte nBytes[] = new byte[keysize / 8];
        byte dBytes[] = new byte[keysize / 8];
        byte pBytes[] = new byte[keysize / 8 / 2];
        byte qBytes[] = new byte[keysize / 8 / 2];
        byte primeExponentPBytes[] = new byte[keysize / 8 / 2];
        byte primeExponentQBytes[] = new byte[keysize / 8 / 2];
        byte crtCoefficientBytes[] = new byte[keysize / 8 / 2];
        // pubkey holds a 4-byte header, then n at offset 4 in a maxBits/8 field; prikey holds the
        // header then eleven half-width slots, of which the first four are not read here, followed
        // by d (two slots), p, q, dP, dQ and qInv.
        byte pubkey[] = new byte[2 * (maxBits / 8) +4];
        byte prikey[] = new byte[11 * (maxBits / 8 / 2) +4];

        int hkey[] = new int[1];
        // 0x1FFFFFF means no device key slot
        if(keynum==0)
            hkey[0]=0x1FFFFFF;
        else
        	hkey[0]=keynum; 
        FMLog.printString(0, "keynum="+keynum);
        // Mode 2 without a slot falls through to generation.
        if(flag==2&&hkey[0]!=0x1FFFFFF)
        {
	        try
	        {
	            rv = fm_jni_api.FM_CPC_JNI_ExportRSAKeypair(hkey[0], pubkey, prikey);
	        }
	        catch(Exception ex)
	        {
	            FMLog.printString(3, "Export RSAKeypair ERROR\n" + ex.toString());
	            throw new FMException("Export RSAKeypair ERROR\n");
	        }
	        if(rv != 0)
	        {
	            FMLog.printString(2, "Export RSAKeypair ERROR, RV=" + rv);
	            throw new FMException("Export RSAKeypair ERROR");
	        }
        }
        else
        {
        	FMLog.printString(0, "hkey[0]:="+hkey[0]+",keysize:"+keysize);
	        if(rsaHard)
	        {	
	            try
	            {
	               // The keysize must be one that getRsaHard accepted, and the exponent is F4.
	               rv = fm_jni_api.FM_CPC_JNI_GenRSAKeypair(keysize, hkey, pubkey, prikey);
	            }
	            catch(Exception ex)
	            {
	                FMLog.printString(3, "Gen RSAKeypair Error" + ex.toString());
	                throw new FMException("GenRSAKeypair Error");
	            }
	            if(rv != 0)
	            {
	                FMLog.printString(2, "GenRSAKeypair Error,rv=" + rv);
	                throw new FMException("GenRSAKeypair Error");
	            }
		    } else
		    {
		        try
		        {
		            // An error inside this block, such as a spec the provider rejects, is caught
		            // below and rethrown as a generic FMException.
		            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		            kpg.initialize(new RSAKeyGenParameterSpec(keysize, exponent));
		            KeyPair kp = kpg.generateKeyPair();
		            if(kp == null)
		            {
		                FMLog.printString(3, "GenRSAKeypair Error");
		                throw new FMException("GenRSAKeypair Error");
		            }
		            // The converted buffers replace the preallocated ones, and the slicing below
		            // applies the same offsets to them.
		            pubkey = RSAConvert.convertPubkeyKeyToBytes(kp.getPublic());
		            prikey = RSAConvert.convertPrivateKeyToBytes(kp.getPrivate());
		            // With a slot, the software pair is also imported so the slot holds the key
		            // returned here.
		            if(hkey[0]!=0x1FFFFFF)
		            {
			            rv = fm_jni_api.FM_CPC_JNI_ImportRSAKeypair(hkey, pubkey, prikey);
			            if(rv != 0)
			            {
			                FMLog.printString(2, "ImportRSAKeypair Error,rv=" + rv);
			                throw new FMException("ImportRSAKeypair Error");
			            }
		            }
		        }
		        catch(Exception ex)
		        {
		            FMLog.printString(3, "Gen RSAKeypair Error" + ex.toString());
		            throw new FMException("GenRSAKeypair Error");
		        }
		    }
        }

	    if(keynum==0)
	    {
			// Traced for maxBits 2048 (half field 128): n from pubkey[4], d from prikey[516], p
			// 772, q 900, dP 1028, dQ 1156, qInv 1284, ending at 1412, the buffer's length; each
			// copy takes the leading keysize/8 or keysize/16 bytes of its field.
			System.arraycopy(pubkey, 4, nBytes, 0, keysize / 8);
			
		    System.arraycopy(prikey, 2 * (maxBits / 8)+4, dBytes, 0, keysize / 8);
		    System.arraycopy(prikey, 3 * (maxBits / 8)+4, pBytes, 0, keysize / 8 / 2);
		    System.arraycopy(prikey, 7 * (maxBits / 8 / 2)+4, qBytes, 0, keysize / 8 / 2);
		    System.arraycopy(prikey, 8 * (maxBits / 8 / 2)+4, primeExponentPBytes, 0, keysize / 8 / 2);
		    System.arraycopy(prikey, 9 * (maxBits / 8 / 2)+4, primeExponentQBytes, 0, keysize / 8 / 2);
		    System.arraycopy(prikey, 10 * (maxBits / 8 / 2)+4, crtCoefficientBytes, 0, keysize / 8 / 2);
	    }
	    else
	    {
	    	System.arraycopy(pubkey, 4, nBytes, 0, keysize / 8);
	    	// For keynum 3 the tag is "RSA-3-", whose six bytes replace the first six bytes of d
	    	// below.
	    	String strKeyInfo="RSA-"+keynum+"-";
		    System.arraycopy(prikey, 2 * (maxBits / 8)+4, dBytes, 0, keysize / 8);
		    System.arraycopy(prikey, 3 * (maxBits / 8)+4, pBytes, 0, keysize / 8 / 2);
		    System.arraycopy(prikey, 7 * (maxBits / 8 / 2)+4, qBytes, 0, keysize / 8 / 2);
		    System.arraycopy(prikey, 8 * (maxBits / 8 / 2)+4, primeExponentPBytes, 0, keysize / 8 / 2);
		    System.arraycopy(prikey, 9 * (maxBits / 8 / 2)+4, primeExponentQBytes, 0, keysize / 8 / 2);
		    System.arraycopy(prikey, 10 * (maxBits / 8 / 2)+4, crtCoefficientBytes, 0, keysize / 8 / 2);
		    // the head of d is overwritten with the key slot tag
		    System.arraycopy(strKeyInfo.getBytes(), 0, dBytes, 0, strKeyInfo.length());
	    }
	    // Each field is read as an unsigned big-endian magnitude; e comes from publicExponent, not
	    // from the buffers.
	    BigInteger p = new BigInteger(1, pBytes);
	    BigInteger q = new BigInteger(1, qBytes);
	    BigInteger n = new BigInteger(1, nBytes);
	    BigInteger d = new BigInteger(1, dBytes);
	    BigInteger primeExponentP = new BigInteger(1, primeExponentPBytes);
	    BigInteger primeExponentQ = new BigInteger(1, primeExponentQBytes);
	    BigInteger crtCoefficient = new BigInteger(1, crtCoefficientBytes);
	    // Both keys share n and the same exponent, so the public key matches the private one even
	    // when d carries a slot tag.
	    RSAPrivateCrtKeyCryptix priv = new RSAPrivateCrtKeyCryptix(n, exponent, d, p, q, primeExponentP, primeExponentQ, crtCoefficient);
	    RSAPublicKeyCryptix pub = new RSAPublicKeyCryptix(n, exponent);
	    KeyPair kp = new KeyPair(pub, priv);
	    FMLog.printHex(0, "pubkey data",pubkey, 0,pubkey.length);
	    FMLog.printString(0, "<===================================");
	    return kp;
    }
    private void initialize()
    {
        initialize(2048, new SecureRandom());
    }
    /**
     * Slot and mode are reset first, so a call with an untagged SecureRandom clears an earlier
     * slot; random must be non-null since its algorithm name is read.
     */
    public void initialize(int keysize, SecureRandom random)
    {	
    	String strAlg="RandomRSA";
    	String strAlgpub="RandomRSAPubKey";
    	String strKeyNum="";
    	keynum=0;
        flag=0;
        FMLog.printString(0, "===================================>");
        FMLog.printString(0, "keysize:" + keysize);
        // Sizes outside 384 to 16384 bits are rejected before any state other than slot and mode
        // changes.
        if(keysize < 384 || keysize > 16384)
        {
            FMLog.printString(2, "keysize: invalid size (" + keysize + ")");
            throw new IllegalArgumentException("keysize: invalid size (" + keysize + ")");
        }
        String ranAlg=random.getAlgorithm();
        FMLog.printString(0, "SecureRandom:"+ranAlg);
        // The longer RandomRSAPubKey prefix is tested first, since any name carrying it also
        // starts with RandomRSA; the match ignores case and the rest of the name must be a decimal
        // integer, or parseInt throws NumberFormatException. Example: RandomRSAPubKey12 gives mode
        // 2, slot 12; randomrsa5 gives mode 1, slot 5.
        if(ranAlg.toUpperCase().indexOf(strAlgpub.toUpperCase())==0)
        {
        	strKeyNum=ranAlg.substring(strAlgpub.length());
        	flag=2;
        	keynum=Integer.parseInt(strKeyNum);
        }
        else if(ranAlg.toUpperCase().indexOf(strAlg.toUpperCase())==0)
        {
        	strKeyNum=ranAlg.substring(strAlg.length());
        	flag=1;
        	keynum=Integer.parseInt(strKeyNum);
        }        
        FMLog.printString(0, "keynum:" + keynum);
        this.keysize = keysize;
        // This drops any exponent set by an earlier spec call.
        publicExponent = F4;
        initialized = true;
        FMLog.printString(0, "<===================================");
    }
    /**
     * Same validation and name parsing as the int form, but the exponent comes from the spec; a
     * value other than F4 steers generateKeyPair to software generation.
     */
    public void initialize(AlgorithmParameterSpec params, SecureRandom random)
        throws InvalidAlgorithmParameterException
    {
        if(!(params instanceof RSAKeyGenParameterSpec))
        {
            throw new InvalidAlgorithmParameterException();
        }
        int requestedKeysize = ((RSAKeyGenParameterSpec)params).getKeysize();
        String strAlg="RandomRSA";
    	String strAlgpub="RandomRSAPubKey";
    	String strKeyNum="";
    	keynum=0;
        flag=0;
        FMLog.printString(0, "===================================>");
        FMLog.printString(0, "keysize:" + requestedKeysize);
	    if(requestedKeysize < 384 || requestedKeysize > 16384)
	    {
	        FMLog.printString(2, "keysize: invalid size (" + requestedKeysize + ")");
	        throw new IllegalArgumentException("keysize: invalid size (" + requestedKeysize + ")");
	    }
	    
		String ranAlg=random.getAlgorithm();
		FMLog.printString(0, "SecureRandom:"+ranAlg);

        if(ranAlg.toUpperCase().indexOf(strAlgpub.toUpperCase())==0)
        {
        	strKeyNum=ranAlg.substring(strAlgpub.length());
        	flag=2;
        	keynum=Integer.parseInt(strKeyNum);
        }
        else if(ranAlg.toUpperCase().indexOf(strAlg.toUpperCase())==0)
        {
        	strKeyNum=ranAlg.substring(strAlg.length());
        	flag=1;
        	keynum=Integer.parseInt(strKeyNum);
        }
    	
        FMLog.printString(0, "keynum:" + keynum);
	    RSAKeyGenParameterSpec rsakeyparas = (RSAKeyGenParameterSpec)params;
	    keysize = rsakeyparas.getKeysize();
	    publicExponent = rsakeyparas.getPublicExponent();
	    initialized = true;
	    FMLog.printString(0, "<===================================");
    }
}
