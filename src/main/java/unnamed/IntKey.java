/*
 * Wraps an int for hashed collections: the hash is the value, and it equals only an IntKey with
 * the same value.
 */
package unnamed;

public final class IntKey
{	
	public int value;
	
	public IntKey() { }
	
	public IntKey(int value) 
	{
		this.value = value;
	}
	
	public final int hashCode() 
	{
		return value;
	}
	
	public final boolean equals(Object obj) 
	{
		if(obj instanceof IntKey) 
		{
			if(((IntKey)obj).value == value) 
			{
				return true;
			}
		}
		return false;
	}
}
