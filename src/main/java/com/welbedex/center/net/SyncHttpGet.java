/*
 * Subclass of BaseRequest that adds only a fixed serialization version id.
 */
package com.welbedex.center.net;

public class SyncHttpGet extends BaseRequest {

	private static final long serialVersionUID = -7690078845843324399L;
		
}
