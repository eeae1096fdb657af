/*
 * Thread running one of three targets by kind: 0 invokes a d_2, 1 repeatedly calls e on a b_2
 * until it returns false, and any other kind runs a SimpleDecoder.
 */
package media.player;

import androidx.activity.d_2;

import com.google.android.exoplayer2.decoder.SimpleDecoder;

import io.bidmachine.media3.exoplayer.image.b_2;

public final class DecoderThread extends Thread {
   public final int kind;
   public final Object target;

   public DecoderThread(Object target, int kind) {
      super("ExoPlayer:SimpleDecoder");
      this.kind = kind;
      this.target = target;
   }

   /**
    * Unlike the other constructor, this keeps the default thread name instead of the fixed decoder
    * name.
    */
   public DecoderThread(d_2 task) {
      this.kind = 0;
      this.target = task;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0:
            ((d_2)this.target).invoke();
            break;
         case 1:
            try {
               do {
               } while(((b_2)this.target).e());
            } catch (InterruptedException exception) {
               // An interrupt stops the loop and is rethrown unchecked, ending the thread with
               // that exception.
               throw new IllegalStateException(exception);
            }
            break;
         default:
            ((SimpleDecoder)this.target).run();
      }

   }
}
