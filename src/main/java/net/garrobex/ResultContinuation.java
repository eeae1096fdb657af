/*
 * Resumption frame that stores the delivered result, sets state's sign bit, and re-enters
 * ContentTransforms.transform, passing null arguments and itself.
 */
package net.garrobex;

import continuation.Resumable;
import coroutine.ContinuationFrame;

public final class ResultContinuation extends ContinuationFrame {
   public Object result;
   public int state;

   public ResultContinuation(Resumable completion) {
      super(completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.state |= Integer.MIN_VALUE;
      return ContentTransforms.transform(null, null, null, this);
   }
}
