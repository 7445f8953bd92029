/*
 * Base JCE CipherSpi for block ciphers whose actual transform lives in subclasses, through
 * coreInit, coreCrypt and coreFinal. The constructor fixes the Mode, the Padding object and the
 * algorithm codes. engineInit sets the direction, key number and IV, then calls coreInit.
 * engineUpdate passes whole blocks to coreCrypt and keeps the remainder in tailData. engineDoFinal
 * pads (encrypt) or unpads (decrypt) that remainder plus the last input, then resets the buffer
 * and calls coreFinal. engineInit must therefore run before any update, and the tail state carries
 * across calls until doFinal.
 */
package com.caltato.crypto.fmsymmetry;

import com.caltato.crypto.dev.FMSym;
import org.bouncycastle.jce.spec.GOST28147ParameterSpec;
import fisher.man.util.FMLog;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.RC5ParameterSpec;

public abstract class BlockCipher extends CipherSpi{
	/**
	 * IV for the current operation; engineInit replaces it, using a zero-filled BLOCK_SIZE array
	 * when the parameters yield none.
	 */
	private byte[] IV = null;
	/**
	 * Mode object chosen once in the constructor; it converts between IV bytes and parameter
	 * specs.
	 */
	private Mode md;
	/**
	 * Padding object chosen in the constructor; both doFinal methods use it to pad on encrypt and
	 * to strip padding on decrypt.
	 */
	private Padding Pad;
	/**
	 * Mode code passed to coreInit; engineSetMode can change it without touching md.
	 */
	private int mode;
	/**
	 * Padding code; during decryption it decides whether engineUpdate holds back the final full
	 * block.
	 */
	private int padding;
	/**
	 * Algorithm name used to look up AlgorithmParameters; set by the constructor's switch.
	 */
	private String stralg; 
	protected int BLOCK_SIZE;
	/**
	 * Bytes carried between update calls: the incomplete tail when encrypting, or the held-back
	 * last block when decrypting with padding.
	 */
	private byte[] tailData = new byte[32];
	/**
	 * Count of valid bytes in tailData; reset by engineInit and by both doFinal methods.
	 */
	private int tailDataLen = 0;
	/**
	 * Set by engineInit from opmode; any opmode other than DECRYPT_MODE counts as encryption.
	 */
	boolean decrypt = false;
	/**
	 * Key number parsed from the SecureRandom algorithm name in engineInit; it keeps its previous
	 * value when the name matches none of the prefixes.
	 */
	protected int keynum = 0;
	/**
	 * Device algorithm code set by the constructor; RC6 leaves it at 0.
	 */
	protected int algType = 0;
	/**
	 * Spec classes tried in this order when init receives AlgorithmParameters; the first one the
	 * parameters can produce is used.
	 */
	private Class[]  availableSpecs = { RC2ParameterSpec.class,
            RC5ParameterSpec.class,
            IvParameterSpec.class,
            PBEParameterSpec.class,
            GOST28147ParameterSpec.class};
	
/**
 * Defaults to ECB with no padding.
 */
protected BlockCipher(int algorithm,int blockSize) {
	this(algorithm, blockSize, AlgDefine.ECB, AlgDefine.NoPadding);
}

protected BlockCipher(int algorithm,int blockSize,int mode,int pad) {
	this.BLOCK_SIZE = blockSize;
	this.mode = mode;
	this.padding = pad;
	
	FMLog.printString(0, "blockSize:"+blockSize);
	// Lookup exceptions are logged and swallowed, so the object is still built with whatever md
	// and Pad were set by then.
	try {
		// A mode code that matches none of these checks leaves md null.
		if(mode == AlgDefine.ECB){
			FMLog.printString(0, "ECB");
			md = Mode.getInstance("ECB");
		}
		if(mode == AlgDefine.CBC){
			FMLog.printString(0, "CBC");
			md = Mode.getInstance("CBC");
		}
		if(mode == AlgDefine.OFB){
			FMLog.printString(0, "OFB");
			md = Mode.getInstance("OFB");
		}
		if(mode == AlgDefine.CFB){
			FMLog.printString(0, "CFB");
			md = Mode.getInstance("CFB");
		}
		// A padding code outside these branches leaves Pad null.
		if(pad == AlgDefine.NoPadding){
			FMLog.printString(0, "NoPadding");
			Pad = new PaddingNone(algorithm);
		}else if( pad == AlgDefine.PKCS5Padding || pad == AlgDefine.PKCS7Padding){
			FMLog.printString(0, "PKCS5Padding");
			Pad = Padding.getInstance("PKCS5Padding", algorithm);
		}else if( pad == AlgDefine.ZeroPadding){
			FMLog.printString(0, "ZeroPadding");
			Pad = new PaddingZero(algorithm);
		}
		
		// Algorithm codes without a case here (RC2, RSA) leave stralg null and algType 0.
		switch(algorithm)
		{
		case AlgDefine.DES:
			this.stralg = "DES";
			this.algType = FMSym.FM_ALG_DES;
			break;
		case AlgDefine.DES3:
			this.stralg = "DES3";
			this.algType = FMSym.FM_ALG_3DES;
			break;
		case AlgDefine.AES:
			this.stralg = "AES";
			this.algType = FMSym.FM_ALG_AES;
			break;
		case AlgDefine.SM1:
			this.stralg = "SM1";
			this.algType = FMSym.FM_ALG_SM1;
			break;
		case AlgDefine.RC4:
			this.stralg = "RC4";
			this.algType = 7;
			break;
		case AlgDefine.RC6:
			this.stralg = "RC6";
			break;
		case AlgDefine.SM4:
			this.stralg = "SM4";
			this.algType = 8;
			break;
		}
	} catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
		FMLog.printString(2, e.toString());
	}
	FMLog.printString(0, stralg);
	
}

/**
 * Cloning is always refused.
 */
public final Object clone() throws CloneNotSupportedException
{
	throw new CloneNotSupportedException(); 
}

/**
 * Updates only the mode code passed to coreInit; md from the constructor is unchanged, and unknown
 * names are ignored without an exception.
 */
final protected void engineSetMode(String mode) throws NoSuchAlgorithmException{
	if( mode.equalsIgnoreCase("ECB") ){
		this.mode = AlgDefine.ECB;
	}
	if( mode.equalsIgnoreCase("CBC") ){
		this.mode = AlgDefine.CBC;
	}
	if( mode.equalsIgnoreCase("OFB") ){
		this.mode = AlgDefine.OFB;
	}
	if( mode.equalsIgnoreCase("CFB") ){
		this.mode = AlgDefine.CFB;
	}
}

/**
 * Accepts PKCS5, PKCS#5, PKCS7, PKCS#7, their Padding-suffixed forms and ZeroPadding,
 * case-insensitively. Any other name, NoPadding included, leaves the code unchanged, and Pad is
 * not rebuilt.
 */
final protected void engineSetPadding(String padding) throws NoSuchPaddingException{
	if( padding.equalsIgnoreCase("PKCS5") || padding.equalsIgnoreCase("PKCS#5")||padding.equalsIgnoreCase("PKCS5Padding") )
		this.padding = AlgDefine.PKCS5Padding;
	else if( padding.equalsIgnoreCase("PKCS7") || padding.equalsIgnoreCase("PKCS#7")||padding.equalsIgnoreCase("PKCS7Padding") )
		this.padding = AlgDefine.PKCS7Padding;
	else if( padding.equalsIgnoreCase("ZeroPadding") )
		this.padding = AlgDefine.ZeroPadding;
}

final protected int engineGetBlockSize(){
	return BLOCK_SIZE;
}

/**
 * Reports the key size in bits from the RAW encoding; for example, a 16-byte key gives 128.
 */
protected int	engineGetKeySize(Key key) throws InvalidKeyException{
	if(key==null)
        throw new IllegalArgumentException("Key missing");

    if(!key.getFormat().equalsIgnoreCase("RAW"))
        throw new InvalidKeyException("Wrong format: RAW bytes needed");

    byte[] userkey = key.getEncoded();
    if(userkey==null)
        throw new InvalidKeyException("RAW bytes missing");

    return userkey.length*8;
}

/**
 * Returns inputLen whatever the padding, without counting buffered bytes.
 */
final protected int engineGetOutputSize(int inputLen){
	int outlen = 0;
	if(padding == AlgDefine.NoPadding)
		outlen = inputLen;
	else
		outlen = inputLen;

	return outlen;
}

final protected byte[] engineGetIV()
{
	return IV;
}

/**
 * Builds provider parameters from the spec md derives from the current IV. Returns null when md
 * gives no spec, and turns lookup or init failures into RuntimeException.
 */
final protected AlgorithmParameters engineGetParameters()
{
	AlgorithmParameterSpec aps = md.getParamSpec(IV);
	if (aps == null)
        return null;

    AlgorithmParameters ap = null;
	try {
		ap = AlgorithmParameters.getInstance(stralg, "FishermanJCE");
		ap.init(aps);
	    return ap;
	} catch (InvalidParameterSpecException e) {
		throw new RuntimeException("PANIC: Unreachable code reached.");			
	} catch (NoSuchAlgorithmException e1) {
		throw new RuntimeException("PANIC: Unreachable code reached.");	
	}  catch (NoSuchProviderException ex1) {
		throw new RuntimeException("PANIC: Unreachable code reached.");	
	}
}

/**
 * Reuses the spec md builds from the current IV, which is null before the first init, and
 * delegates to the spec-based engineInit.
 */
final protected void engineInit(int opmode, java.security.Key key, SecureRandom random) throws InvalidKeyException
{
	AlgorithmParameterSpec aps = md.getParamSpec(IV);
    try {
		this.engineInit(opmode, key, aps, random);
	}catch (InvalidAlgorithmParameterException e) {
		throw new InternalError("Unreachable code reached.");
	}
}

final protected void engineInit(int opmode, java.security.Key key, AlgorithmParameterSpec params, SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException
{
	String ranAlg = "";
	String strAlg = "RandomSM1";
	String strAlgInner = "RandomSM1InnerKey";
	String strAlgsm4 = "RandomSM4";
	String strAlgInnersm4 = "RandomSM4InnerKey";
	String strKeyNum = "";
	int keynum = 0;
	
	if(opmode == Cipher.DECRYPT_MODE)
		decrypt = true;
	else
		decrypt = false;
	// Clears leftover buffered bytes so that data from a previous operation never joins the new
	// one.
	this.tailDataLen = 0;
	
	// the key number is taken from the suffix of the random algorithm name
	if(random != null)
	{
		ranAlg = random.getAlgorithm();
		// The InnerKey prefix is tested first because "RandomSM1" is also a prefix of
		// "RandomSM1InnerKey…", and parsing "InnerKey3" as a number would throw. For example,
		// "RandomSM1InnerKey3" gives keynum 3.
		if(ranAlg.toUpperCase().indexOf(strAlgInner.toUpperCase())==0)
		{
			strKeyNum = ranAlg.substring(strAlgInner.length());
			keynum = Integer.parseInt(strKeyNum);
			this.keynum = keynum;
		}else if(ranAlg.toUpperCase().indexOf(strAlg.toUpperCase())==0)
		{
			strKeyNum = ranAlg.substring(strAlg.length());
			keynum = Integer.parseInt(strKeyNum);
			this.keynum = keynum;
		}
		
		// This check is separate, so SM4 names are parsed after the SM1 ones; "RandomSM41" fails
		// both SM1 prefixes and yields 1 here. A name that equals a prefix exactly, such as
		// "RandomSM4", leaves an empty suffix, and Integer.parseInt throws NumberFormatException.
		if(ranAlg.toUpperCase().indexOf(strAlgInnersm4.toUpperCase())==0)
		{
			strKeyNum = ranAlg.substring(strAlgInnersm4.length());
			keynum = Integer.parseInt(strKeyNum);
			this.keynum = keynum;
		}else if(ranAlg.toUpperCase().indexOf(strAlgsm4.toUpperCase())==0)
		{
			strKeyNum = ranAlg.substring(strAlgsm4.length());
			keynum = Integer.parseInt(strKeyNum);
			this.keynum = keynum;
		}
	}
	
	// Null params means no IV, so a zero block of BLOCK_SIZE bytes is used instead, for example 16
	// zero bytes for a 16-byte block.
	if(params == null)
		IV = null;
	else{
		IV = md.GetIV(params);
	}

	if(IV == null){
		IV = new byte[BLOCK_SIZE];
	}
	
	
	if(keynum !=0){
		coreInit(key, decrypt, IV, IV.length, this.mode);
		
	}else
		coreInit(key, decrypt, IV, IV.length, this.mode);
}

final protected void engineInit(int opmode, java.security.Key key, AlgorithmParameters params, SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException
{
	AlgorithmParameterSpec paramSpec = null;
	if(params != null)
	{
		int i = 0;
		// Each getParameterSpec failure moves on to the next class; the loop stops at the first
		// success or after the last class.
		while(i!=availableSpecs.length)
		{
			try{
					paramSpec = params.getParameterSpec(availableSpecs[i]);
				}catch(Exception e)
				{
					++i;
					continue;
				}
				break;
		}
		// Non-null params with no usable spec are rejected; null params pass through as null,
		// which gives a zero IV.
		if(paramSpec==null)
			throw new InvalidAlgorithmParameterException("can't handle parameter "+params.toString());
	}
	engineInit(opmode, key, paramSpec, random);
}

final protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException
{
	int len = 0;
	byte[] tmpin = null;
	byte[] tmp = null;
	byte[] tmpout = null;
	byte[] plaint = null;
	int totalLen = 0;
	int outoffset = 0;

	if(inputLen == 0)
		return 0;
	
	// Decryption input must be whole blocks; otherwise ShortBufferException is thrown regardless
	// of the output space.
	if(decrypt && (inputLen % BLOCK_SIZE != 0))
		throw new ShortBufferException();
	
	outoffset = outputOffset;

	tmpin = new byte[inputLen];
	System.arraycopy(input, inputOffset, tmpin, 0, inputLen);
	
	tmp = new byte[inputLen + tailDataLen];
	System.arraycopy(tailData, 0, tmp, 0, tailDataLen);
	System.arraycopy(tmpin, 0, tmp, tailDataLen, inputLen);
	totalLen = tailDataLen + inputLen;
	
	// The part that does not fill a block is carried over. For example, with BLOCK_SIZE 16, 5
	// buffered bytes plus 30 new gives totalLen 35: 32 bytes are processed now and 3 are kept.
	tailDataLen = totalLen % BLOCK_SIZE;
	
	plaint = new byte[totalLen - tailDataLen];
	System.arraycopy(tmp, totalLen - tailDataLen, tailData, 0, tailDataLen);
	System.arraycopy(tmp, 0, plaint, 0, totalLen - tailDataLen);
	
	tmpout = new byte[totalLen - tailDataLen];
	if(!decrypt)
	{
		// When everything fits into tailData, nothing is encrypted and 0 is returned.
		if(totalLen - tailDataLen==0)
			len = 0;
		else
			len = coreCrypt(plaint, 0, totalLen - tailDataLen, tmpout, 0);
	}
	else
	{		
		if(padding == AlgDefine.NoPadding){
			len = coreCrypt(plaint, 0, totalLen - tailDataLen, tmpout, 0);
		}else{
			// With padding, decryption keeps the last complete block back so doFinal can strip its
			// padding; for example, 32 bytes give 16 decrypted now and 16 held. Because the input
			// is block-aligned, totalLen is at least BLOCK_SIZE here.
			tailDataLen = this.BLOCK_SIZE;
			System.arraycopy(plaint, totalLen - tailDataLen, tailData, 0, tailDataLen);
			len = coreCrypt(plaint, 0, totalLen - tailDataLen, tmpout, 0);
		}
	}
	
	// Writes totalLen - tailDataLen bytes at outputOffset and returns coreCrypt's count, or 0 when
	// nothing was processed.
	System.arraycopy(tmpout, 0, output, outoffset, totalLen - tailDataLen);
	
	return len;
}

/**
 * Same buffering as the output-buffer variant, but returns a new array. It returns null instead of
 * an empty array when the input is empty, when decryption input is misaligned, or when there is
 * nothing to emit.
 */
final protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen)
{
	byte[] tmpin = null;
	byte[] tmp = null;
	byte[] plaint = null;
	byte[] outData = null;
	int totalLen = 0;
	
	if(inputLen == 0)
		return null;
	
	if(decrypt && (inputLen % BLOCK_SIZE != 0))
		return null;

	tmpin = new byte[inputLen];
	System.arraycopy(input, inputOffset, tmpin, 0, inputLen);

	tmp = new byte[inputLen + tailDataLen];
	System.arraycopy(tailData, 0, tmp, 0, tailDataLen);
	System.arraycopy(tmpin, 0, tmp, tailDataLen, inputLen);
	totalLen = tailDataLen + inputLen;

	tailDataLen = totalLen % BLOCK_SIZE;

	plaint = new byte[totalLen - tailDataLen];
	System.arraycopy(tmp, totalLen - tailDataLen, tailData, 0, tailDataLen);
	System.arraycopy(tmp, 0, plaint, 0, totalLen - tailDataLen);

	// Everything was buffered, for example 10 bytes added to an empty 16-byte block.
	if(plaint.length == 0)
		return null;

	if(!decrypt)
	{
		outData = new byte[totalLen - tailDataLen];
		coreCrypt(plaint, 0, totalLen - tailDataLen, outData, 0);
	}
	else
	{
		if(padding == AlgDefine.NoPadding){
			outData = new byte[totalLen - tailDataLen];
			coreCrypt(plaint, 0, totalLen - tailDataLen, outData, 0);
		}else{
			tailDataLen = this.BLOCK_SIZE;
			System.arraycopy(plaint, totalLen - tailDataLen, tailData, 0, tailDataLen);
			outData = new byte[totalLen - tailDataLen];
			// For the first block when decrypting with padding, all of it is held back and null is
			// returned.
			if(outData.length == 0)
				return null;
			coreCrypt(plaint, 0, totalLen - tailDataLen, outData, 0);
		}
	}

	return outData;
}

/**
 * Joins tailData with the last input, pads the result when encrypting, and runs coreCrypt over all
 * of it. When decrypting, it strips the padding and returns the unpadded length.
 */
final protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
        throws ShortBufferException, IllegalBlockSizeException, BadPaddingException
{
	int len = 0;
	byte[] tmpin = null;
	byte[] tmp = null;
	byte[] plaint = null;
	byte[] outData = null;
	int totalLen = 0;
	int outlen = 0;
	
	if(inputLen == 0)
	{
		tmp = new byte[tailDataLen];
		System.arraycopy(tailData, 0, tmp, 0, tailDataLen);
		totalLen = tailDataLen + inputLen;		
	}else
	{		
		tmpin = new byte[inputLen];
		System.arraycopy(input, inputOffset, tmpin, 0, inputLen);
		
		tmp = new byte[inputLen + tailDataLen];
		System.arraycopy(tailData, 0, tmp, 0, tailDataLen);
		System.arraycopy(tmpin, 0, tmp, tailDataLen, inputLen);
		totalLen = tailDataLen + inputLen;		
	}

	// Encryption always goes through Pad; for example, 13 buffered AES bytes with PKCS5 padding
	// become one 16-byte block.
	if(!decrypt)
		plaint = this.Pad.corePad(tmp, totalLen);
	else
	{
		plaint = new byte[totalLen];
		System.arraycopy(tmp, 0, plaint, 0, totalLen);
	}
	
	// With nothing to process, this returns 0 without calling coreFinal.
	if(plaint.length == 0)
		return len;
	
	outData = new byte[plaint.length];
	len = coreCrypt(plaint, 0, plaint.length, outData, 0);
	outlen = len;
	
	// Decrypted output is trimmed by coreUnPad, which may throw BadPaddingException.
	if(decrypt)
		len = outlen = this.Pad.coreUnPad(outData, len);
	
	System.arraycopy(outData, 0, output, outputOffset, outlen);

	// Reset before coreFinal so the next operation starts with an empty buffer.
	this.tailDataLen = 0;
	
	this.coreFinal();
	
	return len;
}

/**
 * Same as the variant above, but returns a new array sized to the result, or null when there was
 * nothing to process.
 */
final protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
        throws IllegalBlockSizeException, BadPaddingException
{
	int len = 0;
	byte[] tmpin = null;
	byte[] tmp = null;
	byte[] plaint = null;
	byte[] outData = null;
	int totalLen = 0;
	int outlen = 0;

	byte[] output = null;

	if(inputLen == 0)
	{
		tmp = new byte[tailDataLen];
		System.arraycopy(tailData, 0, tmp, 0, tailDataLen);
		totalLen = tailDataLen + inputLen;		
	}else
	{		
		tmpin = new byte[inputLen];
		System.arraycopy(input, inputOffset, tmpin, 0, inputLen);

		tmp = new byte[inputLen + tailDataLen];
		System.arraycopy(tailData, 0, tmp, 0, tailDataLen);
		System.arraycopy(tmpin, 0, tmp, tailDataLen, inputLen);
		totalLen = tailDataLen + inputLen;		
	}

	if(!decrypt)
		plaint = this.Pad.corePad(tmp, totalLen);
	else
	{
		plaint = new byte[totalLen];
		System.arraycopy(tmp, 0, plaint, 0, totalLen);
	}

	if(plaint.length == 0)
		return null;

	outData = new byte[plaint.length];
	len = coreCrypt(plaint, 0, plaint.length, outData, 0);
	outlen = len;

	if(decrypt)
		len = outlen = this.Pad.coreUnPad(outData, len);
	
	// The copy is sized to the unpadded length, so padding bytes are not returned.
	output = new byte[outlen];
	System.arraycopy(outData, 0, output, 0, outlen);

	this.tailDataLen = 0;

	this.coreFinal();
	
	return output;
}


/**
 * Subclass hook that prepares the transform for the key, direction, IV and mode code; each init
 * path reaches it through the spec-based engineInit.
 */
abstract void coreInit(java.security.Key key, boolean decrypt, byte[] iv, int ivLen, int mode) throws InvalidKeyException;
/**
 * Transforms inputLen bytes from input into output and returns the count written.
 */
abstract int coreCrypt(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset);
/**
 * Called after each doFinal that processed data.
 */
abstract void coreFinal();
}
