/*
 * Declares parsing of a data string into a keyed map of values.
 */
package com.ixvirex.chuanyin.selfupdate;

import java.util.HashMap;

public interface DataCodec {
	public HashMap<String, Object> splitMySelfData(final String szData);
}
