/*
 * Splits a distinguished-name string into attribute tokens on a separator while keeping separators
 * that fall inside values. The constructor does all the work, and hasMoreTokens and nextToken only
 * walk an iterator over its result.
 */
package fisher.man.asn1.x509;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class X509NameTokenizer 
{
	private int                 index;
	private char                seperator;
	private String              value;
	
	private Iterator<String> it;

	public X509NameTokenizer(String oid, char seperator) 
	{
		this.value = oid;
		this.index = -1;
		this.seperator = seperator;
		//支持包含","的字符串
		List<String> strList = new ArrayList<String>();
		String[] strArray = oid.split(Pattern.quote(String.valueOf(seperator)));
		String[] strArrayCopy = new String[strArray.length + 1];
		System.arraycopy(strArray, 0, strArrayCopy, 0, strArray.length);
		// The sentinel flushes the last pending token. For example, "CN=a,b,O=c" splits into
		// [CN=a, b, O=c]; "b" lacks '=' and becomes "CN=a,b", "O=c" flushes that, and the sentinel
		// flushes "O=c".
		strArrayCopy[strArray.length] = "\n"; //增加一个尾部元素，方便生成最后的元素
		String newStr = "";
		
		if (strArray.length > 0)
		{
			newStr = strArray[0];
		}
		for (int i = 1; i < strArrayCopy.length && strArrayCopy.length > 1; i++)
		{
			String tmp = strArrayCopy[i];
			
			//属性缩写前必然有"="字符
			if (tmp.indexOf("=") == -1 && !tmp.equals("\n")) 
			{
				newStr += seperator;
				newStr += tmp;
			}
			else
			{
				strList.add(newStr);
				newStr = tmp;
			}
		}
		it = strList.iterator();
	}

	public X509NameTokenizer(String oid) 
	{
		this(oid, ',');
	}

	public boolean hasMoreTokens()
	{
		return it.hasNext();
	}

	public String nextToken() 
	{
		// Throws NoSuchElementException once the tokens run out.
		return it.next();
	}
}
