/*
 * Enumerates three connection kinds: DIRECT, PROXY and SYSTEM_PROXY.
 */
package com.evbedor.common1;

public enum  HttpConnectionTypes {
	DIRECT,
	PROXY,
	SYSTEM_PROXY
}
