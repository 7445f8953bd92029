/*
 * Adapts a native SM2 elliptic-curve encrypt/decrypt call to the AsymmetricBlockCipher interface.
 * init records the direction and either a device key number or raw key bytes, and processBlock
 * then sends each block to encodeBlock or decodeBlock. Both methods work on one fixed native
 * buffer layout: c_len[4] + x[32] + y[32] + c[MAX_CIPHER_LEN] + m[32]. They translate between that
 * layout and the external ciphertext layout chosen by the global FMDevice.SM2CipherDataType. The
 * block-size methods read the same global, so the setting in effect when a ciphertext is produced
 * must also be in effect when it is decrypted.
 */
package fisher.man.crypto.encodings;

import com.caltato.crypto.dev.FMDevice;
import com.caltato.crypto.dev.FMException;
import com.caltato.crypto.util.Util;
import com.fmjnicard.fm_jni_api;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import fisher.man.crypto.params.ECPrivateKeyParameters;
import fisher.man.crypto.params.ECPublicKeyParameters;
import fisher.man.util.FMLog;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;

public class ZeroPaddingCompatible implements AsymmetricBlockCipher {

	/**
	 * Device key number from the last init. When it is 0, encodeBlock and decodeBlock pass
	 * 0x2FFFFFF to the native call instead.
	 */
	protected 	int keynum = 0;
	protected 	int keyBits = 0;
	/**
	 * Raw private key bytes, stored by init only when the private key parameters carry key number
	 * 0; every native decrypt call receives this field.
	 */
	protected byte[] prikey = null;
	/**
	 * Raw public key bytes, stored by init only when the public key parameters carry key number 0;
	 * every native encrypt call receives this field.
	 */
	protected byte[] pubKey = null;
	
	/**
	 * Set by init; processBlock uses it to choose between encodeBlock and decodeBlock.
	 */
	protected boolean forEncryption = false; 
	/*
	 *CIPHER_TW          	2//天威兼容 (标准)
	 *CIPHER_HT          	3//华腾兼容
	 *CIPHER_CFCA        	4//CFCA兼容
	 *CIPHER_SDF         	5//sdf接口兼容模式
	 *CIPHER_SDF_64		   6//sdf接口兼容模式，分组密文长度64字节
	 *CIPHER_GAYS        	9//公安金盾公钥兼容模式，密文为HEX字符串
	 */
    private final int CIPHER_TW          = 2;//天威兼容 (标准)
    private final int CIPHER_HT          = 3;//华腾兼容
    private final int CIPHER_CFCA        = 4;//CFCA兼容
    /**
     * These values are compared with FMDevice.SM2CipherDataType. Any other value makes encryption
     * return the raw device buffer, and makes decryption copy the input straight into that buffer.
     */
    private final int CIPHER_SDF_96      = 5;//sdf接口兼容模式，分组密文长度96字节
    private final int CIPHER_SDF_64		 = 6;//sdf接口兼容模式，分组密文长度64字节
    private final int CIPHER_GAYS        = 9;//公安金盾公钥兼容模式，密文为HEX字符串
    
	/**
	 * 数据加密
	 * **/
	protected byte[] encodeBlock(byte[] in, int inOff, int inLen){

		int rv = 0;
		int keynum = 0;
		// Device output in the fixed layout, hence MAX_CIPHER_LEN + 100 bytes; x starts at 4, y at
		// 36, c at 68 and m at MAX_CIPHER_LEN + 68.
		byte[] cipherData = new byte[FMDevice.MAX_CIPHER_LEN + 96 + 4];//输出
    	byte[] inBuf = new byte[inLen];//输入

        FMLog.printString(0, "===================================>");
        FMLog.printHex(0, "in data", in, inOff,  in.length);
       
    	// Plaintext may be at most MAX_CIPHER_LEN bytes so it fits the c slot; the branches below
    	// take c to be inLen bytes long.
    	if(inLen > getInputBlockSize()){
    		FMLog.printString(2, "Input Lenthg too long");
    		throw new FMException("Input Lenthg too long");
    	}else{
    		System.arraycopy(in, inOff, inBuf, 0, inLen);
    	}
		// A zero field means init found no device key number, so the fixed value 0x2FFFFFF is sent
		// with the raw key bytes.
		if (this.keynum == 0)
		{
			keynum =  0x2FFFFFF;
		}else{
			keynum =  this.keynum;
		}

		FMLog.printString(0, "keynum:"+keynum);
    	try {
    		// Both a thrown exception and a non-zero return code end in FMException, so the layout
    		// code below only runs on success.
    		rv = fm_jni_api.FM_CPC_JNI_ECCEncrypt(3, keynum, inBuf, inLen, pubKey, cipherData);
    	} catch (Exception e) {
    		FMLog.printString(3, "ECCEncrypt Failure\n"+e.toString());
    		throw new FMException("ECCEncrypt Failure,"+"ErrorCode:"+rv+"keynum:"+keynum);
		}
    	if(rv != 0){
    		FMLog.printString(2, "encryp error,rv:"+ rv);
    		throw new FMException("ECCEncrypt Failure,"+"ErrorCode:"+rv+"keynum:"+keynum);
    	}
    	FMLog.printHex(0, "cipherData:", cipherData, 0,  cipherData.length);
    	FMLog.printString(0, "SM2CipherDataType:"+FMDevice.SM2CipherDataType);
    	// Builds DER SEQUENCE { INTEGER x, INTEGER y, OCTET STRING m, OCTET STRING c }. x and y
    	// are read as unsigned so a set top bit never gives a negative INTEGER, and c is cut to
    	// inLen bytes rather than read from c_len.
    	if (FMDevice.SM2CipherDataType == CIPHER_TW){

    		byte[] x = new byte[32];
    		byte[] y = new byte[32];
    		byte[] m = new byte[32];
    		byte[] c = new byte[inLen];
    		
	    	System.arraycopy(cipherData, 4, x, 0, 32);
	    	System.arraycopy(cipherData, 36, y, 0, 32);
	    	System.arraycopy(cipherData, FMDevice.MAX_CIPHER_LEN+64+4, m, 0, 32);
	    	System.arraycopy(cipherData, 68, c, 0, inLen);
	    	
	    	ASN1EncodableVector vector = new ASN1EncodableVector();
	    	
	    	BigInteger bx = new BigInteger(1, x);
	    	BigInteger by = new BigInteger(1, y);
	        vector.add(new DERInteger(bx));
	        vector.add(new DERInteger(by));
	        vector.add(new DEROctetString(m));
	        vector.add(new DEROctetString(c));
	    	DERSequence seq = new DERSequence(vector);
	    	
	    	
	    	FMLog.printHex(0, "cipherData:", seq.getDEREncoded(), 0,  seq.getDEREncoded().length);
	    	FMLog.printString(0, "<===================================");
 
	    	return seq.getDEREncoded();
    	}else if(FMDevice.SM2CipherDataType == CIPHER_HT){
    		// Output is 0x04 + x + y + c + m, with c's length read from the device's 4-byte header
    		// via Util.ByteArrayToint. For example, ilen 16 gives 1 + 64 + 16 + 32 = 113 bytes,
    		// hence 97 + ilen.
    		byte [] len = new byte[4];
    		System.arraycopy(cipherData, 0, len, 0, 4);
    		int ilen = Util.ByteArrayToint(len);
    		
    		byte [] cipher = new byte[97+ilen];
    		
    		cipher[0] = 0x4;
    		System.arraycopy(cipherData, 4, cipher, 1, 64);
    		System.arraycopy(cipherData, 68, cipher, 65, ilen);
    		System.arraycopy(cipherData, FMDevice.MAX_CIPHER_LEN+64+4, cipher, 65+ilen, 32);

	    	FMLog.printHex(0, "cipherData:", cipher, 0,  cipher.length);
	    	FMLog.printString(0, "<===================================");

    		return cipher;
    	}else if(FMDevice.SM2CipherDataType == CIPHER_CFCA){
    		// Output is x + y + m + c in inLen + 96 bytes. The copies run out of order, but m
    		// lands at 64 and c at 96; 20 plaintext bytes give 116 bytes.
    		byte [] cipher = new byte[inLen+96];
    		
    		System.arraycopy(cipherData, 4, cipher, 0, 32);
    		System.arraycopy(cipherData, 36, cipher, 32, 32);
    		System.arraycopy(cipherData, 68, cipher, 96, inLen);
    		System.arraycopy(cipherData, FMDevice.MAX_CIPHER_LEN+64+4, cipher, 64, 32);

	    	FMLog.printHex(0, "cipherData:", cipher, 0,  cipher.length);
	    	FMLog.printString(0, "<===================================");

    		return cipher;
    	}else if(FMDevice.SM2CipherDataType == CIPHER_SDF_96){

    		byte[] x = new byte[32];
    		byte[] y = new byte[32];
    		byte[] m = new byte[32];
    		byte[] c = new byte[inLen];
    		// Fixed 236-byte record x[32] + y[32] + m[32] + c_len[4] + c, which leaves 136 bytes
    		// for c. Bytes past 100 + inLen stay zero, and an inLen above 136 makes the copy of c
    		// throw IndexOutOfBoundsException.
    		byte [] cipher = new byte[236];

        	System.arraycopy(cipherData, 4, x, 0, 32);
        	System.arraycopy(cipherData, 36, y, 0, 32);
        	System.arraycopy(cipherData, FMDevice.MAX_CIPHER_LEN+64+4, m, 0, 32);
        	System.arraycopy(cipherData, 68, c, 0, inLen);

    		//x[32] + y[32] + m[32] + c_len[4] + c
        	System.arraycopy(x, 0, cipher, 0, 32);
        	System.arraycopy(y, 0, cipher, 32, 32);
        	System.arraycopy(m, 0, cipher, 64, 32);
        	// c_len is copied raw from the device header, keeping the device's byte order.
        	System.arraycopy(cipherData, 0, cipher, 96, 4);//c_len
        	System.arraycopy(c, 0, cipher, 100, inLen);//c
    		
	    	FMLog.printHex(0, "cipherData:", cipher, 0,  cipher.length);
	    	FMLog.printString(0, "<===================================");

    		return cipher;
    	}else if(FMDevice.SM2CipherDataType == CIPHER_SDF_64){

    		byte[] x = new byte[64];
    		byte[] y = new byte[64];
    		byte[] m = new byte[32];
    		byte[] c = new byte[inLen];
    		// Fixed 300-byte record in which x and y each fill the back half of a 64-byte field
    		// whose front 32 bytes stay zero. c again has 136 bytes, from offset 164. The local x
    		// and y arrays are 64 bytes, but only their first 32 bytes are filled or copied.
    		byte [] cipher = new byte[300];

        	System.arraycopy(cipherData, 4, x, 0, 32);//x[32];
        	System.arraycopy(cipherData, 36, y, 0, 32);//y[32];
        	System.arraycopy(cipherData, FMDevice.MAX_CIPHER_LEN+64+4, m, 0, 32);//m[32];
        	System.arraycopy(cipherData, 68, c, 0, inLen);

    		//0[32] + x[32] + 0[32] + y[32] + m[32] + c_len[4] + c
        	System.arraycopy(x, 0, cipher, 32, 32);
        	System.arraycopy(y, 0, cipher, 96, 32);
        	System.arraycopy(m, 0, cipher, 128, 32);
        	System.arraycopy(cipherData, 0, cipher, 160, 4);//c_len
        	System.arraycopy(c, 0, cipher, 164, inLen);//c
    		
	    	FMLog.printHex(0, "cipherData:", cipher, 0,  cipher.length);
	    	FMLog.printString(0, "<===================================");

    		return cipher;
    	}else if(FMDevice.SM2CipherDataType == CIPHER_GAYS){
    		// Same x + y + m + c order as the CFCA branch. The result is rendered as uppercase hex
    		// and returned as the string's bytes in the platform default charset, so the output is
    		// 2 × (inLen + 96) bytes.
    		byte [] cipher = new byte[inLen+96];
    		
    		System.arraycopy(cipherData, 4, cipher, 0, 32);
    		System.arraycopy(cipherData, 36, cipher, 32, 32);
    		System.arraycopy(cipherData, FMDevice.MAX_CIPHER_LEN+64+4, cipher, 64, 32);
    		System.arraycopy(cipherData, 68, cipher, 96, inLen);

	    	FMLog.printHex(0, "cipherData:", cipher, 0,  cipher.length);
	    	FMLog.printString(0, "<===================================");

    		String hex = byteArrayToHexString(cipher).toUpperCase();
    		return hex.getBytes();
    	}

    	FMLog.printString(0, "<===================================");
		// Any other layout value returns the whole device buffer, MAX_CIPHER_LEN + 100 bytes,
		// including unused space after c.
		return cipherData;
    	
	}
	
	/**
	 * 数据解密
	 * **/
	protected byte[] decodeBlock(byte[] in, int inOff, int inLen) throws InvalidCipherTextException{

		int rv = 0;
		int keynum = 0;
		// Receives the plaintext. outLen starts at this capacity, and the native call writes the
		// real length back into outLen[0].
		byte[] cipherData = new byte[FMDevice.MAX_CIPHER_LEN];
		// Device input in the same layout as encodeBlock's output buffer; all layouts except the
		// two SDF ones fill it. Both buffers start zeroed, so any area left unfilled is zero.
		byte[] inBuf = new byte[FMDevice.MAX_CIPHER_LEN + 96 + 4]; //c_len + x[32] + y[32] + c + m[32]
		byte[] inBuf_SDF = new byte[100+FMDevice.MAX_CIPHER_LEN]; //c_len + x[32] + y[32] + c + m[32]
    	int []outLen = new int[1];

        FMLog.printString(0, "===================================>");
        FMLog.printHex(0, "in data", in, inOff,  in.length);
    	outLen[0] = FMDevice.MAX_CIPHER_LEN;
        
    	// The ciphertext limit comes from getOutputBlockSize and depends on the layout. For the
    	// hex layout it is doubled, since each byte is two characters.
    	if(inLen > getOutputBlockSize()){
    		FMLog.printString(2, "Decrypt Ecc,input length too long");
    		throw new FMException("\nDecrypt Ecc,input length too long");
    	}

    	if(FMDevice.SM2CipherDataType == CIPHER_TW){
    		try{
    			// Parses from the start of in, ignoring inOff, and reads only the first DER
    			// object.
    			ByteArrayInputStream inStream = new ByteArrayInputStream(in);
    			ASN1InputStream derStream = new ASN1InputStream(inStream);
    			DERObject derObj = null; 
    			
    			derObj = derStream.readObject();
    			DERSequence derSeq = (DERSequence)DERSequence.getInstance(derObj);
    			byte[] x = ((DERInteger)derSeq.getObjectAt(0)).getValue().toByteArray();
    			// toByteArray may add a leading zero sign byte (33 bytes) or give fewer than 32
    			// bytes. The value is therefore cut to its last 32 bytes or right-aligned after
    			// leading zeros; a value of 1 lands at offset 35.
    			if (x.length > 32) {
			    	System.arraycopy(x, x.length-32, inBuf, 4, 32);
    			}else{
			    	System.arraycopy(x, 0, inBuf, 4+(32 - x.length), x.length);
    			}

    			byte[] y = ((DERInteger)derSeq.getObjectAt(1)).getValue().toByteArray();
    			if (y.length > 32) {
    				System.arraycopy(y, y.length-32, inBuf, 36, 32);
    			}else{
    				System.arraycopy(y, 0, inBuf, 36+(32 - y.length), y.length);
    			}
    			
    			// m and c are copied at their own lengths, and c_len is then set from c.length so
    			// the device reads the actual ciphertext size.
    			byte[] m = ((DEROctetString)derSeq.getObjectAt(2)).getOctets();
		    	System.arraycopy(m, 0, inBuf, FMDevice.MAX_CIPHER_LEN+64+4, m.length);
		    	
    			byte[] c = ((DEROctetString)derSeq.getObjectAt(3)).getOctets();
		    	System.arraycopy(c, 0, inBuf, 68, c.length);
		    	
		    	
		    	byte[] cLen = 	Util.intToByteArray(c.length);
		    	System.arraycopy(cLen, 0, inBuf, 0, 4);
		    	    			
    		} catch (Exception e) {
        		FMLog.printString(3, "sm2 cipher error\n"+e.toString());
    			e.printStackTrace();
    		}
	}else{
			if(FMDevice.SM2CipherDataType == CIPHER_HT){

	    		byte[] data = new byte[inLen];
		    	System.arraycopy(in, inOff, data, 0, inLen);
		    	
		    	// Reverses the HT layout. One prefix byte, 64 bytes of x + y and 32 bytes of m
		    	// leave inLen - 97 bytes of c; 113 input bytes give c_len 16. m comes from the
		    	// last 32 bytes, and the prefix byte is not checked.
		    	int len = inLen-96-1;
    			byte[] blen = 	Util.intToByteArray(len);
			    System.arraycopy(blen, 0, inBuf, 0, 4);

		    	System.arraycopy(data, 1, inBuf, 4, 64);
	    		System.arraycopy(data, 65, inBuf, 68, len);     		
	    		System.arraycopy(data, inLen-32, inBuf, FMDevice.MAX_CIPHER_LEN+64+4, 32);
	    	
	    	
	    	}else if (FMDevice.SM2CipherDataType == CIPHER_CFCA){

	    		byte[] data = new byte[inLen];
		    	System.arraycopy(in, inOff, data, 0, inLen);
		    	
		    	// c's length is inLen - 96, so 116 bytes give 20. x + y move together to offset 4,
		    	// c comes from offset 96 and m from offset 64.
		    	int len = inLen-96;
    			byte[] blen = 	Util.intToByteArray(len);
			    System.arraycopy(blen, 0, inBuf, 0, 4);

		    	System.arraycopy(data, 0, inBuf, 4, 64);
	    		System.arraycopy(data, 96, inBuf, 68, len);     		
	    		System.arraycopy(data, 64, inBuf, FMDevice.MAX_CIPHER_LEN+64+4, 32);
	    	
	    	}else if(FMDevice.SM2CipherDataType == CIPHER_SDF_96){

	    		byte[] data = new byte[inLen];
		    	System.arraycopy(in, inOff, data, 0, inLen);//x[32] + y[32] + m[32] + c_len[4] + c

	    		//c_len[4] + x[32] + y[32] + c[136] + m[32]
		    	System.arraycopy(data, 96, inBuf_SDF, 0, 4);//c_len
	    		System.arraycopy(data, 0, inBuf_SDF, 4, 32);//x
	    		System.arraycopy(data, 32, inBuf_SDF, 36, 32);//y
	    		System.arraycopy(data, 100, inBuf_SDF, 68, 136);//c
	    		System.arraycopy(data, 64, inBuf_SDF, 68+FMDevice.MAX_CIPHER_LEN, 32);//m
	    	}else if(FMDevice.SM2CipherDataType == CIPHER_SDF_64){

	    		byte[] data = new byte[inLen];
		    	System.arraycopy(in, inOff, data, 0, inLen);//0[32] + x[32] + 0[32] + y[32] + m[32] + c_len[4] + c

	    		//c_len[4] + x[32] + y[32] + c[136] + m[32]
		    	System.arraycopy(data, 160, inBuf_SDF, 0, 4);//c_len
	    		System.arraycopy(data, 32, inBuf_SDF, 4, 32);//x
	    		System.arraycopy(data, 96, inBuf_SDF, 36, 32);//y
	    		System.arraycopy(data, 164, inBuf_SDF, 68, 136);//c
	    		System.arraycopy(data, 128, inBuf_SDF, 68+FMDevice.MAX_CIPHER_LEN, 32);//m
	    	}else if (FMDevice.SM2CipherDataType == CIPHER_GAYS){
	    		//inLen不确定，只能当做字符串来处理，再获取字符串长度
	    		String str = new String(in);

	    		in = hexStringToByteArray(str);
	    		inLen = in.length;
	    		
	    		byte[] data = new byte[inLen];
		    	System.arraycopy(in, inOff, data, 0, inLen);
		    	
		    	int len = inLen-96;
    			byte[] blen = 	Util.intToByteArray(len);
			    System.arraycopy(blen, 0, inBuf, 0, 4);

		    	System.arraycopy(data, 0, inBuf, 4, 64);
	    		System.arraycopy(data, 96, inBuf, 68, len);     		
	    		System.arraycopy(data, 64, inBuf, FMDevice.MAX_CIPHER_LEN+64+4, 32);
	    	
	    	}else{
	    		// Other layout values expect input already in device layout and copy exactly
	    		// MAX_CIPHER_LEN + 100 bytes from inOff, so shorter input throws
	    		// IndexOutOfBoundsException.
	    		System.arraycopy(in, inOff, inBuf, 0, FMDevice.MAX_CIPHER_LEN + 96 + 4);
	    	}
    	}
    	
		// Same key-number rule as in encodeBlock.
		if (this.keynum == 0)
		{
			keynum =  0x2FFFFFF;
		}else{
			keynum =  this.keynum;
		}
		FMLog.printString(0, "keynum:"+keynum);
		//SDF模式使用单独排列的inBuf_SDF
		if (FMDevice.SM2CipherDataType == CIPHER_SDF_96 || FMDevice.SM2CipherDataType == CIPHER_SDF_64){
			FMLog.printHex(0, "in data", inBuf_SDF, inOff,  inBuf_SDF.length);
			try {
				rv = fm_jni_api.FM_CPC_JNI_ECCDecrypt(3, keynum, inBuf_SDF, prikey, cipherData, outLen);
	    	} catch (Exception e) {
	    		FMLog.printString(3, "ECCDecrypt Failure\n"+e.toString());
	    		throw new FMException("ECCDecrypt Failure,"+"ErrorCode:"+rv+"keynum:"+keynum);
	    	}
		}else{
	    	try {
				rv = fm_jni_api.FM_CPC_JNI_ECCDecrypt(3, keynum, inBuf, prikey, cipherData, outLen);
	    	} catch (Exception e) {
	    		FMLog.printString(3, "ECCDecrypt Failure\n"+e.toString());
	    		throw new FMException("ECCDecrypt Failure,"+"ErrorCode:"+rv+"keynum:"+keynum);
	    	}
	    }
    	
    	if(rv != 0){
    		FMLog.printString(2, "decrypt error,rv:"+ rv);
    		throw new FMException("ECCDecrypt Failure,"+"ErrorCode:"+rv+"keynum:"+keynum);
    	}

		// Only the outLen[0] bytes the device reported are returned, not the full MAX_CIPHER_LEN
		// buffer.
		byte[] retData = new byte[outLen[0]];
		System.arraycopy(cipherData, 0, retData, 0, outLen[0]);
		
      	FMLog.printHex(0, "out data:", retData, 0, retData.length);
      	FMLog.printString(0, "<===================================");
      	return retData;
	}

	@Override
	//加密输入块大小*
	public int getInputBlockSize() {
		// Plaintext limit per encrypt call, checked in encodeBlock.
		return FMDevice.MAX_CIPHER_LEN;
	}

	@Override
	//解密输入块大小*
	public int getOutputBlockSize() {
		// Serves as the ciphertext limit in decodeBlock. The default is MAX_CIPHER_LEN + 120,
		// SDF_64 gets MAX_CIPHER_LEN + 184 for its zero-padded fields, and the hex layout gets
		// double the default.
		int blocksize = FMDevice.MAX_CIPHER_LEN + 96 + 4 + 20;

		if (FMDevice.SM2CipherDataType == CIPHER_SDF_64)
			blocksize = FMDevice.MAX_CIPHER_LEN + 128 + 32 + 4 + 20;
		else if (FMDevice.SM2CipherDataType == CIPHER_GAYS)
			blocksize = blocksize * 2;

		return blocksize;
	}

	@Override
	public void init(boolean forEncryption, CipherParameters param) {
		FMLog.printString(0, "=====================>");
		// The reset means any parameter type other than the two EC key classes leaves the key
		// number at 0. prikey and pubKey are not cleared, so bytes from an earlier init stay in
		// place.
		this.keynum = 0;
		if (param instanceof ECPrivateKeyParameters){
			FMLog.printString(0, "param instanceof ECPrivateKeyParameters");
			this.keynum = ((ECPrivateKeyParameters) param).getKeynum();
			// Raw key bytes are kept only when there is no device key number.
			if (this.keynum == 0)
				this.prikey = ((ECPrivateKeyParameters) param).getKey();
			FMLog.printString(0, "this.keynum:"+this.keynum);
		}else if(param instanceof ECPublicKeyParameters){
			FMLog.printString(0, "param instanceof ECPublicKeyParameters");
			this.keynum = ((ECPublicKeyParameters) param).getKeynum();
			if (this.keynum == 0)
				this.pubKey = ((ECPublicKeyParameters) param).getKey();

			FMLog.printString(0, "this.keynum:"+this.keynum);
		}

		// The direction applies to every later processBlock call until init runs again.
		this.forEncryption = forEncryption;
    }

	/**
	 * Without a prior init, forEncryption is false and every block is decrypted.
	 */
	@Override
	//加密/解密入口
	public byte[] processBlock(byte[] in, int inOff, int inLen) throws InvalidCipherTextException {
		FMLog.printString(0, "=====================>");
		
		FMLog.printHex(0, "in data", in, 0,  in.length);
		
		if(forEncryption){
			FMLog.printString(0, "<=====================");
			return encodeBlock(in, inOff, inLen);
		}else{
			FMLog.printString(0, "<=====================");
			return decodeBlock(in, inOff,inLen);
		}
	}
	
	 // byte转16进制字符串
    public static String byteArrayToHexString(byte[] data) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input returns null rather than an empty string.
        if (data == null || data.length <= 0) {
            return null;
        }
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xFF maps negative bytes to 0..255, so toHexString gives one or two
            // lowercase digits. Single digits get a leading 0: 0x0A gives "0a" and 0xFF gives
            // "ff".
            int v = data[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
    
    // 16进制字符串转byte
    public static byte[] hexStringToByteArray(String hexString) {
    	
        // Null or empty input returns null.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // 转成大写
        hexString = hexString.toUpperCase();
        // 奇数长度时补齐为偶数
        if (hexString.length() % 2 != 0) {
            // An odd length gains a leading 0, so "ABC" becomes "0ABC" and decodes to {0x0A,
            // 0xBC}.
            hexString = "0" + hexString;
        }
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // The high digit is shifted into the top four bits and the low digit is OR-ed in.
            result[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return result;
    }

    private static byte charToByte(char c) {
        // Looks the character up in the uppercase digit string, which is why the input is
        // uppercased first. Any other character yields -1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
}
