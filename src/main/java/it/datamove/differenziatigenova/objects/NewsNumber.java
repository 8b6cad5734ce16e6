/*
 * Serializable wrapper for a single integer N, which toString prints.
 */
package it.datamove.differenziatigenova.objects;

import java.io.Serializable;

public class NewsNumber implements Serializable {
	public int N;

	@Override
	public String toString() {
		return "NewsNumber{" +
				"N=" + N +
				'}';
	}
}
