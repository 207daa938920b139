/*
 * Holds a growable list of Asn1Value items in a raw Vector. get casts each element back, and an
 * index outside 0 to size()-1 throws from elementAt.
 */
package app.core;

import java.util.Vector;

public class ItemList2
{
    Vector items;
    
    public ItemList2(){
    	this.items = new Vector();
    }
    
    public int size(){
    	return this.items.size();
    }
    
    public Asn1Value get(final int i){
    	return (Asn1Value)this.items.elementAt(i);
    }
    
    public void add(final Asn1Value e){
    	this.items.addElement(e);
    }
}
