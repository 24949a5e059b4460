package com.aldefen.core.network.repositories;

import com.renlatec.common.repository.BaseRxRepository;
import com.aldefen.core.models.VpnIPGeoInfo;
import com.aldefen.core.network.VpnNetworkService;

import io.reactivex.Single;

/**
 * Asks the IP geo-information service where the device's public address is.
 */
public class GetIPGeoInfoRepository extends BaseRxRepository<VpnIPGeoInfo> {

    public Single<VpnIPGeoInfo> doRequest() {
        return networkRequestCommonSetup(VpnNetworkService.ipGeoInfo().getIPGeoInfo());
    }
}
