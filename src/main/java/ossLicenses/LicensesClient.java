/*
 * Client type for the licenses service. Its shared ServiceApi, named "OssLicensesService.API", is
 * built once in the static initializer from a ClientBuilder and a KeyPairProvider, and the
 * constructor passes everything to BaseServiceClient.
 */
package ossLicenses;

import api.ServiceApi;

import android.content.Context;

import builders.ClientBuilder;

import client.BaseServiceClient;
import client.ClientSettings;

import common.ClientOptions;

import keys.KeyPairProvider;

public final class LicensesClient extends BaseServiceClient {

    public static final ServiceApi API;

    static {

        KeyPairProvider keyPairProvider = new KeyPairProvider(7);
        ClientBuilder clientBuilder = new ClientBuilder(1);
        API = new ServiceApi("OssLicensesService.API", clientBuilder, keyPairProvider);
    }

    public LicensesClient(Context context, ServiceApi api, ClientOptions options, ClientSettings clientSettings) {

        super(context, api, options, clientSettings);
    }
}
