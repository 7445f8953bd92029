/*
 * Computes SHA-256 incrementally, carrying the running state between calls as a serialized byte
 * array instead of a live object. hashInit serializes a fresh state. hashUpdate parses the state,
 * fills any partial block, hashes whole 64-byte blocks through sha256Block and stores the leftover
 * bytes, then returns a newly serialized state. hashFinal pads, appends the 64-bit bit count and
 * returns the 32-byte digest. The caller's array is only read, so each returned array must be
 * passed to the next call; hashUpdate and hashFinal return null on any exception.
 */
package fisher.man.crypto.digests;

import fisher.man.crypto.util.ByteConverter;

import java.security.InvalidParameterException;

/**
 * SHA256代入原SHA256单元变量ctx算法
 */
public class SHA256DigestWithCtx {

	/**
	 * Minimum size of a serialized state: eight chaining words, nl, nh, sixteen buffer words, num
	 * and mdLen take 112 bytes, and the name tag takes 16 more, so 112 + 16 = 128.
	 */
	static final int SHA256_CTX_LENGTH=128;
	
	static final int SHA_LBLOCK      =16;
	static final int SHA_CBLOCK      =(SHA_LBLOCK*4);/* SHA treats input data as a
	                                          * contiguous array of 32 bit
	                                          * wide big-endian values. */
	static final int SHA256_DIGEST_LENGTH =32;
	
	static final String ALGORITHM_NAME = "SHA-256";
	
	/**
	 * Mutable hashing state: h holds the chaining values, nl and nh the low and high words of the
	 * 64-bit count of bits absorbed so far, data the pending partial block packed four bytes per
	 * word, and num how many bytes of data are filled (0 to 63 between calls).
	 */
	static class SHA256Ctx
	{ 
	    int[] h=new int[8];    
	    int    nl,nh;
	    int[]  data=new int[SHA_LBLOCK];
	    int    num,mdLen;
	    public SHA256Ctx()
	    {
	    	// The standard SHA-256 initial hash values.
	    	this.h[0]=0x6a09e667;
	    	this.h[1]= 0xbb67ae85;
	    	this.h[2]= 0x3c6ef372;
	    	this.h[3]= 0xa54ff53a;
	    	this.h[4]= 0x510e527f;
	    	this.h[5]= 0x9b05688c;
	    	this.h[6]= 0x1f83d9ab;
	    	this.h[7]= 0x5be0cd19;
	    	this.nl=0;
	    	this.nh=0;
	    	this.num=0;
	    	mdLen=SHA256_DIGEST_LENGTH;	    	
	    }
	    /**
	     * Rebuilds the state from toByteArray's layout. Input shorter than 128 bytes throws
	     * Exception, a name tag other than "SHA-256" throws InvalidParameterException, and a null
	     * array fails on ctx.length.
	     */
	    public SHA256Ctx(byte[] ctx)
	    	throws Exception
	    {
	    	if( ctx.length < SHA256_CTX_LENGTH )
	    	{
	    		throw new Exception("ctx length error");
	    	}
	    	int offset=0;
	    	for(int i=0;i<8;i++)
		    {		    	
		    	// Offsets: h at 0 to 31, nl at 32, nh at 36, data at 40 to 103, num at 104, mdLen
		    	// at 108, name tag at 112.
		    	this.h[i]= ByteConverter.byteArrayToInt(ctx,offset);
		    	offset+=4;
		    }
	    	nl= ByteConverter.byteArrayToInt(ctx,offset);
	    	offset+=4;
	    	nh= ByteConverter.byteArrayToInt(ctx,offset);
	    	offset+=4;
	    	for(int i=0;i<16;i++)
		    {
	    		data[i]= ByteConverter.byteArrayToInt(ctx,offset);
	    		offset+=4;
	    	}
	    	num= ByteConverter.byteArrayToInt(ctx,offset);
	    	offset+=4;
	    	mdLen= ByteConverter.byteArrayToInt(ctx,offset);
	    	offset+=4;
	    	// The 16-byte tag holds the 7 name bytes followed by zero bytes; trim removes those
	    	// zero characters before the comparison.
	    	String alg=new String(ctx,offset,16).trim();
	    	if( !alg.equals(ALGORITHM_NAME) )
            {
	    		throw new InvalidParameterException("ctx algorithm not match");
	    	}	    	
	    }
	    public byte[] toByteArray()
	    {
	    	// Only the first 128 bytes are written; the rest stay zero, and parsing reads no
	    	// further than byte 127.
	    	byte[] ctx=new byte[256];
	    	int offset=0;
	    	for(int i=0;i<8;i++)
		    {		    	
		    	ByteConverter.intToByteArray( (this.h[i]), ctx,offset);
		    	offset+=4;
		    }
	    	ByteConverter.intToByteArray( nl,ctx,offset);
	    	offset+=4;
	    	ByteConverter.intToByteArray( nh,ctx,offset);
	    	offset+=4;
	    	for(int i=0;i<16;i++)
		    {
	    		ByteConverter.intToByteArray( data[i],ctx,offset);
	    		offset+=4;
	    	}
	    	ByteConverter.intToByteArray( num,ctx,offset);
	    	offset+=4;
	    	ByteConverter.intToByteArray( mdLen,ctx,offset);
	    	offset+=4;
	    	byte[] alg=ALGORITHM_NAME.getBytes();
	    	System.arraycopy(alg,0,ctx, offset, alg.length);
	    	return ctx;
	    }	    
	    
	}
	
	/**
	 * Serialized fresh state that starts every message; it has zero counts and an empty buffer.
	 */
	public static byte[] hashInit()
	{
		return new SHA256Ctx().toByteArray();
	}
	
	/**
	 * Absorbs inData into the state in ctx and returns the updated state as a new array. Bytes are
	 * packed big-endian into 32-bit words: first into the pending partial block, then as whole
	 * blocks read straight from inData, and any remainder goes into the buffer.
	 */
	public static byte[] hashUpdate(byte[] ctx,byte[] inData)
	{
		try
		{
			SHA256Ctx sha256Ctx=new SHA256Ctx(ctx);			
			int indexData=0;
			int len=inData.length;		
			// Empty input leaves the state unchanged but still returns a fresh copy.
			if(len == 0) return sha256Ctx.toByteArray();
			int sw,sc,lval,ew,ec; 
			sw=sc=ew=ec=0;
			
			// len<<3 is the byte count in bits; the sum may wrap past 2^32. Example: nl =
			// 0xFFFFFFF8 and len = 2 give lval = 0x00000008, which is unsigned-smaller than nl, so
			// nh is incremented.
			lval=sha256Ctx.nl+(len<<3);
			// carry into the high word when the unsigned bit count wraps
			if((lval&0xffffffffL)<(sha256Ctx.nl&0xffffffffL)) sha256Ctx.nh++;
			// len<<3 drops the top three bits of len, and len>>>29 adds them back into the high
			// word. For example, len = 0x20000000 adds 1 to nh.
			sha256Ctx.nh+=(len>>>29);
			sha256Ctx.nl=lval;
			
			// Bytes are already buffered, so the current word and block are filled before any
			// whole-block hashing.
			if(sha256Ctx.num != 0)
			{
				int[] p=sha256Ctx.data;
				// sw is the word being filled and sc the byte position inside it. For example, num
				// = 6 gives sw = 1 and sc = 2.
				sw=sha256Ctx.num>>>2;
				sc=sha256Ctx.num&3;
	
				// The input does not complete the block, so everything is buffered and the method
				// returns early.
				if( sha256Ctx.num+len < SHA_CBLOCK )
				{
					sha256Ctx.num+=len;
					if( ( sc+len ) >= 4)
					{
						ew=sha256Ctx.num>>>2;
						ec=sha256Ctx.num&3;
	
						// Keeps the bytes already stored in the upper part of the partial word.
						// When sc is 0, case 0 overwrites the word with a plain assignment.
						if(sc != 0) lval=p[sw];
						// The cases fall through, so filling starts at byte sc and runs to the low
						// byte. For example, sc = 2 adds two input bytes at bits 8 and 0 below the
						// two stored bytes.
						switch(sc)
						{
						case 0:	lval =   (inData[ indexData++ ]&0xff) << 24;
						case 1:	lval |=  (inData[ indexData++ ]&0xff) << 16;
						case 2:	lval |=  (inData[ indexData++ ]&0xff) << 8;
						case 3:	lval |=   inData[ indexData++ ]&0xff;
							break;
						}
	
						p[sw++]=lval;
						for(;sw<ew;sw++)
						{
							lval= (inData[ indexData++ ]&0xff)<< 24;
							lval|=(inData[ indexData++ ]&0xff)<<16;
							lval|=(inData[ indexData++ ]&0xff)<<8;
							lval|=inData[ indexData++ ]&0xff;
							p[sw]=lval;
						}
						// The ec trailing bytes must sit in the top of the next word. indexData
						// jumps ahead by ec, then walks back. For ec = 3, the bytes at offsets 2,
						// 1 and 0 go to bits 8, 16 and 24, and the low byte stays zero.
						if(ec != 0)
						{
							lval=0;
							indexData+=ec;
							switch(ec)
							{
							case 3: lval =(inData[ --indexData ]&0xff)<< 8;
							case 2: lval|=(inData[ --indexData ]&0xff)<<16;
							case 1: lval|=(inData[ --indexData ]&0xff)<<24;
							}
							p[sw]=lval;
						}
					}
					else
					{
						// Here sc + len < 4, so the input stays within the current word, and sc is
						// never 3 here. --len stops the fall-through after the last input byte.
						// Addition acts as OR because the unwritten low bytes of a partial word
						// are left zero.
						lval=p[sw];
						switch(sc)
						{
						case 0:	 lval =(inData[ indexData++ ]&0xff)<<24;
							if(--len == 0)
								break;
						case 1:  lval+=(inData[ indexData++ ]&0xff)<<16;
							if(--len == 0)
								break;
						case 2: lval+=(inData[ indexData++ ]&0xff)<<8;
						}
						p[sw]=lval;
					}
					return sha256Ctx.toByteArray();
				
				}
				else
				{
					// The input completes the block: the current word is finished first, then the
					// remaining words through index 15.
					lval=p[sw];
					switch(sc)
					{
					case 0:	lval =   (inData[ indexData++ ]&0xff) << 24;
					case 1:	lval |=  (inData[ indexData++ ]&0xff) << 16;
					case 2:	lval |=  (inData[ indexData++ ]&0xff) << 8;
					case 3:	lval |=   inData[ indexData++ ]&0xff;
						break;
					}
					p[sw++] = lval;
					for(;sw<SHA_LBLOCK;sw++)
					{
						lval = (inData[ indexData++ ]&0xff) << 24;
						lval |=(inData[ indexData++ ]&0xff) << 16;
						lval |=(inData[ indexData++ ]&0xff) << 8;
						lval |= inData[ indexData++ ]&0xff;
						p[sw]=lval;
					}
					// Reserializes the words so sha256Block can read them on its host > 0 path
					// with ByteConverter, which is the same converter that wrote them.
					byte[] pByte= new byte[ p.length *4 ];
					ByteConverter.intArrayToByteArray(p,pByte, 0);
					sha256Block(sha256Ctx, pByte, 0, 1 ,1);
					// num still holds the old buffered count, so this subtracts only the bytes
					// used to complete the block. Example: num = 60 and len = 10 leave len = 6.
					// The subtraction must happen before num is reset.
					len-=(SHA_CBLOCK-sha256Ctx.num);
					
					sha256Ctx.num=0;	
				}				
			}
			
			// Number of whole 64-byte blocks left. They are hashed in place from inData on the
			// host == 0 path, which assembles each word big-endian.
			sw=(len/SHA_CBLOCK);
			if(sw > 0)
			{
				sha256Block(sha256Ctx,inData, indexData,sw,0);
				sw*=SHA_CBLOCK;
				indexData+=sw;
				len-=sw;
			}
			// Fewer than 64 bytes remain and the buffer is empty, so they are stored from word 0
			// and num is set to their count.
			if(len != 0)
			{

				int curIndex=0;
				int[] p=sha256Ctx.data;

				sha256Ctx.num=len;
				ew=(len>>>2);
				ec=(len&3);
				while (ew != 0)
				{
					lval= (inData[ indexData++ ]&0xff)<< 24;
					lval|=(inData[ indexData++ ]&0xff)<<16;
					lval|=(inData[ indexData++ ]&0xff)<<8;
					lval|=inData[ indexData++ ]&0xff;
					p[curIndex]=lval;
					--ew;
					++curIndex;
					
				}

				lval=0;
				indexData+=ec;
				switch(ec)
				{
				case 3: lval =(inData[ --indexData ]&0xff)<< 8;
				case 2: lval|=(inData[ --indexData ]&0xff)<<16;
				case 1: lval|=(inData[ --indexData ]&0xff)<<24;
				}
				// When ec is 0 this writes a zero word; len < 64 keeps curIndex at 15 or below.
				p[curIndex]=lval;
				
			
			}
			
			return sha256Ctx.toByteArray();
		}
		catch( Exception e )
		{
			// Any failure, such as a bad state array or null inData, is printed and reported as
			// null, so callers must check the result before passing it on.
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Pads the buffered message with 0x80, then zeros, then the bit count in the last two words,
	 * hashes the result, and returns the 32-byte digest. It returns no updated state; the caller's
	 * ctx array is left unchanged.
	 */
	public static byte[] hashFinal( byte[] ctx )
	{
		int lval=0;
		int[] p;
		int i,j;
		final char[] cs=new char[4];
		cs[0]=0x80;
		final char[] end=cs;
		try
		{
			SHA256Ctx sha256Ctx=new SHA256Ctx(ctx);
			p=sha256Ctx.data;
			i=sha256Ctx.num>>> 2;
			j=sha256Ctx.num&3;
			// An empty word (j = 0) is overwritten by case 0; a partial word keeps its stored high
			// bytes.
			lval=((j==0)?0:p[i]);

			int indexEnd=0;
			// Puts 0x80 at byte j and zeros below it. For example, num = 5 gives i = 1 and j = 1,
			// so p[1] keeps its top byte and gets 0x80 at bits 16 to 23.
			switch(j)
			{
			case 0:	lval =   (end[ indexEnd++ ]&0xff) << 24;
			case 1:	lval |=  (end[ indexEnd++ ]&0xff) << 16;
			case 2:	lval |=  (end[ indexEnd++ ]&0xff) << 8;
			case 3:	lval |=   end[ indexEnd++ ]&0xff;
				break;
			}
			p[i++]=lval;
			// Words 14 and 15 must hold the length. If the 0x80 word was 14 or 15, this block is
			// zero-filled and hashed, and a second block is padded from word 0. For example, num =
			// 56 takes this path and num = 55 does not.
			if(i > ( SHA_LBLOCK - 2) )
			{
				if(i < SHA_LBLOCK) 
					p[i]=0; 
				byte[] pByte= new byte[ p.length *4 ];
				ByteConverter.intArrayToByteArray(p,pByte, 0);
				sha256Block(sha256Ctx, pByte, 0 ,1 ,1);
				i=0;
			}
			for(; i<(SHA_LBLOCK-2); i++)
				p[i]=0;
			// High word first, so the 64-bit bit count ends the block big-endian.
			p[SHA_LBLOCK-2]= sha256Ctx.nh;
			p[SHA_LBLOCK-1]= sha256Ctx.nl;
			

			byte[] pByte= new byte[ p.length *4 ];
			ByteConverter.intArrayToByteArray(p,pByte, 0);
			sha256Block(sha256Ctx, pByte, 0,1,1);

			byte[] sha256=new byte[SHA256_DIGEST_LENGTH];
			makeSHA256(sha256Ctx,sha256);
			sha256Ctx.num=0;
			return sha256;
		}
		catch( Exception e )
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/* SHA256 block transform */
	static void sha256Block( SHA256Ctx ctx, byte[] p , int index, int num, int host )
	{
		// Compresses num consecutive 64-byte blocks from p starting at index into ctx.h. Each
		// working variable is a one-element array so the round functions can update it in place.
		// Rotating the argument order by one slot per round stands in for shifting eight
		// variables, and the order returns to a..h every eight rounds.
		int[] a=new int[1],b=new int[1],c=new int[1],d=new int[1],e=new int[1],f=new int[1],g=new int[1],h=new int[1];
		int[] t1=new int[1];
		int[] x=new int[SHA_LBLOCK];
		int lval=0;
	    int indexData=index;
	    

	    for(;num--!=0;)
	    {
			a[0]=ctx.h[0];
			b[0]=ctx.h[1];
			c[0]=ctx.h[2];
			d[0]=ctx.h[3];
			e[0]=ctx.h[4];
			f[0]=ctx.h[5];
			g[0]=ctx.h[6];
			h[0]=ctx.h[7];
	
			// host > 0 reads words through ByteConverter; this path is used for buffers built by
			// intArrayToByteArray.
			if(  host > 0 )  
			{
				x[0]=ByteConverter.byteArrayToInt(p,indexData);
				indexData+=4;
				t1[0] = x[ 0 ];
				round_00_15( 0, a, b, c, d, e, f, g, h,t1 );
				x[1]=ByteConverter.byteArrayToInt(p,indexData);
				indexData+=4;
				t1[0] = x[ 1 ];
				round_00_15( 1, h, a, b, c, d, e, f, g,t1);
				x[2]=ByteConverter.byteArrayToInt(p,indexData);
				indexData+=4;
				t1[0] = x[ 2 ];
				round_00_15( 2, g, h, a, b, c, d, e, f,t1);
				x[3]=ByteConverter.byteArrayToInt(p,indexData);
				indexData+=4;
				t1[0] = x[ 3 ];
				round_00_15( 3, f, g, h, a, b, c, d, e,t1 );
				x[4]=ByteConverter.byteArrayToInt(p,indexData);
				indexData+=4;
				t1[0] = x[ 4 ];
				round_00_15( 4, e, f, g, h, a, b, c, d,t1 );
				x[5]=ByteConverter.byteArrayToInt(p,indexData);
				indexData+=4;
				t1[0] = x[ 5 ];
				round_00_15( 5, d, e, f, g, h, a, b, c ,t1);
				x[6]=ByteConverter.byteArrayToInt(p,indexData);
				indexData+=4;
				t1[0] = x[ 6 ];
				round_00_15( 6, c, d, e, f, g, h, a, b,t1 );
				x[7]=ByteConverter.byteArrayToInt(p,indexData);
				indexData+=4;
				t1[0] = x[ 7 ];
				round_00_15( 7, b, c, d, e, f, g, h, a ,t1);
				x[8]=ByteConverter.byteArrayToInt(p,indexData);
				indexData+=4;
				t1[0] = x[ 8 ];
				round_00_15( 8, a, b, c, d, e, f, g, h,t1 );
				x[9]=ByteConverter.byteArrayToInt(p,indexData);
				indexData+=4;
				t1[0] = x[ 9 ];
				round_00_15( 9, h, a, b, c, d, e, f, g ,t1);
				x[10]=ByteConverter.byteArrayToInt(p,indexData);
				indexData+=4;
				t1[0] = x[ 10 ];
				round_00_15( 10, g, h, a, b, c, d, e, f,t1 );
				x[11]=ByteConverter.byteArrayToInt(p,indexData);
				indexData+=4;
				t1[0] = x[ 11 ];
				round_00_15( 11, f, g, h, a, b, c, d, e ,t1);
				x[12]=ByteConverter.byteArrayToInt(p,indexData);
				indexData+=4;
				t1[0] = x[ 12 ];
				round_00_15( 12, e, f, g, h, a, b, c, d,t1 );
				x[13]=ByteConverter.byteArrayToInt(p,indexData);
				indexData+=4;
				t1[0] = x[ 13 ];
				round_00_15( 13, d, e, f, g, h, a, b, c ,t1);
				x[14]=ByteConverter.byteArrayToInt(p,indexData);
				indexData+=4;
				t1[0] = x[ 14 ];
				round_00_15( 14, c, d, e, f, g, h, a, b ,t1);
				x[15]=ByteConverter.byteArrayToInt(p,indexData);
				indexData+=4;
				t1[0] = x[ 15 ];
				round_00_15( 15, b, c, d, e, f, g, h, a,t1 );
			} 
			else 
			{
				// host == 0 assembles each word big-endian directly from the raw input bytes.
				lval =  (p[ indexData++ ]&0xff)<< 24;
				lval |= (p[ indexData++ ]&0xff)<<16;
				lval |= (p[ indexData++ ]&0xff)<<8;
				lval |=  p[ indexData++ ]&0xff;
				x[0]=lval;
				t1[0] = lval;
				round_00_15( 0, a, b, c, d, e, f, g, h,t1 );

				lval =  (p[ indexData++ ]&0xff)<< 24;
				lval |= (p[ indexData++ ]&0xff)<<16;
				lval |= (p[ indexData++ ]&0xff)<<8;
				lval |=  p[ indexData++ ]&0xff;
				x[1]=lval;
				t1[0] = lval;
				round_00_15( 1, h, a, b, c, d, e, f, g,t1);

				lval =  (p[ indexData++ ]&0xff)<< 24;
				lval |= (p[ indexData++ ]&0xff)<<16;
				lval |= (p[ indexData++ ]&0xff)<<8;
				lval |=  p[ indexData++ ]&0xff;
				x[2]=lval;
				t1[0] = lval;
				round_00_15( 2, g, h, a, b, c, d, e, f,t1);

				lval =  (p[ indexData++ ]&0xff)<< 24;
				lval |= (p[ indexData++ ]&0xff)<<16;
				lval |= (p[ indexData++ ]&0xff)<<8;
				lval |=  p[ indexData++ ]&0xff;
				x[3]=lval;
				t1[0] = lval;
				round_00_15( 3, f, g, h, a, b, c, d, e,t1 );

				lval =  (p[ indexData++ ]&0xff)<< 24;
				lval |= (p[ indexData++ ]&0xff)<<16;
				lval |= (p[ indexData++ ]&0xff)<<8;
				lval |=  p[ indexData++ ]&0xff;
				x[4]=lval;
				t1[0] = lval;
				round_00_15( 4, e, f, g, h, a, b, c, d,t1 );

				lval =  (p[ indexData++ ]&0xff)<< 24;
				lval |= (p[ indexData++ ]&0xff)<<16;
				lval |= (p[ indexData++ ]&0xff)<<8;
				lval |=  p[ indexData++ ]&0xff;
				x[5]=lval;
				t1[0] = lval;
				round_00_15( 5, d, e, f, g, h, a, b, c ,t1);

				lval =  (p[ indexData++ ]&0xff)<< 24;
				lval |= (p[ indexData++ ]&0xff)<<16;
				lval |= (p[ indexData++ ]&0xff)<<8;
				lval |=  p[ indexData++ ]&0xff;
				x[6]=lval;
				t1[0] = lval;
				round_00_15( 6, c, d, e, f, g, h, a, b,t1 );

				lval =  (p[ indexData++ ]&0xff)<< 24;
				lval |= (p[ indexData++ ]&0xff)<<16;
				lval |= (p[ indexData++ ]&0xff)<<8;
				lval |=  p[ indexData++ ]&0xff;
				x[7]=lval;
				t1[0] = lval;
				round_00_15( 7, b, c, d, e, f, g, h, a ,t1);

				lval =  (p[ indexData++ ]&0xff)<< 24;
				lval |= (p[ indexData++ ]&0xff)<<16;
				lval |= (p[ indexData++ ]&0xff)<<8;
				lval |=  p[ indexData++ ]&0xff;
				x[8]=lval;
				t1[0] = lval;
				round_00_15( 8, a, b, c, d, e, f, g, h,t1 );

				lval =  (p[ indexData++ ]&0xff)<< 24;
				lval |= (p[ indexData++ ]&0xff)<<16;
				lval |= (p[ indexData++ ]&0xff)<<8;
				lval |=  p[ indexData++ ]&0xff;
				x[9]=lval;
				t1[0] = lval;
				round_00_15( 9, h, a, b, c, d, e, f, g ,t1);

				lval =  (p[ indexData++ ]&0xff)<< 24;
				lval |= (p[ indexData++ ]&0xff)<<16;
				lval |= (p[ indexData++ ]&0xff)<<8;
				lval |=  p[ indexData++ ]&0xff;
				x[10]=lval;
				t1[0] = lval;
				round_00_15( 10, g, h, a, b, c, d, e, f,t1 );


				lval =  (p[ indexData++ ]&0xff)<< 24;
				lval |= (p[ indexData++ ]&0xff)<<16;
				lval |= (p[ indexData++ ]&0xff)<<8;
				lval |=  p[ indexData++ ]&0xff;
				x[11]=lval;
				t1[0] = lval;
				round_00_15( 11, f, g, h, a, b, c, d, e ,t1);

				lval =  (p[ indexData++ ]&0xff)<< 24;
				lval |= (p[ indexData++ ]&0xff)<<16;
				lval |= (p[ indexData++ ]&0xff)<<8;
				lval |=  p[ indexData++ ]&0xff;
				x[12]=lval;
				t1[0] = lval;
				round_00_15( 12, e, f, g, h, a, b, c, d,t1 );

				lval =  (p[ indexData++ ]&0xff)<< 24;
				lval |= (p[ indexData++ ]&0xff)<<16;
				lval |= (p[ indexData++ ]&0xff)<<8;
				lval |=  p[ indexData++ ]&0xff;
				x[13]=lval;
				t1[0] = lval;
				round_00_15( 13, d, e, f, g, h, a, b, c ,t1);

				lval =  (p[ indexData++ ]&0xff)<< 24;
				lval |= (p[ indexData++ ]&0xff)<<16;
				lval |= (p[ indexData++ ]&0xff)<<8;
				lval |=  p[ indexData++ ]&0xff;
				x[14]=lval;
				t1[0] = lval;
				round_00_15( 14, c, d, e, f, g, h, a, b ,t1);

				lval =  (p[ indexData++ ]&0xff)<< 24;
				lval |= (p[ indexData++ ]&0xff)<<16;
				lval |= (p[ indexData++ ]&0xff)<<8;
				lval |=  p[ indexData++ ]&0xff;
				x[15]=lval;
				t1[0] = lval;
				round_00_15( 15, b, c, d, e, f, g, h, a,t1 );
			}

			// Rounds 16 to 63 in groups of eight, so the argument rotation lines up again at each
			// group start.
			for(int i=16;i<64;i+=8)
			{
				round_16_63(i+0,a,b,c,d,e,f,g,h,x,t1);
				round_16_63(i+1,h,a,b,c,d,e,f,g,x,t1);
				round_16_63(i+2,g,h,a,b,c,d,e,f,x,t1);
				round_16_63(i+3,f,g,h,a,b,c,d,e,x,t1);
				round_16_63(i+4,e,f,g,h,a,b,c,d,x,t1);
				round_16_63(i+5,d,e,f,g,h,a,b,c,x,t1);
				round_16_63(i+6,c,d,e,f,g,h,a,b,x,t1);
				round_16_63(i+7,b,c,d,e,f,g,h,a,x,t1);

			}

			// Adds the compressed values into the chaining values; the additions wrap modulo 2^32.
			ctx.h[0]+=a[0];
			ctx.h[1]+=b[0];
			ctx.h[2]+=c[0];
			ctx.h[3]+=d[0];
			ctx.h[4]+=e[0];
			ctx.h[5]+=f[0];
			ctx.h[6]+=g[0];
			ctx.h[7]+=h[0];

		}
	}
		
	/**
	 * Writes the eight chaining words big-endian into md, which needs at least 32 bytes.
	 */
	static void makeSHA256( SHA256Ctx c, byte[] md )
	{
		int lval;
		int index=0;

		for(int n=0;n<8;n++)
		{
			 lval=c.h[n];
			 md[index++]=((byte)((lval>>>24)&0xff));
			 md[index++]=((byte)((lval>>>16)&0xff));
			 md[index++]=((byte)((lval>>>8)&0xff));
			 md[index++]=(byte)(lval&0xff);
		}
	}
	
	/**
	 * The 64 SHA-256 round constants, indexed by round number.
	 */
	static final int[] K256={
		    0x428a2f98,0x71374491,0xb5c0fbcf,0xe9b5dba5,
		    0x3956c25b,0x59f111f1,0x923f82a4,0xab1c5ed5,
		    0xd807aa98,0x12835b01,0x243185be,0x550c7dc3,
		    0x72be5d74,0x80deb1fe,0x9bdc06a7,0xc19bf174,
		    0xe49b69c1,0xefbe4786,0x0fc19dc6,0x240ca1cc,
		    0x2de92c6f,0x4a7484aa,0x5cb0a9dc,0x76f988da,
		    0x983e5152,0xa831c66d,0xb00327c8,0xbf597fc7,
		    0xc6e00bf3,0xd5a79147,0x06ca6351,0x14292967,
		    0x27b70a85,0x2e1b2138,0x4d2c6dfc,0x53380d13,
		    0x650a7354,0x766a0abb,0x81c2c92e,0x92722c85,
		    0xa2bfe8a1,0xa81a664b,0xc24b8b70,0xc76c51a3,
		    0xd192e819,0xd6990624,0xf40e3585,0x106aa070,
		    0x19a4c116,0x1e376c08,0x2748774c,0x34b0bcb5,
		    0x391c0cb3,0x4ed8aa4a,0x5b9cca4f,0x682e6ff3,
		    0x748f82ee,0x78a5636f,0x84c87814,0x8cc70208,
		    0x90befffa,0xa4506ceb,0xbef9a3f7,0xc67178f2
		};
	
	/**
	 * t1 arrives holding the message word and gains h, Σ1(e), Ch(e,f,g) and K256[i]. Left
	 * rotations by 26, 21 and 7 equal right rotations by 6, 11 and 25, and those by 30, 19 and 10
	 * equal right rotations by 2, 13 and 22. The slot passed as h becomes the next a and d becomes
	 * the next e.
	 */
	static void round_00_15(int i,int[] a, int[] b, int[] c, int[] d, int[] e, int[] f, int[] g, int[] h,int[] t1)
	{
		   t1[0]+=h[0]+(rotate(e[0],26)^rotate(e[0],21)^rotate(e[0],7))+((e[0]&f[0])^((~e[0])&g[0]))+K256[i];
		   h[0]=(rotate(a[0],30)^rotate(a[0],19)^rotate(a[0],10))+((a[0]&b[0])^(a[0]&c[0])^(b[0]&c[0]));
		   d[0]+=t1[0];
		   h[0]+=t1[0];
	
	}
	static void round_16_63(int i,
			int[] a, int[] b, int[] c, int[] d,
			int[] e, int[] f, int[] g, int[] h,
			int[] x ,int[] t1 )
	{
		int s0,s1;
		// x is a 16-word ring: index i+1 holds W[i-15], i+14 holds W[i-2], i+9 holds W[i-7], and
		// W[i] overwrites W[i-16]. Example: i = 16 reads x[1], x[14] and x[9] and writes x[0].
		s0=x[(i+1)&0x0f];
		s0=rotate(s0,25)^rotate(s0,14)^(s0>>>3);
		s1=x[(i+14)&0x0f];
		s1=rotate(s1,15)^rotate(s1,13)^(s1>>>10);
		t1[0]=x[ i & 0x0f ]+=s0+s1+x[(i+9)&0x0f];
		round_00_15(i,a,b,c,d,e,f,g,h,t1);
	}
	
	/**
	 * Left rotation of a 32-bit value using an unsigned right shift.
	 */
	static int rotate(int val ,int n)
	{
		return (val<<n|val>>>(32-n));
	}
	
}
