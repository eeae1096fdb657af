/*
 * Builds the adcom connection record sent with requests: the caller's connection type, plus a VPN
 * status and a proxy status read from the Android connectivity service. Each status has three
 * states. It is undefined when the platform cannot answer, and otherwise enabled or disabled.
 */
package io.bidmachine;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.ProxyInfo;
import android.os.Build;

import com.explorestack.protobuf.adcom.ConnectionStatus;
import com.explorestack.protobuf.adcom.ConnectionType;
import com.explorestack.protobuf.adcom.Context;

import io.bidmachine.core.ConnectivityUtils;
import io.bidmachine.core.ErrorLogger;

public final class NetworkConnectionFactory {

  public static Context.Device.Connection createConnection(android.content.Context context, ConnectionType connectionType) {
    Context.Device.Connection.Builder builder =
        Context.Device.Connection.newBuilder();

    builder.setType(connectionType);

    ConnectivityManager connectivityManager =
        ConnectivityUtils.getConnectivityManager(context);
    // Stays null when there is no connectivity manager, no active network, or the query throws.
    // That null then makes the VPN status undefined rather than disabled.
    NetworkCapabilities connectionCapabilities = null;
    if (connectivityManager != null) {
      try {
        Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork != null) {
          connectionCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
        }
      } catch (Throwable e) {
        ErrorLogger.log(e);
      }
    }
    ConnectionStatus connectionVpn;
    if (connectionCapabilities == null) {
      connectionVpn = ConnectionStatus.CONNECTION_STATUS_UNDEFINED;
    } else if (connectionCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
      connectionVpn = ConnectionStatus.CONNECTION_STATUS_ENABLED;
    } else {
      connectionVpn = ConnectionStatus.CONNECTION_STATUS_DISABLED;
    }
    builder.setVpn(connectionVpn);

    ConnectionStatus connectionProxy;
    // Below API 24 (N), the proxy status is always reported as undefined, without querying.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      connectionProxy = ConnectionStatus.CONNECTION_STATUS_UNDEFINED;
    } else {
      // The manager is looked up again here, so the proxy check does not depend on the lookup made
      // for the VPN check.
      connectivityManager = ConnectivityUtils.getConnectivityManager(context);
      if (connectivityManager == null) {
        connectionProxy = ConnectionStatus.CONNECTION_STATUS_UNDEFINED;
      } else {
        ProxyInfo defaultProxy = connectivityManager.getDefaultProxy();
        // Any non-null default proxy counts as enabled. Its host and port are not inspected.
        if (defaultProxy != null) {
          connectionProxy = ConnectionStatus.CONNECTION_STATUS_ENABLED;
        } else {
          connectionProxy = ConnectionStatus.CONNECTION_STATUS_DISABLED;
        }
      }
    }
    builder.setProxy(connectionProxy);
    return builder.build();
  }
}
