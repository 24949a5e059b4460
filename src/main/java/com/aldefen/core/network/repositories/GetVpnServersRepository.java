package com.aldefen.core.network.repositories;

import com.renlatec.common.locale.manager.RenlaTecLocaleManager;
import com.renlatec.common.repository.BaseRxRepository;
import com.aldefen.core.manageres.VpnBaseManager;
import com.aldefen.core.manageres.VpnUserManager;
import com.aldefen.core.models.VpnServerDetails;
import com.aldefen.core.network.VpnNetworkService;

import java.util.ArrayList;

import io.reactivex.Single;

/**
 * The servers a registered, subscribed user may connect to, sorted by country and state. The list is
 * also kept in VpnBaseManager.
 */
public class GetVpnServersRepository extends BaseRxRepository<ArrayList<VpnServerDetails>> {

    public Single<ArrayList<VpnServerDetails>> doRequest() {
        String locale = RenlaTecLocaleManager.getInstance().getLocale();
        return networkRequestCommonSetup(VpnNetworkService.vpn()
                .getServers(VpnUserManager.getInstance().getUserId(), locale)
                .map(response -> {
                    ArrayList<VpnServerDetails> servers = response.servers != null ? response.servers : new ArrayList<>();
                    VpnBaseManager.getInstance().sortServerListByCountryAndState(servers);
                    VpnBaseManager.getInstance().setServerList(servers);
                    return servers;
                }));
    }
}
