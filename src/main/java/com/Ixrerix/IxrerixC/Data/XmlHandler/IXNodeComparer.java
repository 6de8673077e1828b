/*
 * Predicate that decides whether an enumerator keeps a node.
 */
package com.Ixrerix.IxrerixC.Data.XmlHandler;

public interface IXNodeComparer<T extends IXNode> {
	boolean isMatch(T item);
}
