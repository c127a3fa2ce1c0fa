/*
 * A mutable generic pair with public fields. It does not override equals or hashCode, so two pairs
 * compare by identity.
 */
package au.com.beltevio.patterns;

/**
 * <p> Two objects held together, for returning two results from one call. </p>
 * 
 */
public class AbstractPair<A,B>{

	public A _first;
	public B _second;

	public AbstractPair(){
	}

	public AbstractPair(A first,B second){
		_first = first;
		_second = second;
	}
}
