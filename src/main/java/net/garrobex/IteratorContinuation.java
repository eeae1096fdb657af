/*
 * Resumption frame for ContentTransforms.transformEach: on resume it stores the result, sets
 * state's sign bit and re-enters with null arguments and itself.
 */
package net.garrobex;

import java.util.Iterator;

import calls.ClientCall;
import continuation.Resumable;
import coroutine.ContinuationFrame;

public final class IteratorContinuation extends ContinuationFrame {
   /**
    * This class never writes source or iterator.
    */
   public ClientCall source;
   public Iterator iterator;
   public Object result;
   public int state;

   public IteratorContinuation(Resumable completion) {
      super(completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.state |= Integer.MIN_VALUE;
      return ContentTransforms.transformEach(null, null, this);
   }
}
