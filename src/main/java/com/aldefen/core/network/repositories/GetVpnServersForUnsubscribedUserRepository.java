package com.aldefen.core.network.repositories;

import com.renlatec.common.locale.manager.RenlaTecLocaleManager;
import com.renlatec.common.repository.BaseRxRepository;
import com.aldefen.core.manageres.VpnBaseManager;
import com.aldefen.core.models.VpnServerDetails;
import com.aldefen.core.network.VpnNetworkService;

import java.util.ArrayList;

import io.reactivex.Single;

/**
 * The locations shown to a user without a subscription, sorted by country and state. Needs no VPN
 * account.
 */
public class GetVpnServersForUnsubscribedUserRepository extends BaseRxRepository<ArrayList<VpnServerDetails>> {

    public Single<ArrayList<VpnServerDetails>> doRequest() {
        String locale = RenlaTecLocaleManager.getInstance().getLocale();
        return networkRequestCommonSetup(VpnNetworkService.vpn()
                .getServersForUnsubscribedUser(locale)
                .map(response -> {
                    ArrayList<VpnServerDetails> servers = response.servers != null ? response.servers : new ArrayList<>();
                    VpnBaseManager.getInstance().sortServerListByCountryAndState(servers);
                    return servers;
                }));
    }
}
