package com.aldefen.core.network.repositories;

import com.renlatec.common.repository.BaseRxRepository;
import com.aldefen.core.manageres.VpnBaseManager;
import com.aldefen.core.manageres.VpnUserManager;
import com.aldefen.core.models.VpnServerCredentials;
import com.aldefen.core.models.VpnServerDetails;
import com.aldefen.core.network.VpnNetworkConstants;
import com.aldefen.core.network.VpnNetworkConstants.GetServerCredentialsResponse;
import com.aldefen.core.network.VpnNetworkService;
import com.aldefen.core.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import io.reactivex.Single;
import retrofit2.HttpException;

/**
 * Gets the login and .ovpn configuration of a server, makes the VPN profile for it (named after the
 * server's location) and saves the server as the current one, so that startVpn connects to it.
 */
public class GetServerCredentialsRepository extends BaseRxRepository<GetServerCredentialsResponse> {

    public Single<GetServerCredentialsResponse> doRequest(VpnServerDetails server) {
        VpnNetworkService.CredentialsRequest body = new VpnNetworkService.CredentialsRequest();
        body.serverId = server.getServerID();

        return networkRequestCommonSetup(VpnNetworkService.vpn()
                .getServerCredentials(VpnUserManager.getInstance().getUserId(), body)
                .map(response -> {
                    byte[] ovpn = response.ovpn != null ? response.ovpn.getBytes(StandardCharsets.UTF_8) : new byte[0];
                    VpnServerCredentials credentials = new VpnServerCredentials(response.username, response.password,
                            FileUtils.convertInputStreamToByteArray(new ByteArrayInputStream(ovpn)));

                    VpnBaseManager vpnManager = VpnBaseManager.getInstance();
                    if (!vpnManager.createVpnProfile(server.getServerLocation(), credentials)) {
                        return GetServerCredentialsResponse.FAILED_TO_GET_SERVER_CREDENTIALS;
                    }
                    vpnManager.saveCurrentServerDetails(server);
                    return GetServerCredentialsResponse.SUCCESSFULLY_GET_SERVER_CREDENTIALS;
                })
                .onErrorResumeNext(e -> {
                    if (e instanceof HttpException && ((HttpException) e).code() == VpnNetworkConstants.HTTP_PAYMENT_REQUIRED) {
                        return Single.just(GetServerCredentialsResponse.PAYMENT_REQUIRED_OUT_OF_QUOTA);
                    }
                    return Single.error(e);
                }));
    }
}
