package games.my.mrgs.coppa.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.x;
import androidx.lifecycle.n;

import com.google.android.play.core.assetpacks.z0;

import games.my.mrgs.internal.api.ApiClient;
import games.my.mrgs.internal.api.DefaultInterceptor;
import games.my.mrgs.internal.auth.AuthInterceptor;
import games.my.mrgs.internal.auth.OAuthClient;
import games.my.mrgs.internal.BaseUrlSource;
import games.my.mrgs.internal.ServerUrlProvider;
import games.my.mrgs.utils.optional.OptionalValue;

public final class ApiClientFactory {

	@NonNull public final OptionalValue<String> appId;
	@NonNull public final OptionalValue<String> appSecret;
	@NonNull public final BaseUrlSource config;
	@Nullable public ApiClient client;

	public ApiClientFactory(@NonNull x appId, @NonNull n appSecret, @NonNull ServerUrlProvider config) {
		this.appId = appId;
		this.appSecret = appSecret;
		this.config = config;
	}

	@NonNull
	public final ApiClient buildClient() throws IllegalArgumentException {
		@Nullable final String appId = this.appId.get();
		if (z0.o(appId)) {
			throw new IllegalArgumentException("App id cannot be null or empty");
		}

		@Nullable final String appSecret = this.appSecret.get();
		if (z0.o(appSecret)) {
			throw new IllegalArgumentException("App secret cannot be null or empty");
		}

		final OAuthClient authClient = new OAuthClient(appId, appSecret, config);
		final ApiClient.Builder client = new ApiClient.Builder();

		client.addInterceptor(new DefaultInterceptor());
		client.addInterceptor(new AuthInterceptor(authClient));

		return new ApiClient(client);
	}
}
