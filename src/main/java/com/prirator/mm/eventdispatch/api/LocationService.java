/*
 * Wraps a LocationClient, with a scan interval setter and a start call.
 */
package com.prirator.mm.eventdispatch.api;

import com.baidu.location.LocationClient;

public interface LocationService {
	void setScanSpan(int scanTime);

	void start();

	void setClient(LocationClient locationClient);

	LocationClient getClient();
}
