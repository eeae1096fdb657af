/*
 * Queues server requests through MRGSTransferManager, but only while a current user id is present.
 * bonusInformer sends a "BonusInformer" action carrying the item id. loadData sends a "ServerData"
 * action and also requires enable() to have been called first. The enabled flag starts false and
 * nothing here resets it. Calls that fail these checks are dropped, not deferred.
 */
package games.my.mrgs.internal;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSServerData;
import games.my.mrgs.MRGSUsers;

public final class ServerDataImpl extends MRGSServerData {

  public boolean enabled;

  @Override
  public final void bonusInformer(String itemId) {
    if (MRGSUsers.getInstance().getCurrentUserIdOptional().isPresent()) {
      MRGSMap params = new MRGSMap();
      params.put("GET", new MRGSMap("action", "BonusInformer"));
      params.put("POST", new MRGSMap("BonusId", itemId));
      MRGSTransferManager.enqueueRequest(params);
    }
  }

  @Override
  public final void enable() {
    this.enabled = true;
  }

  @Override
  public final void loadData() {
    if (enabled && MRGSUsers.getInstance().getCurrentUserIdOptional().isPresent()) {
      MRGSMap params = new MRGSMap();
      params.addObject("GET", new MRGSMap("action", "ServerData"));
      params.addObject("POST", new MRGSMap());
      MRGSTransferManager.enqueueRequest(params);
    }
  }
}
