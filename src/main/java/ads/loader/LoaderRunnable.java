/*
 * Defers an ad load to whatever thread runs it, passing the stored request to the b method of the
 * banner, interstitial or rewarded loader picked by kind.
 */
package ads.loader;

import com.ironsource.dn;
import com.unity3d.ironsourceads.banner.BannerAdLoader;
import com.unity3d.ironsourceads.interstitial.InterstitialAdLoader;
import com.unity3d.ironsourceads.rewarded.RewardedAdLoader;

public final class LoaderRunnable implements Runnable {
   public final int kind;
   public final dn adRequest;

   public LoaderRunnable(dn adRequest, int kind) {
      this.kind = kind;
      this.adRequest = adRequest;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0:
            BannerAdLoader.b(this.adRequest);
            break;
         case 1:
            InterstitialAdLoader.b(this.adRequest);
            break;
         // Any kind other than 0 or 1 falls through to the rewarded loader.
         default:
            RewardedAdLoader.b(this.adRequest);
      }

   }
}
