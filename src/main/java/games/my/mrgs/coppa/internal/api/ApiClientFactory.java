/*
 * Builds a RestClient that signs each request with app credentials. The id and secret come from
 * suppliers read at build time, and both must be non-empty before anything is built. An
 * AuthCenterImpl is made from them and from the global service host, then wrapped in an
 * AuthHeaderProvider interceptor on the client.
 */
package games.my.mrgs.coppa.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.utils.MRGSStringUtils;

import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.api.RestClient;
import games.my.mrgs.internal.auth.AuthCenterImpl;
import games.my.mrgs.internal.auth.AuthHeaderProvider;
import games.my.mrgs.internal.BaseUrlSource;
import games.my.mrgs.internal.ServerUrlProvider;
import games.my.mrgs.utils.optional.Supplier;

public final class ApiClientFactory {

	/**
	 * Suppliers are read on every buildClient call rather than once at construction, so
	 * credentials set later are still picked up.
	 */
	@NonNull public final Supplier<String> appId;
	@NonNull public final Supplier<String> appSecret;
	@NonNull public final BaseUrlSource config;
	@Nullable public RestClient client;

	public ApiClientFactory(@NonNull Supplier<String> appId, @NonNull Supplier<String> appSecret, @NonNull ServerUrlProvider config) {
		this.appId = appId;
		this.appSecret = appSecret;
		this.config = config;
	}

	@NonNull
	public final RestClient buildClient() throws IllegalArgumentException {
		@Nullable final String appId = this.appId.get();
		if (MRGSStringUtils.isEmpty(appId)) {
			throw new IllegalArgumentException("App id cannot be null or empty");
		}

		@Nullable final String appSecret = this.appSecret.get();
		if (MRGSStringUtils.isEmpty(appSecret)) {
			throw new IllegalArgumentException("App secret cannot be null or empty");
		}

		// The global service instance is cast to MRGServiceImpl to read its host, so the call
		// needs that implementation to be installed.
		final AuthCenterImpl authClient = new AuthCenterImpl(appId, appSecret, ((MRGServiceImpl) MRGService.getInstance()).getHost());
		final RestClient.Builder client = new RestClient.Builder();

		// The interceptor is added before build so that every request made with the built client
		// carries the auth header.
		client.addInterceptor(new AuthHeaderProvider(authClient));

		return client.build();
	}
}
