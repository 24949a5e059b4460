package com.aldefen.core.network.repositories;

import com.renlatec.common.repository.BaseRxRepository;
import com.aldefen.core.manageres.VpnUserManager;
import com.aldefen.core.network.VpnNetworkService;

import io.reactivex.Single;

/**
 * Creates the user's account with the VPN backend and keeps its id in VpnUserManager.
 */
public class RegisterVpnUserRepository extends BaseRxRepository<String> {

    /**
     * @return the new user's id
     */
    public Single<String> doRequest() {
        VpnUserManager userManager = VpnUserManager.getInstance();
        VpnNetworkService.RegisterUserRequest body = new VpnNetworkService.RegisterUserRequest();
        body.userName = userManager.getUserName();
        body.password = userManager.getPassword();

        return networkRequestCommonSetup(VpnNetworkService.vpn().registerUser(body)
                .map(response -> {
                    userManager.onUserRegistered(response.id);
                    return response.id;
                }));
    }
}
