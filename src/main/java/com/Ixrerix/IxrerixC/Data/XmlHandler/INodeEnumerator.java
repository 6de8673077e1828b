/*
 * An iterator that is also its own Iterable, with where adding a further filter.
 */
package com.Ixrerix.IxrerixC.Data.XmlHandler;

import java.util.Iterator;

public interface INodeEnumerator<T extends IXNode> extends Iterator<T>, Iterable<T> {
	INodeEnumerator<T> where(IXNodeComparer<T> comparer);
}
